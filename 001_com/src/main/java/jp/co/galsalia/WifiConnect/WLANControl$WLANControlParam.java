package jp.co.galsalia.WifiConnect;

import android.content.Context;

import java.util.ArrayList;

/**
 * Holds one request's input and outcome; init() clears the per-request fields while id, type and
 * context survive.
 */
public class WLANControl$WLANControlParam {
	int id;
	String method;
	String url;
	String post_data;
	String result_data;
	String wispr_data;
	String redirect_url;
	ArrayList cookies = new ArrayList();
	WLANControl$ERROR_CODE code;
	int http_code;
	boolean no_redirect;
	boolean on_logout;
	int timeout;
	int pending_check_count;
	WLANControl$LoginType type;
	String other_param;
	int redirect_count;
	String error_loc;
	int next_delay;
	boolean toFile;
	String toFileName;
	boolean appendCR;
	Context context;
	String content_type;
	String error_info;
	String browser_external_url;
	boolean post_redirect;
	String captcha_url;
	String captcha_target_url;
	String captcha_result_url;
	
	public WLANControl$WLANControlParam(Context context) {
		// Runs first, so the assignments below are the only defaults for id, type and context.
		init();
		this.id = 0;
		type = WLANControl$LoginType.INVALID;
		this.context = context;
	}

	public void init() {
		method = null;
		url = null;
		post_data = null;
		result_data = null;
		wispr_data = null;
		redirect_url = null;
		// Stays ERROR_UNKNOWN, with http_code at -1, until a request sets a result.
		code = WLANControl$ERROR_CODE.ERROR_UNKNOWN;
		http_code = -1;
		no_redirect = false;
		on_logout = false;
		timeout = 15 * 1000;
		pending_check_count = 0;
		other_param = null;
		// Empties the existing list in place instead of replacing it.
		cookies.clear();
		redirect_count = 0;
		error_loc = null;
		next_delay = 0;
		toFile = false;
		appendCR = true;
		toFileName = null;
		content_type = null;
		error_info = null;
		browser_external_url = null;
		post_redirect = false;
		captcha_url = null;
		captcha_target_url = null;
		captcha_result_url = null;
	}
	@Override
	public String toString() {
		// Lists only identifying and result fields, not bodies or cookies.
		StringBuffer sb = new StringBuffer("")
		.append("id=" + id)
		.append(",url=" + url)
		.append(",method="+ method)
		.append(",no_redirect=" + no_redirect)
		.append(",code=" + code)
		.append(",http_code=" + http_code)
		.append("}")
		;
		return sb.toString();
	}
}
