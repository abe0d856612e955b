/*
 * Callbacks a check uses to ask whether to keep going, to report progress, to show toasts and to
 * set icon states.
 */
package com.lanretix.android.massnepital.network.connection;

public interface IOnProgressListener {

	public abstract boolean isContinue();

	public abstract void toastDisplay(String message);

	public abstract void onProgressUpdate(int progress);

	public abstract void toast(String message);

	public abstract boolean isReCheckConnection();

	public abstract void toast(int resId, Object... formatArgs);

	public abstract void setIconStat(int mode, int stat);
	
	public abstract void setChoshinki(int stat);
}
