/*
 * Runnable started by FamilyChain.generateUrl that sends the prepared POST, turns the JSON reply
 * into a page URL and stores it through FamilyChain.setUrl. FamilyChainResponseHandler decides
 * whether there is a body to parse, and the HTTP client is shut down at the end of every run.
 */
package com.lanretix.android.nepital.network.data;

import com.lanretix.android.massnepital.util.LogUtil;
import com.lanretix.android.nepital.network.connection.NepitalUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

class FamilyChainRequestTask implements Runnable {
	final FamilyChain chain;
	private final DefaultHttpClient httpClient;
	private final HttpPost request;

	FamilyChainRequestTask(FamilyChain chain, DefaultHttpClient httpClient, HttpPost request) {
		this.chain = chain;
		this.httpClient = httpClient;
		this.request = request;
	}

	/**
	 * Expects {"familywifi":{"mailto","line","bookmark"}}; each value is form-encoded as UTF-8 (a
	 * space becomes +) and appended to the domain as
	 * ?skip=true&mail_url=…&line_url=…&bookmark_url=…. On a JSON or encoding error it returns "".
	 */
	private String makeFamilyAsistUrl(String rs) {
		String result = "";

		try {
			//Making URL parameter from JSON data.
			JSONObject jsonObject = new JSONObject(rs);
			JSONObject famObject = jsonObject.getJSONObject("familywifi");

			String mailto = famObject.getString("mailto");
			String line = famObject.getString("line");
			String bookmark = famObject.getString("bookmark");

			String mailEncode = URLEncoder.encode(mailto, "UTF-8"); 
			String lineEncode = URLEncoder.encode(line, "UTF-8");
			String bookEncode = URLEncoder.encode(bookmark, "UTF-8");

			//Base URL of the FamilyChain page
			String urlFamilyAssist = NepitalUtil.getFamilychainDomain(chain.mContext);

			//Adding each URL
			StringBuffer stb = new StringBuffer(urlFamilyAssist);
			stb.append("?skip=true");
			stb.append("&mail_url=").append(mailEncode);
			stb.append("&line_url=").append(lineEncode);
			stb.append("&bookmark_url=").append(bookEncode);
			result = stb.toString();

			LogUtil.v("FamilyChain", "URL=" + result);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void run() {
		try {
			ResponseHandler<String> responseHandler = new FamilyChainResponseHandler(
					this);
			String responseText = httpClient.execute(request, responseHandler);
			// Null means a status other than 200; nothing is stored, so an earlier URL stays, and
			// the finally block still runs.
			if (responseText == null)
				return;

			try {
				String url = makeFamilyAsistUrl(responseText);
				// An empty string from a parse failure is not null, so setUrl stores it instead of
				// clearing the key.
				chain.setUrl(url);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			LogUtil.e("FamilyChain", "network failed", e);

		} finally {
			// Runs on every exit path, including the early return and the IOException branch.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
