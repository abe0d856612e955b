/*
 * An Android list screen for browsing access points by category, up to three levels deep. Each
 * instance reads its depth and category from the "current_level" and "current_category" intent
 * extras and starts a download. Every result comes back to one callback, ResultHand, which
 * switches on the result type to show large categories, small categories, a count, or pages of APs
 * that are appended as the list scrolls. The static level_category array keeps the category chosen
 * at each level, and the stacked instances of this screen share it to build the breadcrumb title.
 * Tapping a category opens a new instance one level deeper, and tapping an AP opens the summary
 * screen.
 */
package jp.co.galsalia.WifiConnect;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.ArrayList;

public class WifiConnectAPList extends ListActivity implements OnClickListener, OnScrollListener, OnEditorActionListener {
    static final String formatQuery(Activity activity, int etId) {
        TextView etQuery = (TextView)activity.findViewById(etId);
        String ret = etQuery.getText().toString().replaceAll("\u3000", " ").trim();
        etQuery.setText(ret);
        return ret;
    }

    static void setupSuggestions(Activity activity, AutoCompleteTextView atQuery) {
    	// Reads every row from this package's suggestions provider; managedQuery ties the cursor's
    	// lifetime to the activity, and a cursor with no rows gives an empty suggestion array.
    	Uri uri = Uri.parse("content://" + activity.getPackageName() + "/suggestions");
        Cursor c = activity.managedQuery(uri, null, null, null, null);
        int len = c.getCount();
        c.moveToFirst();
        String[] suggestions = new String[len];
        for (int i = 0; i < c.getCount(); i++) {
            // column 2 holds the query text
            suggestions[i] = c.getString(2);
            c.moveToNext();
        }
        ArrayAdapter<String> suggestionList =
            new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, suggestions);
        atQuery.setAdapter(suggestionList);
    }

    /**
     * Adapter for the paged AP list; it holds only Integer AP indices and resolves each one
     * through APDataDownloader.getAP when asked, so the row id equals the AP index.
     */
    static class APListAdapter2 extends BaseAdapter {
        private ArrayList ItemList;
        private Context Con;

        public APListAdapter2(Context context, ArrayList indexs) {
            Con = context;
            ItemList = indexs;
        }

        /**
         * Appends a newly downloaded page of indices; any element that is not an Integer fails the
         * cast here.
         */
        public final void addList(ArrayList list) {
            for (int i=0; i<list.size(); i++) {
                ItemList.add((Integer)list.get(i));
            }
        }

        @Override
        public final int getCount() {
            return ItemList.size();
        }

        @Override
        public final Object getItem(int position) {
            return APDataDownloader.getAP((Integer)ItemList.get(position));
        }

        @Override
        public long getItemId(int position) {
            // This id reaches onListItemClick and is forwarded to the summary screen as "itemID".
            return (Integer)ItemList.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            APDataDownloader.AP ItemObject = APDataDownloader.getAP((Integer)ItemList.get(position));
            TextView v = (TextView) convertView;
            if (v != null) {
                // A recycled view can be the list footer, which can't serve as an AP row, so it is
                // dropped and a fresh row is inflated.
                if (v.getId() == R.id.listFooter) {
                    v = null;
                }
            }
            if (v == null) {
                int layout = android.R.layout.simple_list_item_1;
                v = (TextView) ((LayoutInflater) Con.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, parent, false);
            }
            v.setText(ItemObject.aname);
            return v;
        }

    }

    /**
     * Bounds-checked variant: a position past the end gives a null item and id -1, and a missing
     * AP or name shows as a blank row.
     */
    static class APListAdapter extends BaseAdapter {
        private final ArrayList indexs;
        private final Context context;

        public APListAdapter(Context context, ArrayList indexs) {
            this.context = context;
            this.indexs = indexs;
        }

        @Override
        public final int getCount() {
            return indexs.size();
        }

        @Override
        public final APDataDownloader.AP getItem(int position) {
            return indexs.size() > position ? APDataDownloader.getAP(((Integer)indexs.get(position)).intValue()) : null;
        }

        @Override
        public final long getItemId(int position) {
            return indexs.size() > position ? ((Integer)indexs.get(position)).intValue() : -1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            APDataDownloader.AP ap = APDataDownloader.getAP(((Integer)indexs.get(position)).intValue());

            TextView v = (TextView) convertView;
            String textLabel = (ap != null && ap.aname != null) ? (String)ap.aname : "";

            if (v == null) {

                int layout = android.R.layout.simple_list_item_1;
                v = (TextView) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(layout, (ViewGroup)parent, false);
            }
            v.setText(textLabel);

            return v;
        }
    }

    /** An element of the per-level lists in level_selected. */
    static class SelectItem {
    }

    /**
     * Groups an id, a count and a string array; the constructor takes them in the order id, count,
     * values.
     */
    static class SUBCATEGORY_INFO {
    	public SUBCATEGORY_INFO(int i1, int i2, String[] s1) {
    		value = s1;
    		id = i1;
    		count = i2;
    	}

    	public int id;
    	public int count;
    	public String value[] = null;
    }

    /** Instance Member */

    APDataDownloader Downloader    = null;
    APListAdapter2 APList2         = null;
    View FooterView                = null;
    private boolean InternationalFlag = false;
    /**
     * Stack of per-screen lists; onDestroy clears and removes the last entry, one for each
     * destroyed screen.
     */
    static ArrayList<ArrayList>level_selected = new ArrayList();
    /**
     * Slot i holds the category chosen at level i; levels run from 0 to 2 because onListItemClick
     * goes one level deeper only from level 0 or 1.
     */
    public static String[] level_category = new String[3];

    /**
     * When the AP count is above this at level 0 or 1, the screen shows small categories instead;
     * for example, 45 APs at level 1 lead to small categories, while 45 at level 2 are listed
     * directly.
     */
    private static final int AP_SELECTED_LIMIT = 30;
	/**
	 * ResultHandler
	 */
	private APDataDownloader.ResultCallBackHandler ResultHand  = new APDataDownloader.ResultCallBackHandler() {
        @Override
        public void callbackHandler(APDataDownloader data){
        	// Any result, error or not, ends the "loading more" state shown by the footer.
        	if(FooterView != null) FooterView.setVisibility(View.GONE);
        	if(data == null) {
				Toast.makeText(WifiConnectAPList.this,
						R.string.APDownload_Fail, Toast.LENGTH_SHORT).show();
				/* Download error: stop loading more on scroll */
				isError = true;
				if(PDialog != null) {
					PDialog.dismiss();
					PDialog = null;
					finish();
				}
				return;
        	}

        	Intent it = getIntent();
        	String value = it.getStringExtra("current_category");
        	int level = it.getIntExtra("current_level", 0);

			switch (data.getType()) {
			case CATEGORIES:
			case SMALL_CATEGORIES:
				// /* [0]大カテゴリリスト作成 */
				if (level == 0) {
					// /* Make Large category list */
					if (Downloader.getCategoryNames().size() > 0) {
						setListAdapter(new ArrayAdapter<String>(
								WifiConnectAPList.this,
								android.R.layout.simple_list_item_1,
								Downloader.getCategoryNames()));
						// Marks the list as holding categories, so onListItemClick opens a deeper
						// level instead of an AP summary.
						WifiConnectAPList.this.getIntent().putExtra("show_ap",
								false);
					} else {
						((TextView) findViewById(android.R.id.empty))
								.setText(R.string.APDownload_NoContent);
					}
				} else {
					// /* Make Small category list */
					if (Downloader.getSmallCategoryNames().size() > 0) {
						WifiConnectAPList.this.getIntent().putExtra("show_ap",
								false);
						setListAdapter(new ArrayAdapter<String>(
								WifiConnectAPList.this,
								android.R.layout.simple_list_item_1,
								Downloader.getSmallCategoryNames()));
					} else {
						((TextView) findViewById(android.R.id.empty))
								.setText(R.string.APDownload_NoContent);
					}
				}
				/* Loading Dialog close */
				if (PDialog != null) {
					PDialog.dismiss();
					PDialog = null;
				}
				break;
			case AP_LIST_COUNT:
				/* 下位カテゴリ分け、データが多い場合 */
				// Count data size, show count and data list
				// or get Small Category List
				if (Downloader.getApCount() > 0) {
					if (data.getApCount() > AP_SELECTED_LIMIT && level < 2) {
						// Passes this handler, so the small-category result comes back through the
						// same switch; the dialog stays open until that result arrives.
						Downloader.downloadSmallCategories(this, value);
						if(FooterView != null) FooterView.setVisibility(View.VISIBLE);
					} else {
						/* AP select list */
						TextView tvTitle = (TextView)findViewById(R.id.textCategoryLabel);
						// Appends the AP count to the breadcrumb, followed by a Japanese count
						// suffix.
						tvTitle.setText(tvTitle.getText() + " (" + data.getApCount() +" 件)");
						// From here on, onScroll loads AP pages, requesting the next one each time
						// the last row comes into view.
						getListView().setOnScrollListener(WifiConnectAPList.this);
					}
				} else {
					((TextView) findViewById(android.R.id.empty))
							.setText(R.string.APDownload_NoContent);
					/* Loading Dialog close */
					if (PDialog != null) {
						PDialog.dismiss();
						PDialog = null;
					}
				}
				break;
			case AP_LIST:
				/* 接続先リスト作成 */
				/* Make selected list */
				if(Downloader.getApCount() > 0) {
					if(APList2 == null) {
						// The first page starts at offset 0; each later page asks for data
						// starting at the number of rows already shown, so after 20 rows it
						// requests from index 20.
						APList2 = new APListAdapter2(WifiConnectAPList.this, data.getListAps(0));
						setListAdapter(APList2);
					} else {
						APList2.addList(data.getListAps(APList2.getCount()));
						APList2.notifyDataSetChanged();
					}
					// Tells onListItemClick that rows are now APs and that tapping one opens the
					// summary.
					getIntent().putExtra("show_ap", true);
				} else {
					((TextView) findViewById(android.R.id.empty))
					.setText(R.string.APDownload_NoContent);
				}
				/* Loading Dialog close */
				if (PDialog != null) {
					PDialog.dismiss();
					PDialog = null;
				}
				break;
			}
        }
	};

	ProgressDialog PDialog;
	boolean isError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Window features have to be requested before setContentView, which comes later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent it = getIntent();
        int level = it.getIntExtra("current_level", 0);
        String cat = it.getStringExtra("current_category");
        // This screen's category is recorded before the breadcrumb loop below reads earlier levels
        // from the same shared array.
        level_category[level] = cat;

        setContentView(R.layout.wifi_aplist);

        findViewById(R.id.btnSearch).setOnClickListener(this);
        AutoCompleteTextView atQuery = (AutoCompleteTextView)findViewById(R.id.atQuery);
        TextView title = (TextView)findViewById(R.id.textCategoryLabel);
        atQuery.setOnEditorActionListener(this);
        StringBuffer sbCat = new StringBuffer();
        isError = false;

        // Builds the breadcrumb from level 1 up; at level 2, with level_category[1] = "X" and cat
        // = "Y", the title becomes "X > Y".
        for(int i=1; i<level; i++) {
        	sbCat.append(level_category[i]);
        	sbCat.append(" > ");
        }
        if(cat != null)
        	sbCat.append(cat);

        SharedPreferences perfs = PreferenceManager.getDefaultSharedPreferences(this);
        InternationalFlag = perfs.getBoolean("International", false);

        // In International mode no footer, dialog or Downloader is created and no download starts,
        // so Downloader stays null.
        if (!InternationalFlag) {
	        FooterView = getLayoutInflater().inflate(R.layout.wifi_list_footer, null);
	        if(FooterView != null)
	        	getListView().addFooterView(FooterView);

			// /* Setting Progress Dialog */
			PDialog = new ProgressDialog(this);
			PDialog.setMessage(getString(R.string.APListLoading));
			PDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			PDialog.setCancelable(true);
			PDialog.setCanceledOnTouchOutside(false);

			PDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				// Listener when cancel to loading processing. finish activity.
				// キャンセルされた
				public void onCancel(DialogInterface dialog) {
					// Cancelling the loading dialog leaves the screen rather than showing a
					// half-loaded list.
					finish();
				}
			});
			PDialog.show();

			// /* Download Object */
			Downloader = new APDataDownloader(this);
			// /* Create category list */
			if (level == 0) {
				// Level 0 downloads large categories; deeper levels first ask for an AP count,
				// which the callback uses to choose between small categories and the AP list.
				Downloader.downloadCategories(ResultHand);
				title.setText("カテゴリから探す");
			} else {
				// /* Create ap list */
				if (level == 1)
					Downloader.downloadApListCnt(ResultHand, cat, null, null);
				else
					Downloader.downloadApListCnt(ResultHand, level_category[1],
							cat, null);
				title.setText(sbCat);
			}
        } else {
        	/* International mode: no download, hide the category label */
        	((TextView) findViewById(R.id.textCategoryLabel)).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
    	super.onDestroy();
    	/* Remove the last selected list */
		Intent it = getIntent();
		// A missing level is read as 0, the same default onCreate uses.
		int level = it.getIntExtra("current_level", 0);
		int size = level_selected.size();
		if(size > 0) {
			// Drops the newest entry of the shared stack, since this screen is going away.
			ArrayList ap_view = level_selected.get(size-1);
			if(ap_view != null)
				ap_view.clear();
			level_selected.remove(size-1);
		}
		if(level != -1) {
			// Stops the downloader and the dialog, then clears this level's slot so the next
			// screen does not pick up a stale category name.
			if(Downloader != null) {
				Downloader.finish();
				Downloader = null;
			}
			if(PDialog != null) {
				PDialog.dismiss();
				PDialog = null;
			}
			level_category[level] = null;
		}
    }

    public void onClick(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard before moving on, whether the search starts or a blank-query toast
        // appears.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        Intent search = new Intent(WifiConnectAPList.this, WifiConnectAPSearch.class);
        String query = formatQuery(WifiConnectAPList.this, R.id.atQuery);
        // The length is checked after formatQuery, so a query made only of spaces also counts as
        // blank.
        if(query.length() == 0) {
        	Toast.makeText(WifiConnectAPList.this,
        			getString(R.string.ApListErrorBlank), Toast.LENGTH_SHORT).show();
        } else {
            Intent it = getIntent();
            int level = it.getIntExtra("current_level", 0);
            String cat = it.getStringExtra("current_category");
            search.putExtra("current_query", query);
            // Passes the current level and category along, so the search screen can limit its
            // scope.
            search.putExtra("current_level", level);
            search.putExtra("current_category", cat);
            startActivity(search);
        }
    }

    /** Soft Keyboardから入力終わった事を判定 */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Handles the keyboard's action key the same way as the search button; returning true
        // consumes the event.
        onClick(v);
        return true;
    }

    /** カテゴリsubitemをCallbackする */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Negative ids come from rows that are not data, such as the footer, for which the list
        // reports -1.
        if (id < 0) {
            return; // Nothing
        }

        Intent next = null;

        Intent it = getIntent();
        int level = it.getIntExtra("current_level", 0);
        boolean showAp   = it.getBooleanExtra("show_ap", false);

        /* カテゴリリスト、選択 */
        if (level <= 1 && !showAp) {
        	next = new Intent(this, getClass());
        	TextView tv = (TextView)v;
        	next.putExtra("current_category", tv.getText().toString());
        	level++;
        	next.putExtra("current_level", level);
        } else {
        	/*　接続NW情報画面遷移 */
			next = new Intent(this, WifiConnectAPSummary.class);
			next.putExtra("itemID", (int)id);
        }
        startActivity(next);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	public void onScroll(AbsListView view, int first, int visible, int total) {
		// True when the last row is visible; for example, first 12 + visible 8 == total 20.
		if (visible + first == total) {
			if(!isError) {
		        Intent it = getIntent();
		        String cat = it.getStringExtra("current_category");
		        int level = it.getIntExtra("current_level", 0);
		        if(level == 1) {
		        	// The footer is shown only when downloadApList returns true; level 1 sends its
		        	// own category, and deeper levels send the level-1 category together with the
		        	// current one.
		        	if(Downloader.downloadApList(ResultHand, cat, null, null)){
			    		if(FooterView != null) FooterView.setVisibility(View.VISIBLE);
		        	}
		        } else {
		        	if(Downloader.downloadApList(ResultHand, level_category[1], cat, null)) {
			    		if(FooterView != null) FooterView.setVisibility(View.VISIBLE);
		        	}
		        }
			}
		}
	}

	/**
	 * Only needed because of the OnScrollListener interface; loading depends solely on positions
	 * reported to onScroll.
	 */
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
