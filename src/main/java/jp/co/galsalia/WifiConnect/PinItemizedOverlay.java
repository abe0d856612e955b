/*
 * Map overlay that draws a pin for each access point ID added through addPoint. It keeps two
 * parallel lists: points holds the locations and points_index the matching AP IDs, so position i
 * in one list matches position i in the other. The item count comes from mSize, which takes the
 * list length only in unlockPin. The lock flag makes size, draw and getIndexToDraw report nothing
 * while the lists change. Tapping a pin shows the single reused BalloonOverlayView at once, or
 * downloads incomplete AP details first and lets the callback show it.
 */
package jp.co.galsalia.WifiConnect;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ピンのアイコン描画・表示処理
 *<br>
 */
public class PinItemizedOverlay extends ItemizedOverlay {

    private BalloonOverlayView balloonView;
    private View clickRegion;
    private int viewOffset;
    final MapController mc;
    Drawable pin_blue,pin_green,pin_orange,pin_red,pin_yellow;

    /**
     * The item count reported to the map library. It stays 0 until unlockPin copies points.size(),
     * so points added after that call are not drawn until the next unlockPin.
     */
    private int mSize = 0;
    /**
     * While this is true, size returns 0, and draw and getIndexToDraw do nothing, so the base
     * class never reads the lists halfway through a change.
     */
    private boolean lock = false;
    private ArrayList points = new ArrayList();
    ArrayList points_index = new ArrayList();

    /**
     * This is -1 until a pin whose AP record exists is tapped; it holds the AP ID, not the list
     * position.
     */
    private int LastTapApId = -1;

    private APDataDownloader Downloader = null;
    private APDataDownloader.ResultCallBackHandler ResultHand =
    	new APDataDownloader.ResultCallBackHandler()
    {
    	public void callbackHandler(APDataDownloader ap) {
    	        // A null result means the AP details could not be fetched, and a toast is shown
    	        // instead of a balloon.
    	        if(ap == null) {
    	            //AP情報を取得できなかった
    	            Toast.makeText(
    	            		mapActivity,
    	            		R.string.map_data_nomemory_msg,
    	            		Toast.LENGTH_SHORT).show();
    	        } else {
	    	        // Every position whose ID equals the downloaded AP gets setBalloon; if an ID
	    	        // was added twice, the balloon ends up at its last position.
	    	        for(int i=0; i<points_index.size(); i++) {
	    	        	if(((Integer)points_index.get(i)).intValue() == ap.getApId()) {
	    	        		setBalloon(i);
	    	        	}
	    	        }
    	        }
    	    }
    };

    PinItemizedOverlay(
    		MapView mapView,
    		WifiConnectMap mapActivity)
    {
        // No default marker is given; each PinOverlayItem carries its own.
        super(null);
        lock = false;
        this.mapView = mapView;
        this.mapActivity = mapActivity;
        viewOffset = 0;
        mSize = 0;
        mc = mapView.getController();

        pin_blue = mapActivity.getResources().getDrawable(R.drawable.pin_blue);
        // boundCenterBottom sets the bounds so that the bottom centre of the pin image sits on the
        // geo point.
        pin_blue = boundCenterBottom(pin_blue);
        pin_green = mapActivity.getResources().getDrawable(R.drawable.pin_green);
        pin_green = boundCenterBottom(pin_green);
        pin_orange = mapActivity.getResources().getDrawable(R.drawable.pin_orange);
        pin_orange = boundCenterBottom(pin_orange);
        pin_red = mapActivity.getResources().getDrawable(R.drawable.pin_red);
        pin_red = boundCenterBottom(pin_red);
        pin_yellow = mapActivity.getResources().getDrawable(R.drawable.pin_yellow);
        pin_yellow = boundCenterBottom(pin_yellow);
		// One downloader is created per overlay and reused for every tap.
		Downloader = new APDataDownloader(mapActivity);
    }

    final WifiConnectMap mapActivity;
    private MapView mapView;

    public void setBalloonBottomOffset(int offset) {
        // The offset is only read when the balloon is first created, so changing it later does not
        // move an existing balloon.
        viewOffset = offset;
    }

    private void hideBalloon() {
        if (balloonView != null) {
            balloonView.setVisibility(View.GONE);
        }
    }

    private void hideOtherBalloons(List overlays) {
        for (Iterator iterator = overlays.iterator(); iterator.hasNext();) {
            Overlay overlay = (Overlay) iterator.next();
            if (overlay instanceof PinItemizedOverlay && overlay != this) {
                ((PinItemizedOverlay) overlay).hideBalloon();
            }
        }
    }

    /**
     * The first call creates the balloon and caches its clickable region; later calls reuse both.
     * Each call hides the balloons of other pin overlays, fills in item i, moves the balloon to
     * the pin and scrolls the map there.
     */
    final void setBalloon(final int i) {
        final GeoPoint point = createItem(i).getPoint();
        boolean isRecycled;

        if (balloonView == null) {
            balloonView = new BalloonOverlayView(
                							this,
                							mapView.getContext(),
                							viewOffset);
            clickRegion = balloonView.findViewById(R.id.balloon_inner_layout);
            isRecycled = false;
        } else {
            isRecycled = true;
        }

        //一旦非表示
        balloonView.setVisibility(View.GONE);

        List overlays = mapView.getOverlays();
        if (overlays.size() > 1) {
            hideOtherBalloons(overlays);
        }

        balloonView.setData(createItem(i));

        MapView.LayoutParams params = new MapView.LayoutParams(
        							MapView.LayoutParams.WRAP_CONTENT,
        							MapView.LayoutParams.WRAP_CONTENT,
        							point, MapView.LayoutParams.BOTTOM_CENTER);
        // MODE_MAP anchors the view to the geo point, so it moves with the map as it pans;
        // BOTTOM_CENTER puts its bottom centre on the pin.
        params.mode = MapView.LayoutParams.MODE_MAP;

        //データ表示セットとともにタッチイベントを追加する
        setBalloonTouchListener(i);

        balloonView.setVisibility(View.VISIBLE);

        // A reused balloon is already a child of mapView and only needs new layout params; adding
        // it a second time would throw IllegalStateException.
        if (isRecycled) {
            balloonView.setLayoutParams(params);
        } else {
            mapView.addView(balloonView, params);
        }

        //タップ地点がマップの中央に来るようスクロールさせる
        mc.animateTo(point);
        mapActivity.setCheckScroll();
    }

    /**
     * The listener is replaced on every setBalloon, so the position it reports always belongs to
     * the balloon as last filled.
     */
    private void setBalloonTouchListener(final int i) {
    	try {
			clickRegion.setOnTouchListener(
					new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							boolean ret = false;
							// The highlighted background belongs to the sibling balloon_item_image
							// view, found through the touched view's parent.
							Drawable bg = ((View)v.getParent())
											.findViewById(R.id.balloon_item_image)
											.getBackground();

							if(event.getAction() == MotionEvent.ACTION_DOWN) {
								//AP選択中の背景を表示する
								if(bg.setState(new int[] { android.R.attr.state_pressed })) {
									bg.invalidateSelf();
								}
								ret = true;
							} else if(event.getAction() == MotionEvent.ACTION_UP) {
								//通常の背景に戻す
								if(bg.setState(new int[] {})) {
									bg.invalidateSelf();
								}
								// Other touch actions return false and call no handler; only a
								// release counts as a tap.
								onBalloonTap(i);
								ret = true;
							}
							return ret;
						}
					});
		} catch (SecurityException e) {
			DebugLog.err(this, "setBalloonTouchListener reflection SecurityException" + e);
		}
    }

    /**
     * IDs with no stored AP are logged and skipped, so both lists always grow together. The new
     * pin is not drawn until unlockPin updates mSize.
     */
    void addPoint(int ap)
    {
    	APDataDownloader.AP apdata = APDataDownloader.getAP(ap);
    	if(apdata != null) {
    		points.add(apdata.location);
    		points_index.add(ap);
    	} else {
    		DebugLog.err(this, "getap() is null.");
    	}
    }

    void clearPoint()
    {
    	// The lock is held while the lists are emptied. populate then runs with mSize at 0, so the
    	// base class rebuilds with no items.
    	lock = true;
    	mSize = 0;
    	points.clear();
    	points_index.clear();
    	// Clearing the focused index stops the base class from keeping a position that no longer
    	// exists.
    	setLastFocusedIndex(-1);
    	lock = false;
    	populate();
    }

    @Override
    protected PinOverlayItem createItem(int i) {
    	GeoPoint point;
    	String title;
    	String address;
    	String snippet;
    	Drawable pinColor = null;
    	int index = getIdToIndex(i);

    	if(index == -1) {
    		DebugLog.err(this, "points array index error.");
    		point = new GeoPoint(0, 0);
    		title ="";
    		address="";
    		snippet="";
    	} else {
	    	point = (GeoPoint)points.get(i);
    		// Despite its name, index holds an AP ID.
    		APDataDownloader.AP apdata = APDataDownloader.getAP(index);
    		title = apdata.aname;
    		snippet = "";
    		// Prefecture, city and address are each added after a space. When pref is null the
    		// text starts with a space, which trim removes below: for example, " A B" becomes "A
    		// B".
    		if(apdata.pref != null) {
    			snippet += apdata.pref;
    		}
    		if(apdata.city != null) {
    			snippet += " " + apdata.city;
    		}
    		if(apdata.adr != null) {
    			snippet += " " + apdata.adr;
    		}
    		address = snippet;
    		pinColor = pin_blue;
    	}

        return new PinOverlayItem(
        		point,
        		title.replaceAll("\\\\N", "\n").trim(),
        		address.replaceAll("\\\\N", "\n").trim(),
        		pinColor);
    }

    public void draw(Canvas canvas,
    		MapView mapView,
    		boolean shadow)
    {
    	if (!lock) {
	    	try {
	        	// Exceptions from the base draw are logged instead of being passed on to the map
	        	// view.
	        	super.draw(canvas, mapView, shadow);
	    	} catch (Exception e) {
	    		DebugLog.err(this, "draw(),exception=" + e);
	    	}
    	}
    }

	public int getIdToIndex(int i) {
		// The result is -1 when i is outside either list, and callers treat that as "no item".
		int index = -1;
		if((points.size() > i) && (points_index.size() > i)) {
			index = ((Integer)points_index.get(i)).intValue();
		} else {
			DebugLog.err(this, "points array index error.");
		}
		return index;
	}

	public int getIndexToDraw(int drawingOrder) {
		int ret = 0;
		// While locked or empty, or when the base call throws, this returns 0.
		if (!lock && mSize != 0) {
			try {
				ret = super.getIndexToDraw(drawingOrder);
			} catch (Exception e) {
				DebugLog.err(this,
						"getIndexToDraw(),"+drawingOrder,
						"exception=" + e);
			}
		}
		return ret;
	}

	/**
	 * 最後にタップしたAPのIDを返す
	 *
	 * @return	タップしたAPのID(タップされたAPがない場合は-1を返す)
	 */
	public final int getLastTapApId() {
		return LastTapApId;
	}

    /**
     * マップ上のピン表示を一時的にロックするメソッド
     */
    public void lockPin() {
        lock = true;
        mSize = 0;
    }

	protected boolean onBalloonTap(int i) {
		// This hook does nothing here and is called from the balloon touch listener; subclasses
		// may override it.
		return false;
	}

    @Override
    protected final boolean onTap(int i) {
    	int index = getIdToIndex(i);

    	if(index >= 0) {
    		APDataDownloader.AP ap = APDataDownloader.getAP(index);
    		if(ap!= null) {
	        	LastTapApId = index;
	    		if(ap.CompleteMapInfo == false) {
					Downloader.downloadApInfo(
							ResultHand,
							index,
							true, i);
	    		} else {
	        		setBalloon(i);
	    		}
			}
    	}

        return true;
    }

    public int size() {
        // While locked this reports 0 items, whatever the lists hold.
        return lock ? 0 : mSize;
    }

    /**
     * マップ上のピン表示を再開するメソッド
     */
    public void unlockPin() {
        lock = false;
        // With three points added, for example, mSize becomes 3 and populate builds items through
        // createItem(0), (1) and (2).
        mSize = points.size();
        setLastFocusedIndex(-1);
        populate();
    }
}
