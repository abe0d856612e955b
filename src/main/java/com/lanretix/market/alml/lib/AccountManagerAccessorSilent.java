/*
 * Fetches an access token and secret without user interaction from an installed account
 * authenticator through AccountManager, and reports one result code per request to a
 * caller-supplied Callback. getAuOneToken and getAuToken share one flow: store the callback and
 * API type, check the authenticator is installed (-41), take the first account of the matching
 * type (-40), then call getAuthToken asynchronously with login options built from the stored id
 * and key. The shared AccountManagerCallback turns the returned Bundle into 0 with the token pair,
 * -4 with a login Intent, a translated error code, or -99. mCallback and mAccountType are single
 * fields, so a request should finish before the next one starts.
 */
package com.lanretix.market.alml.lib;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class AccountManagerAccessorSilent {
    private final Context mContext;
    private final String mCpId;
    private final String mCpKey;

    protected AccountManagerAccessorSilent(Context context, String cpId, String cpKey) {
        mContext = context;
        mCpId = cpId;
        mCpKey = cpKey;
    }

    /**
     * Callback of the current request only; sendResult clears it so each request reports at most
     * once.
     */
    private Callback mCallback;
    /**
     * Set by the request method and read later by the response handler to translate authenticator
     * error codes for the matching API type.
     */
    ApiUtil.TokenApiType mAccountType = null;

    private AccountManagerCallback mAccountManagerCallback = new AccountManagerCallback() {
        @Override
        public void run(AccountManagerFuture future) {
            try {
                // A failed or cancelled request throws one of the three caught exceptions, which
                // fall through to the -99 result.
                Bundle result = (Bundle) future.getResult();
                String accesstoken = result.getString("accesstoken");
                String accesstoken_secret = result.getString("accesstoken_secret");
                // Both values must be non-empty; a token without its secret is not reported as
                // success.
                if (!TextUtils.isEmpty(accesstoken) && !TextUtils.isEmpty(accesstoken_secret)) {
                    sendResult(0, accesstoken, accesstoken_secret, null);
                    return;
                }

                // An Intent means the authenticator needs user interaction; the caller receives it
                // under "intent" with code -4 and must start it itself.
                Intent intent = (Intent) result.getParcelable("intent");
                if (intent != null) {
                    Map data = new HashMap();
                    data.put("intent", intent);
                    sendResult(-4, null, null, data);
                    return;
                }

                if (result.containsKey("errorCode")) {
                    // Since containsKey already passed, the -41 default is used only if the stored
                    // value is not an int.
                    int errorCode = result.getInt("errorCode", -41);
                    Map errorData = new HashMap();
                    errorData.put("error_code", errorCode);
                    errorData.put("error_message", result.get("errorMessage"));
                    // The raw code and message stay in the map, while the returned code is
                    // translated through ApiUtil for the current API type.
                    sendResult(ApiUtil.getAlmlErrorCode(mAccountType, errorCode), null, null, errorData);
                    return;
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // No token, login intent or error code was returned, or the request failed
            sendResult(-99, null, null, null);
        }
    };

    private Account getAccount(ApiUtil.TokenApiType apiType) {
        AccountManager manager = AccountManager.get(mContext);
        String accountType = null;
        // Any other API type leaves accountType null, so no account is returned.
        switch (apiType) {
            case GET_AUONE_TOKEN:
                accountType = "com.lanretix.ast.auoneid";
                break;
            case GET_AU_TOKEN:
                accountType = "com.lanretix.ast.au";
                break;
        }

        if (accountType == null) {
            return null;
        }

        Account[] accounts = manager.getAccountsByType(accountType);
        if (accounts == null || accounts.length == 0) {
            return null;
        }

        // With several accounts of the type, only the first is used.
        return accounts[0];
    }

    protected void getAuOneToken(Callback callback, boolean isInvisibled) {
        mCallback = callback;
        mAccountType = ApiUtil.TokenApiType.GET_AUONE_TOKEN;

        if (!ApiUtil.existsAuthenticator(mContext, "com.lanretix.ast.auoneid")) {
            sendResult(-41, null, null, null);
            return;
        }

        Account account = getAccount(mAccountType);
        if (account == null) {
            sendResult(-40, null, null, null);
            return;
        }

        Bundle loginOptions = ApiUtil.createLoginOption(mCpId, mCpKey, isInvisibled);
        AccountManager manager = AccountManager.get(mContext);
        // notifyAuthFailure false stops AccountManager from posting a notification, and a null
        // handler delivers the callback on the main thread.
        manager.getAuthToken(account, "auone_token", loginOptions, false, mAccountManagerCallback, null);
    }

    protected void getAuToken(Callback callback, boolean isInvisibled) {
        mCallback = callback;
        mAccountType = ApiUtil.TokenApiType.GET_AU_TOKEN;

        if (!ApiUtil.existsAuthenticator(mContext, "com.lanretix.ast.au")) {
            sendResult(-41, null, null, null);
            return;
        }

        Account account = getAccount(mAccountType);
        if (account == null) {
            sendResult(-40, null, null, null);
            return;
        }

        Bundle loginOptions = ApiUtil.createLoginOption(mCpId, mCpKey, isInvisibled);
        AccountManager manager = AccountManager.get(mContext);
        // Same flow as getAuOneToken, but with the "au_token" token type.
        manager.getAuthToken(account, "au_token", loginOptions, false, mAccountManagerCallback, null);
    }

    public void sendResult(int code, String accessToken, String accessTokenSecret, Map data) {
        if (mCallback != null) {
            mCallback.onGetToken(code, accessToken, accessTokenSecret, data);
        }
        // Cleared after delivery, so later sendResult calls without a new request are ignored.
        mCallback = null;
    }

    public interface Callback {
        /**
         * Code 0 comes with both token strings set; other codes pass null tokens, and the map may
         * be null.
         */
        public abstract void onGetToken(int code, String accessToken, String accessTokenSecret, Map map);
    }
}
