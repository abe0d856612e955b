/*
 * Receives log4j events, including those sent by ACNLog, and forwards each one to Android logcat.
 * The tag is taken from the event's logger class name, and log4j levels are mapped onto logcat
 * calls.
 */
package com.ixtetor.wifi.utility;

import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

public class ACNLogCatAppender extends AppenderSkeleton {
	@Override
	protected void append(LoggingEvent event) {
		Level level = event.getLevel();
		String tag = event.getFQNOfLoggerClass(); // use this to represent
													// tag
		String message = (String) event.getMessage();
		if (level == Level.DEBUG) {
			Log.d(tag, message);
		} else if (level == Level.ERROR) {
			Log.e(tag, message);
		} else if (level == Level.FATAL) {
			Log.e(tag, message);
		} else if (level == Level.INFO) {
			Log.i(tag, message);
		} else if (level == Level.TRACE) {
			Log.i(tag, message);
		} else if (level == Level.WARN) {
			Log.w(tag, message);
		} else {
			// default use debug level, for UNKNOWN,ALL,OFF
			Log.d(tag, message);
		}
	}

	@Override
	public void close() {
		// nothing to do
	}

	@Override
	public boolean requiresLayout() {
		return false;
	}

}
