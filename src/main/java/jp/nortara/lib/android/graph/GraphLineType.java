/*
 * Placeholder line types, each with a short label returned by toString and a gray color;
 * StatusView fills empty slots with NULL, and getIndex is always -1.
 */
package jp.nortara.lib.android.graph;

import android.graphics.Color;

public enum GraphLineType implements GraphLineTypeInterface {

	NULL("Nu", Color.GRAY),
	UNKNOWN("Un", Color.GRAY);
	
	private String string;  
	private int color;

	private GraphLineType(String string, int color) {
		this.string = string;
		this.color = color;
	}
	
	public final int getIndex() {
		return -1;
	}

	public final String toString() {
	    return this.string;
	}

	public final int getColor() {
		return this.color;
	}

}
