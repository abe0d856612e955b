// Stand-in for the au ONE account authenticator (account type com.lanretix.ast.auoneid, a sign-in service that is not
// rebuilt): a Robolectric shadow of AccountManager that hands a signed-in account an access token and secret, which
// SignupServer accepts. Registered for every test and the runner in src/test/resources/robolectric.properties; with no
// authenticator or account added, Robolectric's AccountManager answers as a device without them.
package standin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;
import android.os.Handler;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;

@Implements(AccountManager.class)
public class AuOneAuthenticatorStandIn extends ShadowAccountManager {
    /** The tokens handed out, each to the au ONE ID it was issued for. */
    static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    @Implementation
    @Override
    protected AccountManagerFuture<Bundle> getAuthToken(Account account, String authTokenType, Bundle options,
            boolean notifyAuthFailure, AccountManagerCallback<Bundle> callback, Handler handler) {
        if (!"com.lanretix.ast.auoneid".equals(account.type) || !"auone_token".equals(authTokenType)) {
            return super.getAuthToken(account, authTokenType, options, notifyAuthFailure, callback, handler);
        }
        Bundle answer = new Bundle();
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, account.name);
        answer.putString("accesstoken", token);
        answer.putString("accesstoken_secret", UUID.randomUUID().toString());
        Handler main = new Handler(android.os.Looper.getMainLooper());
        AccountManagerFuture<Bundle> future = new AccountManagerFuture<Bundle>() {
            public boolean cancel(boolean b) { return false; }
            public boolean isCancelled() { return false; }
            public boolean isDone() { return true; }
            public Bundle getResult() { return answer; }
            public Bundle getResult(long t, java.util.concurrent.TimeUnit u) { return answer; }
        };
        if (callback != null) {
            (handler != null ? handler : main).post(() -> callback.run(future));
        }
        return future;
    }
}
