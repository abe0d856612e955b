/*
 * Renders the single spot-alert row so that it follows its ListView's enabled flag: getView greys
 * the row to match the parent, and getItem swaps in the alternate SPOT_ALERT2 text while the list
 * is disabled.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 独自レイヤウト処理
 */
public class WifiConnectPrefSecurity$MyAdapter extends ArrayAdapter<CharSequence>
{
	private boolean enable = true;

	public WifiConnectPrefSecurity$MyAdapter(Context context, int resource, CharSequence[] obj)
	{
		super(context, resource, obj);
	}

	@Override
	public CharSequence getItem(int position)
	{
		return enable ? super.getItem(position) : WifiConnectPrefSecurity.SPOT_ALERT2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = super.getView(position, convertView, parent);

		// This is set only after super.getView has built the row, so a getItem lookup made during
		// that build still sees the state from the previous getView call.
		enable = ((ListView)parent).isEnabled();

		view.setEnabled(enable);

		return (view);
	}
}
