/*
 * Keeps recent search queries for suggestion lists; DATABASE_MODE_QUERIES stores only the query
 * line, without a second line.
 */
package jp.co.galsalia.WifiConnect;

import android.content.SearchRecentSuggestionsProvider;

// 引数のauthorityは、ManifestのProviderのandroid:authoritiesと一致が必要
public class MySuggestionsProvider extends SearchRecentSuggestionsProvider {
    public MySuggestionsProvider() {
        setupSuggestions("com.lanretix.android.au_wifi_connect", DATABASE_MODE_QUERIES);
    }
}
