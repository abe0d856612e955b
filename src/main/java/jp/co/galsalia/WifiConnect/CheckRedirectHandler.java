/*
 * Interprets the result of a redirect check and hands it to control.returnToCaller, or, once,
 * starts the same check again. On login, a redirect (ERROR_NO_ERROR) means the portal still
 * intercepts traffic, so it becomes ERROR_AUTH, while no redirect means access works and becomes
 * ERROR_NO_ERROR. On logout, a redirect means the session is gone. Any other code passes through
 * unchanged.
 */
package jp.co.galsalia.WifiConnect;

import java.util.ArrayList;

class CheckRedirectHandler implements HttpAccess.CallbackHandler {
	
	final WLANControl control;
	
	CheckRedirectHandler(WLANControl control){this.control = control;}
	
	public void callbackHandler(WLANControl.WLANControlParam param) {
		// error_loc marks which handler last set the result; PostHandler writes "2".
		param.error_loc = "1";

		if( control.httpAccess == null ){
			DebugLog.err(this,"completeCheckRedirect,httpAccess==null");
		}
		
		if( param.code==WLANControl.ERROR_CODE.ERROR_NO_ERROR ){
			if( param.on_logout ){
				control.logout_type = WLANControl.LoginType.INVALID;
				control.logout_url = null;
				param.code=WLANControl.ERROR_CODE.ERROR_NO_ERROR;
			}
			else{
				// NARITA/UQで":2111/"へリダイレクトされた場合は、一度だけリダイレクトチェックをやり直す
				if(  (param.redirect_url!=null) 
						&& !Customize.isWISPr( param.type )
						&&( (param.type==WLANControl.LoginType.NARITA) || (param.type==WLANControl.LoginType.UQ) ) 
						&&param.redirect_url.contains(":2111/") ){
					if( param.redirect_count==0 ){
						// init zeroes redirect_count, so the count is set to 1 after the reset;
						// the second pass then sees 1, logs and falls through to ERROR_AUTH
						// instead of looping.
						param.init();
						param.redirect_count=1;
						control.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(param.type),control.completeCheckRedirect);
						return;
					}
					DebugLog.err(this,"completeCheckRedirect recursive call");
				}

				// A login that is still redirected has not passed the portal, so the stored logout
				// state is dropped.
				control.logout_type = WLANControl.LoginType.INVALID;
				control.logout_url = null;
				param.code = WLANControl.ERROR_CODE.ERROR_AUTH;
			}
		}
		else if( param.code==WLANControl.ERROR_CODE.ERROR_NO_REDIRECT ){
			if( ( param.type == WLANControl.LoginType.IPASS || param.type == WLANControl.LoginType.INFLIGHT)
					&& (param.result_data!=null) ){
				String lowercase = param.result_data.toLowerCase();
				if( lowercase.contains("http-equiv=\"refresh\"") ){
					int refresh_pos = lowercase.indexOf("http-equiv=\"refresh\"");
					if( refresh_pos >= 0 ){
						int refresh_end = lowercase.indexOf("\">", refresh_pos);
						if( refresh_end >= 0 ){
							int url_pos = lowercase.indexOf("url=", refresh_pos);
							if( url_pos >= 0 && url_pos <= refresh_end){
								int url_end = lowercase.indexOf(";", url_pos);
								String url;
								if( url_end >= 0 && url_end <= refresh_end ){
									url = param.result_data.substring(url_pos+4, url_end);
								}
								else{
									url = param.result_data.substring(url_pos+4, refresh_end);
								}
							}
						}
					}
					// A meta refresh page counts as success for these two types; this matters on
					// logout, since the login branch below sets ERROR_NO_ERROR anyway.
					param.code=WLANControl.ERROR_CODE.ERROR_NO_ERROR;
				}
			}
			
			if( param.on_logout == false){
				param.code=WLANControl.ERROR_CODE.ERROR_NO_ERROR;
				if(( param.type == WLANControl.LoginType.LIVEDOOR)|| (param.type ==WLANControl.LoginType.LIVEDOOR_FON)){
					// A copy is kept because param.cookies is cleared by the next init of the
					// shared parameter object.
					control.logout_cookies.clear();
					control.logout_cookies = new ArrayList<String>(param.cookies); 
				}
			}
			else{
				if(( param.type == WLANControl.LoginType.LIVEDOOR)|| (param.type ==WLANControl.LoginType.LIVEDOOR_FON))
				{
					// For these types, a logout that finds no redirect ends by dropping the Wi-Fi
					// connection and reporting success.
					control.wifiControl.disconnect();
					param.code=WLANControl.ERROR_CODE.ERROR_NO_ERROR;
				}
			}
		}
		
		control.returnToCaller(param);
	}
	
}
