/*
 * Static helpers with no state of their own. One answers whether the device has an authenticator
 * registered for an account type. One builds the options Bundle sent with a token request from the
 * consumer id, the consumer key and a refresh flag. One maps an authenticator result code to an
 * ALML code, and the token kind chooses between two codes for account and token-fetch failures.
 */
package com.lanretix.market.alml.lib;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.Context;
import android.os.Bundle;

import com.lanretix.market.alml.util.ALMLConstants;
import com.lanretix.market.auth.AuthConstants;

/**
 * Helpers of AccountManagerAccessorSilent: the token kinds, the authenticator check, the login
 * options handed to the authenticator and the mapping of its result codes to ALML codes.
 */
class ApiUtil {
    enum TokenApiType {
        GET_AUONE_TOKEN, GET_AU_TOKEN
    }

    /**
     * Goes through AccountManager's authenticator list and stops at the first type equal to
     * accountType; accountType must not be null because equals is called on it.
     */
    static boolean existsAuthenticator(Context context, String accountType) {
        for (AuthenticatorDescription desc : AccountManager.get(context).getAuthenticatorTypes()) {
            if (accountType.equals(desc.type)) {
                return true;
            }
        }
        return false;
    }

    static Bundle createLoginOption(String cpId, String cpKey, boolean isInvisibled) {
        Bundle options = new Bundle();
        options.putString(AuthConstants.AUTH_PARAM_CONSUMER_ID, cpId);
        options.putString(AuthConstants.AUTH_PARAM_CONSUMER_KEY, cpKey);
        // Refresh is the inverse of isInvisibled, so an invisible request asks for no refresh.
        options.putBoolean(AuthConstants.AUTH_PARAM_REFRESH, !isInvisibled);
        return options;
    }

    static int getAlmlErrorCode(TokenApiType type, int errorCode) {
        switch (errorCode) {
            case AuthConstants.RESULT_SUCCESS:
                return ALMLConstants.ALML_SUCCESS;
            case AuthConstants.RESULT_SERVER_ERROR:
                return ALMLConstants.ALML_SERVER_ERROR;
            case AuthConstants.RESULT_NEED_VERSION_UP:
                return ALMLConstants.ALML_NEED_VERSION_UP;
            case AuthConstants.RESULT_USER_AUTH_ERROR:
                return ALMLConstants.ALML_AUTH_ERROR;
            case AuthConstants.RESULT_SERVER_MAINTENANCE:
                return ALMLConstants.ALML_SERVER_MAINTENANCE;
            // Only this case and the next depend on type: GET_AU_TOKEN gets the AU code,
            // GET_AUONE_TOKEN the AUONE code.
            case AuthConstants.RESULT_ACCOUNT_ERROR:
                return type == TokenApiType.GET_AU_TOKEN ? ALMLConstants.ALML_AU_TOKEN_NOT_SETUP : ALMLConstants.ALML_AUONE_TOKEN_NOT_SETUP;
            case AuthConstants.RESULT_TOKEN_GET_ERROR:
                return type == TokenApiType.GET_AU_TOKEN ? ALMLConstants.ALML_AU_TOKEN_GET_ERROR : ALMLConstants.ALML_AUONE_TOKEN_GET_ERROR;
            case AuthConstants.RESULT_CAPTCHA_AUTH_ERROR:
                return ALMLConstants.ALML_CAPTCHA_ERROR;
            case AuthConstants.RESULT_UPDATING:
                return ALMLConstants.ALML_UPDATING;
            // Any code not listed here, including new ones, becomes ALML_APPLICATION_ERROR.
            default:
                return ALMLConstants.ALML_APPLICATION_ERROR;
        }
    }
}
