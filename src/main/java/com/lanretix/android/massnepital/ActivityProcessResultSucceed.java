/*
 * Builds a success screen: a web image, a message, one cell per recognised warning code, then a
 * close button. It also starts a loader that posts a logging request to the server. When that
 * request finishes, a history entry records whether it succeeded and the stored success
 * preferences are cleared. Warnings are read in onCreate, before the loader clears them.
 */
package com.lanretix.android.massnepital;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanretix.android.massnepital.network.connection.util.NepitalUtil;
import com.lanretix.android.massnepital.network.connection.util.PostParameter;
import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.network.task.SendResultTask;
import com.lanretix.android.nepital.R;

/**
 * Result screen after a router check of another maker passed: the success image, the warnings of
 * the run and a close button. The result is reported to the server through the loader.
 */
public class ActivityProcessResultSucceed extends BaseActivity implements LoaderManager.LoaderCallbacks<Boolean> {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mass_nepital_activity_process_result_succeed);
		// Any exception while building or loading the image URL hides the image view instead of
		// failing the screen.
		try {
			((WebView) findViewById(R.id.mass_succeed_image)).loadUrl(NepitalUtil.getSuccessImageUrl(this));
		} catch (Exception e) {
			findViewById(R.id.mass_succeed_image).setVisibility(View.GONE);
		}
		TextView message = (TextView) findViewById(R.id.mass_success_message);
		message.setText(R.string.mass_nepital_no_problem);
		ViewGroup root = (ViewGroup) findViewById(R.id.mass_success_root);
		// Codes are colon-separated, e.g. "AA:AB" yields two info cells. The empty default splits
		// into one empty code that matches nothing, so only the close cell appears.
		String warnings = Stored.get(this).getString(Stored.SUCCESS_WARNING, "");
		for (String code : warnings.split(":")) {
			int text = code.equals("AA") ? R.string.mass_nepital_info_wifi_setting_change_ok
					: code.equals("AB") ? R.string.mass_nepital_info_ap_found_changed : 0;
			if (text != 0) {
				// The longer message is set for each known code, but its text is the same each
				// time.
				message.setText(getString(R.string.mass_nepital_no_problem) + "\n" + getString(R.string.mass_nepital_check_below));
				addCell(root, getString(text), 0);
			}
		}
		// The close cell is added after the warning cells, so it is always last.
		addCell(root, null, R.drawable.mass_nepital_btn_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveHistory("Zc");
				finish();
			}
		});
		getSupportLoaderManager().initLoader(0, null, this);
	}

	private View addCell(ViewGroup root, String info, int button) {
		View cell = getLayoutInflater().inflate(R.layout.mass_nepital_layout_success_cell, null);
		TextView textView = (TextView) cell.findViewById(R.id.mass_success_info);
		textView.setText(info);
		// A null info hides the text and a zero button hides the image button. The button is
		// returned either way so the caller can attach a listener.
		textView.setVisibility(info == null ? View.GONE : View.VISIBLE);
		ImageButton imageButton = (ImageButton) cell.findViewById(R.id.mass_success_button);
		imageButton.setVisibility(button == 0 ? View.GONE : View.VISIBLE);
		if (button != 0) {
			imageButton.setBackgroundResource(button);
		}
		root.addView(cell);
		return imageButton;
	}

	@Override
	public Loader<Boolean> onCreateLoader(int id, Bundle args) {
		// The counter is incremented when the loader is created, before the result is sent.
		Stored.countStartPlus(this);
		return new SendResultTask(this, null, NepitalUtil.URL_LOGGING, PostParameter.create(this, null), false);
	}

	@Override
	public void onLoadFinished(Loader<Boolean> loader, Boolean result) {
		// The history code is "wA" when the send succeeded and "wa" when it did not.
		saveHistory(result ? "wA" : "wa");
		Stored.clearSuccessPreferences(this);
	}

	@Override
	public void onLoaderReset(Loader<Boolean> loader) {
	}
}
