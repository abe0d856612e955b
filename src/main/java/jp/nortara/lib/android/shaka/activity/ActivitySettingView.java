/*
 * Shows the library's fixed configuration on screen. onCreate adds a full-size vertical
 * LinearLayout to the activity, builds one string that pairs each label with a DefineRaw constant,
 * and places that string in a single TextView inside the layout.
 */
package jp.nortara.lib.android.shaka.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.nortara.lib.android.shaka.common.DefineRaw;

public class ActivitySettingView extends Activity {
	
	/*- override method.. ------------------------------------------------------------------------*/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// addContentView adds the layout to the window's content rather than replacing it, and the
		// TextView is attached to this layout only after the text is built.
		this.addContentView(linearLayout, layoutParams);
		
		String strPreference = "";
		strPreference += "statusNum:";
		// Each value sits on its own line under its label, indented with two full-width spaces.
		strPreference += "\n　　" + DefineRaw.STATUS_NUM;
		strPreference += "\nweightSummaryNum:";
		strPreference += "\n　　" + DefineRaw.WEIGHT_BUF_NUM;
		strPreference += "\nshakaModel:";
		// This label's value is fixed text and is not read from DefineRaw.
		strPreference += "\n　　STANDARD";
		strPreference += "\nrandomForestActiveModel:";
		strPreference += "\n　　" + DefineRaw.ASSETS_MODEL_RUNDOMFOREST_ACTIVE;
		strPreference += "\nrandomForestPassiveModel:";
		strPreference += "\n　　" + DefineRaw.ASSETS_MODEL_RUNDOMFOREST_PASSIVE;
		strPreference += "\nrandomForestDataSet:";
		strPreference += "\n　　" + DefineRaw.ASSETS_STATUS_5_DATASET;
		strPreference += "\naccDelayType:";
		strPreference += "\n　　" + DefineRaw.ACC_DELAY_TYPE;
		strPreference += "\nisEnableSeeep:";
		strPreference += "\n　　" + DefineRaw.IS_ENABLE_SLEEP;
		strPreference += "\nmode:";
		strPreference += "\n　　" + DefineRaw.LIB_TYPE;
		
		TextView textView = new TextView(this);
		textView.setText(strPreference);
		linearLayout.addView(textView);
		
	}
	
}
