/*
 * Shows a map of nearby Wi-Fi access points and lets the user search for an address. After the map
 * stops moving, pushPin asks the APDataDownloader for access points within the visible span, and
 * ResultHand later refills pinOverlay with them. A long press followed by release also triggers
 * pushPin. A typed address goes to GeocodeThread, which runs the Geocoder off the UI thread,
 * stores the matches in SearchList and sends a message to SearchResultHandler, which pins one
 * result or offers a choice. At launch, an access point id passed in the intent is pinned
 * directly; otherwise the map centres once on the first location fix, guarded by the first flag.
 */
package jp.co.galsalia.WifiConnect;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Projection;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WifiConnectMap extends MapActivity implements GestureDetector.OnGestureListener, TextView.OnEditorActionListener  {
	/**
	 * Id of the single options-menu item, which onOptionsItemSelected maps to gotoMyLocation.
	 */
	private static final int MENU_ID_MENU1 = 2;
	
	protected MapView m_mapView = null;
	GestureDetector gestureDetector = null;
    PinItemizedOverlay pinOverlay = null;
    /**
     * Set by a fling or setCheckScroll. While it is true, each overlay draw compares the view with
     * its last state and re-arms the SCROLL_END timer. It is cleared by onScroll and when that
     * timer fires.
     */
    boolean check_scroll = false;
    /**
     * Set by a long press; the next ACTION_UP seen by the location overlay clears it and reloads
     * pins once.
     */
    boolean check_up = false;
    CurrentLocationOverlay overlay = null;
    ProgressDialog progressDialog;
    
    /**
     * Stays true until the first-fix runnable has centred the map. It is cleared early when
     * launched with an access point index, and in onDestroy, so a late fix does not move the map.
     */
    boolean first = true;

    DelayedHandler delayedHandler = null;
    
    /**
     * SCROLL_END goes only to delayedHandler and the SEARCH codes only to handler, so SCROLL_END
     * and SEARCH_ERROR can share the value 1.
     */
    private static final int SCROLL_END=1;
	private static final int SEARCH_END=0;
	private static final int SEARCH_ERROR=1;
	
	/**
	 * Intent extra key; a value of 0 or more is the id of an access point to show on launch, and
	 * -1 (the default read in onCreate) means a normal launch.
	 */
	private static final String APDATA_INDEX="locate_index";

	protected boolean isRouteDisplayed() {
		return false;
	}
	
	/**
	 * Checks the allowed-provider string for "gps". If GPS is missing, shows a dialog whose OK
	 * button still tries the current fix. Otherwise pins around the current fix and animates to
	 * it. With no fix yet, nothing happens.
	 */
	private void gotoMyLocation(){
        String gpsStatus=Settings.Secure.getString(getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
    	if(gpsStatus.indexOf(LocationManager.GPS_PROVIDER, 0)<0){
    		AlertDialog.Builder alert = new AlertDialog.Builder(this);
    		alert.setMessage(R.string.message_dialog_gps);
    		alert.setPositiveButton("OK", new GpsSettingsClickListener(this));
    		AlertDialog dialog = alert.create();
    		dialog.setCanceledOnTouchOutside(false);
            dialog.show();
    	}else{
	        GeoPoint myLocation = overlay.getMyLocation();
	        if(myLocation!=null){
	        	pushPin(true,myLocation);
	            MapController controller = m_mapView.getController();
	            if (controller !=null){
	                controller.animateTo(myLocation);
	            }
	        }
    	}
    }
    
    /**
     * Pin置く
     * @return 現状は常に-1
     */
    final int pushPin(boolean center_change){
    	return pushPin(center_change, null);
    }
    final int pushPin(boolean center_change, GeoPoint center){
    	return pushPin(center_change, center, -1);
    }
    /**
     * Uses the given point, or the map centre when none is given. A download is skipped when
     * center_change is false and the point equals last_pin_center to the microdegree; for example,
     * a drag that ends where it started sends no request. Otherwise it records the point and
     * requests access points in the current latitude and longitude span. index is passed along so
     * ResultHand can select that access point. Results arrive later through ResultHand, and every
     * path returns -1.
     */
    private int pushPin(boolean center_change, GeoPoint center, int index){
    	//TODO downloderがnullの場合
    	if(pinOverlay==null){ return -1; }
        GeoPoint myLocation;
        if (center ==null){
            myLocation = m_mapView.getMapCenter();
        }else{
            myLocation = center;
        }
        if (center_change ||
        		myLocation.getLatitudeE6()!=last_pin_center.getLatitudeE6() ||
        		myLocation.getLongitudeE6()!=last_pin_center.getLongitudeE6()){
            last_pin_center=myLocation;
					if(m_mapView!=null) {
						//TODO 変数に入れて再利用？
						Downloader.downloadNearAPs(ResultHand, 
								myLocation, 
								m_mapView.getLatitudeSpan(), 
								m_mapView.getLongitudeSpan(), 
								index);
					} else {
						DebugLog.err(this,"pushPin(),error no view"); 
					}
        }
        return -1;
    }
    
    private APDataDownloader Downloader;
    /**
     * Starts at (0,0), so the first non-forced call requests data unless the centre is exactly
     * (0,0).
     */
    private GeoPoint last_pin_center = new GeoPoint(0,0);
    
    /**
     * Clears all pins first, so old pins also disappear when the result is too large. At 100 or
     * more access points only a toast is shown; for example, 120 results give an empty map.
     * Otherwise it adds each id while the overlay is locked and animates to the id the downloader
     * reports as selected. It remembers that id's list position and, after unlocking and
     * redrawing, taps that position to open it.
     */
    private APDataDownloader.ResultCallBackHandler ResultHand =
    		new APDataDownloader.ResultCallBackHandler(){
				public void callbackHandler(APDataDownloader Downloader) {
					if(Downloader == null) return;
					WifiConnectMap.this.pinOverlay.clearPoint();
					if(Downloader.getNearApsCount()>=100){
						//表示APが多すぎる
						Toast.makeText(WifiConnectMap.this, WifiConnectMap.this.getString(R.string.message_toooften),
								Toast.LENGTH_SHORT).show();
					}else{
						int pop = -1;
						WifiConnectMap.this.pinOverlay.lockPin();
						ArrayList apList= Downloader.getNearAps();
						if(apList!=null){
							int s = apList.size();
							for(int i=0;i<s;i++){
								int id = (Integer)apList.get(i);
								WifiConnectMap.this.pinOverlay.addPoint(id);
								if(Downloader.getApId() == id){
									WifiConnectMap.this.m_mapView.getController().animateTo(
											APDataDownloader.getAP(id).location);
									pop=i;
								}
							}
							apList.clear();
						}else{
							DebugLog.err(this,"getNearAPs error");}
						WifiConnectMap.this.pinOverlay.unlockPin();
						// postInvalidate queues the redraw, so it does not require the caller to
						// be on the UI thread.
						WifiConnectMap.this.m_mapView.postInvalidate();
						//アプリ内で選択されたAPを表示する場合
						if(pop>=0){WifiConnectMap.this.pinOverlay.onTap(pop);}
					}
				}
			};
    /**検索関連*/
	final void searchAddressMap(String address) {
		// Reuses a dialog that is already showing, so repeated searches do not stack dialogs;
		// SearchResultHandler dismisses it when any result message arrives.
		if (progressDialog == null || !progressDialog.isShowing()) {
		progressDialog =
			ProgressDialog.show(WifiConnectMap.this,
				this.getString(R.string.message_search),
				this.getString(R.string.message_search_wait));
		}
		// Each search starts its own thread, and whichever thread finishes last overwrites
		// SearchList.
		GeocodeThread thread = new GeocodeThread(this,address);
		thread.start();
	}
    /**
     * Written by GeocodeThread on its own thread and read on the UI thread only after the result
     * message is handled.
     */
    List SearchList;
    /**
     * Created during field initialisation on the UI thread, so its messages are handled on the
     * main looper.
     */
    final Handler handler = new SearchResultHandler(this);
	    
	 @Override
	 public boolean onCreateOptionsMenu(Menu menu) {
	    menu.add(0, MENU_ID_MENU1, 0, R.string.mylocation).setIcon(
	        android.R.drawable.ic_menu_mylocation);

	    return super.onCreateOptionsMenu(menu);
	 }

	 @Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	    boolean ret = true;
	    switch (item.getItemId()) {
	        case MENU_ID_MENU1:
				gotoMyLocation();
	            break;
	        default:
	        	ret = super.onOptionsItemSelected(item);
	            break;
	    }
	    return ret;
	 }
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Read before the views are built, because it decides both the first-fix behaviour and the
	    // initial pin below.
	    int add_search_id = getIntent().getIntExtra(APDATA_INDEX, -1);
		boolean isSearch=false;
		if(add_search_id >=0){
	    	isSearch=true;
	    	//オートロック解除
	    	this.first=false;
	    }
	  //ジェスチャーの定期
	    gestureDetector = new GestureDetector(this, this);
	    // Built on the UI thread, so the delayed SCROLL_END work runs there too.
	    delayedHandler = new DelayedHandler();
	    
	    setContentView(R.layout.map);
	    m_mapView = (MapView) findViewById(R.id.mapview);
	    
	    Downloader = new APDataDownloader(this);
	    
	    pinOverlay = new PinItemizedOverlay(m_mapView,this);
	    // Pins are cleared before any download can have been requested, so a reused overlay starts
	    // empty.
	    pinOverlay.clearPoint();
	    List mapOverlays = m_mapView.getOverlays();
	    mapOverlays.add(pinOverlay);
	    
	    // MyLocation ...
	    overlay = new CurrentLocationOverlay(this, m_mapView);
	    overlay.onProviderEnabled("gps");
	    overlay.enableMyLocation();
        overlay.enableCompass();

        mapOverlays.add(overlay);

        m_mapView.setEnabled(true);
        m_mapView.setClickable(true);
        m_mapView.setBuiltInZoomControls(true);

        if(isSearch == false){
        	m_mapView.getController().setZoom(19);
        }else{
        	m_mapView.getController().setZoom(19);
        }
        //DelayedとFirstFixプログラムを設定
        if(isSearch == false){
        	Handler mainHandler =  new Handler();
        	overlay.runOnFirstFix(new FirstFixRunnable(this,mainHandler));
        } else {
        	//TODO:getAPに結果なかった場合どうするか
        	APDataDownloader.AP ad = APDataDownloader.getAP(add_search_id);
        	// Passing the id lets ResultHand animate to that access point and open it. If getAP
        	// returns null, nothing is pinned.
        	if(ad!=null){ pushPin(true, ad.location, add_search_id); }
        }
        //虫眼鏡初期設定
        AutoCompleteTextView editText = (AutoCompleteTextView) findViewById(R.id.SearchText);
        editText.setOnEditorActionListener(this);
        final ImageButton imageButton = (ImageButton) findViewById(R.id.ImageButton01);
        imageButton.setOnClickListener(new SearchButtonClickListener(this));

	}
	 
	@Override
	public void onCreateContextMenu(
	    ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
	    super.onCreateContextMenu(menu, v, menuInfo);
	    menu.clearHeader();
	    menu.clear();
	    // getLastTapApId returns -1 when no pin has been tapped, in which case the menu stays
	    // empty.
	    int selAp = pinOverlay.getLastTapApId();
	    if(selAp!= -1){menu.add(0, 1000, 0, "所在地をコピー");}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    android.app.AlertDialog.Builder ad = new android.app.AlertDialog.Builder(this);
	    ad.setTitle("タイトル");
	    switch (item.getItemId()) {
	    // Item 1000 copies the tapped access point's address, but only when its map info is
	    // complete. Null parts are skipped; for example, pref "A", city null and adr "B" give "A
	    // B".
	    case 1000:
	        android.text.ClipboardManager cm = 
	            (android.text.ClipboardManager) getSystemService( 
	                    Context.CLIPBOARD_SERVICE);
	        int id =pinOverlay.getLastTapApId();
	        if(id!=-1){
	        	APDataDownloader.AP ap = APDataDownloader.getAP(id);
	        	if(ap!=null){
	        		if(ap.CompleteMapInfo){
	        			String str="";
	        			if(ap.pref!=null){str=str+ap.pref;}
	        			if(ap.city!=null){str=str+" "+ap.city;}
	        			if(ap.adr!=null){str=str+" "+ap.adr;}
	        			cm.setText(str);
	        			Toast.makeText(this, "所在地をコピーしました", Toast.LENGTH_SHORT).show();
		        	}
	       	}else{
	       		DebugLog.log(this,"onContextItemSelected,getAPData==null id="+id);
	       	}
	        }
	        break;
	    }
	    return true;
	}
	
	 @Override
	public void onResume() {
	    super.onResume();
	    // Location and compass updates run only while resumed; onPause turns them off again.
	    overlay.enableMyLocation();
	    overlay.enableCompass();
	}

	 @Override
	public void onPause() {
	    overlay.disableMyLocation();
	    overlay.disableCompass();
	    super.onPause();
	    //スクロール遅延の処理
	    delayedHandler.removeMessages(SCROLL_END);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		//ダウンローダー
		if(Downloader!=null){
			Downloader.finish();
			Downloader = null;
		}
	  
		first = false;
		pinOverlay.clearPoint();
		
		if(m_mapView!=null){
			m_mapView.setVisibility(MapView.GONE);
			pinOverlay.lockPin();
			if(pinOverlay!=null){
				m_mapView.getOverlays().remove(pinOverlay);
			}
			if(overlay!=null){
				overlay.onProviderDisabled("gps");
				overlay.disableCompass();
				overlay.disableMyLocation();
				m_mapView.getOverlays().remove(overlay);
			}
			pinOverlay=null;
			overlay = null;
			
			//地図ライブラリ内部の参照をリフレクションで解放する
			Field tileCache;
			try {
				 tileCache = Class.forName("com.google.googlenav.map.Tile").getDeclaredField("tileObjectCache");
				 tileCache.setAccessible(true);
				 Object[] tiles = (Object[])tileCache.get(null);
				 for(int i=0;i<tiles.length;i++){tiles[i]=null;}
			} catch (Exception e) {
				
			}
			
			try {
				//MapActivity
				Field activityMapField = MapActivity.class.getDeclaredField("mMap");
				AccessibleObject.setAccessible(new AccessibleObject[] {activityMapField}, true);
				activityMapField.set(this, null);
				//MapView
				Field viewMapField = MapView.class.getDeclaredField("mMap");
				AccessibleObject.setAccessible(new AccessibleObject[] {viewMapField}, true);
				viewMapField.set(this.m_mapView, null);
				
				Field converterField = MapView.class.getDeclaredField("mConverter");
				AccessibleObject.setAccessible(new AccessibleObject[] {converterField}, true);
				converterField.set(this.m_mapView, null);
				
				Field controllerField = MapView.class.getDeclaredField("mController");
				AccessibleObject.setAccessible(new AccessibleObject[] {controllerField}, true);
				controllerField.set(this.m_mapView, null);
				
				Field zoomHelperField = MapView.class.getDeclaredField("mZoomHelper");
				AccessibleObject.setAccessible(new AccessibleObject[] {zoomHelperField}, true);
				zoomHelperField.set(this.m_mapView, null);
			} catch (Exception e) {
				DebugLog.log(this,"onDestroy(),Exception2="+e);
			}
			
			//Config
			try {
			    Field configField = MapActivity.class.getDeclaredField("mConfig");
			    configField.setAccessible(true);
			    Object config = configField.get(this);
			    if (config != null) {
			        Field activityField = config.getClass().getDeclaredField("context");
			        activityField.setAccessible(true);
			        activityField.set(config, null);
			        configField.set(this, null);
			    }
			}catch(Exception ex){}
		}
	    if(gestureDetector!=null){gestureDetector = null;}
	    m_mapView=null;
	}

	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// A null event (an editor action without a key) or the key-up event runs the search.
		// Returning true consumes both the down and up events, so one press searches once. Empty
		// text only shows a toast.
		if(event == null || event.getAction() == KeyEvent.ACTION_UP){
			AutoCompleteTextView editText = (AutoCompleteTextView) findViewById(R.id.SearchText);
			String address = editText.getText().toString();
			if(address.length() > 0){
				((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(v.getWindowToken(), 0);
				searchAddressMap(address);
			}else{
				Toast.makeText(this, getString(R.string.message_dialog_blank), Toast.LENGTH_SHORT).show();
			}
		}
		return true;
	}

    /**
     * Lets other code turn on the draw-based movement check that leads to a pin reload.
     */
    public void setCheckScroll(){this.check_scroll = true;}
    
    /**
     * Adds three things to the standard location overlay: movement detection in draw, a fallback
     * drawing of the position, and forwarding of touches to the gesture detector.
     */
    class CurrentLocationOverlay extends MyLocationOverlay {
        private Drawable drawable;
        private Paint accuracyPaint;
        private Point center;
        private Point left;
        private int width;
        private int height;
        private boolean bugged = false;

		/**
		 * Last seen view state. It starts at zero, so the first checked draw always counts as a
		 * change.
		 */
		private double last_latitude_span=0;
		private double last_longitude_span=0;
        private GeoPoint last_center = new GeoPoint(0,0);

		public CurrentLocationOverlay(Context context, MapView mapView) {
            super(context, mapView);
        }
        
        @Override
        public synchronized boolean draw(final Canvas canvas, final MapView mapView, final boolean shadow, final long when) {
            boolean d = super.draw(canvas, mapView, shadow, when);
            // While check_scroll is set, each frame with a new centre or span restarts a 500 ms
            // SCROLL_END timer. Pins therefore reload once the map has been still for 500 ms, for
            // example at the end of a fling animation.
            if(WifiConnectMap.this.check_scroll){
	            double latitude_span = mapView.getLatitudeSpan();
	            double longitude_span= mapView.getLongitudeSpan();
	            GeoPoint center = mapView.getMapCenter();
	            
	            if(center.getLatitudeE6()!=last_center.getLatitudeE6() || 
	            	center.getLongitudeE6()!=last_center.getLongitudeE6() ||
	            	latitude_span!=last_latitude_span ||
	            	longitude_span!=last_longitude_span){
	            	
	            	last_latitude_span=latitude_span;
	            	last_longitude_span=longitude_span;
	            	
	            	last_center=center;
	            	if(WifiConnectMap.this.delayedHandler!=null){
	            		WifiConnectMap.this.delayedHandler.removeMessages(SCROLL_END);
	            		WifiConnectMap.this.delayedHandler.sendEmptyMessageDelayed(SCROLL_END, 500);
	            	}
	            }
            }
            return d;
        }
        
        @Override
        protected void drawMyLocation(
                final Canvas canvas, 
                final MapView mapView, 
                final Location lastFix,
                final GeoPoint myLocation, 
                final long when) {
            // bugged becomes true the first time the library's drawMyLocation throws, and from
            // then on every frame uses this custom drawing. The paint and icon are created once,
            // on first use.
            if (bugged) {
                if (drawable == null) {
                    accuracyPaint = new Paint();
                    accuracyPaint.setAntiAlias(true);
                    accuracyPaint.setStrokeWidth(2.0f);
                    drawable = mapView.getContext().getResources().getDrawable(R.drawable.officially_supported_icon);
                    width = drawable.getIntrinsicWidth();
                    height = drawable.getIntrinsicHeight();
                    center = new Point();
                    left = new Point();
                }
                Projection projection = mapView.getProjection();
                double latitude = lastFix.getLatitude();
                double longitude = lastFix.getLongitude();
                float accuracy = lastFix.getAccuracy();
                float[] result = new float[1];
                // result holds the metres per degree of longitude at this latitude. Accuracy
                // divided by that value is the accuracy in degrees, and the point that far west
                // gives the circle radius in pixels. For example, at 35°N one degree is about
                // 91,200 m, so a 50 m accuracy is about 0.00055° (550 in E6 units).
                Location.distanceBetween(latitude, longitude, latitude, 
                        longitude + 1, result);
                float longitudeLineDistance = result[0];
                GeoPoint leftGeo = new GeoPoint((int)(latitude * 1e6), (int)((longitude - accuracy/longitudeLineDistance)*1e6));
                projection.toPixels(leftGeo, left);
                projection.toPixels(myLocation, center);
                int radius = center.x - left.x;
                // The outline is opaque and the fill uses the same colour with alpha 0x18, so the
                // map stays visible under the circle.
                accuracyPaint.setColor(0xff6666ff);
                accuracyPaint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(center.x, center.y, radius, accuracyPaint);
                accuracyPaint.setColor(0x186666ff);
                accuracyPaint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(center.x, center.y, radius, accuracyPaint);
                // Centres the icon on the fix point using half its intrinsic size.
                drawable.setBounds(center.x - width / 2, center.y - height / 2, 
                        center.x + width / 2, center.y + height / 2);
                drawable.draw(canvas);
            } else {
                try {
                    super.drawMyLocation(canvas, mapView, lastFix, myLocation, when);
                } catch (Exception e) {
                    bugged  = true;
                }
            }
        }
        
        @Override
        public boolean onTouchEvent(final MotionEvent e, final MapView mapView) {
            // The library handles the touch first. The gesture detector then sees every event,
            // which is how long presses and scrolls reach this activity.
            boolean b = super.onTouchEvent(e, mapView);
            //ジェスチャー検知
            WifiConnectMap.this.gestureDetector.onTouchEvent(e);
            //マイタッチ
            if(WifiConnectMap.this.check_up && e.getAction()==MotionEvent.ACTION_UP){
            	WifiConnectMap.this.check_up=false;
            	WifiConnectMap.this.pushPin(false);
            }
            return b;
        }
    }
    
    //ジェスチャー検知
	 public boolean onDown(MotionEvent e) {return true;} public boolean onSingleTapUp(MotionEvent e) {return true;} public void onShowPress(MotionEvent e) {}
	    /**
	     * Arms a single pin reload for the next finger release.
	     */
	    public void onLongPress(MotionEvent e) {
	    	this.check_up = true;
	    }
	    /**
	     * Keeps the draw-based check active so the reload waits until the fling animation stops
	     * moving the map.
	     */
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
	    	this.check_scroll=true;
			return true;
		}
		/**
		 * During a drag, each scroll event pushes the 500 ms SCROLL_END timer back, so the reload
		 * happens 500 ms after the last movement.
		 */
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,float distanceY) {
			check_scroll=false;
			if(this.delayedHandler != null){
				delayedHandler.removeMessages(SCROLL_END);
				delayedHandler.sendEmptyMessageDelayed(SCROLL_END, 500);
	    	}
	    	return true;
		}
	
	    /**
	     * super.dispatchMessage runs first, then SCROLL_END stops the draw check and calls
	     * pushPin(false), which downloads only if the centre has moved.
	     */
	    class DelayedHandler extends Handler{
			DelayedHandler(){
		    	super();
		     }
			public void dispatchMessage(Message msg){
				super.dispatchMessage(msg);
				switch(msg.what){
					case SCROLL_END:
						WifiConnectMap.this.check_scroll=false;
						WifiConnectMap.this.pushPin(false);
						break;
				}
			}
		}
	    
	    /**
	     * Does the same as onEditorAction for a tap on the search button: empty text shows a
	     * toast, otherwise the keyboard is hidden and the search starts.
	     */
	    static class SearchButtonClickListener implements View.OnClickListener{
			final WifiConnectMap activity;
	    	SearchButtonClickListener(WifiConnectMap act){this.activity=act;}
			public void onClick(View v) {
				final AutoCompleteTextView editText = (AutoCompleteTextView) activity.findViewById(R.id.SearchText);
				final String address = editText.getText().toString();
				if(address.length() > 0){
					((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(v.getWindowToken(), 0);
					activity.searchAddressMap(address);
				}else{
					Toast.makeText(activity, 
							activity.getString(R.string.message_dialog_blank), 
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	    
		

		/**
		 * Looks up the address with a Japan-locale Geocoder, taking up to 100 matches. The list is
		 * stored on the activity before the message is sent, so the handler reads the new result.
		 * An IOException is logged and reported as SEARCH_ERROR.
		 */
		static final class GeocodeThread extends Thread{
			final WifiConnectMap activity;
			private final String address;
			GeocodeThread(WifiConnectMap act,String adr){
				activity=act;
				address=adr;}
			public void run() {
				try{
					Geocoder geoCoder = new Geocoder(activity,Locale.JAPAN);
					activity.SearchList = geoCoder.getFromLocationName(address,100);
					
					final Message msg = new Message();
					msg.what=SEARCH_END;
					activity.handler.sendMessage(msg);
				}catch(IOException e){
					DebugLog.err(this,"searchAddressMap",e.toString());
					
					final Message msg = new Message();
					msg.what=SEARCH_ERROR;
					activity.handler.sendMessage(msg);
				}
			}
		}
	
	    static class SearchResultHandler extends Handler{
		 	final WifiConnectMap activity;
		 	SearchResultHandler(WifiConnectMap act) {
		 		super();
		        this.activity = act;
		    }
		 	
			public void handleMessage(Message message) {
				// Dismissing first closes the progress dialog whichever message arrived.
				activity.progressDialog.dismiss();
				switch (message.what) {
					case SEARCH_END:
						if(!activity.SearchList.isEmpty()){
							if(activity.SearchList.size()==1){
								Address ad = (Address)activity.SearchList.get(0);
								// Converts degrees to the integer microdegrees GeoPoint uses by
								// multiplying by 1E6 and truncating; for example, 35.681236
								// becomes 35681236.
								double latitude = ad.getLatitude() * 1E6;
								double longitude = ad.getLongitude() * 1E6;
								GeoPoint center_p = new GeoPoint((int)latitude, (int)longitude);
								/** pin */
								int s = activity.pushPin(true,center_p);
								/** animate */
								MapController controller = activity.m_mapView.getController();
								if (controller !=null){ controller.animateTo(center_p); }
								//ズーム
								if(s>=0){
									APDataDownloader.AP ap = APDataDownloader.getAP(s);
									if(ap!=null){
										int lat = Math.abs(center_p.getLatitudeE6() - ap.location.getLatitudeE6());
										int lon = Math.abs(center_p.getLongitudeE6() - ap.location.getLongitudeE6());
										activity.m_mapView.getController().zoomToSpan((int)(lat*2.5),(int)(lon*2.5));
									}
									//行き過ぎあり補正
									if(activity.m_mapView.getZoomLevel()>18){
										activity.m_mapView.getController().setZoom(18);
									}
								}
							}else{
								// With several matches, each dialog row shows a feature name. The
								// row position equals the index in SearchList, which
								// SearchResultClickListener relies on.
								String[] preItems= new String[activity.SearchList.size()];
								for(int i=0;i<activity.SearchList.size();i++){
									Address ad = (Address)activity.SearchList.get(i);
									String str = ad.getFeatureName();
									preItems[i]= str;
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(activity);
								builder.setTitle("複数候補");
								final String[] items = preItems;
								builder.setItems(items, new SearchResultClickListener(this));
								AlertDialog conf = builder.create();
								conf.show();
							}
						}else{
							Toast.makeText(activity, activity.getString(R.string.message_dialog_soon_search), Toast.LENGTH_SHORT).show();
						}
						break;
					case SEARCH_ERROR:
						Toast.makeText(activity, activity.getString(R.string.message_dialog_error_search), Toast.LENGTH_SHORT).show();
						break;
				}
		    }
	   }
	
	   /**
	    * Acts only while first is true and clears it at once, so the map centres on the first fix
	    * just once. It animates to the fix and then posts the pin request through the UI-thread
	    * handler it was given.
	    */
	   static class FirstFixRunnable implements Runnable{
			final WifiConnectMap activity;
			private final Handler hand;
			FirstFixRunnable(WifiConnectMap act,Handler handle){
				this.activity=act;
				this.hand=handle;
			}
			public void run() {
        		if(activity.first){
        			activity.first=false;
        			if(activity.overlay!=null && activity.m_mapView!=null){
        				//defaultsearch
        				GeoPoint myLocation = activity.overlay.getMyLocation();
        				activity.m_mapView.getController().animateTo(myLocation);
        				hand.post(new FirstFixPinRunnable(this,myLocation));
        			}
        		}
	        }
		}
	   /**
	    * Reaches the activity through the FirstFixRunnable it was created with and forces a pin
	    * load around the fix location.
	    */
	   static class FirstFixPinRunnable implements Runnable{
		private final GeoPoint loc;final FirstFixRunnable firstFix;
		FirstFixPinRunnable(FirstFixRunnable f,GeoPoint l){firstFix=f;loc=l;}
		public void run() {
			firstFix.activity.pushPin(true,loc);
		}
	}
    //虫眼鏡サーチ
	static class SearchResultClickListener implements DialogInterface.OnClickListener{
		final SearchResultHandler handler;
		SearchResultClickListener(SearchResultHandler h){
			this.handler=h;
		}
		public void onClick(DialogInterface dialog, int which) {
			//TODO: ソフトキーボード
			Address ad = (Address)handler.activity.SearchList.get(which);
			double latitude = ad.getLatitude() * 1E6;
			double longitude = ad.getLongitude() * 1E6;
			GeoPoint center_p = new GeoPoint((int)latitude, (int)longitude);
			int s = handler.activity.pushPin(true,center_p);

			/** animate */
			MapController controller = handler.activity.m_mapView.getController();
			if (controller !=null){ controller.animateTo(center_p); }
			//ズーム
			if(s>=0){
				APDataDownloader.AP ap = APDataDownloader.getAP(s);
				if(ap!=null){
					int lat = Math.abs(center_p.getLatitudeE6() - ap.location.getLatitudeE6());
					int lon = Math.abs(center_p.getLongitudeE6() - ap.location.getLongitudeE6());
					handler.activity.m_mapView.getController().zoomToSpan(
							(int)(lat*2.5),
							(int)(lon*2.5));
				}
				//行き過ぎあり補正
				if(handler.activity.m_mapView.getZoomLevel()>18){
					handler.activity.m_mapView.getController().setZoom(18);
				}
			}
		}
	}
	
	/**
	 * The OK button only retries the current location: it pins around the current fix and animates
	 * to it, and does nothing while there is no fix.
	 */
	static class GpsSettingsClickListener implements DialogInterface.OnClickListener{
		final WifiConnectMap activity;
    	GpsSettingsClickListener(WifiConnectMap act){this.activity=act;}
		public void onClick(DialogInterface dialog, int which) {
			GeoPoint myLocation = activity.overlay.getMyLocation();
			if(myLocation!=null){
				activity.pushPin(true,myLocation);
				MapController controller = activity.m_mapView.getController();
				if (controller !=null){
					controller.animateTo(myLocation);
				}
			}
		}
	}
}
