/*
 * Reduces an HTTP response to its body text for FamilyChainRequestTask: status 200 yields the
 * entity decoded as UTF-8, while 404 and every other status are logged and yield null, which the
 * task treats as no result.
 */
package com.lanretix.android.nepital.network.data;

import com.lanretix.android.massnepital.util.LogUtil;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

class FamilyChainResponseHandler implements ResponseHandler<String> {

	final FamilyChainRequestTask task;

	FamilyChainResponseHandler(FamilyChainRequestTask task) {
		this.task = task;
	}

	@Override
	public String handleResponse(HttpResponse response) throws IOException {

		String result = null;
		int statusCode = response.getStatusLine().getStatusCode();

		LogUtil.d("FamilyChain", "@@@response code:" + statusCode);
		switch (statusCode) {
		case HttpStatus.SC_OK:
			LogUtil.d("FamilyChain", "@@@response succeed");
			// An IOException while reading the body propagates out of execute to the task's
			// IOException handler.
			result = EntityUtils.toString(response.getEntity(), "UTF-8");
			break;
		case HttpStatus.SC_NOT_FOUND:
			LogUtil.d("FamilyChain", "data not found");
			break;
		default:
			LogUtil.d("FamilyChain", "network error");
			break;
		}
		return result;
	}
}
