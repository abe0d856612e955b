/*
 * Handles the response to a login-page request and turns it into a login POST, a further request,
 * or a result returned to the caller. The login URL comes from WISPr XML for WISPr login types,
 * and from the page's form action, the response URL or a fixed host for the other types. The URL
 * is then resolved, its host checked, and the user id is decorated for the login type. Credentials
 * and cookies go to httpAccess.post, which continues in completePost. Follow-up GETs go back
 * through completeGetLoginPage or completeRedirectLogin, and each resets param with init() first.
 */
package jp.co.galsalia.WifiConnect;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.co.galsalia.WifiConnect.HttpAccess.CallbackHandler;
import jp.co.galsalia.WifiConnect.WLANControl.ERROR_CODE;
import jp.co.galsalia.WifiConnect.WLANControl.LoginType;
import jp.co.galsalia.WifiConnect.WLANControl.WLANControlParam;
import jp.co.galsalia.WifiConnect.WLANControl.XMLParser;
import junit.framework.Assert;

/**
 * Instances are registered with HttpAccess as a CallbackHandler and read and change the owning
 * WLANControl's fields, such as credentials, logout URL and httpAccess.
 */
class GetLoginPageCallback implements CallbackHandler {
    /**
     * Owning controller that supplies the login type, credentials, HTTP client and the follow-up
     * callbacks.
     */
    final WLANControl wlanControl;

    GetLoginPageCallback(WLANControl wlanControl) {
        this.wlanControl = wlanControl;
    }

    @Override
    public void callbackHandler(WLANControlParam param) {
        String url = null;
        // Each failure branch below appends a suffix to this code, so the reported location tells
        // which step failed; for example, a bad DOCOMO page URL yields "3.1" and a failed host
        // check yields "3.3.5".
        param.error_loc = "3";

        // This only logs; execution continues either way.
        if (wlanControl.httpAccess == null)
            DebugLog.err(this, "completeGetLoginPage,httpAccess==null");

        // A response that already carries an error code skips all parsing and is handed straight
        // back at the end with error_loc "3".
        if (param.code == ERROR_CODE.ERROR_NO_ERROR) {
            if (Customize.isWISPr(wlanControl.login_type)) {
                /* WISPr */
                String xml = null;
                // For these three types, WISPr XML already extracted into param.wispr_data takes
                // priority; otherwise it is searched for in the response body.
                if (wlanControl.login_type == LoginType.AU ||
                        wlanControl.login_type == LoginType.IPASS ||
                        wlanControl.login_type == LoginType.INFLIGHT) {
                    if (param.wispr_data != null)
                        xml = param.wispr_data;
                }
                if (xml == null)
                    xml = Customize.getWISPrData(param.result_data);
                if (xml != null) {
                    XMLParser xmlParser = new XMLParser();
                    boolean xml_parse_success = xmlParser.parse(xml, wlanControl.login_type);
                    // On a failed parse, the text is parsed once more with &, " and ' turned into
                    // entities; & is replaced first so the entities added by the later
                    // replacements are not escaped again.
                    if (!xml_parse_success && xml.contains("&"))
                        xmlParser.parse(xml.replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;"), wlanControl.login_type);
                    url = xmlParser.getParam("LoginURL");
                    // No LoginURL: a NextURL means the gateway wants another hop, so it is fetched
                    // after a delay of 1000 and the response comes back to completeGetLoginPage.
                    if (url == null) {
                        String next_url = xmlParser.getParam("NextURL");
                        if (next_url != null) {
                            next_url = next_url.trim();
                            int redirect_count = param.redirect_count;
                            // init() resets param for the new request; redirect_count is saved and
                            // restored so the hop count is unchanged.
                            param.init();
                            param.redirect_count = redirect_count;
                            wlanControl.httpAccess.setNextDelay(1000);
                            wlanControl.httpAccess.get(next_url, wlanControl.completeGetLoginPage);
                            return;
                        } else {
                            // For INFLIGHT, a WISPr reply with neither URL is reported as a
                            // captcha request, with the captcha pages looked up by the connected
                            // SSID.
                            if (wlanControl.login_type == LoginType.INFLIGHT) {
                                param.code = ERROR_CODE.ERROR_REQUEST_CAPTCHA;

                                String ssid = wlanControl.wifiControl.connectedSSID();
                                param.captcha_url = WifiConnectLoadInternationalSsids.getCaptchaURL(ssid);
                                param.captcha_target_url = WifiConnectLoadInternationalSsids.getCaptchaTargetURL(ssid);
                                wlanControl.returnToCaller(param);
                                return;
                            }
                        }
                    } else if ( wlanControl.login_type == LoginType.FON ) {
                        // fon自由無線接続処理
                        if ( param.redirect_count <= 1 && !param.cookies.isEmpty() ) {
                            // Only on the first request with cookies present: the value of the
                            // first cookie is spliced into the login URL when the URL has
                            // "/sec//", the cookie has '=', and a ';' follows it.
                            String secString = "/sec//";
                            int secSep = url.indexOf(secString);
                            String cookieString = (String)param.cookies.get(0);
                            int cookieSep = cookieString.indexOf("=");
                            int sepSep = -1;
                            if ( cookieSep >= 0 ) {
                                sepSep = cookieString.indexOf(";",cookieSep);
                            }
                            if ( secSep >= 0 && cookieSep >= 0 && sepSep >= 0 ) {
                                // The value runs from after '=' to two characters before ';'. For
                                // example, "k=abcd;" gives cookieSep 1 and sepSep 6, so
                                // substring(2,5) is "abc".
                                String cookieData = cookieString.substring(cookieSep+1,sepSep-1);
                                // The value fills the empty segment, and the second slash of
                                // "/sec//" is dropped: "h/sec//x" with "abc" becomes "h/sec/abcx".
                                url = url.substring(0,secSep+secString.length()-1) + cookieData + url.substring(secSep+secString.length());
                                String hashString = "hash=";
                                int hashSep = url.indexOf(hashString);
                                int hashSep2 = -1;
                                if ( hashSep >= 0 ) {
                                    hashSep2 = url.indexOf("&",hashSep);
                                }
                                if ( hashSep >= 0 && hashSep2 >= 0 ) {
                                    // The hash parameter's value is replaced with the same cookie
                                    // value, e.g. "hash=old&y" becomes "hash=abc&y"; it is left
                                    // unchanged when no '&' follows it.
                                    url = url.substring(0,hashSep+hashString.length()) + cookieData + url.substring(hashSep2);
                                }
                            }
                        }
                    }
                    if (url != null)
                        url = url.trim();
                }
            } else {
                /* WISPr対応していない */
                if (wlanControl.login_type == LoginType.EO_MOBILE) {
                    // Non-WISPr types take the login target from the page's form action.
                    url = wlanControl.getFormAction(param.result_data);
                } else if (wlanControl.login_type == LoginType.DOCOMO) {
                    url = wlanControl.getFormAction(param.result_data);
                    if (url != null && !url.startsWith("/")) {
                        try {
                            URI uri = new URI(param.url);
                            String path = uri.getPath();
                            if (path != null) {
                                int lastSep = path.lastIndexOf('/');
                                // A path without '/' gets one appended rather than being cut.
                                if (lastSep >= 0)
                                    path = path.substring(0, lastSep + 1);
                                else
                                    path = path + "/";
                                url = path + url;
                            }
                        } catch (URISyntaxException e) {
                            param.error_loc = param.error_loc + ".1";
                            param.code = ERROR_CODE.ERROR_URL;
                            url = null;
                        }
                    }
                } else if (wlanControl.login_type == LoginType.UQ) {
                    /* UQ */
                    url = wlanControl.getFormAction(param.result_data);
                    if (url == null) {
                        try {
                            URI uri = new URI(param.url);
                            String hostname = uri.getHost();
                            int port = uri.getPort();
                            if (hostname != null) {
                                if (port == -1)
                                    url = "https://" + hostname + "/usg/process";
                                else
                                    url = "https://" + hostname + ":" + port + "/usr/process";
                            }
                        } catch (URISyntaxException e) {
                            param.error_loc = param.error_loc + ".2";
                            param.code = ERROR_CODE.ERROR_URL;
                            url = null;
                        }
                    }
                } else if (wlanControl.login_type == LoginType.NARITA) {
                    // Host can be overridden by the system property; the default shown is used
                    // otherwise. Port 1111 is fixed.
                    url = "http://" + System.getProperty("hotspot.narita.host", "202.33.78.114") + ":1111/usg/process";
                } else if (wlanControl.login_type == LoginType.LIVEDOOR || wlanControl.login_type == LoginType.LIVEDOOR_FON) {
                    // livedoor対応
                    if (param.other_param != null)
                        url = param.other_param;
                    else
                        url = "https://vauth.lw.livedoor.com/auth/index";
                } else {
                    // Assert.fail throws AssertionFailedError, so an unhandled login type ends the
                    // callback with an exception instead of a result.
                    Assert.fail("UNKNOWN LOGIN SEQUENCE");
                }
            }

            URI uri = null;
            if (url != null) {
                try {
                    if (url.startsWith("https://") || url.startsWith("http://")) {
                        uri = new URI(url);
                    } else {
                        URI uri2 = new URI(param.url);
                        uri = new URI(uri2.getScheme() + "://" + uri2.getHost() + url);
                    }
                } catch (URISyntaxException e) {
                    param.error_loc = param.error_loc + ".3";
                    param.code = ERROR_CODE.ERROR_URL;
                    uri = null;
                }

                // URL妥当姓チェック
                try {
                    // The host check parses url as extracted, not the resolved uri. Clearing uri
                    // here vetoes the POST while keeping the error code set.
                    URI uri2 = new URI(url);
                    String hostname = uri2.getHost();

                    // INFLIGHT hosts are compared case-insensitively, while the AU-family suffixes
                    // below are compared case-sensitively; these checks use param.type rather than
                    // wlanControl.login_type.
                    if (param.type == LoginType.INFLIGHT) {
                        if (!hostname.toLowerCase().endsWith("hotspot.t-mobile.net")) {
                            param.error_loc = param.error_loc + ".3.5";
                            param.code = ERROR_CODE.ERROR_URL;
                            uri = null;
                        }
                    } else if (param.type == LoginType.AU || param.type == LoginType.AU_EAP || param.type == LoginType.WI2 || param.type == LoginType.UQ) {
                        if (!(hostname.endsWith(".wi-fi.lanretix.com") || hostname.endsWith(".wi2.ne.jp") || hostname.endsWith(".uqc.ne.jp"))) {
                            param.error_loc = param.error_loc + ".3.5";
                            param.code = ERROR_CODE.ERROR_URL2;
                            uri = null;
                        }
                    }
                } catch (URISyntaxException e) {
                    param.error_loc = param.error_loc + ".3.6";
                    param.code = ERROR_CODE.ERROR_URL;
                    uri = null;
                }

                if (uri != null) {
                    // Only https targets are posted to, except NARITA, which logs in over http;
                    // anything else fails with ".4".
                    if (uri.getScheme().equals("https") || param.type == LoginType.NARITA) {
                        String post_url = uri.toString();

                        // IPASS ids get "@au@wi2agn", then the connected SSID's data picks a
                        // prefix (index 2: "1" gives "IPASS/", "2" gives entry 4) and a suffix
                        // (index 3: "1" gives "@ipass", "2" gives entry 5, or entry 4 when the
                        // array has at most five entries). User "u" with "1","1" becomes
                        // "IPASS%2Fu%40au%40wi2agn%40ipass".
                        if (wlanControl.login_type == LoginType.IPASS) {
                            wlanControl.userid_str += URLEncoder.encode("@au@wi2agn");

                            String[] ssid_list = WifiConnectLoadInternationalSsids.getSsidData(wlanControl.main_context, wlanControl.wifiControl.connectedSSID());
                            if (ssid_list != null) {

                                if (ssid_list[2].equals("1")) {
                                    wlanControl.userid_str = URLEncoder.encode("IPASS/") + wlanControl.userid_str;
                                }

                                if (ssid_list[2].equals("2")) {
                                    wlanControl.userid_str = URLEncoder.encode(ssid_list[4]) + wlanControl.userid_str;
                                }

                                if (ssid_list[3].equals("1")) {
                                    wlanControl.userid_str += URLEncoder.encode("@ipass");
                                }

                                if (ssid_list[3].equals("2")) {

                                    if (ssid_list.length <= 5) {
                                        wlanControl.userid_str += URLEncoder.encode(ssid_list[4]);
                                    } else {
                                        wlanControl.userid_str += URLEncoder.encode(ssid_list[5]);
                                    }
                                }
                            }
                        } else if (wlanControl.login_type == LoginType.INFLIGHT) {
                            wlanControl.userid_str += URLEncoder.encode("@au@wi2agn");
                        } else {
                            // Every type other than IPASS and INFLIGHT, including UQ, NARITA and
                            // the livedoor types, gets "@au" here, before any per-type prefix
                            // added below.
                            wlanControl.userid_str += URLEncoder.encode("@au");
                        }
                        // Debug overrides replace the decorated value entirely; the IPASS-specific
                        // ones are applied last, so they win for IPASS.
                        if (Customize.DEBUG_LOGIN_ID != null)
                            wlanControl.userid_str = URLEncoder.encode(Customize.DEBUG_LOGIN_ID);
                        if (Customize.DEBUG_LOGIN_PASS != null)
                            wlanControl.password_str = URLEncoder.encode(Customize.DEBUG_LOGIN_PASS);
                        if (Customize.DEBUG_IPASS_LOGIN_ID != null && wlanControl.login_type == LoginType.IPASS)
                            wlanControl.userid_str = URLEncoder.encode(Customize.DEBUG_IPASS_LOGIN_ID);
                        if (Customize.DEBUG_IPASS_LOGIN_PASS != null && wlanControl.login_type == LoginType.IPASS)
                            wlanControl.password_str = URLEncoder.encode(Customize.DEBUG_IPASS_LOGIN_PASS);

                        String post_data = null;
                        // EO_MOBILE and DOCOMO are tested before the WISPr check, so their field
                        // names apply even if they also count as WISPr.
                        if (wlanControl.login_type == LoginType.EO_MOBILE) {
                            // The logout URL is the post URL with its first "Login" changed to
                            // "Logout"; only this branch also records logout_type.
                            wlanControl.logout_url = post_url.replaceFirst("Login", "Logout");
                            wlanControl.logout_type = wlanControl.login_type;
                            post_data = "uid=" + wlanControl.userid_str + "&pwd=" + wlanControl.password_str;
                        } else if (wlanControl.login_type == LoginType.DOCOMO) {
                            wlanControl.logout_url = "http://logout.m-zone.jp";
                            post_data = "user=" + wlanControl.userid_str + "&password=" + wlanControl.password_str + "&mode=activate&lang=ja";
                        } else if (Customize.isWISPr(wlanControl.login_type)) {
                            post_data = "UserName=" + wlanControl.userid_str + "&Password=" + wlanControl.password_str;
                        } else if (!Customize.isWISPr(wlanControl.login_type) && wlanControl.login_type == LoginType.UQ) {
                            wlanControl.userid_str = URLEncoder.encode("{") + wlanControl.userid_str;

                            post_data = "OS=" + URLEncoder.encode("http://tm.softbank.jp/business/wlan/set/welcome5.html") + "&username=" + wlanControl.userid_str + "&password=" + wlanControl.password_str;
                            wlanControl.logout_url = "http://logout.uqc.ne.jp";
                        } else if (wlanControl.login_type == LoginType.NARITA) {
                            // NARITA ids carry an encoded "MP/" prefix ahead of the "@au" suffix,
                            // e.g. "MP%2Fu%40au".
                            wlanControl.userid_str = URLEncoder.encode("MP/") + wlanControl.userid_str;

                            post_data = "OS=" + URLEncoder.encode(Customize.REDIRECT_CHECK_URL(wlanControl.login_type)) + "&FNAME=0&prefix=&username=" + wlanControl.userid_str + "&password=" + wlanControl.password_str;
                            wlanControl.logout_url = "http://" + System.getProperty("hotspot.gateway.host", "1.1.1.1");
                        } else if (wlanControl.login_type == LoginType.LIVEDOOR || wlanControl.login_type == LoginType.LIVEDOOR_FON) {
                            // livedoor対応
                            if (wlanControl.login_type == LoginType.LIVEDOOR_FON && !wlanControl.userid_str.endsWith(URLEncoder.encode("@fon"))) {
                                // "@fon" is encoded twice, giving "%2540fon" in the id.
                                wlanControl.userid_str = wlanControl.userid_str + URLEncoder.encode(URLEncoder.encode("@fon"));    //　@fon固定 ２回ダブル
                            }
                            String sn = null;
                            // The sn value is taken from the login page when present, else the
                            // constant "009"; the same sn goes into both the POST body and the
                            // logout URL.
                            if (param.result_data != null)
                                sn = wlanControl.getParam(param.result_data, "sn");
                            if (sn == null)
                                sn = "009"; // 固定番号
                            post_data = "original_url=" + URLEncoder.encode(Customize.REDIRECT_CHECK_URL(wlanControl.login_type)) +
                            "&sn=" + sn + "&name=" + wlanControl.userid_str + "&password=" + wlanControl.password_str;

                            wlanControl.logout_url = "https://vauth.lw.livedoor.com/logout/?original_url=" +
                                                    URLEncoder.encode(Customize.REDIRECT_CHECK_URL(wlanControl.login_type)) +
                                                    "&sn=" + sn;
                        } else {
                            Assert.fail("UNKNOWN LOGIN SEQUENCE");
                        }
                        // IPASS and INFLIGHT wrap the WISPr body with a leading button field and
                        // trailing FNAME and OriginatingServer fields.
                        if (wlanControl.login_type == LoginType.IPASS || wlanControl.login_type == LoginType.INFLIGHT)
                            post_data = "button=Login&" + post_data + "&FNAME=0&OriginatingServer=" + URLEncoder.encode(Customize.REDIRECT_CHECK_URL(wlanControl.login_type));

                        // The cookie list is copied before param.init(), so the POST is sent with
                        // the cookies as they were before the reset.
                        ArrayList<String> cookies_copy = new ArrayList<String>(param.cookies);
                        param.init();
                        // Credentials are cleared once the POST body holds them.
                        wlanControl.userid_str = null; // don't use any more
                        wlanControl.password_str = null; // don't use any more
                        wlanControl.acceptCancel = false;
                        wlanControl.polling_url = null;
                        // The login result is handled by completePost; this callback returns
                        // without calling returnToCaller.
                        wlanControl.httpAccess.post(post_url, post_data, cookies_copy, wlanControl.completePost);
                        return;
                    } else {
                        param.error_loc = param.error_loc + ".4";
                        param.code = ERROR_CODE.ERROR_URL;
                    }
                }
            } else {
                // WI2 with no login URL: after a first response with an empty body, the redirect
                // check is retried once after a delay, marked by count 100. A count of 101 gets
                // one further retry, marked 102. Any other count falls through to the error.
                if(wlanControl.login_type == LoginType.WI2) {
				    if (param.redirect_count == 1 &&
				            (param.result_data == null || (param.result_data.length()
				                    == 0)))  {
				        // 少し待ってからリダイレクトを再確認する
				        param.init();
				        // Counts of 100 and above mark these retries, keeping them apart from
				        // ordinary hop counts.
				        param.redirect_count = 100;
				        // wi2
				        wlanControl.httpAccess.setNextDelay(1000);
				        wlanControl.httpAccess.getRedirect(Customize
				                .REDIRECT_CHECK_URL(wlanControl.login_type),
				                wlanControl.completeRedirectLogin);
				        return;
				    } else if (param.redirect_count == 101) {
                        param.init(); 
                        param.redirect_count = 102;
                        wlanControl.httpAccess.setNextDelay(1000);
                        wlanControl.httpAccess.getRedirect(Customize.REDIRECT_CHECK_URL(wlanControl.login_type), 
                                wlanControl.completeRedirectLogin); 
                        return;
                    }
				}
                DebugLog.err(this, "completeGetLoginPage no login_url");
                // Marks the no-URL outcome; the final code below depends on the login type.
                param.error_loc = param.error_loc + ".5";


                if (wlanControl.login_type == LoginType.IPASS || wlanControl.login_type == LoginType.INFLIGHT) {
                    // ipass or inflight
                    if (param.result_data != null) {
                        // The search runs on a lowercased copy, but the URL is cut from the
                        // original text at the same offsets so its case is kept.
                        String temp_result_data = param.result_data.toLowerCase();
                        if (temp_result_data.contains("http-equiv=\"refresh\"")) {
                            int http_equiv = temp_result_data.indexOf("http-equiv=\"refresh\"");
                            String strUrl = null;
                            if (http_equiv >= 0) {
                                int http_equiv_end = temp_result_data.indexOf("\">", http_equiv);
                                if (http_equiv_end >= 0) {
                                    int url_pos = temp_result_data.indexOf("url=", http_equiv);

                                    if (url_pos >= 0 && url_pos <= http_equiv_end) {
                                        int url_pos_end = temp_result_data.indexOf(";", url_pos);

                                        if (url_pos_end >= 0 && url_pos_end <= http_equiv_end) {
                                            strUrl = param.result_data.substring(url_pos + 4, url_pos_end);
                                        } else {
                                            strUrl = param.result_data.substring(url_pos + 4, http_equiv_end);
                                        }
                                    }
                                }
                            }
                            int redirect_count = param.redirect_count;
                            param.init();
                            // Unlike the NextURL hop, a meta refresh adds one to the hop count.
                            param.redirect_count = redirect_count + 1;

                            wlanControl.httpAccess.get(strUrl, wlanControl.completeGetLoginPage);

                            return;

                        } else if (wlanControl.login_type == LoginType.INFLIGHT) {
                            // inflight

                            // check captcha
                            param.code = ERROR_CODE.ERROR_REQUEST_CAPTCHA;

                            String ssid = wlanControl.wifiControl.connectedSSID();
                            param.captcha_url = WifiConnectLoadInternationalSsids.getCaptchaURL(ssid);
                            param.captcha_target_url = WifiConnectLoadInternationalSsids.getCaptchaTargetURL(ssid);
                            wlanControl.returnToCaller(param);
                            return;
                        }
                    }
                    // IPASS and INFLIGHT pages with no refresh tag, and INFLIGHT with no body, end
                    // as ERROR_LOGINED rather than ERROR_URL.
                    param.code = ERROR_CODE.ERROR_LOGINED;
                } else {
                    param.code = ERROR_CODE.ERROR_URL;
                }
            }
        }

        // Reached by every path that did not start another request or return early; param carries
        // the final code and error location back to the caller.
        wlanControl.returnToCaller(param);
        return;
    }
}
