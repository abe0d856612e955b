/*
 * Runs hotspot login and logout and reports each outcome to the caller's CallbackHandler. login
 * and logout reset the shared WLANControlParam and check the Wi-Fi state through WifiControl. They
 * then either return at once or start an HttpAccess request whose response goes to one of the
 * handler fields. Those handlers, among them CheckRedirectHandler and PostHandler, read and update
 * this object's fields and may chain further requests until returnToCaller ends the sequence.
 * Between calls the object keeps logout_url, logout_type and logout_cookies as the state a later
 * logout starts from. Helper methods pull form actions and input values out of HTML, and XMLParser
 * turns WISPr replies into key/value pairs.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.io.IOException;
import java.io.StringReader;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class WLANControl {
	public static final int SECURITY_NONE = -1;
	public static final int SECURITY_LOW = 0;
	public static final int SECURITY_NORMAL = 1;
	public static final int SECURITY_HIGH = 2;
	
	/**
	 * Non-null only while a request sequence runs; returnToCaller, login, logout and finish each
	 * finish it and set it to null.
	 */
	HttpAccess httpAccess=null;
	/**
	 * Replaced by each login or logout, so a result reaches whichever handler was passed last.
	 */
	private CallbackHandler parentCallback = null;
	Context main_context=null;
	/**
	 * login and logout reset and reuse this one object on each call and give it to HttpAccess.
	 */
	WLANControlParam paramBuffer = null;
	/**
	 * URL-encoded forms of the credentials; UserId and Password keep them as given.
	 */
	String userid_str=null;
	String password_str = null;
	String logout_url=null;
	ArrayList<String> logout_cookies = new ArrayList<String>();
	/**
	 * Set by PostHandler on a successful login; while it is INVALID, logout falls back to
	 * login_type.
	 */
	LoginType logout_type = LoginType.INVALID;
	LoginType login_type = LoginType.INVALID;
	WifiControl wifiControl = null;
	boolean acceptCancel = true;

	String polling_url = null;
	String UserId = null;
	String Password = null;
	
	public WLANControl(Context con){
		main_context = con;
		paramBuffer = new WLANControlParam(main_context);
		wifiControl = new WifiControl(main_context,null);
        acceptCancel = true;
	}
	
	/**
	 * Returns the action of the first form tag, located without regard to case but cut from the
	 * original html: for <form method="post" action="/login"> ... </form> it yields "/login". It
	 * needs a closing </form> after the form tag, with action= before it, or it returns null.
	 */
	final String getFormAction(String html){
		String lower_html = html.toLowerCase();
		int form_tag_start = lower_html.indexOf("<form ");
		if(form_tag_start<0)return null;
		
		int form_end_tag_start = lower_html.indexOf("</form>",form_tag_start);
		if(form_end_tag_start<0)return null;
		
		int start = lower_html.indexOf("action=", form_tag_start);
		if(start<0||start>=form_end_tag_start)return null;
		
		// 7 is the length of "action=".
		start+=7;
		return getParam(html.substring(start, form_end_tag_start));
	}
	
	/**
	 * Leading blanks are skipped; a quoted value runs to the next quote, an unquoted one to the
	 * next '>', and a missing end gives null.
	 */
	private final String getParam(String html ){
		String value = null;
		int len = html.length();
		int i;
		for(i=0;i<len;i++){
			char ch = html.charAt(i);
			if(ch==' '||ch=='\t'||ch=='\r'||ch=='\n')continue;else break;
		}
		if(i<len){
			char ch = html.charAt(i);
			if(ch=='\"'){
				int start = i+1;
				int end = html.indexOf('\"',start);
				if(end>=0){
					value = html.substring(start,end);
				}
			}
			else{
				int end = html.indexOf('>', i);
				if(end>=0){
					value = html.substring(i,end);
				}
			}
		}
		return value;
	}
	
	/**
	 * Scans each <input tag up to its '>' and returns the first value that getParamSub finds, or
	 * null when none matches.
	 */
	final String getParam(String html, String name){
		String lower_html = html.toLowerCase();
		
		int start=lower_html.indexOf("<input ");
		while(start>=0 ){
			int end = lower_html.indexOf(">", start);
			if(end<0)break;
			String value = getParamSub( html.substring(start,end),name );
			
			if(value!=null)return value;
			start = lower_html.indexOf("<input ",end);
		}
		return null;
	}
	/**
	 * name is matched as a substring anywhere in the lowercased tag, not only in its name
	 * attribute, so it must be lowercase to match. The value runs from value= to the next space,
	 * with one pair of surrounding quotes removed: <input type="hidden" name="token" value="abc"
	 * gives "abc".
	 */
	private final String getParamSub( String html, String name){
		String lower_html = html.toLowerCase();
		if(lower_html.indexOf(name)<0)return null;
		
		int value_start = lower_html.indexOf("value=");
		if(value_start<0)return null;
		
		int value_end = lower_html.indexOf(" ", value_start+6);
		String value;
		if(value_end>=0)value = html.substring(value_start+6,value_end);
		else value = html.substring(value_start+6);
		
		if(value.startsWith("\"") &&value.endsWith("\"") ){
			value = value.substring(1,value.length()-1);
		}
		
		return value;
	}
	
	/**
	 * The access is finished and cleared before the callback runs, so a callback that calls login
	 * or logout again finds httpAccess already null.
	 */
	final void returnToCaller(WLANControlParam param){
		if(httpAccess!=null){
			httpAccess.finish();
			httpAccess=null;
		}
		if(parentCallback!=null){
			parentCallback.callbackHandler(param);
		}
	}

	/**
	 * login/logout をキャンセルする。非同期の処理のみキャンセルされる。
	 * 
	 * @param param 使用しない。
	 */
	
	public void cancel(int param){
		// Only a request running through httpAccess is reached. The AU_EAP and IXTETOR threads keep
		// running.
		if( httpAccess != null ){
			httpAccess.cancel(true);
		}
	}
	
	/**
	 * 後処理を行う。
	 */
	public void finish(){
		// After finish, wifiControl and paramBuffer are null, so login or logout on this object
		// would throw NullPointerException.
		wifiControl.finish();
		wifiControl = null;

		if( httpAccess != null ){
			httpAccess.finish();
			httpAccess = null;
		}
		paramBuffer = null;
	}
	
	public void login( LoginType type,String userid,String password,CallbackHandler callbackHandler,int arg){
		// init leaves id and type untouched, so both are set again for this call.
		paramBuffer.init();
		if(httpAccess!=null){
			httpAccess.finish();
			httpAccess = null;
		}
		paramBuffer.id = arg;
		paramBuffer.type= type;
		
		login_type = type;
		// A stored logout URL survives only for the type it came from; switching types drops it.
		if( login_type  != logout_type ){
			logout_url=null;
			logout_type = LoginType.INVALID;
		}
		
		// Only AU_EAP rejects missing credentials here; other types go on with null credentials,
		// whose encoded forms stay null.
		if( userid == null || password == null ){
			if(login_type  == LoginType.AU_EAP ){
				paramBuffer.code = ERROR_CODE.ERROR_PARAMETER;
				// This result goes to the handler passed to this call.
				parentCallback = callbackHandler;
				returnToCaller(paramBuffer);
				return;
			}
		}
		
		assert callbackHandler != null;
		parentCallback = callbackHandler;
				
		userid_str = (userid == null) ? null : URLEncoder.encode(userid);
		password_str = (password == null) ? null : URLEncoder.encode(password);
		UserId = userid;
		Password = password;
		
		// A result of 1 continues; a negative value gives ERROR_NO_CONNECTION and any other value
		// ERROR_NO_WIFI.
		int wifi_status = wifiControl.isConnected();
		if( wifi_status == 1 ){
			String ssid = wifiControl.connectedSSID();

			// AUTO is resolved from the SSID, and paramBuffer.type follows so the callback sees
			// the resolved type; an unknown SSID ends with ERROR_PARAMETER.
			if( login_type == LoginType.AUTO && ssid != null ){
				login_type = Customize.getTypeFromSSID(ssid);
				if( login_type == LoginType.INVALID ){
					paramBuffer.code = ERROR_CODE.ERROR_PARAMETER;
					returnToCaller(paramBuffer);
					return;
				}
				paramBuffer.type= login_type;
			}

			// A false checkSSID ends the call with ERROR_SSID before any network request.
			if( ! wifiControl.checkSSID( ssid, login_type) ){
				paramBuffer.code = ERROR_CODE.ERROR_SSID;
				returnToCaller(paramBuffer);
				return;
			}
			
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(main_context);
			// With "International" off, the extra security check runs. With it on, only IXTETOR
			// takes its own sequence, and other types fall through to the redirect check.
			boolean intlconnect = settings.getBoolean("International", false);
			if ( intlconnect == false){
				/*
				 * 通常モード
				 */
				//SSID以外の追加セキュリティチェック
				if( wifiControl.checkSecurity( ssid ) == false ){
					// 不正感知した場合は接続を受け付けず、エラーとして処理する。
					paramBuffer.code = ERROR_CODE.ERROR_CANCEL;
					returnToCaller(paramBuffer);
					return;
				}
				// This and the IXTETOR test use the type argument, so a type resolved from AUTO
				// goes to the redirect check below.
				if( type == LoginType.AU_EAP){
					// new Handler() binds to the calling thread's Looper, so login must run on a
					// thread that has one; the new thread is given this handler.
					Handler hand = new Handler();
					new Thread(new WLANControl$8(this, hand)).start();
					return;
				}
			}else{
				//海外モード
				//接続種別に合わせて海外用認証シーケンスヘ
				if(type == LoginType.IXTETOR){
					Handler hand = new Handler();
					new Thread(new WLANControl$9(this, ssid, hand)).start();
					return;
				}
			}
			
			// The redirect check result goes to completeRedirectLogin;
			// Customize.DEBUG_LOGIN_REDIRECT_URL, when set, replaces the check URL.
			httpAccess=new HttpAccess(paramBuffer);
			if( Customize.DEBUG_LOGIN_REDIRECT_URL == null ){
				httpAccess.getRedirect( Customize.REDIRECT_CHECK_URL(type), completeRedirectLogin);
			}
			else{
				httpAccess.getRedirect( Customize.DEBUG_LOGIN_REDIRECT_URL, completeRedirectLogin);
			}
		}
		else{
			if( wifi_status < 0 ){
				paramBuffer.code = ERROR_CODE.ERROR_NO_CONNECTION ;
				returnToCaller(paramBuffer);
			}
			else{
				paramBuffer.code = ERROR_CODE.ERROR_NO_WIFI ;
				returnToCaller(paramBuffer);
			}
		}
	}
	
	public void logout( CallbackHandler callbackHandler,int arg){
		paramBuffer.init();
		if(httpAccess!=null){
			httpAccess.finish();
			httpAccess = null;
		}
		
		paramBuffer.id = arg;
		// With both stored types INVALID, paramBuffer.type keeps whatever the previous call left,
		// since init does not reset it.
		if( logout_type != LoginType.INVALID){
			paramBuffer.type= logout_type;
		}
		else if(login_type != LoginType.INVALID){
			paramBuffer.type = login_type;
		}
		
		assert callbackHandler != null;
		parentCallback = callbackHandler;
		
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(main_context);
		boolean intlconnect = settings.getBoolean("International", false);
		// With International off, logout sends no request and reports ERROR_NO_ERROR at once.
		if ( intlconnect == false){
			paramBuffer.code = ERROR_CODE.ERROR_NO_ERROR;
			returnToCaller(paramBuffer);
		//AICENTの場合は切断方法が異なる
		} else if (paramBuffer.type == LoginType.IXTETOR){
			// hand is created on the calling thread, so logoutIxtetor runs on the new thread while
			// returnToCaller runs back on the caller's.
			Runnable disconnect_task = new Runnable() {
				Handler hand = new Handler();
				public void run() {
					paramBuffer.type = LoginType.IXTETOR;
					paramBuffer.code = Customize.logoutIxtetor();
					hand.post(new Runnable() {
						@Override
						public void run() {
							returnToCaller(paramBuffer);
						}
					});
				}
			};
			
			Thread disconnect_thread = new Thread(disconnect_task);
			disconnect_thread.start();
		//通常の切断シーケンスへ
		} else {
			int wifi_status = wifiControl.isConnected();
			// Same Wi-Fi mapping as login; when connected, the redirect check result goes to
			// completeRedirectLogout.
			if( wifi_status == 1 ){
				httpAccess=new HttpAccess(paramBuffer);
				if( Customize.DEBUG_LOGOUT_REDIRECT_URL == null ){
					httpAccess.getRedirect( Customize.REDIRECT_CHECK_URL(paramBuffer.type), completeRedirectLogout);
				}
				else{
					httpAccess.getRedirect( Customize.DEBUG_LOGOUT_REDIRECT_URL, completeRedirectLogout);
				}
			}
			else{
				if( wifi_status < 0 ){
					paramBuffer.code = ERROR_CODE.ERROR_NO_CONNECTION ;
					returnToCaller(paramBuffer);
				}
				else{
					paramBuffer.code = ERROR_CODE.ERROR_NO_WIFI ;
					returnToCaller(paramBuffer);
				}
			}
		}
	}
	
	/*
	 * login/logout用コールバック
	 */
	HttpAccess.CallbackHandler completeCheckRedirect=new CheckRedirectHandler(this);

	/**
	 * PostHandler and CheckRedirectHandler pass these same fields back into httpAccess, so a
	 * sequence can pass between them several times before returning.
	 */
	HttpAccess.CallbackHandler completePost=new PostHandler(this);
		
	HttpAccess.CallbackHandler completeGetLoginPage = new GetLoginPageCallback(this);
	
	HttpAccess.CallbackHandler completeRedirectLogin = new WLANControl$4(this);
	
	HttpAccess.CallbackHandler completeLogout = new WLANControl$5(this);

	HttpAccess.CallbackHandler CompleteRedirectLogout2 = new WLANControl$6(this);

	HttpAccess.CallbackHandler completeRedirectLogout = new WLANControl$7(this);


	
	
	static private final String IPASS_SUFFIX_1 = "@ipass";
	static private final String IPASS_PREFIX_1 = "IPASS/";

	/**
	 * AUTO is only a request value: login replaces it with the type found from the SSID.
	 */
	public enum LoginType {
		INVALID,    // 0
		AUTO,       // 1
		EO_MOBILE,  // 2
		BBMOBILE,   // 3
		WI2,        // 4
		DOCOMO,     // 5
		NARITA,     // 6
		UQ,         // 7
		LIVEDOOR,   // 8
		LIVEDOOR_FON,// 9
		FON,        // 10
		HOTSPOT,    // 11
		WG,         // 12
		AU,         // 13
		IPASS,      // 14
		IXTETOR,     // 15
		AU_EAP,     // 16
		INFLIGHT,	// 17
		}

	////////////////////////////////////////////////////////////////
	// ERROR CODE
	////////////////////////////////////////////////////////////////
	enum ERROR_CODE {
		/**
		 * This is the code init sets before any outcome is known.
		 */
		ERROR_UNKNOWN("", -1),
		ERROR_NO_ERROR("エラーなし", 0),
		ERROR_AUTH("ログインできない", 1),
		ERROR_NO_REDIRECT("リダイレクト先なし", 2),
		ERROR_TIMEOUT("ネットワークタイムアウト", 3),
		ERROR_SSL("証明書エラー", 4),
		ERROR_HTTP_ERROR("HTTPエラー", 5),
		ERROR_NETWORK("ネットワークエラー", 6),
		ERROR_PARAMETER("パラメータエラー", 7),
		ERROR_URL("URL不正", 8),
		ERROR_PROTOCOL("プロトコル不正", 9),
		ERROR_NO_LOGIN("ログインされていない", 10),
		ERROR_NO_CONNECTION("ネットワーク接続されていない", 11),
		ERROR_NO_WIFI("WiFiでネットーワーク接続されていない", 12),
		ERROR_SSID(" SSID不一致", 13),
		ERROR_CANCEL("キャンセル", 14),
		ERROR_ROAMING("ローミングエリアでは使用できないＩＤ", 15),

		ERROR_NO_LOGOUT_URL("ログアウトURLなし", 16),
		ERROR_LOGIN_SEQUENCE("ログインシーケンスエラー", 17),
		ERROR_SECURITY("セキュリティ範囲外", 18),

		ERROR_HOME_WAN_NO_CONNECT("宅内のWANが未接続", 19),
		ERROR_HOME_IP_FAIL("宅内のAPがIPを取得失敗", 20),
		ERROR_HOME_PPPOE_NONE("宅内のPPPoEが未入力", 21),
		ERROR_HOME_PPPOE_NO("宅内のPPPoEが入力ミス", 22),
		ERROR_HOME_PPPOE_ERROR("宅内のPPPoEがエラー", 23),

		ERROR_NO_ERROR_INTERNATIONAL("エラーなし(国際ローミングあり)", 24),

		ERROR_NO_ERROR_INTERNATIONAL_BOOT_COMPLETED("エラーなし(国際ローミングでの電源ON通知)", 25),

		ERROR_LOGOUT_NOT_COMPLETE("ログアウトしていない", 26),

		ERROR_LOGINED("ログイン済み", 27),

		ERROR_LOGOUTED("ログアウト済み", 28),

		ERROR_SIGNUP("サインアップエラー", 29),

		ERROR_SIGNUP_DEVICE_OVER("サインアップ端末オーバー", 30),

		ERROR_CUBE_WAN_NO_CONNECT("CUBEのWANが未接続", 31),
		ERROR_CUBE_IP_FAIL("CUBEのAPがIPを取得失敗", 32),
		ERROR_CUBE_PPPOE_NONE("CUBEのPPPoEが未入力", 33),
		ERROR_CUBE_PPPOE_NO("CUBEのPPPoEが入力ミス", 34),
		ERROR_CUBE_PPPOE_ERROR("CUBEのPPPoEがエラー", 35),

		ERROR_URL2("不正なアクセスポイントです\nログインを中止します", 36),

		ERROR_AUTH_INTERNATIONAL("Wi-Fi接続できませんでした。\n「機器情報再設定」を行うことでご利用いただける場合があります（実施には通信環境が必要です）。\n※ご利用にあたってはLTEフラット/ISフラット等のパケット定額サービスへのご加入が必要です。", 37),

		VERSION_UP("バージョンアップした", 37),

		ERROR_DNS("DNSエラー", 38),

		HOME_LEAD("宅内誘導", 39),


		// for captcha
		ERROR_REQUEST_CAPTCHA("CAPTCHA REQUEST", 100),
		ERROR_CANCEL_CAPTCHA("CAPTCHA 認証を中止しました", 101),
		ERROR_ERROR_CAPTCHA_URL("システムエラーが発生しました\nログイン処理を中止します", 102),
		ERROR_ERROR_CAPTCHA_VALID("インターネット接続できません\n衛星通信等の状況により一時的に利用できない可能性があります", 103),
		ERROR_ERROR_CAPTCHA_LOCKED("セキュリティチェックに失敗しました\nしばらく経ってから再度セキュリティチェックを行ってください", 104),

		// for vl check
		ERROR_VL_CHECK("VL CHECK", 1000),
		;

		private String name;
		private int val;

		/**
		 * name is the message for the user, and val is the number returned by toInt.
		 */
		ERROR_CODE(String name, int val) {
			this.name = name;
			this.val = val;
		}
		public final int toInt() {  return val; }
		/**
		 * An empty label falls back to the constant name: ERROR_UNKNOWN gives "ERROR_UNKNOWN".
		 */
		public final String toMsgString() { return (name.length()>0 ? name : name()); }
		/**
		 * Drops the first six characters, which for ERROR_ names is the "ERROR_" prefix:
		 * ERROR_AUTH gives "AUTH".
		 */
		public final String toString() { return name().substring(6); }
	}

	/**
	 * Carries one request and its outcome: method, url and post_data going out; result_data,
	 * http_code, redirect_url and cookies coming back; and code, error_info and error_loc for the
	 * result.
	 */
	public static class WLANControlParam {
		int id;
		String method;
		String url;
		String post_data;
		String result_data;
		String wispr_data;
		String redirect_url;
		ArrayList cookies = new ArrayList();
		WLANControl.ERROR_CODE code;
		int http_code;
		boolean no_redirect;
		boolean on_logout;
		int timeout;
		/**
		 * Retry bounds: pending_check_count limits PostHandler's pending polls, and redirect_count
		 * lets CheckRedirectHandler repeat its check only once.
		 */
		int pending_check_count;
		WLANControl.LoginType type;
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
	
		public WLANControlParam(Context context) {
			init();
			this.id = 0;
			type = WLANControl.LoginType.INVALID;
			this.context = context;
		}

		/**
		 * Clears per-request state and sets the defaults: code ERROR_UNKNOWN, http_code -1, a
		 * 15000 ms timeout and appendCR true. id, type and context survive.
		 */
		public void init() {
			method = null;
			url = null;
			post_data = null;
			result_data = null;
			wispr_data = null;
			redirect_url = null;
			code = WLANControl.ERROR_CODE.ERROR_UNKNOWN;
			http_code = -1;
			no_redirect = false;
			on_logout = false;
			timeout = 15 * 1000;
			pending_check_count = 0;
			other_param = null;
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
			// Only id, url, method, no_redirect, code and http_code appear.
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

	/**
	 * Holds the last parse as two parallel lists, where keys.get(i) pairs with values.get(i); each
	 * parse clears them first.
	 */
	static class XMLParser {
		private ArrayList keys = new ArrayList();
		private ArrayList values = new ArrayList();

		public XMLParser() {
		}

		/**
		 * Takes the first tag and records its lowercased name with the decoded text up to the
		 * matching end tag. It then recurses into that text for children and into the rest for
		 * siblings. A parent's value therefore includes its children's markup: <a><b>x</b></a>
		 * records a="<b>x</b>", then b="x". A tag with no matching end tag stops the scan there.
		 */
		private String GetGISData(String indata) {
			// 小文字変換
			String data = indata.toLowerCase();
			// 最初の"<"を探す
			int pos = data.indexOf("<");
			if(pos>=0) {
				// 最初の開始タグの閉じ">"を探す
				int pos2 = data.indexOf(">", pos);
				if(pos2>=0) {
					// タグを取得(小文字化)
					String tag0 = data.substring(pos+1, pos2);
					// Known WISPr names are cut to the bare name, so <delay attr="1"> is closed by
					// </delay>; other tags keep any attribute text in the end tag searched for.
					String tag = GetGISOptTag(tag0);
					// 終了タグ
					String endtag = "</" + tag;
					// タグの終了を探す
					int pos3 = data.indexOf(endtag, pos2);
					if(pos3>=0) {
						String cdata = "NULL";
						if(pos3>0) {
							// 読み取るデータ部分を取得
							cdata = indata.substring(pos2+1, pos3);
						}
						int nextpos = pos3 + endtag.length();
						keys.add(tag);
						String value = RemoveCdata(cdata);
						values.add(value);

						// 孫要素チェック
						GetGISDatas(cdata);

						// 次の兄弟要素をチェック
						GetGISDatas(indata.substring(nextpos)); // 次のタグの開始から再チェック
					}
				}
				else {
					// 何もしない
				}
			}
			// 解析は再帰で済ませるので常にnullを返す
			return null;
		}
		/**
		 * The loop ends after one pass, because the recursion does the work. The result is true
		 * when any key has been gathered in this parse, so the results of nested calls don't
		 * matter.
		 */
		private boolean GetGISDatas(String indata) {
			while(true) {
				// 最初に見つかったタグと、その値を得る
				String data = GetGISData(indata);
				if(data==null)
				{
					break;
				}
				indata = data;
			}

			boolean found = false;
			if(keys.size()>0) {
				found = true;
			}
			return found;
		}
		/**
		 * Each test is a prefix match, so "delay" followed by attributes or any other text maps to
		 * "delay".
		 */
		private  String GetGISOptTag(String tag) {
			if(tag.indexOf("messagetype")==0) {
				tag = "messagetype";
			}
			else if(tag.indexOf("responsecode")==0) {
				tag = "responsecode";
			}
			else if(tag.indexOf("locationname")==0) {
				tag = "locationname";
			}
			else if(tag.indexOf("accesslocation")==0) {
				tag = "accesslocation";
			}
			else if(tag.indexOf("accessprocedure")==0) {
				tag = "accessprocedure";
			}
			else if(tag.indexOf("loginurl")==0) {
				tag = "loginurl";
			}
			else if(tag.indexOf("abortloginurl")==0) {
				tag = "abortloginurl";
			}
			else if(tag.indexOf("nexturl")==0) {
				tag = "nexturl";
			}
			else if(tag.indexOf("delay")==0) {
				tag = "delay";
			}
			else if(tag.indexOf("logoffurl")==0) {
				tag = "logoffurl";
			}
			else if(tag.indexOf("replymessage")==0) {
				tag = "replymessage";
			}
			else if(tag.indexOf("loginresultsurl")==0) {
				tag = "loginresultsurl";
			}

			else if(tag.indexOf("redirectionurl")==0) {
				tag = "redirectionurl";
			}

			else if(tag.indexOf("notificationmethod")==0) {
				tag = "notificationmethod";
			}
			return tag;
		}
		// CDATA削除(もし存在すれば)
		private String RemoveCdata(String data) {
			String res = "";
			int pos = data.indexOf("<![CDATA[");
			if(pos>=0) {
				// Text after each ]]> goes through the recursion, so several CDATA sections in one
				// value are joined.
				int pos2 = data.indexOf("]]>", pos);
				if(pos2>=0) {
					String tagout = "";
					if(pos>0) {
						tagout = XMLEscape(data.substring(0, pos));
					}
					// 9 and 3 are the lengths of "<![CDATA[" and "]]>"; outside text is decoded and
					// trimmed: "a &amp; <![CDATA[x<y]]>" gives "a &x<y".
					res = tagout + data.substring(pos+9, pos2);
					// 続けて変換処理
					if(pos2+3<data.length()) {
						res = res + RemoveCdata(data.substring(pos2+3));
					}
				}
				else {
					// "]]>"で閉じていない
					res = XMLEscape(data);
				}
			}
			else {
				res = XMLEscape(data);
			}
			return res;
		}
		private String XMLEscape(String msg) {
			String res = msg.replaceAll("&quot;", "\"");
			res = res.replaceAll("&apos;", "'");
			res = res.replaceAll("&lt;", "<");
			res = res.replaceAll("&gt;", ">");
			res = res.replaceAll("&#x3C", "<");
			res = res.replaceAll("&#x26", "&");
			// Replaced last, so "&amp;lt;" becomes "&lt;", not "<".
			res = res.replaceAll("&amp;", "&");
			// 空白除去
			res = res.trim();
			return res;
		}
		/**
		 * Matches without regard to case and returns the first hit, or null; among duplicate keys,
		 * parse order decides.
		 */
		public final String getParam(String key) {
			String str = null;
			for(int i=0; i<keys.size(); i++) {
				if( ((String)keys.get(i)).equalsIgnoreCase(key) ) {
					str = (String)values.get(i);
					break;
				}
			}
			return str;
		}
		public boolean parse(String data, WLANControl.LoginType type) {
			boolean res = false;
			if(data!=null) {
				keys.clear();
				values.clear();
				// IPASS and INFLIGHT go through the string scanner and return true when it
				// gathered any key; other types go through XmlPullParser.
				if(type==WLANControl.LoginType.IPASS || type==WLANControl.LoginType.INFLIGHT) {
					res = GetGISDatas(data); // <>タグが存在するかもしれないので
				}
				else {
					XmlPullParser xpp = null;
					try {
						XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
						xpp = factory.newPullParser();
						StringReader sr = new StringReader(data);
						xpp.setInput(sr);
					} catch (XmlPullParserException e) {
						// A factory failure leaves xpp null, and parse returns false.
						DebugLog.err(this, "XmlPullParserException e=" + e);
					}
					if(xpp!=null) {
						try {
							int eventType = xpp.getEventType();
							String tag = null;
							// Each start tag is paired with the first text event after it, and
							// whitespace between tags counts: in <a>\n<b>x</b></a>, a gets "\n"
							// and b gets "x". Reaching the end without an error gives true even if
							// nothing was recorded.
							while (eventType != XmlPullParser.END_DOCUMENT) {
								switch (eventType) {
								case XmlPullParser.START_TAG:
									tag = xpp.getName();
									break;
								case XmlPullParser.TEXT:
									if(tag!=null) {
										String text = xpp.getText();
										keys.add(tag);
										values.add(text);
										tag = null;
									}
									break;
								}
								eventType = xpp.next();
							}
							res = true;
						} catch (XmlPullParserException e) {
							DebugLog.err(this, "XmlPullParserException e=" + e);
							res = false;
						} catch (IOException e) {
							DebugLog.err(this, "IOException e=" + e);
							res = false;
						}
					}
				}
			}
			return res;
		}
	}

	/**
	 * Receives the finished WLANControlParam for a login or logout; its code holds the outcome.
	 */
	public abstract interface CallbackHandler
	{
	  public abstract void callbackHandler(WLANControl.WLANControlParam paramWLANControlParam);
	}
}
