/*
 * Builds a form POST from up to two Wi-Fi SSID and password pairs, sends it on a background
 * thread, and keeps the URL made from the server's reply in a private preferences file under the
 * key extraUrlName. generateUrl decrypts the byte arrays, fills the form and starts a
 * FamilyChainRequestTask, which calls setUrl when a usable reply arrives. getUrl waits a bounded
 * time for that thread before reading the stored value, so issetUrl and getFromEyecuration also
 * block while a request runs. The thread reference is the state shared between the sending and
 * reading paths.
 */
package com.lanretix.android.nepital.network.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.api.Crypto;
import com.lanretix.android.nepital.network.connection.NepitalUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FamilyChain {

	public final static String LANCONFIG = "lanconfig";

	public final static String SSID1 = "SSID1";
	public final static String PASS1 = "PASS1";
	public final static String SSID2 = "SSID2";
	public final static String PASS2 = "PASS2";

	private static final String TAG = "FamilyChain";
	private static final String SECRET_KEY = "YOUR_SECRET_KEY";

	//EYECuration responses
	public static final int EYEC_FROM_NONE = 0;
	/**
	 * Codes returned by getFromEyecuration, picked from the target parameter of the stored URL;
	 * EYEC_FROM_ETC covers any target value other than cube, nec or buffalo.
	 */
	public static final int EYEC_FROM_NEC = 1;
	public static final int EYEC_FROM_BUFFALO = 2;
	public static final int EYEC_FROM_CUBE = 95;
	public static final int EYEC_FROM_ETC = 99;

	public static final String extraModeName = "mode";
	public static final String extraModeValue = "StartFromNepital";
	public static final String extraFromName = "nepitalFromUrl";
	public static final String extraUrlName = "nepitalOverUrl";

	public static final String fcPackage = "com.lanretix.android.au_wifi_connect";
	public static final String fcClass = "com.lanretix.android.eyecuration.MainActivity";

	// SharedPreference
	private static final String preferenceName = "FamilyChain";
	/**
	 * Opened with MODE_PRIVATE; within this class only the extraUrlName key is read or written.
	 */
	private SharedPreferences preference;

	/**
	 * Thread from the latest generateUrl call; each call replaces it, so getUrl waits only on the
	 * most recent request.
	 */
	private Thread mThreadGenerateURL = null;

	/**
	 * Package-private so FamilyChainRequestTask can read it to look up the page domain.
	 */
	Context mContext = null;

	public FamilyChain(Context context) {
		preference = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		mContext = context;
	}

	/**
	 * Posts the encrypted SSIDs and passwords to the FamilyChain server on a
	 * background thread; the resulting URL is stored in the preferences.
	 * @param ssid1
	 * @param password1
	 * @param ssid2
	 * @param password2
	 */
	public void generateUrl(byte[] ssid1, byte[] password1, byte[] ssid2, byte[] password2) {
		LogUtil.v(TAG, "@@@ generateUrl");

		try {
			String urlFamilyChain = NepitalUtil.getGenerateProfile(mContext);

			URI endpoint = new URI(urlFamilyChain);

			HttpPost request = new HttpPost(endpoint);
			request.setHeader("X-Requested-With","XMLHttpRequest");

			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			postParams.add(new BasicNameValuePair("freq", "all"));
			postParams.add(new BasicNameValuePair("target", "cube"));

			// Records whether ssid1 was filled, so a lone second network is sent in the
			// ssid1/password1 slots instead of ssid2.
			boolean isFirst = false;
			if (ssid1 != null) {
				String plain1 = Crypto.decrypt(SECRET_KEY, ssid1);
				String pass1str = "";
				// A null or empty password is sent as an empty string, so each SSID sent always
				// has its password field.
				if ((password1 != null) && (password1.length > 0)) {
					pass1str = Crypto.decrypt(SECRET_KEY, password1);
				}
				postParams.add(new BasicNameValuePair("ssid1", plain1));
				postParams.add(new BasicNameValuePair("password1", pass1str));
				isFirst = true;
			}

			if (ssid2 != null) {
				String plain2 = Crypto.decrypt(SECRET_KEY, ssid2);
				String pass2str = "";
				if ((password2 != null) && (password2.length > 0)) {
					pass2str = Crypto.decrypt(SECRET_KEY, password2);
				}
				if (isFirst) {
					postParams.add(new BasicNameValuePair("ssid2", plain2));
					postParams.add(new BasicNameValuePair("password2", pass2str));
				} else {
					// Example: ssid1 null and ssid2 given yields ssid1=<decrypted ssid2> and
					// password1=<its password or empty>.
					postParams.add(new BasicNameValuePair("ssid1", plain2));
					postParams.add(new BasicNameValuePair("password1", pass2str));
				}

			}

			request.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

			DefaultHttpClient httpClient = new DefaultHttpClient();
			// The client goes to the task, which shuts its connection manager down when the
			// request finishes.
			mThreadGenerateURL = new Thread(new FamilyChainRequestTask(this, httpClient, request));
			mThreadGenerateURL.start();

		} catch (URISyntaxException e) {
			// On either failure no thread starts, so mThreadGenerateURL keeps its earlier value
			// and getUrl returns whatever URL was stored before.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Return EYE Curation type
	 */
	public int getFromEyecuration() {
		String url = getUrl();
		int result = EYEC_FROM_NONE;

		if (url != null) {
			// find() takes the first "&target=" and the lazy group, anchored by $, stretches to
			// the end, so "…&target=nec" gives "nec" and EYEC_FROM_NEC.
			Matcher m = Pattern.compile("&target=(.*?)$").matcher(url);
			if (m.find()) {
				String targetWord = m.group(1);

				if (targetWord.equals("cube")) {
					result = EYEC_FROM_CUBE;
				} else if (targetWord.equals("nec")) {
					result = EYEC_FROM_NEC;
				} else if (targetWord.equals("buffalo")) {
					result = EYEC_FROM_BUFFALO;
				} else {
					result = EYEC_FROM_ETC;
				}
			}
		}

		return result;
	}

	public String getUrl() {
		LogUtil.v(TAG, "@@@getUrl");
		String result = null;

		if (mThreadGenerateURL != null) {
			long start = System.currentTimeMillis();
			// now is read before each 2 s sleep, so the loop ends when the thread dies or after
			// the first sleep that began more than 10 s after start.
			while (mThreadGenerateURL.isAlive()) {
				long now = System.currentTimeMillis();
				LogUtil.v(TAG, "@@@Wait...");
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				//give up waiting for the thread after 10 seconds
				if ((now - start) > 1000 * 10) {
					break;
				}
			}
		}

		try {
			result = preference.getString(extraUrlName, null);
			LogUtil.v(TAG, "@@@ getUrl=" + result);
		} catch (ClassCastException e) {
			resetUrl();
			result = null;
		}
		return result;
	}

	public boolean issetUrl() {
		String url = getUrl();
		return (url != null);
	}

	public void resetUrl() {
		preference.edit().remove(extraUrlName).commit();
	}

	public void setUrl(String url) {
		// A null URL removes the key rather than storing null; both paths commit synchronously.
		if (url == null) {
			//reset url as null data
			resetUrl();
		} else {
			LogUtil.v(TAG, "@@@ setUrl=" + url);
			preference.edit().putString(extraUrlName, url).commit();
		}
	}
}
