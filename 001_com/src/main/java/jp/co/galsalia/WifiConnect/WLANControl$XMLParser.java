package jp.co.galsalia.WifiConnect;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

class WLANControl$XMLParser {
	private ArrayList keys = new ArrayList();
	private ArrayList values = new ArrayList();

	public WLANControl$XMLParser() {
	}

	/**
	 * Finds tags in a lower-cased copy but cuts values from the original, so value case is kept.
	 * Records an element, then its children, then its siblings, so parents come before children.
	 * If the first tag has no end tag, nothing after it is read.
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
				// The tag text includes any attributes; only the known names below are cut back to
				// the bare name.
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
	 * GetGISData always returns null, so the loop runs once; true means some key was found.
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
	public final String getParam(String key) {
		String str = null;
		for(int i=0; i<keys.size(); i++) {
			// Case-insensitive; the first match wins, which is the outer element when tags are
			// nested.
			if( ((String)keys.get(i)).equalsIgnoreCase(key) ) {
				str = (String)values.get(i);
				break;
			}
		}
		return str;
	}
	public boolean parse(String data, WLANControl$LoginType type) {
		boolean res = false;
		if(data!=null) {
			keys.clear();
			values.clear();
			// Null input returns false and keeps the previous keys.
			if(type==WLANControl$LoginType.IPASS || type==WLANControl$LoginType.INFLIGHT) {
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
					DebugLog.err(this, "XmlPullParserException e=" + e);
				}
				if(xpp!=null) {
					try {
						int eventType = xpp.getEventType();
						String tag = null;
						while (eventType != XmlPullParser.END_DOCUMENT) {
							switch (eventType) {
							case XmlPullParser.START_TAG:
								tag = xpp.getName();
								break;
							case XmlPullParser.TEXT:
								if(tag!=null) {
									String text = xpp.getText();
									// Only the first text after a start tag is kept, so whitespace
									// before a child becomes the parent's value.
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
