/*
 * Eight named top-level states, from init through selecting and screen-changed.
 */
package klab.cognitive.util.wireless.smartswitch;

enum WSS_STATE {
	STATE_INIT,
	STATE_SELECTED,
	STATE_COMPLETE,
	STATE_AUTH,
	STATE_WIFI,
	STATE_MOBILE,
	STATE_SELECTING,
	STATE_SCREENCHANGED,
}
