package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Drives hotspot login and logout. Results reach the caller through returnToCaller, which first
 * releases the current HttpAccess. One request runs at a time, because login and logout both drop
 * any HttpAccess left from the previous call.
 */
public class WLANControl {
	public static final int SECURITY_NONE = -1;
	public static final int SECURITY_LOW = 0;
	public static final int SECURITY_NORMAL = 1;
	public static final int SECURITY_HIGH = 2;
	
	HttpAccess httpAccess=null;
	private CallbackHandler parentCallback = null;
	Context main_context=null;
	WLANControlParam paramBuffer = null;
	String userid_str=null;
	String password_str = null;
	String logout_url=null;
	ArrayList<String> logout_cookies = new ArrayList<String>();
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
	 * Returns the action attribute of the first form, or null when there is no "<form ", no
	 * "</form>" after it, or no "action=" before that closing tag. The search is case-insensitive,
	 * but the value is cut from the original html, so its case is kept.
	 */
	final String getFormAction(String html){
		String lower_html = html.toLowerCase();
		int form_tag_start = lower_html.indexOf("<form ");
		if(form_tag_start<0)return null;
		
		int form_end_tag_start = lower_html.indexOf("</form>",form_tag_start);
		if(form_end_tag_start<0)return null;
		
		int start = lower_html.indexOf("action=", form_tag_start);
		if(start<0||start>=form_end_tag_start)return null;
		
		// Skip the 7 characters of "action=" so getParam starts at the value itself.
		start+=7;
		return getParam(html.substring(start, form_end_tag_start));
	}
	
	/**
	 * Skips leading blanks and reads one value. A double-quoted value ends at the next quote, and
	 * an unquoted one runs up to the next '>'. Returns null for blank input or a missing
	 * terminator. Example: ` "/login" method=post>` gives /login.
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
	 * Returns the value from the first <input> tag whose text contains name, or null. The tag is
	 * lowercased before matching, so name must be passed in lowercase.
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
	 * The tag arrives without its '>'. The value ends at the next space or at the end of the tag,
	 * and one pair of surrounding double quotes is stripped. Example: `<input name="u"
	 * value="abc"` gives abc.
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
	 * HttpAccess is released before notifying, so a callback that starts a new login or logout
	 * begins with none outstanding. Nothing is called while no handler has been registered.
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
		// The object can't be used after this, since login and logout dereference wifiControl and
		// paramBuffer.
		wifiControl.finish();
		wifiControl = null;

		if( httpAccess != null ){
			httpAccess.finish();
			httpAccess = null;
		}
		paramBuffer = null;
	}
	
	/**
	 * arg comes back in the result's id. Several checks report synchronously, before login
	 * returns.
	 */
	public void login( LoginType type,String userid,String password,CallbackHandler callbackHandler,int arg){
		// Every call reuses the same paramBuffer, so init must run before any of its fields are
		// set.
		paramBuffer.init();
		if(httpAccess!=null){
			httpAccess.finish();
			httpAccess = null;
		}
		paramBuffer.id = arg;
		paramBuffer.type= type;
		
		login_type = type;
		// A stored logout URL only belongs to the type it was obtained with, so switching type
		// forgets it.
		if( login_type  != logout_type ){
			logout_url=null;
			logout_type = LoginType.INVALID;
		}
		
		// Only AU_EAP rejects a missing user id or password here.
		if( userid == null || password == null ){
			if(login_type  == LoginType.AU_EAP ){
				paramBuffer.code = ERROR_CODE.ERROR_PARAMETER;
				// parentCallback is assigned only further down, so this result goes to the handler
				// of the previous call, or to none on the first call.
				returnToCaller(paramBuffer);
				return;
			}
		}
		
		assert callbackHandler != null;
		parentCallback = callbackHandler;
				
		// The one-argument encode uses the platform default charset.
		userid_str = URLEncoder.encode(userid);
		password_str = URLEncoder.encode(password);
		UserId = userid;
		Password = password;
		
		// 1 means connected over Wi-Fi. Below zero is reported as ERROR_NO_CONNECTION, and any
		// other value as ERROR_NO_WIFI.
		int wifi_status = wifiControl.isConnected();
		if( wifi_status == 1 ){
			String ssid = wifiControl.connectedSSID();

			// paramBuffer.type is updated so the caller sees the type resolved from the SSID.
			if( login_type == LoginType.AUTO && ssid != null ){
				login_type = Customize.getTypeFromSSID(ssid);
				if( login_type == LoginType.INVALID ){
					paramBuffer.code = ERROR_CODE.ERROR_PARAMETER;
					returnToCaller(paramBuffer);
					return;
				}
				paramBuffer.type= login_type;
			}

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
					// The Handler binds to the calling thread, so login must be called from a
					// thread with a Looper.
					Handler hand = new Handler();
					new Thread(new AuEapRunnable(this, hand)).start();
					return;
				}
			}else{
				//海外モード
				//接続種別に合わせて海外用認証シーケンスヘ
				if(type == LoginType.IXTETOR){
					Handler hand = new Handler();
					new Thread(new IxtetorRunnable(this, ssid, hand)).start();
					return;
				}
			}
			
			httpAccess=new HttpAccess(paramBuffer);
			// A debug redirect URL, when set, replaces the per-type check URL. Completion
			// continues in completeRedirectLogin.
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
		// Reports the type of the last successful login, else the last requested type.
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
		// In normal mode logout ends at once with ERROR_NO_ERROR and no network request.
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
					// paramBuffer is written from the worker thread, so no other login or logout
					// may start before the result is posted.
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
	 * These handlers keep this object and read and write httpAccess, login_type, logout_type and
	 * logout_url. They exist from construction onward.
	 */
	HttpAccess.CallbackHandler completePost=new PostHandler(this);
		
	HttpAccess.CallbackHandler completeGetLoginPage = new GetLoginPageHandler(this);
	
	HttpAccess.CallbackHandler completeRedirectLogin = new RedirectLoginHandler(this);
	
	HttpAccess.CallbackHandler completeLogout = new LogoutHandler(this);

	HttpAccess.CallbackHandler CompleteRedirectLogout2 = new RedirectLogout2Handler(this);

	HttpAccess.CallbackHandler completeRedirectLogout = new RedirectLogoutHandler(this);


	
	
	static private final String IPASS_SUFFIX_1 = "@ipass";
	static private final String IPASS_PREFIX_1 = "IPASS/";
}
