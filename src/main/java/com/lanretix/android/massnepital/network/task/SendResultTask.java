package com.lanretix.android.massnepital.network.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.AsyncTaskLoader;

import com.lanretix.android.massnepital.maker.IMaker;
import com.lanretix.android.massnepital.network.connection.util.InternetUtil;
import com.lanretix.android.massnepital.network.connection.util.NepitalUtil;
import com.lanretix.android.massnepital.network.connection.util.WifiUtil;
import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.util.LogUtil;

import java.util.ArrayList;

/**
 * Sends a result report off the UI thread and yields true when the server accepted it.
 */
public class SendResultTask extends AsyncTaskLoader<Boolean>
{
    private static final String TAG = SendResultTask.class.getSimpleName();

    private Context mContext;
    private String mUrl;
    private ArrayList mParams;
    private Boolean result = null;
    /**
     * When false, a failed first send is final and no mobile fallback is tried.
     */
    private boolean use3g = true;
    private SharedPreferences mSharedPreferences;
    private IMaker mMaker = null;

    public SendResultTask(Context context, IMaker maker, String url, ArrayList params)
    {
        super(context);
        mContext = context;
        mMaker = maker;
        mUrl = url;
        mParams = params;
        mSharedPreferences = Stored.get(mContext);
    }

    public SendResultTask(Context context, IMaker maker, String url, ArrayList params, boolean use3g)
    {
        this(context, maker, url, params);
        this.use3g = use3g;
        mSharedPreferences = Stored.get(mContext);
    }

    @Override
    public void deliverResult(Boolean data)
    {
        if (isReset())
        {
            // An async query came in while the loader is stopped.  We
            // don't need the result.
            if (result != null)
            {
                result = null;
            }
            return;
        }
        result = data;

        if (isStarted())
        {
            // If the Loader is in a started state, have the superclass deliver the
            // results to the client.
            super.deliverResult(data);
        }
    }

    @Override
    public Boolean loadInBackground()
    {
        // This local shadows the cached field; the field is only set through deliverResult.
        boolean result = false;
        try
        {
            result = NepitalUtil.sendResult(mContext, mMaker, mUrl, mParams);
            // Without 3G fallback a failed first send is returned as is.
            if (!result && !use3g) { return false; }
            // The fallback runs only when 3G is not already enabled; if it is, a failed first send
            // is returned as false without a retry.
            if (!result && !InternetUtil.is3gEnabled(mContext))
            {
                try
                {
                    // 3Gへすぐに接続
                    InternetUtil.force3GConnection(mContext);

                    LogUtil.d(TAG, "3G connection at send result task");
                    result = NepitalUtil.sendResult(mContext, mMaker, mUrl, mParams);
                }
                finally
                {
                    // Wi-Fiを有効にする
                    WifiUtil.setEnabled(mContext, true);
                    // 接続していたAPに再接続
                    String existingNetworkSsid = mSharedPreferences.getString("ExistingNetworkSsid", null);
                    final int MAX_TIMEOUT      = 40000;

                    WifiUtil.enableNetwork(mContext, existingNetworkSsid,MAX_TIMEOUT);
                }
                if (!result) { return false; }
            }
          }
        catch (Exception e)
        {
          // On an exception the last value of result is returned, false unless a send had already
          // succeeded.
          LogUtil.d(TAG, "Failed to send result");
        }
        return result;
    }

    @Override
    protected void onStartLoading()
    {
        if (result != null)
        {
            // If we currently have a result available, deliver it
            // immediately.
            deliverResult(result);
        }
        // Loads again when content changed or nothing is cached, even if a cached result was just
        // delivered.
        if (takeContentChanged() || result == null)
        {
            // If the data has changed since the last time it was loaded
            // or is not currently available, start a load.
            forceLoad();
        }
        super.onStartLoading();
    }

    @Override
    protected void onStopLoading()
    {
        // Attempt to cancel the current load task if possible.
        super.onStopLoading();
        cancelLoad();
    }

    @Override
    protected void onReset()
    {
        super.onReset();

        // Ensure the loader is stopped
        onStopLoading();
    }
}
