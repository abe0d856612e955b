/*
 * Builds the pop-up balloon that PinItemizedOverlay shows above a map pin: a FrameLayout wrapping
 * an inner LinearLayout, into which the balloon_overlay layout is inflated. setData fills that
 * layout's title and address text views. The close image hides only the inner layout, so each
 * setData call makes it visible again.
 */
package jp.co.galsalia.WifiConnect;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

class BalloonOverlayView extends FrameLayout {

	final PinItemizedOverlay pinOverlay;
	LinearLayout layout;
    private TextView title;
    private TextView address;

    public BalloonOverlayView(
    		PinItemizedOverlay pinOverlay,
    		Context context,
    		int balloonBottomOffset)
    {
        super(context);
        this.pinOverlay = pinOverlay;

        // The bottom padding is set to the offset passed in, which lifts the balloon content that
        // many pixels above its anchor point; the other three paddings keep their current values.
        setPadding(
        		getPaddingLeft(),
        		getPaddingTop(),
        		getPaddingRight(),
        		balloonBottomOffset);

        layout = new LinearLayout(context);
        layout.setVisibility(VISIBLE);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with layout as the root attaches the inflated views to layout and returns
        // layout, so the findViewById calls below search inside it.
        View v = inflater.inflate(R.layout.balloon_overlay, layout);
        title = (TextView) v.findViewById(R.id.balloon_item_title);
        address = (TextView) v.findViewById(R.id.balloon_item_address);

        // The owning overlay's activity may be null; context-menu registration is then skipped,
        // and the balloon still works.
        if( pinOverlay.mapActivity != null ) {
            pinOverlay.mapActivity.registerForContextMenu(address);
            pinOverlay.mapActivity.registerForContextMenu(title);
        }

        ImageView image = (ImageView) v.findViewById(R.id.close_img_button);
        image.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the inner layout is hidden; this FrameLayout stays attached to the map and
				// visible.
				layout.setVisibility(GONE);
			}
		});

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        					LayoutParams.WRAP_CONTENT,
        					LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.NO_GRAVITY;
        addView(layout, params);
    }

    /**
     * バルーンビューにタイトルと説明文を表示する
     *<br>
     * @param item 表示対象のバルーン情報
     */
    public void setData(OverlayItem item) {
        layout.setVisibility(VISIBLE);
    	// A null title or snippet hides its text view, so the balloon keeps no empty line for it.
    	if (item.getTitle() != null) {
	        title.setVisibility(VISIBLE);
	        title.setText(item.getTitle());
    	} else {
    		title.setVisibility(GONE);
    	}
    	if (item.getSnippet() != null) {
	        address.setVisibility(VISIBLE);
	        address.setText(item.getSnippet());
    	} else {
    		address.setVisibility(GONE);
    	}
    }
}
