/*
 * Contract for one home-lead screen step: whether to show it, its preference key, and its view.
 */
package jp.co.galsalia.WifiConnect.HomeLeadActivity;

import android.content.Context;
import android.view.View;

public abstract class BaseViewMaker {
	abstract public boolean isMake(Context context);
	abstract public String getKey();
	abstract public View make(HomeLeadActivity activity);
}
