/*
 * Lists idle, active and waiting as the three states of this kind.
 */
package klab.cognitive.util.wireless.smartswitch;

enum WIFI_MOVING {
	STATE_IDLE,
	STATE_ACT,
	STATE_WAIT,
}
