package com.lanretix.android.eyecuration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lanretix.android.nepital.BaseActivity;
import com.lanretix.android.nepital.R;
import com.lanretix.android.nepital.network.data.FamilyChain;

/**
 * Start of the home Wi-Fi pages: asks which router the home has and opens its family page; started
 * from au's home spot (StartFromAUAP) it opens au's page, and from the router check
 * (StartFromNepital) the family page that the check made. The pages open in this app by their links.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent().hasExtra("FROM_TOOL")) {
			BaseActivity.launchFrom = getIntent().getStringExtra("FROM_TOOL");
		}
		String mode = getIntent().getStringExtra(FamilyChain.extraModeName);
		String familyUrl = getIntent().getStringExtra(FamilyChain.extraFromName);
		if (FamilyChain.extraModeValue.equals(mode) && familyUrl != null) {
			openPage(familyUrl);
		} else if ("StartFromAUAP".equals(mode)) {
			openPage(getString(R.string.eyecuration_web_url) + getString(R.string.eyecuration_web_au_url));
		} else {
			setContentView(R.layout.eyecuration_activity_network);
		}
	}

	public void onClickRouter(View v) {
		openPage(getString(R.string.eyecuration_web_url)
				+ getString(v.getId() == R.id.btn_au ? R.string.eyecuration_web_au_url : R.string.eyecuration_web_maker_url));
	}

	private void openPage(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage(getPackageName()));
		finish();
	}
}
