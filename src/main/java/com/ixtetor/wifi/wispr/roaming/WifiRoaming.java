/*
 * Wraps a WISPrController so that login, logoff and loginAbort each return an int code instead of
 * throwing. Login first checks its arguments, then hands off to the controller. IOExceptions are
 * mapped to codes by their type, URI syntax errors become 1022, and anything else leaves 1000. All
 * three calls share the one controller held in mWispr.
 */
package com.ixtetor.wifi.wispr.roaming;

import com.ixtetor.wifi.database.ACNPhoneBookDbRecord;
import com.ixtetor.wifi.roaming.ACNLoginConnectedInfo;
import com.ixtetor.wifi.utility.ACNLog;
import com.ixtetor.wifi.utility.ACNUtility;
import com.ixtetor.wifi.wispr.WISPrController;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.net.UnknownHostException;

public class WifiRoaming {
	private String TAG = "WifiRoaming";
	/**
	 * Created once for each WifiRoaming and reused by login, logoff and loginAbort.
	 */
	private WISPrController mWispr = new WISPrController();
	
	/**
	 * Never throws. It returns doLogin's code, or maps the failure to a code. For example, a
	 * connect timeout (SocketTimeoutException) gives 1035, the same code doLogin returns when no
	 * time remains.
	 */
	public int login(ACNPhoneBookDbRecord customerInfo, String username, String password, int remainTime,
			ACNLoginConnectedInfo collectedInfo) {
		int error = 1000;
		
		try {
			error = doLogin(customerInfo, username, password, remainTime, collectedInfo);
		} catch (IOException e) {
			ACNLog.d(TAG, "login failed with exception: " + e);
			ACNLog.d(TAG, e);
			if(e instanceof SocketException) {
				error = 1009;
			} else if(e instanceof UnknownHostException) {
				error = 1009;
			} else if(e instanceof SocketTimeoutException) {
				error = 1035;
			} else if(e instanceof MalformedURLException) {
				error = 1022;
			} else if(e instanceof ProtocolException) {
				error = 1000;
			} else {
				error = 1000;
			}
		} catch (URISyntaxException e) {
			error = 1022;
			ACNLog.d(TAG, "Login failed with error: " + e);
			ACNLog.d(TAG, e);
		} catch (Exception e) {
			error = 1000;
			ACNLog.d(TAG, "Login failed with error: " + e);
			ACNLog.d(TAG, e);
		}
		return error;
	}
	
	private int doLogin(ACNPhoneBookDbRecord customerInfo, String username, String password, int remainTime,
			ACNLoginConnectedInfo collectedInfo) throws IOException, URISyntaxException {
		// 1000 is also what a missing customer info, SSID, username or password returns, so the
		// caller cannot tell these from a generic failure.
		int error = 1000;
		
		ACNLog.d(TAG, "Do login, remain time: " + remainTime);
		// The checks run in this order, so a remainTime of 0 yields 1035 even when every other
		// argument is null.
		if(remainTime <= 0) {
			error = 1035;
			return error;
		}
		
		if(collectedInfo == null) {
			error = 1028;
			return error;
		}
		
		if(customerInfo == null) {
			ACNLog.d(TAG, "Customer info is null, can not do login");
			return error;
		}
		
		String curCustId = customerInfo.getSSID();
		if(ACNUtility.isStringEmptyOrNull(curCustId)) {
			ACNLog.d(TAG, "SSID in customer info is null, can not do login");
			return error;
		}
		
		if(ACNUtility.isStringEmptyOrNull(username)) {
			ACNLog.d(TAG, "user name is null, can not do login");
			return error;
		}
		
		if(ACNUtility.isStringEmptyOrNull(password)) {
			ACNLog.d(TAG, "Password is null, can not do login");
			return error;
		}
		
		// Reached only when remainTime is positive and every argument is present.
		error = mWispr.login(customerInfo, username, password, remainTime, collectedInfo);
		return error;
	}

	public int logoff(int remainTime) {
		int error = 1000;
		try {
			error = doLogoff(remainTime);
		} catch (IOException e) {
			ACNLog.d(TAG, "login failed with exception: " + e);
			ACNLog.d(TAG, e);
			if(e instanceof SocketException) {
				error = 1009;
			} else if(e instanceof UnknownHostException) {
				error = 1009;
			} else if(e instanceof SocketTimeoutException) {
				error = 1035;
			} else if(e instanceof MalformedURLException) {
				error = 1022;
			} else if(e instanceof ProtocolException) {
				error = 1000;
			} else {
				error = 1000;
			}
		} catch (URISyntaxException e) {
			error = 1022;
			ACNLog.d(TAG, e);
		} catch (Exception e) {
			
		}
		// A runtime exception from doLogoff is caught above without logging, so the result stays
		// 1000.
		return error;
	}
	
	private int doLogoff(int remainTime) throws IOException, URISyntaxException {
		ACNLog.d(TAG, "Do logoff...");
		// Unlike doLogin, this passes remainTime to the controller unchecked.
		return mWispr.logoff(remainTime);
	}
	
	/**
	 * Calls the controller directly and maps IOExceptions the same way login does. Other
	 * exceptions leave 1000 and are not logged.
	 */
	public int loginAbort(int remainTime) {
		int error = 1000;
		try {
			error = mWispr.loginAbort(remainTime);
		} catch (IOException e) {
			ACNLog.d(TAG, "login failed with exception: " + e);
			ACNLog.d(TAG, e);
			if(e instanceof SocketException) {
				error = 1009;
			} else if(e instanceof UnknownHostException) {
				error = 1009;
			} else if(e instanceof SocketTimeoutException) {
				error = 1035;
			} else if(e instanceof MalformedURLException) {
				error = 1022;
			} else if(e instanceof ProtocolException) {
				error = 1000;
			} else {
				error = 1000;
			}
		} catch (Exception e) {
			
		}
		return error;
	}
}
