/*
 * Receives the message posted by ActivityTicketIssue, reads the ticket under the same key as its
 * BUNDLE_KEY, and calls displayTicket with the activity's current mErrorCode on the looper of the
 * thread that created it.
 */
package com.lanretix.android.nepital;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class ShowTicketHandler
	extends Handler
{
	final ActivityTicketIssue activity;

	//////////////////// Constructers ////////////////////

	ShowTicketHandler(ActivityTicketIssue activity) {
		super();
		this.activity = activity;
	}

	//////////////////// Implementations ////////////////////

	@Override
	public void handleMessage(Message msg) {
		final Bundle bundle = msg.getData();
		final String ticket = bundle.getString("sendTicket");
		activity.displayTicket(ticket, activity.mErrorCode);
	}
}
