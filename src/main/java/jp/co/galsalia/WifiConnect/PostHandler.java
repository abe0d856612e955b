/*
 * Handles each response in the login or logout POST sequence and decides whether to report back or
 * to send another request through the same handler fields. For WISPr types the reply is parsed as
 * XML, and the MessageType/ResponseCode pair selects success, polling, logout or an error code;
 * success stores LogoffURL and the login type in control as the logout state. Other types either
 * restart with a redirect check answered by CheckRedirectHandler or, for UQ and NARITA, read the
 * subscription status text from the page and poll it. Every path that issues no new request ends
 * in control.returnToCaller.
 */
package jp.co.galsalia.WifiConnect;

import java.net.URI;
import java.net.URISyntaxException;

import junit.framework.Assert;

class PostHandler implements HttpAccess.CallbackHandler {
	
	final WLANControl control;
	
	PostHandler(WLANControl control){this.control = control;}
	
	public void callbackHandler(WLANControl.WLANControlParam param) {
		param.error_loc = "2";

		if( control.httpAccess == null ){
			DebugLog.err(this,"completePost,httpAccess==null");
		}
		
		if( param.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR ){
			if( Customize.isWISPr( control.login_type ) ){
				String data = param.wispr_data;
				
				// wispr_data takes precedence; without it, the WISPr block is taken out of the
				// HTML body by Customize.getWISPrData.
				if( data == null ){
					data = Customize.getWISPrData( param.result_data );
				}

				WLANControl.XMLParser xml = new WLANControl.XMLParser();
				boolean parse_error = !xml.parse(data, control.login_type); 
				// & is replaced first, so the &quot; and &apos; added afterwards aren't escaped
				// twice.
				if( parse_error && (data!=null) && data.contains("&") ){
					// 特殊文字をエスケープして再解析する
					String temp = data.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;");
					parse_error = !xml.parse(temp, control.login_type);
				}

				// A null, empty or unparsable body is reported as ERROR_NETWORK; the three log
				// lines only tell those cases apart.
				if( parse_error ){
					if( param.result_data == null ){
						DebugLog.err(this,"completePost null response");
					}
					else if( param.result_data.length() == 0 ){
						DebugLog.err(this,"completePost no response");
					}
					else{
						DebugLog.err(this,"completePost no WISPr response");
					}
					param.code = WLANControl.ERROR_CODE.ERROR_NETWORK;
					control.returnToCaller(param);
					return;
				}
				
				String msg_type = xml.getParam( "MessageType" );
				String resp_code = xml.getParam( "ResponseCode" );
				
				// Missing values become "" only so the log line reads cleanly; the outcome is
				// ERROR_AUTH either way.
				if( msg_type == null || resp_code == null ){
					if( msg_type == null ){
						msg_type = "";
					}
					if( resp_code == null ){
						resp_code = "";
					}
					param.code = WLANControl.ERROR_CODE.ERROR_AUTH;
					DebugLog.err( this, "completePost invalid response,type="+msg_type, "code="+resp_code );
				}
				else{
					int msg;
					int resp;
					try{
						msg = Integer.valueOf( msg_type ).intValue();
						resp = Integer.valueOf( resp_code ).intValue();
					}catch(NumberFormatException e){
						// 数値でない応答の場合はリダイレクトチェックからやり直す
						control.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(control.login_type),control.completeCheckRedirect);
						return;
					}
					// Response 50 to message 120 or 140 accepts the login; LogoffURL may be null
					// here and is checked after the chain.
					if( ( msg == 120 || msg == 140) && resp == 50 ){
						//ログイン成功
						control.logout_url = xml.getParam("LogoffURL");
						control.logout_type = control.login_type;
					}
					else if( msg == 120 && resp == 201 ){
						// Response 201 to message 120 starts polling: LoginResultsURL becomes
						// polling_url and is fetched after 1000 ms with this same handler, so the
						// next reply comes back here.
						String loc = xml.getParam("LoginResultsURL");
						if( loc != null ){
							control.polling_url = loc;
							control.httpAccess.setNextDelay(1000);
							control.httpAccess.get( control.polling_url, control.completePost);
							return;
						}
						param.code = WLANControl.ERROR_CODE.ERROR_LOGIN_SEQUENCE;
					}
					else if( msg == 140 && resp == 201 ){
						if( control.polling_url != null ){
							int delay;
							// Delay is in seconds: a Delay of "5" waits 5000 ms before the next
							// poll, and without it the wait is 1000 ms.
							String delay_s = xml.getParam("Delay");
							if( delay_s != null ){
								delay = Integer.valueOf( delay_s ).intValue()*1000;
							}
							else{
								delay = 1000;
							}
							control.httpAccess.setNextDelay(delay);

							String loc = xml.getParam("LoginResultsURL");
							if( loc != null && loc.length() > 0 ){
								control.polling_url = loc;
							}
							control.httpAccess.get( control.polling_url, control.completePost);
							return;
						}
						// Message 140 with 201 but no polling_url means a poll reply arrived
						// without a poll having been started.
						param.code = WLANControl.ERROR_CODE.ERROR_LOGIN_SEQUENCE;
					}
					else if( msg == 130 && resp == 150 ){
						//ログアウト成功
						control.logout_type = WLANControl.LoginType.INVALID;
						control.logout_url = null;
						// Logout success returns at once, so the logoff URL check after the chain
						// cannot turn it into ERROR_AUTH.
						control.returnToCaller(param);
						return;
					}
					else if( ( msg == 120 || msg == 140) && resp == 100 ){
						param.code = WLANControl.ERROR_CODE.ERROR_AUTH;
						DebugLog.err(this,"completePost AUTH Error");
						String info = xml.getParam( "ReplyMessage" );
						if( info != null ){
							info = info.trim();
							// A ReplyMessage made of this roaming prefix, then "|" and a text,
							// such as prefix + " | reason", becomes ERROR_ROAMING with error_info
							// "reason"; any other message is stored trimmed as it is.
							if( info.startsWith("Wi2 Service not Apply") ){
								param.code = WLANControl.ERROR_CODE.ERROR_ROAMING;
								info = info.substring("Wi2 Service not Apply".length()).trim();
								if( info.startsWith("|") ){
									info = info.substring("|".length()).trim();
								}
							}
							param.error_info = info;
						}
					}
					else if( ( msg == 120 || msg == 140) && resp == 102 ){
						// Response 102 is a roaming case only for BBMOBILE; for every other type
						// it counts as an authentication failure.
						if( control.login_type == WLANControl.LoginType.BBMOBILE ){
							param.code = WLANControl.ERROR_CODE.ERROR_ROAMING;
						}
						else{
							DebugLog.err(this,"completePost radius error");
							param.code = WLANControl.ERROR_CODE.ERROR_AUTH;
						}
					}
					else{
						DebugLog.err(this,"completePost unknown type | code,type"+msg,"code="+resp);
						param.code = WLANControl.ERROR_CODE.ERROR_AUTH;
					}
					
					// For types other than WI2, AU and UQ, a success without LogoffURL is turned
					// into ERROR_AUTH. Those three types may succeed without one, and on SSIDs
					// that Customize.is_ignore_logout selects the URL is cleared.
					if( !(( control.login_type == WLANControl.LoginType.WI2) ||(control.login_type == WLANControl.LoginType.AU) || (control.login_type == WLANControl.LoginType.UQ) )|| (param.code != WLANControl.ERROR_CODE.ERROR_NO_ERROR) ){
						// エラー処理を行う。
						if( control.logout_url == null && param.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR ){
							DebugLog.err(this,"completePost invalid response,nologout");
							param.code = WLANControl.ERROR_CODE.ERROR_AUTH;
						}
					}else{
						if(Customize.is_ignore_logout(control.wifiControl.connectedSSID())){
							control.logout_url = null;
						}else{
							if(control.logout_url == null){
							}
						}
					}
				}
			}
			else{
				// These non-WISPr types treat the POST reply only as a step and confirm the
				// outcome with a fresh redirect check.
				if( control.login_type == WLANControl.LoginType.EO_MOBILE
						|| control.login_type == WLANControl.LoginType.DOCOMO
						|| control.login_type == WLANControl.LoginType.HOTSPOT
						|| control.login_type == WLANControl.LoginType.LIVEDOOR
						|| control.login_type == WLANControl.LoginType.LIVEDOOR_FON ){
					control.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(control.login_type),control.completeCheckRedirect);
					return;
				}
				if( ( !Customize.isWISPr( control.login_type ) && control.login_type == WLANControl.LoginType.UQ )
						|| control.login_type == WLANControl.LoginType.NARITA ){
					String lowercase = param.result_data.toLowerCase();
					// A page containing "isp subscription declined" skips all polling and ends
					// below, with ERROR_AUTH on login.
					if( !lowercase.contains("isp subscription declined") ){
						if( lowercase.contains("isp subscription successful") ){
							if( control.login_type == WLANControl.LoginType.UQ ){
								control.httpAccess.getRedirect("http://tm.softbank.jp/business/wlan/set/welcome5.html",control.completeCheckRedirect);
								return;
							}
							control.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(control.login_type),control.completeCheckRedirect);
							return;
						}
						// The count is tested before the increment, so pending pages are polled
						// while it is 0 to 3, at most four times between resets of param.
						if( lowercase.contains("isp subscription pending") && param.pending_check_count <= 3 ){
							param.pending_check_count++;
							// refreshのurl=から"?"の手前までを問い合わせ先のパスとする
							String post_url = null;
							// The poll path is the refresh URL up to its "?": for url=/p?x=1 the
							// path is "/p".
							int refresh_pos = lowercase.indexOf("http-equiv=\"refresh\"");
							if( refresh_pos >= 0 ){
								int refresh_end = lowercase.indexOf(">", refresh_pos);
								if( refresh_end >= 0 ){
									int url_pos = lowercase.indexOf("url=", refresh_pos);
									if( url_pos >= 0 && url_pos <= refresh_end ){
										int query_pos = lowercase.indexOf("?", url_pos);
										if( query_pos >= 0 ){
											post_url = param.result_data.substring(url_pos+4, query_pos);
										}
									}
								}
							}
							try{
								URI uri = new URI(param.url);
								String host = uri.getHost();
								String scheme = uri.getScheme();
								if( scheme == null ){
									scheme = "http";
								}
								int port = uri.getPort();
								if( port != -1 ){
									host = host + ":" + port;
								}
								if( host != null ){
									if( post_url == null ){
										post_url = "/usg/radius";
									}
									post_url = scheme + "://" + host + post_url;
								}
							}catch(URISyntaxException e){
								post_url = null;
							}
							// When no target could be built, the sequence falls back to a redirect
							// check.
							if( post_url == null ){
								control.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(control.login_type),control.completeCheckRedirect);
								return;
							}
							// Each pending poll is an empty POST sent after 2000 ms.
							control.httpAccess.setNextDelay(2000);
							control.httpAccess.post(post_url, "", control.completePost);
							return;
						}
						// Pages that are neither successful nor pending within the poll limit are
						// re-checked the same way as success.
						if( control.login_type == WLANControl.LoginType.UQ ){
							control.httpAccess.getRedirect("http://tm.softbank.jp/business/wlan/set/welcome5.html",control.completeCheckRedirect);
							return;
						}
						control.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(control.login_type),control.completeCheckRedirect);
						return;
					}
					if( param.on_logout == false ){
						control.logout_type = WLANControl.LoginType.INVALID;
						control.logout_url = null;
						param.code = WLANControl.ERROR_CODE.ERROR_AUTH;
					}
				}
				else{
					Assert.fail("UNKNOWN LOGIN SEQUENCE");
				}
			}
		}
		else{
			// A failed request during login clears the stored logout state; during logout the
			// state is kept.
			if( param.on_logout == false ){
				control.logout_type = WLANControl.LoginType.INVALID;
				control.logout_url = null;
			}
		}
		
		control.returnToCaller(param);
	}
	
}
