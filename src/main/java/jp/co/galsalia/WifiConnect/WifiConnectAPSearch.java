/*
 * Runs an access point search for a typed query and shows the hits in a list, with the mode set by
 * the "International" preference. In domestic mode, APDataDownloader first returns a match count,
 * and result pages are then loaded as the user scrolls to the bottom. In international mode, the
 * query is geocoded on a background thread, and the user picks a place if there are several
 * candidates. Access points near that point are then downloaded, with the span shrinking while
 * there are more than 50. All downloader results arrive in ResultHand, which fills the title and
 * adapter and dismisses the spinner, while a new search starts a fresh instance of this activity
 * with its state carried in Intent extras.
 */
package jp.co.galsalia.WifiConnect;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WifiConnectAPSearch extends ListActivity implements OnClickListener,OnScrollListener,
																											OnEditorActionListener{
	//指定ロケーションでのAPリストダウンロード
   private static final int GOOGLE_SEARCH_END = 0;
   private static final int GOOGLE_SEARCH_ERROR = 1;

	/**
	 * Set to null in onDestroy, and GoogleHandler treats null as "screen gone" and drops late
	 * geocoder results.
	 */
	APDataDownloader Downloader=null;											//ダウンローダクラス
	WifiConnectAPList.APListAdapter2 APList2=null;			//APリストアダプタ
	View FooterView=null;																//リストフッタ   

	/**
	 * Raw list of Address objects, written by the geocoder thread and read only after
	 * GOOGLE_SEARCH_END is handled.
	 */
	List GoogleSearchList;

	//検索地点
	GeoPoint SearcLoc;
   
   /**
    * Every dismissal also nulls this field, so the repeated null checks skip a dialog that is
    * already gone.
    */
   ProgressDialog PDialog;
	private boolean InternationalFlag=false;					//国際用プロダクトかのフラグ

	/**
	 * Used as both the width and height span for downloadNearAPs; it starts at 5000 and drops by
	 * 1000 on each result over 50.
	 */
	int NearApsSpan;
   
	@Override
	public void onClick(View v) {
		// Hides the keyboard first so it does not cover the screen the new search opens; an empty
		// keyword starts nothing.
		InputMethodManager imm =(InputMethodManager)getSystemService(
																Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(v.getWindowToken(),
	            InputMethodManager.HIDE_NOT_ALWAYS);

		Intent queryIntent=new Intent(this,WifiConnectAPSearch.class);
		String query=WifiConnectAPList.formatQuery(this,R.id.api_query_inputText);		//キーワードを切り出す
		
		if(query.length() != 0) {																//０文字以外なら
			// prev_query here holds the combined keywords that onCreate wrote back into this
			// activity's own Intent, so each new search narrows the current one.
			int level=getIntent().getIntExtra("current_level", 0);	//level値取得
			String prev_query=getIntent().getStringExtra("prev_query");
			String prev_category=getIntent().getStringExtra("current_category");

			queryIntent.putExtra("current_query", query);						//query文字列を格納
			queryIntent.putExtra("current_level",	 level);						//levelを格納
			queryIntent.putExtra("prev_query", prev_query);					//直前のキーワードを格納
			queryIntent.putExtra("current_category", prev_category);		//切り出したカテゴリ名を格納
	 		startActivity(queryIntent);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 //タイトルバーを非表示にする
    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ap_search);

		TextView queryTitle=(TextView)findViewById(R.id.query_title);					//検索ウィジェット取得
		AutoCompleteTextView editQuery=(AutoCompleteTextView)findViewById(R.id.api_query_inputText);
	  ImageButton queryButton=(ImageButton)findViewById(R.id.api_query_Btn);
	  editQuery.setOnEditorActionListener(this);														//キー受信リスナーを設定する
	  queryButton.setOnClickListener(this);		

		Intent queryIntent=getIntent();																								//intentを取得
		String intentQuery=queryIntent.getStringExtra("current_query");				//クエリを取得
		String prev_query=queryIntent.getStringExtra("prev_query");						//直前キーワード取得
		String prev_category=queryIntent.getStringExtra("current_category");			//カテゴリ文字列を取得
		// -1 marks a missing level, unlike onClick, which falls back to 0.
		int level=queryIntent.getIntExtra("current_level", -1);	//levelを取得

		isError=false;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		InternationalFlag=pref.getBoolean("International", false);

		if(intentQuery==null) {
   		DebugLog.err(this,"onCreate(),query==null");																		//エラー！
   		finish();
   		return;
   	}
   	
		if(level==-1) {																	//levelがフェッチできない場合はエラー
   		DebugLog.err(this,"onCreate(),current_level==-1");
           finish();
		}
		Downloader=new APDataDownloader(this);
		if(InternationalFlag==false) {	//フラグが「false」の場合は、
			if(prev_query!=null) {
				// Keywords are joined by a space, e.g. prev "Tokyo" and "cafe" give "Tokyo cafe",
				// and the title shows "Tokyo & cafe".
				intentQuery=prev_query+" "+intentQuery;
			}
			// Stored on this activity's Intent so onClick forwards the combined keywords as the
			// next prev_query.
			queryIntent.putExtra("prev_query", intentQuery);

			if(prev_query!=null) {
				queryTitle.setText("検索条件:"+intentQuery.replace(" ", " & "));
			} else {
				queryTitle.setText("検索文字列:"+intentQuery.replace(" ", " & "));
			}
			
			LayoutInflater inflater = getLayoutInflater();	//layouteインフレータ
			FooterView=inflater.inflate(R.layout.list_footer, null);//フッターレイアウトロード
			// The footer acts as a loading row; onScroll shows it while a page downloads and
			// ResultHand hides it again.
			if(FooterView!=null) {
				getListView().addFooterView(FooterView);				//フッターを追加する		
			}
			// At level 1, prev_category is the top category with no subcategory; deeper levels
			// pass level_category[1] as parent and prev_category as child.
			if(level==1) {
				Downloader.downloadApListCnt(ResultHand,prev_category,null,intentQuery);		//japan-area
			} else {
				Downloader.downloadApListCnt(ResultHand,WifiConnectAPList.level_category[1],
																	prev_category,intentQuery);		//check-publicap-cnt		
			}
		} else {	//International
			
			//サーチエリアの初期値
			NearApsSpan=5000;

			new Thread() {
				public void run() {
					try {
						// Geocoding does network I/O, so it runs off the main thread and hands its
						// outcome to GoogleHandler; at most 100 candidates are requested.
						Geocoder geo=new Geocoder(WifiConnectAPSearch.this, Locale.JAPAN);
						GoogleSearchList=geo.getFromLocationName(queryIntent.getStringExtra("current_query"),100);//最大100ポイント取得
						Message msg=new Message();
						msg.what=GOOGLE_SEARCH_END;
						GoogleHandler.sendMessage(msg);
					} catch(IOException e) {
						Message msg=new Message();
						msg.what=GOOGLE_SEARCH_ERROR;
						GoogleHandler.sendMessage(msg);
					}
				}
			}.start();
		}

		// The spinner is shown in both modes, and cancelling it with back closes the whole search
		// screen.
		PDialog=new ProgressDialog(this);
		PDialog.setMessage(getString(R.string.PROGRESS_DIAG_MES));
		PDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);					//スピンアイコン
		PDialog.setCancelable(true);
		PDialog.setCanceledOnTouchOutside(false);
		PDialog.setOnCancelListener(new OnCancelListener() {		
			@Override
			public void onCancel(DialogInterface arg0) {
				finish();
			}
		});
		PDialog.show();
	}
	//ジオコーダ検索結果の処理
	final Handler GoogleHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// a result that arrives after onDestroy has no screen left to show it
			if (Downloader == null) {
				return;
			}
			// A single match searches at once; several matches let the user choose; none gives a
			// short toast.
			switch (msg.what) {
				case GOOGLE_SEARCH_END:
					if (GoogleSearchList.isEmpty() == false) {
						if (GoogleSearchList.size() == 1) {
							Address add = (Address) GoogleSearchList.get(0);
							// Degrees are scaled to the integer microdegrees GeoPoint takes, e.g.
							// 35.681236 becomes 35681236 after the int cast.
							double latitude = add.getLatitude() * 1e6;
							double longitude = add.getLongitude() * 1e6;
							SearcLoc = new GeoPoint((int) latitude, (int) longitude);
							Downloader.downloadNearAPs(ResultHand, SearcLoc, NearApsSpan, NearApsSpan, -1);
						} else {
							// The spinner is dismissed so the choice list can be used, and picking
							// an entry starts the same nearby download under a new spinner.
							if (PDialog != null) {
								PDialog.dismiss();
								PDialog = null;
							}
							CharSequence[] cs = new CharSequence[GoogleSearchList.size()];
							for (int i = 0; i < GoogleSearchList.size(); i++) {
								Address add = (Address) GoogleSearchList.get(i);
								cs[i] = add.getFeatureName();
							}
							AlertDialog.Builder builder = new AlertDialog.Builder(WifiConnectAPSearch.this);
							builder.setTitle("複数候補");
							builder.setItems(cs, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Address add = (Address) GoogleSearchList.get(which);
									double latitude = add.getLatitude() * 1e6;
									double longitude = add.getLongitude() * 1e6;
									SearcLoc = new GeoPoint((int) latitude, (int) longitude);
									Downloader.downloadNearAPs(ResultHand, SearcLoc, NearApsSpan, NearApsSpan, -1);
									PDialog = new ProgressDialog(WifiConnectAPSearch.this);
									PDialog.setMessage(getString(R.string.PROGRESS_DIAG_MES));
									PDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);					//スピンアイコン
									PDialog.setCancelable(true);
									PDialog.setCanceledOnTouchOutside(false);
									PDialog.setOnCancelListener(new OnCancelListener() {		
										@Override
										public void onCancel(DialogInterface arg0) {
											finish();
										}
									});
									PDialog.show();
								}
							});
							AlertDialog alertDialog = builder.create();
							alertDialog.show();

						}
					} else {
						Toast.makeText(WifiConnectAPSearch.this, getString(R.string.GOOGLE_MSG1), Toast.LENGTH_SHORT).show();
					}
					break;
				case GOOGLE_SEARCH_ERROR:
					Toast.makeText(WifiConnectAPSearch.this, getString(R.string.GOOGLE_MSG2), Toast.LENGTH_SHORT).show();
					break;
				default:
				break;
			}
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		// level_selected is a shared stack in WifiConnectAPList; each destroyed search screen
		// clears and pops its top entry.
		int level=WifiConnectAPList.level_selected.size();
		if(level > 0) {
			ArrayList<WifiConnectAPList.SelectItem> listdata=
															WifiConnectAPList.level_selected.get(level-1);
			if(listdata!=null)
				listdata.clear();
			WifiConnectAPList.level_selected.remove(level-1);
		}
		// Stopping and nulling the downloader also tells GoogleHandler to ignore results that come
		// later.
		if(Downloader!=null) {
			Downloader.finish();
			Downloader=null;
		}
		if(PDialog!=null) {
			PDialog.dismiss();
			PDialog=null;
		}
	}

	/**
	* @brief エディタのアクションを受けて検索を実行する。
	*/
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
		// Every editor action, such as pressing enter, runs the same search as the button, and
		// returning true consumes it.
		onClick(v);
	    return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if(InternationalFlag==false) {	//フラグが「false」の場合は、
			Intent summaryIntent=new Intent(this,WifiConnectAPSummary.class);
			summaryIntent.putExtra("itemID", (int)id);
			startActivity(summaryIntent);
		} else {	//International
			Intent locate_indent=new Intent(this,WifiConnectMap.class);
			locate_indent.putExtra("locate_index", (int)id);
			startActivity(locate_indent);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Fires when the last row, which may be the footer, is visible, and fetches the next page
		// unless a download has already failed; the footer is shown only when downloadApList
		// returns true.
		if(totalItemCount==(firstVisibleItem+visibleItemCount) && !isError) {
			Intent currentIntent=getIntent();
			String prev_category=currentIntent.getStringExtra("current_category");		//カテゴリを取得
			// Picks category arguments the same way onCreate does: with no level-1 category,
			// prev_category is the only category passed.
			if(WifiConnectAPList.level_category[1]==null) {
				if(Downloader.downloadApList(ResultHand,prev_category,null,Downloader.getKeyWord())) 
					if(FooterView!=null)
						FooterView.setVisibility(View.VISIBLE);
			} else {
				if(Downloader.downloadApList(ResultHand,WifiConnectAPList.level_category[1],
						prev_category,Downloader.getKeyWord()))
					if(FooterView!=null)
						FooterView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
	/**
	 * Set when a download returns null, which stops further paging in onScroll.
	 */
	boolean isError;
	/**
	 * Receives every downloader result, both counts and lists, in both modes; the footer is hidden
	 * first because any reply ends a page load.
	 */
	APDataDownloader.ResultCallBackHandler ResultHand
  																=new APDataDownloader.ResultCallBackHandler() {
// リザルトコールバック
		public void callbackHandler(APDataDownloader result) {
			if(FooterView!=null) 
				FooterView.setVisibility(View.GONE);						//フッター処理

			// A null result means the download failed; the screen finishes only when the spinner
			// was still showing.
			if(result==null) {
				Toast.makeText(WifiConnectAPSearch.this, R.string.DOWNLOADERROR, Toast.LENGTH_SHORT).show();
				isError=true;
				if(PDialog!=null) {
					PDialog.dismiss();
					PDialog=null;
					finish();
				}
			} else {
				AutoCompleteTextView editQuery=(AutoCompleteTextView)findViewById(R.id.api_query_inputText);
				ImageButton queryButton=(ImageButton)findViewById(R.id.api_query_Btn);
				TextView queryTitle=(TextView)findViewById(R.id.location_title);					//検索ウィジェット取得
				Intent currentIntent=getIntent();
				String prev_category=currentIntent.getStringExtra("current_category");
				int currentLevel=currentIntent.getIntExtra("current_level", -1);
				switch(result.getType()) {
					case NEAR_APS://エリア内検索
						// With no access points near the point, input is disabled and the list's
						// empty view shows no_data.
						if(result.getNearApsCount()==0) {	//Point周辺にAPが１つもない場合
							queryButton.setEnabled(false);
							editQuery.setEnabled(false);
							editQuery.setHint("");
							((TextView)findViewById(android.R.id.empty)).setText(R.string.no_data);
							if(PDialog!=null) {
								PDialog.dismiss();
								PDialog=null;
							}
						} else {
							// The spans tried are 5000, 4000, 3000, 2000 and 1000; if 1000 still
							// returns over 50, the span reaches 0 and the search ends with
							// no_data.
							if(result.getNearApsCount() > 50) {	//件数が多すぎる場合は範囲を狭めて再検索
								NearApsSpan -= 1000;
								if(NearApsSpan>0) {
									Downloader.downloadNearAPs(ResultHand,SearcLoc,NearApsSpan,NearApsSpan, -1);
								} else {
									queryButton.setEnabled(false);
									editQuery.setEnabled(false);
									editQuery.setHint("");
									((TextView)findViewById(android.R.id.empty)).setText(R.string.no_data);
									if(PDialog!=null) {
										PDialog.dismiss();
										PDialog=null;
									}
								}
								
							} else {
				   			APList2=new WifiConnectAPList.APListAdapter2(WifiConnectAPSearch.this,result.getNearAps());	//adapterを作成し、リストビューへ接続する
					   		setListAdapter(APList2);
								if(PDialog!=null) {
									PDialog.dismiss();
									PDialog=null;
								}
							}
						}
						break;

					// The count result only builds the title and turns on scroll paging; the
					// spinner stays until an AP_LIST result dismisses it.
					case AP_LIST_COUNT:
						if(result.getApCount()==0) {	//１つも見つからなかった場合の処理
							queryButton.setEnabled(false);
							editQuery.setEnabled(false);
							editQuery.setHint("");
							((TextView)findViewById(android.R.id.empty)).setText(R.string.no_data);
							if(PDialog!=null) {
								PDialog.dismiss();
								PDialog=null;
							}
						} else {
							queryButton.setEnabled(true);
							editQuery.setEnabled(true);
							StringBuffer writeBuf = new StringBuffer();
							// Builds a breadcrumb, e.g. at level 3: "level_category[1] >
							// level_category[2] > prev_category 検索結果 (N 件)".
							for(int i=1;i<currentLevel;i++){	//カレントlevelまで表示する
								writeBuf.append(WifiConnectAPList.level_category[i]);
								writeBuf.append(" > ");
							}
							if(prev_category!=null)
								writeBuf.append(prev_category);
							else {
								if(currentLevel > 0)
									writeBuf.append(WifiConnectAPList.level_category[currentLevel]);
							}
							writeBuf.append(" 検索結果 ("+result.getApCount()).append(" 件)");

							queryTitle.setText(writeBuf);											//ロケーションタイトルをセット
							getListView().setOnScrollListener(WifiConnectAPSearch.this);	//OnScrollListenerをセットする
						}
						break;
					case AP_LIST:
						// The first page creates the adapter from offset 0; later pages are
						// fetched from the adapter's current count and appended.
						if(APList2==null) {
				   		APList2=new WifiConnectAPList.APListAdapter2(WifiConnectAPSearch.this,result.getListAps(0));	//adapterを作成し、リストビューへ接続する
					   	setListAdapter(APList2);
						} else {
							APList2.addList(result.getListAps(APList2.getCount()));
							APList2.notifyDataSetChanged();
						}
						if(PDialog!=null) {
							PDialog.dismiss();
							PDialog=null;
						}
						break;
				}
			}
		}
	};

}
