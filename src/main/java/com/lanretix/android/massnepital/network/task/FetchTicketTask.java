package com.lanretix.android.massnepital.network.task;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.lanretix.android.massnepital.maker.IMaker;
import com.lanretix.android.massnepital.network.connection.util.InternetUtil;
import com.lanretix.android.massnepital.network.connection.util.NepitalUtil;
import com.lanretix.android.massnepital.util.LogUtil;

import java.util.ArrayList;

/**
 * Loads a ticket id off the UI thread by sending a failure report; the loaded string is null when
 * no ticket could be obtained.
 */
public class FetchTicketTask extends AsyncTaskLoader<String>
{
    private static final String TAG = FetchTicketTask.class.getSimpleName();

    private Context mContext;
    private String mErrorId;
    private ArrayList mParams;
    private String result = null;
    private IMaker mMaker = null;

    public FetchTicketTask(Context context, IMaker maker, String errorId, ArrayList params)
    {
        super(context);
        mContext = context;
        mErrorId = errorId;
        mParams = params;
        mMaker = maker;
    }

    @Override
    public void deliverResult(String data)
    {
        // A result arriving after reset is dropped and the cache cleared, so a later start
        // triggers a fresh load instead of showing stale data.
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
        // Cached so onStartLoading can hand it straight back when the loader restarts.
        result = data;

        if (isStarted())
        {
            // If the Loader is in a started state, have the superclass deliver the
            // results to the client.
            super.deliverResult(data);
        }
    }


    @Override
    public String loadInBackground()
    {
        String ticketId = null;
        try
        {
            // First attempt uses the default timeout of the utility; null means no ticket id came
            // back.
            ticketId = NepitalUtil.sendResultFailure(mContext, mMaker, mErrorId, mParams);

            if (ticketId == null)
            {
                // 3Gへすぐに接続
                InternetUtil.force3GConnection(mContext);

                final int MAX_TIMEOUT      = 10000;

                ticketId = NepitalUtil.sendResultFailure(mContext, mMaker, mErrorId, mParams,MAX_TIMEOUT);

                if (ticketId == null)
                {
                    ticketId = null;
                }
            }
        }
        catch (Exception e)
        {
          // Any exception ends the load with whatever id was obtained so far, usually null.
          LogUtil.e(TAG, "Failed to fetch ticket",e);
        }
        return ticketId;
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
