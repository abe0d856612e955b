/*
 * Fetches Wi-Fi spot data from a JSON web API and caches it for the caller. Each download method
 * stores a result callback, builds a JSON request body and calls startPost. startPost records the
 * request type and starts an HttpPost. PostHandler then parses the reply by that type and passes
 * this object to the callback, or null on failure. Spot records, category lists and the mapping
 * from server apID strings to local integer ids live in static lists shared by every instance,
 * while paging state, the chosen filter and map results belong to each instance. One request is
 * tracked at a time: most download methods finish the pending one first, and downloadApList
 * refuses to start while one is pending.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;

import com.google.android.maps.GeoPoint;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APDataDownloader {
	final static String BASE_URL = "http://api.wifi-area.example/area/API/";
	public final static int MAX_NEAR_APS = 100;
	/**
	 * Static cache of AP records, looked up by local id with a linear scan; the shown code only
	 * ever adds to it.
	 */
	private static ArrayList ApList = null;
	private static ArrayList Categories = null;
	private static ArrayList SmallCategories = null;
	/**
	 * A local spot id is an index into this list, and each element is the server's apID string,
	 * appended by getApId the first time that string is seen.
	 */
	private static ArrayList ApIdList = null;

	/**
	 * The request in flight, or null when idle; PostHandler and finish set it back to null.
	 */
	HttpPost Post = null;
	/**
	 * Set by startPost just before posting and read by PostHandler to choose the parser, so it
	 * must describe the request in flight.
	 */
	DOWNLOAD_TYPE Type;

	ResultCallBackHandler ResultCallBackHand;
	private Context Con;
	// 以下カテゴリ選択データ保存用
	private int ApCount = 0; // 抽出したWiFiスポット数
	private CATEGORY Category;
	private CATEGORY SmallCategory;
	private String KeyWord;
	/**
	 * A negative value tells parseNearAps to expect an area marker list rather than a single spot.
	 */
	private int ApId; // 直近取得したスポットのApId

	/**
	 * Local ids from the last NEAR_APS reply; NearApsCount beside it holds either the server's
	 * count or the number of markers returned.
	 */
	private ArrayList NearAps = null;
	private int NearApsCount = 0;

	/**
	 * Local ids collected across AP_LIST pages; ListApsPos counts spots received so far and is the
	 * offset of the next page.
	 */
	private ArrayList ListAps = null;
	private int ListApsPos = 0;

	private int PinIndex; // 地図表示時の固有のピンの配列番号
	private HttpPost.CallbackHandler PostHandler = new HttpPost.CallbackHandler() {

		public void callbackHandler(WLANControl.WLANControlParam param) {
			// Cleared first so that a new download can start from inside the result callback, and
			// so that downloadApList no longer sees a request pending.
			Post = null;
			if (param.code == WLANControl.ERROR_CODE.ERROR_NO_ERROR) {
				try {
					switch (Type) {
					case CATEGORIES:
						parseCategories(param.result_data);
						break;
					case SMALL_CATEGORIES:
						parseSmallCategories(param.result_data);
						break;
					case AP_LIST_COUNT:
						parseApListCount(param.result_data);
						break;
					case AP_LIST:
						parseApList(param.result_data);
						break;
					case AP_MAP_INFO:
					case AP_INFO:
						parseApInfo(param.result_data);
						break;
					case NEAR_APS:
						parseNearAps(param.result_data);
						break;
					}
					ResultCallBackHand.callbackHandler(APDataDownloader.this);
					return;
				} catch (Exception e) {
					DebugLog.err(this, "PostHandler e=" + e.toString());
				}
			}
			ResultCallBackHand.callbackHandler(null);
			return;
		}
	};

	public APDataDownloader(Context context) {
		Con = context;
		if (ApList == null)
			ApList = new ArrayList();
		if (Categories == null)
			Categories = new ArrayList();
		if (SmallCategories == null)
			SmallCategories = new ArrayList();
		if (ListAps == null)
			ListAps = new ArrayList();
		if (ApIdList == null)
			ApIdList = new ArrayList();
		ListApsPos = 0;
	}

	/**
	 * Creates an empty record only when the id is new, so a spot seen in several replies keeps one
	 * shared AP that later parses fill in.
	 */
	private static void addApList(int id) {
		if (getAP(id) == null) {
			AP ap = new AP();
			ap.id = id;
			ApList.add(ap);
		}
	}

	public static final AP getAP(int id) {
		if (ApList != null) {
			for (Object obj : ApList) {
				AP ap = (AP) obj;
				if (ap.id == id) {
					return ap;
				}
			}
		}
		return null;
	}

	public static ArrayList getCategoryNames() {
		ArrayList names = new ArrayList();
		if (Categories != null) {
			for (Object obj : Categories) {
				CATEGORY c = (CATEGORY) obj;
				names.add(c.name);
			}
		}
		return names;
	}

	public static ArrayList getSmallCategoryNames() {
		ArrayList names = new ArrayList();
		if (SmallCategories != null) {
			for (Object obj : SmallCategories) {
				CATEGORY c = (CATEGORY) obj;
				names.add(c.name);
			}
		}
		return names;
	}

	/**
	 * Fills the AP chosen by the last downloadApInfo call (ApId) from whichever keys are present
	 * and leaves absent fields untouched; the request type decides which completion flag is set.
	 */
	final void parseApInfo(String data) throws JSONException {
		AP ap;
		ap = getAP(ApId);

		JSONObject all = new JSONObject(data);
		if (all.has("areaName"))
			ap.aname = all.getString("areaName");
		if (all.has("prefecture"))
			ap.pref = all.getString("prefecture");
		if (all.has("city"))
			ap.city = all.getString("city");
		if (all.has("address"))
			ap.adr = all.getString("address");
		if (all.has("nearStation"))
			ap.station = all.getString("nearStation");
		if (all.has("wirelessStandard"))
			ap.ktype = all.getString("wirelessStandard");
		if (all.has("areaUrl"))
			ap.url = all.getString("areaUrl");
		if (Type == DOWNLOAD_TYPE.AP_INFO)
			ap.CompleteInfo = true;
		if (Type == DOWNLOAD_TYPE.AP_MAP_INFO)
			ap.CompleteMapInfo = true;
	}

	/**
	 * For each entry the server apID is mapped to a local id, the record is created if needed and
	 * its name set, and the id is appended to ListAps; ListApsPos then advances by the page length
	 * so the next downloadApList asks for the following range.
	 */
	final void parseApList(String data) throws JSONException {
		JSONObject all = new JSONObject(data);
		JSONArray list;
		list = all.getJSONArray("spotList");
		for (int pos = 0; pos < list.length(); ++pos) {
			JSONObject info = list.getJSONObject(pos);
			int id = getApId(info.getString("apID"));
			addApList(id);
			AP ap = getAP(id);
			ap.aname = info.getString("areaName");
			ListAps.add(Integer.valueOf(ap.id));
		}
		ListApsPos += list.length();
	}

	/**
	 * Total number of spots matching the last filter; downloadApList stops paging once ListApsPos
	 * reaches it, and a missing key gives 0, which makes downloadApList return false at once.
	 */
	final void parseApListCount(String data) throws JSONException {
		JSONObject info = new JSONObject(data);
		if (info.has("spotCnt"))
			ApCount = info.getInt("spotCnt");
		else
			ApCount = 0;
	}

	/**
	 * Replaces the shared category list, which the download methods search by name.
	 */
	final void parseCategories(String data) throws JSONException {
		Categories.clear();
		JSONObject all = new JSONObject(data);
		JSONArray list = all.getJSONArray("categoryList");
		for (int i = 0; i < list.length(); ++i) {
			JSONObject info = list.getJSONObject(i);
			CATEGORY c = new CATEGORY();
			c.id = info.getInt("category");
			c.name = info.getString("categoryName");
			Categories.add(c);
		}
	}

	/**
	 * Rebuilds NearAps on each call; with ApId negative the reply holds resultCnt and markerList,
	 * otherwise it holds one spot's fields at the top level.
	 */
	final void parseNearAps(String data) throws JSONException {
		NearAps = new ArrayList();
		NearApsCount = 0;
		JSONObject all = new JSONObject(data);
		if (ApId < 0) {
			String s = all.getString("resultCnt");
			if (!s.equals("null")) {
				NearApsCount = Integer.parseInt(s);
				// When the server count reaches the limit the method returns with NearAps empty
				// and NearApsCount set to that count, e.g. 150.
				if (NearApsCount >= MAX_NEAR_APS)
					return;
			}
			JSONArray list = all.getJSONArray("markerList");
			// Replaces any server count with the number of markers actually returned.
			NearApsCount = list.length();
			for (int i = 0; i < list.length(); ++i) {
				JSONObject info = list.getJSONObject(i);
				int id = getApId(info.getString("apID"));
				addApList(id);
				AP ap = getAP(id);
				// Degrees are scaled to microdegrees for GeoPoint, and the int cast truncates
				// toward zero, e.g. 35.6812345 becomes 35681234.
				int lat = (int) (info.getDouble("latitude") * 1000000);
				int lon = (int) (info.getDouble("longitude") * 1000000);
				ap.location = new GeoPoint(lat, lon);
				NearAps.add(Integer.valueOf(ap.id));
			}
		} else {
			// In a single-spot reply, an apID string already present in ApIdList maps back to the
			// same local id.
			int id = getApId(all.getString("apID"));
			addApList(id);
			AP ap = getAP(id);
			int lat = (int) (all.getDouble("latitude") * 1000000);
			int lon = (int) (all.getDouble("longitude") * 1000000);
			ap.location = new GeoPoint(lat, lon);
			NearAps.add(Integer.valueOf(ap.id));
		}
	}

	final void parseSmallCategories(String data) throws JSONException {
		SmallCategories.clear();
		JSONObject all = new JSONObject(data);
		JSONArray list = all.getJSONArray("smallCategoryList");
		for (int i = 0; i < list.length(); ++i) {
			JSONObject info = list.getJSONObject(i);
			CATEGORY c = new CATEGORY();
			c.id = info.getInt("smallCategory");
			c.name = info.getString("smallCategoryName");
			SmallCategories.add(c);
		}
	}

	/**
	 * Sends the JSON as a form field named param; when data is null, param stays null.
	 */
	private void startPost(DOWNLOAD_TYPE type, String data)
			throws UnsupportedEncodingException {
		Type = type;
		String param = null;
		if (data != null) {
			param = "param=" + URLEncoder.encode(data, "UTF-8");
			// 空白は「+」ではなく「%20」で送る
			param = param.replace("+", "%20");
		}
		Post = new HttpPost(Con, PostHandler);
		Post.post(type.getUrl(), param, "application/json");
	}

	/**
	 * Here id is a local id, translated back to the server apID through ApIdList, and pos is only
	 * stored for getPinIndex; map selects AP_MAP_INFO instead of AP_INFO, which decides the
	 * completion flag that parseApInfo sets.
	 */
	public final void downloadApInfo(ResultCallBackHandler hand, int id,
			boolean map, int pos) {
		// Finishes any pending request before replacing it; every download method except
		// downloadApList starts this way.
		if (Post != null)
			Post.finish();
		ResultCallBackHand = hand;
		JSONObject json = new JSONObject();
		try {
			json.put("apID", ApIdList.get(id));
			ApId = id;
			PinIndex = pos;

			if (map)
				startPost(DOWNLOAD_TYPE.AP_MAP_INFO, json.toString());
			else
				startPost(DOWNLOAD_TYPE.AP_INFO, json.toString());
		} catch (Exception e) {
			// An id outside ApIdList lands here, so no request is sent and the callback is never
			// called.
			DebugLog.err(this, "downloadApInfo()", "e=" + e.toString());
		}
	}

	/* スポット一覧データをＡＰＩからダウンロードする */
	public final boolean downloadApList(ResultCallBackHandler hand,
			String category, String smallCategory, String keyword) {
		boolean successed = false;
		if (Post != null) // 受信中だったらリターンする
		{
			return (false);
		}
		if (ListApsPos >= ApCount) // APCountを超えたらリターンする
		{
			return (false);
		}
		// Filters are matched by name against the cached lists; a name that is not found, or null,
		// leaves that filter out of the request.
		ResultCallBackHand = hand;
		Category = null;
		for (Object obj : Categories) {
			CATEGORY cat = (CATEGORY) obj;
			if (cat.name.equals(category)) {
				Category = cat;
				break;
			}
		}
		SmallCategory = null;
		for (Object obj : SmallCategories) {
			CATEGORY cat = (CATEGORY) obj;
			if (cat.name.equals(smallCategory)) {
				SmallCategory = cat;
				break;
			}
		}
		KeyWord = keyword;
		try {
			JSONObject json = new JSONObject();
			if (Category != null)
				json.put("category", Category.id);
			if (SmallCategory != null)
				json.put("smallCategory", SmallCategory.id);
			if (KeyWord != null)
				json.put("keyword", KeyWord);
			// Pages use 1-based inclusive bounds of at most MAX_NEAR_APS spots: with ApCount 250
			// the requests are 1–100, 101–200, then 201–250.
			int e = ApCount;
			if (ApCount - ListApsPos > MAX_NEAR_APS)
				e = ListApsPos + MAX_NEAR_APS;
			json.put("start", ListApsPos + 1);
			json.put("end", e);

			startPost(DOWNLOAD_TYPE.AP_LIST, json.toString());
			successed = true;
		} catch (Exception e) {
			DebugLog.err(this, "downloadApListCnt()", "e=" + e.toString());
		}
		return successed;
	}

	/**
	 * Sends the same filter fields as downloadApList but asks only for the total; until a count
	 * arrives ApCount stays 0 and downloadApList returns false.
	 */
	public final void downloadApListCnt(ResultCallBackHandler hand,
			String category, String smallCategory, String keyword) {
		if (Post != null)
			Post.finish();
		ResultCallBackHand = hand;
		Category = null;
		for (Object obj : Categories) {
			CATEGORY cat = (CATEGORY) obj;
			if (cat.name.equals(category)) {
				Category = cat;
				break;
			}
		}
		SmallCategory = null;
		for (Object obj : SmallCategories) {
			CATEGORY cat = (CATEGORY) obj;
			if (cat.name.equals(smallCategory)) {
				SmallCategory = cat;
				break;
			}
		}
		KeyWord = keyword;
		try {
			JSONObject json = new JSONObject();
			if (Category != null)
				json.put("category", Category.id);
			if (SmallCategory != null)
				json.put("smallCategory", SmallCategory.id);
			if (KeyWord != null)
				json.put("keyword", KeyWord);
			startPost(DOWNLOAD_TYPE.AP_LIST_COUNT, json.toString());
		} catch (Exception e) {
			DebugLog.err(this, "downloadApListCnt()", "e=" + e.toString());
		}
	}

	/* カテゴリー一覧をＡＰＩからダウンロードする */
	public final void downloadCategories(ResultCallBackHandler hand) {
		if (Post != null)
			Post.finish();
		ResultCallBackHand = hand;
		try {
			startPost(DOWNLOAD_TYPE.CATEGORIES, null);
		} catch (Exception e) {
			DebugLog.err(this, "downloadCategories()", "e=" + e.toString());
		}
	}

	/* 周辺スポット一覧をＡＰＩからダウンロードする */
	public final void downloadNearAPs(ResultCallBackHandler hand,
			GeoPoint center, int height, int width, int id) {
		if (Post != null)
			Post.finish();
		ResultCallBackHand = hand;
		try {
			JSONObject json = new JSONObject();
			if (id < 0) {
				json.put("swlat",
						(float) ((center.getLatitudeE6() - height / 2) / 1000000.0));
				json.put("swlon",
						(float) ((center.getLongitudeE6() - width / 2) / 1000000.0));
				json.put("nelat",
						(float) ((center.getLatitudeE6() + height / 2) / 1000000.0));
				json.put("nelon",
						(float) ((center.getLongitudeE6() + width / 2) / 1000000.0));
				json.put("limitCnt", MAX_NEAR_APS);
			} else {
				json.put("apID", ApIdList.get(id));
			}
			// Stored so that parseNearAps knows which reply shape to expect.
			ApId = id;
			startPost(DOWNLOAD_TYPE.NEAR_APS, json.toString());
		} catch (Exception e) {
			DebugLog.err(this, "downloadNearAPs()", "e=" + e.toString());
		}
	}

	/* 小カテゴリー情報をＡＰＩからダウンロードする */
	public final void downloadSmallCategories(ResultCallBackHandler hand,
			String category) {
		if (Post != null)
			Post.finish();
		ResultCallBackHand = hand;
		Category = null;
		for (Object obj : Categories) {
			CATEGORY cat = (CATEGORY) obj;
			if (cat.name.equals(category)) {
				Category = cat;
				break;
			}
		}
		// An unknown category name sends nothing, and the callback is not called.
		if (Category != null) {
			try {
				JSONObject json = new JSONObject();
				json.put("category", Category.id);
				startPost(DOWNLOAD_TYPE.SMALL_CATEGORIES, json.toString());
			} catch (Exception e) {
				DebugLog.err(this, "downloadSmallCategories()",
						"e=" + e.toString());
			}
		}
	}

	/**
	 * Finishes and forgets any pending request, which lets a later downloadApList start.
	 */
	public void finish() {
		if (Post != null) {
			Post.finish();
			Post = null;
		}
	}

	public int getApCount() {
		return ApCount;
	}

	public final int getApId() {
		return ApId;
	}

	/**
	 * Returns the local id for a server apID and appends the apID if it is new; the first three
	 * distinct strings get 0, 1 and 2, and a repeat of the first gets 0 again.
	 */
	public int getApId(String apid) {
		int id = -1;
		for (int i = 0; i < ApIdList.size(); ++i) {
			if (((String) ApIdList.get(i)).equals(apid)) {
				id = i;
				break;
			}
		}
		if (id < 0) {
			ApIdList.add(apid);
			id = ApIdList.size() - 1;
		}
		return id;
	}

	public CATEGORY getCategory() {
		return Category;
	}

	public String getKeyWord() {
		return KeyWord;
	}

	public ArrayList getListAps() {
		return ListAps;
	}

	/**
	 * Returns the ids stored from position max onward, e.g. the last 50 of 150 when max is 100;
	 * the result is empty when there are max ids or fewer.
	 */
	public ArrayList getListAps(int max) {
		ArrayList aps = new ArrayList();
		if (ListAps.size() > max) {
			for (int i = max; i < ListAps.size(); ++i) {
				AP ap = getAP(((Integer) ListAps.get(i)).intValue());
				if (ap != null)
					aps.add(Integer.valueOf(ap.id));
			}
		}
		return aps;
	}

	public ArrayList getNearAps() {
		return NearAps;
	}

	public int getNearApsCount() {
		return NearApsCount;
	}

	public final int getPinIndex() {
		return PinIndex;
	}

	public CATEGORY getSmallCategory() {
		return SmallCategory;
	}

	public DOWNLOAD_TYPE getType() {
		return Type;
	}

	/**
	 * Cached spot record; any field not yet fetched keeps the default set in the constructor.
	 */
	public static class AP {
		public int id;//スポットのＩＤ
		public int[] catid={-1,-1};//カテゴリＩＤと小カテゴリＩＤ
		public int kbn;//都道府県ＩＤ
		public String aname;//スポットの名称
		public String ktype;//スポット形式
		public GeoPoint location;//位置の緯度経度
		public String pref;//都道府県
		public String city;//市区町村
		public String adr;//住所
		public String bld;//ビル名
		public String uloc;//補足情報
		public String url;//リンク先URL
		double dist;//現在の位置からの距離 De=-1
		public String station;//最寄の駅
		public boolean CompleteInfo;//全情報を取得済みの場合はTRUE DeFolt=FALSE
		public boolean CompleteMapInfo;
		public AP() {
			super();
			this.id= -1;
			this.kbn = 0;
			this.aname = "";
			this.location = new GeoPoint(0, 0);
			this.pref = "";
			this.city = "";
			this.adr = "";
			this.bld = "";
			this.uloc = "";
			catid[0]= -1;
			catid[1]= -1;
			this.ktype = "";
			this.url = "";
			this.station = "";
			this.dist = -1;
			this.CompleteInfo=false;
			CompleteMapInfo=false;
		}
		 /**
		  * Strings and location are shared by reference, while the two catid values are copied
		  * into this object's own array.
		  */
		 public void copy(AP ap)
		  {
			 id=ap.id;
			 kbn=ap.kbn;
			 aname=ap.aname;
			 location=ap.location;
			 pref=ap.pref;
			 city=ap.city;
			 adr=ap.adr;
			 bld=ap.bld;
			 uloc=ap.uloc;
			 catid[0]=ap.catid[0];
			 catid[1]=ap.catid[1];
			 ktype=ap.ktype;
			 url=ap.url;
			 station=ap.station;
			 dist=ap.dist;
			 CompleteInfo=ap.CompleteInfo;
			 CompleteMapInfo=ap.CompleteMapInfo;
		  }
	}

	public static class CATEGORY {
		public int id; 
		public String name;
		public CATEGORY() {
			super();
			this.id = -1;
			this.name = "";
		}
	}

	/**
	 * Each constant pairs a request type with an endpoint path that getUrl appends to BASE_URL.
	 */
	enum DOWNLOAD_TYPE {
		CATEGORIES("getCategoryList/"),
		SMALL_CATEGORIES("getSmallCategoryList/"),
		AP_LIST_COUNT("getSpotListCnt/"),
		AP_LIST("getSpotList/"),
		AP_INFO("getSpotInfo/"),
		NEAR_APS("getMarkerListById/"),
		AP_MAP_INFO("getInfoWindow/");
		private String Url;
		private DOWNLOAD_TYPE(String url)
		{
			Url=url;
		}
		final String getUrl()
		{
			return APDataDownloader.BASE_URL+Url;
		}
	}

	/**
	 * Receives the downloader after a reply has been parsed, or null when the request failed or
	 * its reply could not be parsed.
	 */
	public interface ResultCallBackHandler {

		public void callbackHandler(APDataDownloader downloadClass);
	}
}
