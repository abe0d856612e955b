/*
 * Callbacks that the row listeners forward to, each keyed by the row position.
 */
package com.lanretix.android.au_wifi_connect.omakase.settings;

import android.view.View;

interface IOmakaseAdapterInterface {
	void onClickCheckBox(View v, int listId);
	void displayInformation(int listId);
	void itemDelete(int listId);
}
