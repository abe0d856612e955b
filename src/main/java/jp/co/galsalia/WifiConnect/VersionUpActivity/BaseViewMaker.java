/*
 * Contract for one version-up screen step: eligibility, preference key suffix, and view builder.
 */
package jp.co.galsalia.WifiConnect.VersionUpActivity;

import android.content.Context;
import android.view.View;

public abstract class BaseViewMaker {
	abstract public boolean isMake(Context context);
	abstract public String getKey();
	abstract public View make(VersionUpActivity activity);
}
