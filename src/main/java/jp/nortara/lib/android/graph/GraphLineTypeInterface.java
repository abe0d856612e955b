/*
 * Contract for a line type: an index, a display label and a drawing color.
 */
package jp.nortara.lib.android.graph;

public interface GraphLineTypeInterface {

	public int getIndex();

	@Override
	public boolean equals(Object other);

	public String toString();

	public int getColor();

}
