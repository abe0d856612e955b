/*
 * Sub-states of this kind: idle, active, or scanning, three in all.
 */
package klab.cognitive.util.wireless.smartswitch;

enum WSS_SUBSTATE {
	STATE_IDLE,
	STATE_ACT,
	STATE_SCAN,
}
