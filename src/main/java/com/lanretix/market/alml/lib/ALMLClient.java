package com.lanretix.market.alml.lib;

import android.app.Activity;

import java.util.Map;

/**
 * Gets an au ONE token from the account authenticator on the device, without showing its screens
 * when asked to stay invisible.
 */
public class ALMLClient {
    public interface ITokenCallback {
        void onGetAuOneTokenResult(int resultCode, String access_token, String expires_in, Map params);
    }

    public void getAuOneToken(Activity activity, String id, String secret, final ITokenCallback callback, boolean isInvisibled) {
        new AccountManagerAccessorSilent(activity, id, secret).getAuOneToken(new AccountManagerAccessorSilent.Callback() {
            @Override
            public void onGetToken(int code, String accessToken, String accessTokenSecret, Map map) {
                callback.onGetAuOneTokenResult(code, accessToken, null, map);
            }
        }, isInvisibled);
    }
}
