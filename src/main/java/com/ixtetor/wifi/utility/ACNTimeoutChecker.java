package com.ixtetor.wifi.utility;

import java.util.Date;

public class ACNTimeoutChecker {
	@SuppressWarnings("unused")
	final private static String TAG = "ACNTimeoutChecker";
	Date mCreateTime;
	int mTimeout;//in ms

	public ACNTimeoutChecker(Date createTime, int timeout) {
		super();
		this.mTimeout = timeout;
		this.mCreateTime = createTime;
	}

	/**
	 * Calculate the time left until this timeout checker 
	 * object expired
	 * @return remain time in ms
	 */
	public int getRemainTime() {
		Date now = new Date();
		long diff = now.getTime() - mCreateTime.getTime();
		return (int) (mTimeout - diff);
	}

	/*
	 * Test whether the timeout has elapsed since creation
	 */
	public boolean isExpiredNow() {
		Date now = new Date();
		long diff = now.getTime() - mCreateTime.getTime();
		return (int) diff >= mTimeout;
	}
}
