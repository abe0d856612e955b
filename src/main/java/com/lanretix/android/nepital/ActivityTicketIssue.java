/*
 * Runs the ticket request flow on one screen. It starts with FragmentSelectLine; depending on the
 * choice it either shows FragmentSendResult or goes straight to loading. Every path sets mLine
 * before calling initLoader, because onCreateLoader reads mLine and the error code from
 * preferences to build FetchTicketTask. A null result hands off to Activity3gDisabledTicketIssue.
 * A ticket is saved and posted through ShowTicketHandler, and displayTicket then swaps in
 * FragmentShowTicket and sets the flag that changes what the back key does.
 */
package com.lanretix.android.nepital;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.KeyEvent;

import com.lanretix.android.nepital.fragment.FragmentSelectLine;
import com.lanretix.android.nepital.fragment.FragmentSendResult;
import com.lanretix.android.nepital.fragment.FragmentShowTicket;
import com.lanretix.android.nepital.network.connection.PostParameter;
import com.lanretix.android.nepital.network.connection.TicketUtil;
import com.lanretix.android.nepital.network.data.EyecurationSession;
import com.lanretix.android.nepital.network.data.Stored;
import com.lanretix.android.nepital.network.task.FetchTicketTask;

public class ActivityTicketIssue
	extends BaseActivity
	implements LoaderManager.LoaderCallbacks
	,FragmentSelectLine.OnClickNextListener
	,FragmentSendResult.OnClickSendListener
{
	public static final String ERROR_CODE = "ErrorCode";
	public static final String TICKET_ID = "TicketID";

	public static final String LINE_TYPE = "LineType";
	private static final String BUNDLE_KEY = "sendTicket";
	private static final int PROGRESS_DIALOG = 1;
	private static final String TAG = ActivityTicketIssue.class.getSimpleName();

	/**
	 * The fragment now in the content area; displayTicket removes whichever fragment onCreate or
	 * OnClickNext stored here last.
	 */
	private Fragment mCurrentFragment;
	/**
	 * Line value sent to PostParameter.create; it must be set before initLoader, since
	 * onCreateLoader reads it.
	 */
	private String mLine = null;
	/**
	 * Package-private so ShowTicketHandler can pass it on; holds the error code read when the
	 * loader was created.
	 */
	String mErrorCode = null;
	private SharedPreferences mSharedPreferences;
	/**
	 * Set only by displayTicket; once true, the back key leaves for ActivityMenu instead of the
	 * default behaviour.
	 */
	private boolean isFinishedTicket = false;

	//////////////////// Constructers ////////////////////

	public ActivityTicketIssue() {
		super();
	}

	//////////////////// Callbacks ////////////////////

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSharedPreferences = Stored.get(this);

		saveHistory("y0");

		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();

		final String tag = FragmentSelectLine.class.getName();
		// The first fragment is added without a back stack entry, so back from here falls through
		// to the activity.
		final Fragment fragment = Fragment.instantiate(this, tag);
		mCurrentFragment = fragment;
		ft.add(android.R.id.content, fragment, tag);
		ft.commit();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		switch (id) {
		case PROGRESS_DIALOG:
			// Only PROGRESS_DIALOG gets a custom dialog; any other id returns what the superclass
			// built. It cannot be cancelled, so it stays until dismissDialog.
			dialog = new ProgressDialog(this);
			ProgressDialog progressDialog = (ProgressDialog)dialog;
			progressDialog.setTitle(R.string.nepital_ticket_issue_title);
			progressDialog.setMessage(getString(R.string.nepital_ticket_issue_message));
			progressDialog.setCancelable(false);
			break;
		}
		return dialog;
	}

	@Override
	public void OnClickNext(int checkedId) {
		// The choice is recorded before branching, so both paths leave the same history entry.
		savePositionHistory(checkedId);

		// Others and unknown skip FragmentSendResult: mLine becomes the localized label and the
		// fetch starts at once.
		if (checkedId == R.id.radio_button_others
				|| checkedId == R.id.radio_button_unknown) {
			mLine = (checkedId == R.id.radio_button_others) ?
					getString(R.string.nepital_text_etc)
					: getString(R.string.nepital_text_unknown);
			getSupportLoaderManager().initLoader(0, null, this);
			return;
		}

		final FragmentManager fm = getSupportFragmentManager();
		final FragmentTransaction ft = fm.beginTransaction();
		final String tag = FragmentSendResult.class.getName();
		mCurrentFragment = Fragment.instantiate(this, tag);
		final Bundle args = new Bundle();
		args.putInt(ActivityTicketIssue.LINE_TYPE, checkedId);
		mCurrentFragment.setArguments(args);
		ft.replace(android.R.id.content, mCurrentFragment, tag);
		// The back stack entry lets back return from FragmentSendResult to the line selection.
		ft.addToBackStack("backstack");
		ft.commit();
	}

	@Override
	public void OnClickSend(int checkedId, String number) {
		mLine = number;
		// initLoader with id 0 reuses an existing loader of that id, so onCreateLoader runs only
		// for the first request.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader onCreateLoader(int id, Bundle args) {
		// The dialog is shown as the loader is created; only the ticket branch of onLoadFinished
		// dismisses it, while the null branch finishes the activity.
		showDialog(PROGRESS_DIALOG);
		// The string "null" is the fallback when no error code is stored; the value is reused
		// later by saveTicketId and displayTicket.
		mErrorCode = mSharedPreferences.getString("DisplayErrorCode", "null");
		return new FetchTicketTask(
				this,
				mErrorCode,
				PostParameter.create(this, mLine));
	}

	@Override
	public void onLoadFinished(Loader loader, Object data) {
		// The raw LoaderCallbacks signature receives Object; the result is cast to String and
		// routed to the typed overload.
		onLoadFinished(loader, (String) data);
	}

	public void onLoadFinished(Loader loader, String ticket) {
		if (ticket == null) {
			saveHistory("wc");

			Intent intent = new Intent(this, Activity3gDisabledTicketIssue.class);
			startActivity(intent);
			finish();
		} else {
			saveHistory("wC");

			// The ticket is stored with its error code first, then posted, so displayTicket runs
			// on a later turn of the handler's looper instead of inside this callback.
			TicketUtil.saveTicketId(getApplicationContext(), ticket, mErrorCode);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_KEY, ticket);
			msg.setData(bundle);

			showTicketHandler.sendMessage(msg);
			dismissDialog(PROGRESS_DIALOG);
		}
	}

	@Override
	public void onLoaderReset(Loader loader) {
	}

	private Handler showTicketHandler = new ShowTicketHandler(this);

	/**
	 * Builds FragmentShowTicket with the ticket and error code as arguments, clears ticket
	 * preferences, increments the start count and resets the session id before showing it.
	 */
	final void displayTicket(String ticket, String errorCode) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		String tag = FragmentShowTicket.class.getName();
		Fragment fragment = Fragment.instantiate(this, tag);

		Bundle args = new Bundle();
		args.putString(TICKET_ID, ticket);
		args.putString(ERROR_CODE, errorCode);
		fragment.setArguments(args);

		Stored.clearTicketPreferences(getApplicationContext());

		Stored.countStartPlus(getApplicationContext());
		new EyecurationSession(getApplicationContext()).resetId();

		isFinishedTicket = true;

		// Remove plus add with no back stack entry, so back cannot return to the selection
		// screens.
		ft.remove(mCurrentFragment);
		ft.add(android.R.id.content, fragment, tag);
		ft.commit();
	}



	/**
	 * Maps the radio id to a history code; an id outside the five listed appends an empty string,
	 * which leaves the history unchanged.
	 */
	private void savePositionHistory(int checkId){
		String position = "";
		if(checkId == R.id.radio_button_optical){
			position = "yA";
		}else if(checkId == R.id.radio_button_cable){
			position = "yB";
		}else if(checkId == R.id.radio_button_adsl){
			position = "yC";
		}else if(checkId == R.id.radio_button_others){
			position = "yD";
		}else if(checkId == R.id.radio_button_unknown){
			position = "yE";
		}
		saveHistory(position);

	}

	//////////////////// Implementations ////////////////////

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving this screen sends the restart broadcast (at most once per instance) and finishes
		// the activity with RESULT_OK.
		broadcastRestart();
		setResult(RESULT_OK);
		this.finish();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only key-down events are inspected; the event is still passed to the superclass in every
		// case.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK:
				saveHistory("Za");
				if (isFinishedTicket) {
					try {
						FragmentManager fm = getSupportFragmentManager();
						FragmentTransaction ft = fm.beginTransaction();
						// An empty transaction put on the back stack; any exception it throws is
						// swallowed so navigation to the menu still happens.
						ft.addToBackStack(null);
						ft.commit();
					} catch (Exception ignore) {
					}
					Intent intent = new Intent(this, ActivityMenu.class);
					// CLEAR_TOP brings an existing ActivityMenu to the front and clears the
					// activities above it.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
				break;

			default:
				break;
			}
		}

		return super.dispatchKeyEvent(event);
	}

}
