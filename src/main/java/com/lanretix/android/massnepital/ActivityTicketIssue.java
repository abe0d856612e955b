/*
 * Runs the ticket flow as fragments in the content view: onCreate adds the line selection
 * fragment, whose OnClickNext either fetches at once for the others and unknown lines or swaps in
 * the send-result fragment, whose OnClickSend then fetches. Both paths set mLine and start loader
 * 0, a FetchTicketTask that posts the stored error code, chosen maker and line while a progress
 * dialog shows. A null ticket id opens the disabled screen; otherwise the id is saved and a
 * Handler message makes displayTicket replace the current fragment with the ticket view. Each step
 * logs a short code through saveHistory, and any pause finishes the activity.
 */
package com.lanretix.android.massnepital;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;

import com.lanretix.android.massnepital.fragment.FragmentSelectLine;
import com.lanretix.android.massnepital.fragment.FragmentSelectLine.OnClickNextListener;
import com.lanretix.android.massnepital.fragment.FragmentSendResult;
import com.lanretix.android.massnepital.fragment.FragmentShowTicket;
import com.lanretix.android.massnepital.maker.IMaker;
import com.lanretix.android.massnepital.maker.MakerBuffalo;
import com.lanretix.android.massnepital.maker.MakerNec;
import com.lanretix.android.massnepital.maker.MakerOther;
import com.lanretix.android.massnepital.network.connection.TicketUtil;
import com.lanretix.android.massnepital.network.connection.util.PostParameter;
import com.lanretix.android.massnepital.network.data.Stored;
import com.lanretix.android.massnepital.network.task.FetchTicketTask;
import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.ActivityMenu;
import com.lanretix.android.nepital.R;
import com.lanretix.android.nepital.network.data.EyecurationSession;

/**
 * Handles the ticket flow: line selection, result sending and ticket display.
 * 
 */
public class ActivityTicketIssue extends BaseActivity implements
		LoaderManager.LoaderCallbacks<String>, OnClickNextListener,
		FragmentSendResult.OnClickSendListener {
	/**
	 * Constant. Class simple name for log-print purpose.
	 */
	private static final String TAG = ActivityTicketIssue.class
			.getSimpleName();

	/**
	 * Dialog id shared by showDialog, dismissDialog and onCreateDialog.
	 */
	private static final int PROGRESS_DIALOG = 1;

	/**
	 * Key for <code>Bundle</code>.
	 */
	public static final String LINE_TYPE = "LineType";

	/**
	 * Key for <code>Bundle</code>.
	 */
	public static final String TICKET_ID = "TicketID";

	/**
	 * Key for <code>Bundle</code>.
	 */
	public static final String ERROR_CODE = "ErrorCode";

	/**
	 * Key for <code>Bundle</code>.
	 */
	private static final String BUNDLE_KEY = "sendTicket";

	/**
	 * Shared preferences.
	 */
	private SharedPreferences mSharedPreferences;

	/**
	 * Current fragment object.
	 */
	private Fragment mCurrentFragment;

	/**
	 * Referencing user-selected Line.
	 */
	private String mLine = null;

	/**
	 * Error code sent with the ticket request.
	 */
	String mErrorCode = null;

	/**
	 * Whether the ticket has been issued and is being displayed. Back then
	 * returns to the menu.
	 */
	private boolean isFinishedTicket = false;

	/**
	 * Every Back key-down logs Za; once the ticket is shown it also opens the menu with
	 * FLAG_ACTIVITY_CLEAR_TOP and the exit extra and finishes, and in every case the event then
	 * goes on to the default handling.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getAction()) {
		case KeyEvent.ACTION_DOWN:
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				saveHistory("Za");
				if (isFinishedTicket) {
					Intent intent = new Intent(ActivityTicketIssue.this,
							ActivityMenu.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("EXTRA_EXIT_APPLICATION", true);
					startActivity(intent);
					finish();
				}
			default:
			}
		default:
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSharedPreferences = Stored.get(this);

		final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		// The class name serves both as the fragment to instantiate and as its tag.
		final String backStateName = FragmentSelectLine.class.getName();

		// Create new fragment and transaction
		mCurrentFragment = Fragment.instantiate(this, backStateName);

		saveHistory("y0");

		// Added without a back stack entry, so Back on this first step gets the default handling.
		fragmentTransaction.add(android.R.id.content, mCurrentFragment,
				backStateName);

		// Commit the transaction
		fragmentTransaction.commit();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog showDialog = super.onCreateDialog(id);
		ProgressDialog progressDialog = null;

		switch (id) {
		case PROGRESS_DIALOG:
			showDialog = progressDialog = new ProgressDialog(this);
			progressDialog.setTitle(R.string.mass_nepital_ticket_issue_title);
			progressDialog
					.setMessage(getString(R.string.mass_nepital_ticket_issue_message));
			// Not cancelable, so it stays up until dismissDialog in onLoadFinished.
			progressDialog.setCancelable(false);
			break;
		default:
		}
		return showDialog;
	}

	@Override
	public Loader<String> onCreateLoader(int id, Bundle args) {
		showDialog(PROGRESS_DIALOG);

		// Falls back to the string null when no error code is stored; the value is kept in
		// mErrorCode for saving and display.
		mErrorCode = mSharedPreferences.getString("DisplayErrorCode", "null");

		IMaker maker = null;
		String selectedMaker = Stored.get(this).getString(
				"selected_maker", null);

		// Any maker other than buffalo or nec is sent as "other".
		if ("buffalo".equals(selectedMaker)) {
			maker = new MakerBuffalo();
		} else if ("nec".equals(selectedMaker)) {
			maker = new MakerNec();
		} else {
			maker = new MakerOther();
		}

		// mLine must be set before the loader starts; both callers set it just before initLoader.
		return new FetchTicketTask(this, maker, mErrorCode,
				PostParameter.create(this, mLine));
	}

	@Override
	public void onLoadFinished(Loader<String> loader, String ticketId) {
		// launch ShowTicket
		if (null == ticketId) {
			saveHistory("wc");
			Intent intent = new Intent(this,
					Activity3gDisabledTicketIssue.class);
			startActivity(intent);
			finish();
			return;
		}

		saveHistory("wC");

		// Stores the id together with the error code it was issued for.
		TicketUtil.saveTicketId(getApplicationContext(), ticketId, mErrorCode);

		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_KEY, ticketId);
		message.setData(bundle);
		// The fragment swap goes through a Handler so it runs after onLoadFinished returns, since
		// the support library refuses fragment transactions inside onLoadFinished.
		showTicketHandler.sendMessage(message);

		dismissDialog(PROGRESS_DIALOG);
	}

	@Override
	public void onLoaderReset(Loader<String> loader) {
		// ****************
// Intentional Blank
		// ****************
	}

	@Override
	protected void onPause() {
		super.onPause();
        // Any pause broadcasts a restart and ends the flow.
        broadcastRestart();
        finish();
	}

	private Handler showTicketHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			String ticketId = bundle.getString(BUNDLE_KEY);
			displayTicket(ticketId, mErrorCode);
		}
	};

	/**
	 * Clears stored ticket settings, bumps the start counter and resets the session id before
	 * swapping views; setting isFinishedTicket changes what Back does from here on.
	 */
	final void displayTicket(final String ticketId, final String errorCode) {
		final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		final String backStateName = FragmentShowTicket.class.getName();

		// Create new fragment and transaction
		final Fragment newFragment = Fragment.instantiate(this, backStateName);
		final Bundle bundle = new Bundle();
		bundle.putString(ActivityTicketIssue.TICKET_ID, ticketId);
		bundle.putString(ActivityTicketIssue.ERROR_CODE, errorCode);
		newFragment.setArguments(bundle);

		Stored.clearTicketPreferences(this.getApplicationContext());
		Stored.countStartPlus(getApplicationContext());

		final EyecurationSession eyecurationSession = new EyecurationSession(
				this.getApplicationContext());
		eyecurationSession.resetId();

		isFinishedTicket = true;

		// mCurrentFragment is whichever of the line selection or send-result fragments was shown
		// last.
		fragmentTransaction.remove(mCurrentFragment);

		fragmentTransaction.add(android.R.id.content, newFragment,
				backStateName);
		fragmentTransaction.commit();
	}

	private void savePositionHistory(int id) {
		String position = "";

		// Maps each line radio id to its history code; an id not listed logs an empty string.
		if (id == R.id.mass_radio_button_optical)
			position = "yA";
		else if (id == R.id.mass_radio_button_cable)
			position = "yB";
		else if (id == R.id.mass_radio_button_adsl)
			position = "yC";
		else if (id == R.id.mass_radio_button_others)
			position = "yD";
		else if (id == R.id.mass_radio_button_unknown)
			position = "yE";

		saveHistory(position);
	}

	@Override
	public void OnClickNext(int id) {
		savePositionHistory(id);

		// Others and Unknown need no result form, so their localized label becomes mLine and the
		// ticket is fetched at once.
		if (id == R.id.mass_radio_button_others
				|| id == R.id.mass_radio_button_unknown) {

			if (id == R.id.mass_radio_button_others) {
				this.mLine = this.getString(R.string.mass_nepital_text_etc);
			} else {
				this.mLine = this
						.getString(R.string.mass_nepital_text_unknown);
			}
			getSupportLoaderManager().initLoader(0, null, this);
		} else {
			final FragmentTransaction fragmentTransaction = getSupportFragmentManager()
					.beginTransaction();
			final String backStateName = FragmentSendResult.class.getName();

			// Create new fragment and transaction
			mCurrentFragment = Fragment.instantiate(this, backStateName);
			final Bundle bundle = new Bundle();
			// The chosen radio id goes to the send-result fragment under LINE_TYPE.
			bundle.putInt(ActivityTicketIssue.LINE_TYPE, id);
			mCurrentFragment.setArguments(bundle);

			fragmentTransaction.replace(android.R.id.content, mCurrentFragment,
					backStateName);

			// The back stack entry lets Back return to line selection.
			fragmentTransaction.addToBackStack("backstack");

			// Commit the transaction
			fragmentTransaction.commit();
		}
	}

	@Override
	public void OnClickSend(int id, String line) {
		this.mLine = line;
		// Same loader id 0 as the direct path in OnClickNext.
		getSupportLoaderManager().initLoader(0, null, this);
	}
}
