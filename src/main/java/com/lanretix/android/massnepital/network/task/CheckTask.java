package com.lanretix.android.massnepital.network.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.lanretix.android.massnepital.network.connection.ACheckConnection;

/**
 * Loader that runs one router check of the selected maker off the main thread.
 */
public class CheckTask extends AsyncTaskLoader<Boolean> {

	ACheckConnection mConnection;

	public CheckTask(Context context, ACheckConnection connection) {
		super(context);
		mConnection = connection;
	}

	@Override
	public Boolean loadInBackground() {
		return mConnection.execute();
	}

	@Override
	protected void onStartLoading() {
		forceLoad();
	}
}
