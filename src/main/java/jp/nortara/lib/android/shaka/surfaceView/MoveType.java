/*
 * Enumerates movement categories, each with a numeric index, a two-letter label, a full name and a
 * display colour. It implements GraphLineTypeInterface so that the views can colour and label
 * these categories.
 */
package jp.nortara.lib.android.shaka.surfaceView;

import android.graphics.Color;

import java.util.Map;

import jp.nortara.lib.android.graph.GraphLineTypeInterface;

public enum MoveType implements GraphLineTypeInterface {
	RUN	     (0, "Ru", "Run"    , Color.rgb(255, 255, 80)),
	WALK     (1, "Wa", "Walk"   , Color.rgb( 80,  80, 255)),
	BIKE     (2, "Bi", "Bike"   , Color.rgb( 80, 255,  80)),
	STOP     (3, "St", "Stop"   , Color.rgb(255,  80,  80)),
	CAR      (4, "Ca", "Car"    , Color.rgb(160,  80,  80)),
	BUS      (5, "Bu", "Bus"    , Color.rgb( 80, 160,  80)),
	TRAIN    (6, "Tr", "Train"  , Color.rgb( 80,  80, 160)),
	MOTOR    (7, "Mo", "Motor"  , Color.rgb(160, 160,  80)),

	UNKNOWN  (-1, "Un", "Unknown"  , Color.rgb(160, 160,  160)),
	NULL	 (-2, "Nu", "Null"   , Color.rgb(160, 160,  160)),
	OPERATION(8, "Op", "Operation", Color.rgb( 255, 255,  255));

	public static Map indexMap = null;

	private int    index;
	private String string;
	private String stringFull;
	private int    color;

	/**
	 * Scans values() in order and returns the first constant with a matching index; an unmatched
	 * index such as 9 yields NULL, while -1 yields UNKNOWN.
	 */
	public static GraphLineTypeInterface toType(int index) {
		GraphLineTypeInterface result = NULL;
		for (GraphLineTypeInterface type : values()) {
			if (index == type.getIndex()) {
				result = type;
				break;
			}
		}
		return result;
	}

	private MoveType(int index, String s, String s1, int color) {
		this.index      = index;
		this.string     = s;
		this.stringFull = s1;
		this.color      = color;
	}

	public final int    getColor () {
		return color;
	}

	public final int    getIndex () {
		return index;
	}

	/**
	 * Returns the short label, which the views draw as text; toStringFull gives the long form.
	 */
	public final String toString() {
		return string;
	}

	public final String toStringFull() {
		return stringFull;
	}
}
