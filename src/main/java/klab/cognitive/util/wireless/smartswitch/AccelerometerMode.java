/*
 * Selects the walk-detection path that AccelerometerWrapper dispatches on.
 */
package klab.cognitive.util.wireless.smartswitch;

enum AccelerometerMode{
	shaka,
	org,
	;
}
