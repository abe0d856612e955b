/*
 * Shows the saved auto-connect entries and lets the user enable, inspect or delete them. onCreate
 * copies each entry from OmakaseBSSIDInfoInterface into an OmakaseSettingListItem in mOutputArray,
 * and the adapter displays that same list instance. Taps toggle the enable flag, long presses open
 * an info dialog, and a confirmed delete removes the entry from both the store and the list.
 * onPause writes every entry's enable state back to the store.
 */
package com.lanretix.android.au_wifi_connect.omakase.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanretix.android.au_wifi_connect.omakase.OmakaseBSSIDInfoInterface;
import com.lanretix.android.au_wifi_connect.omakase.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * omakase WiFi settings UI.
 */
public class OmakaseSettingActivity extends Activity implements IOmakaseAdapterInterface {
	/**
	 * This is the list the adapter holds, so any change to it must be followed by
	 * notifyDataSetChanged().
	 */
	ArrayList mOutputArray;

	private Dialog mDeleteDialog=null;
	private Dialog mInfoDialog=null;
	private View mDialogLayout=null;
	/**
	 * Index of the row waiting for delete confirmation, or -1 when none is pending. It is set when
	 * the dialog opens and cleared by either button.
	 */
	int mPosition=-1;
	OmakaseBSSIDInfoInterface mInfoIF;


	/**
	 * 自動接続設定削除用ダイアログのBuilderを生成する
	 * @param id   ダイアログ内に表示するテキストリソースID
	 * @param mode ダイアログのキャンセル可/不可モード
	 * @return 生成したAlertDialog.Builder。本インスタンスに対しcreate()で設定を反映させ、Dialog生成する
	 */
	private AlertDialog.Builder createDialog(
			int id,
			boolean mode) {
		AlertDialog.Builder	alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setMessage(getString(id));
		alertDialogBuilder.setCancelable(mode);
		return alertDialogBuilder;
	}
	/**
	 * 自動接続設定情報表示用ダイアログのBuilderをレイアウトから生成する
	 * @param id   ダイアログ内に表示するレイアウトリソースID
	 * @param mode ダイアログのキャンセル可/不可モード
	 * @return 生成したAlertDialog.Builder。本インスタンスに対しcreate()で設定を反映させ、Dialog生成する
	 */
	private AlertDialog.Builder createDialogFromLayout(
			int id,
			boolean mode) {
		LayoutInflater factory = LayoutInflater.from(this); 
		// Kept in a field so that displayInformation() can refill the dialog's TextViews on every
		// call.
		mDialogLayout = factory.inflate(id, null);
		AlertDialog.Builder	alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setCancelable(mode);
		alertDialogBuilder.setView(mDialogLayout);
		return alertDialogBuilder;
	}
	/**
	 * ユーザの情報表示指示に応答して、設定項目リスト中から選択された設定項目の
	 * 情報を提示する
	 * @param index 情報提示したい項目のCheck Index
	 */
	@Override
	public void displayInformation( int index ) {
		AlertDialog.Builder	alertDialogBuilder;
		// The info dialog is built only on the first call. Later calls reuse it and only refresh
		// the four text fields before calling show().
		if ((null == mInfoDialog) || (false == mInfoDialog.isShowing())) {
			if( null == mInfoDialog ) {
				alertDialogBuilder= createDialogFromLayout(R.layout.omakase_info_dialog, false);
				alertDialogBuilder.setPositiveButton(
						R.string.omakase_dialog_ok,
						new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int id ) {
							}
						});
				mInfoDialog = alertDialogBuilder.create();
			}
		}
		OmakaseSettingAdapter adapter = (OmakaseSettingAdapter) ((ListView) findViewById(R.id.omakase_ssid_list)).getAdapter();
		OmakaseSettingListItem item    =
				(OmakaseSettingListItem)(adapter.getItem( index ));
		TextView ssid  = (TextView)mDialogLayout.findViewById(R.id.omakase_ssid);
		TextView bssid = (TextView)mDialogLayout.findViewById(R.id.omakase_bssid);
		TextView proto = (TextView)mDialogLayout.findViewById(R.id.omakase_security);
		TextView time  = (TextView)mDialogLayout.findViewById(R.id.omakase_time);
		ssid.setText  ( item.ssid()  );
		bssid.setText ( item.bssid() );
		proto.setText ( item.getSecurity() );
		Date date = new Date();
		// Date.setTime() treats item.time() as milliseconds since the epoch.
		date.setTime( item.time() );
		// HH gives hours 0 to 23, so a connection at 00:30 shows as 00時30分.
		SimpleDateFormat    dateFmt=new SimpleDateFormat("yyyy'年'MM'月'dd'日' HH'時'mm'分'");
		time.setText  ( dateFmt.format( date ) );
		mInfoDialog.show();
	}
	/**
	 * ユーザのitem削除指示に応答して、設定項目リスト中から選択されたitemを
	 * 削除する
	 * @param position 削除したい設定項目に相当するCheck Index
	 */
	@Override
	public void itemDelete( int position ) {
		AlertDialog.Builder	alertDialogBuilder;
		// While the confirmation is showing, further delete requests are ignored, so mPosition
		// cannot change under an open dialog.
		if ((null == mDeleteDialog) || (false == mDeleteDialog.isShowing())) {
			mPosition = position;
			if( null == mDeleteDialog ) {
				alertDialogBuilder= createDialog(R.string.omakase_delete_message, false);
				alertDialogBuilder.setPositiveButton( R.string.omakase_dialog_yes,
						new DialogInterface.OnClickListener() {
					public void onClick( DialogInterface dialog, int id ) {
						if( mPosition >= 0 ) {
							// The bssid and cell vector are read before remove(), because remove()
							// shifts the later elements down.
							mInfoIF.removeBSSIDInfo(
								((OmakaseSettingListItem)mOutputArray.get(mPosition)).bssid(),
								((OmakaseSettingListItem)mOutputArray.get(mPosition)).cellVector()
							);
							mOutputArray.remove( mPosition );
							mPosition = -1;
							ListView lView = (ListView) findViewById(R.id.omakase_ssid_list);
							OmakaseSettingAdapter adapter = (OmakaseSettingAdapter) lView.getAdapter();
							adapter.notifyDataSetChanged();
						}
					}
				});
				alertDialogBuilder.setNegativeButton( R.string.omakase_dialog_no,
						new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int id ) {
								mPosition = -1;
							}
						});
				mDeleteDialog = alertDialogBuilder.create();
			}
			mDeleteDialog.show();
		}
	}
	/**
	 * 指定した項目の有効/無効を設定する
	 */
	public void onCheckedChanged( int index, boolean isChecked ) {
		OmakaseSettingListItem item =(OmakaseSettingListItem)mOutputArray.get(index);
		if (null != item) {
			item.setEnable(isChecked);
		}
	}
	/**
	 * チェックボックスのクリックに応答して、項目の有効/無効を反転する
	 */
	@Override
	public void onClickCheckBox(View view, int listId) {
		OmakaseSettingListItem item =(OmakaseSettingListItem)mOutputArray.get(listId);
		if (null != item) {
			((CheckedTextView) view).toggle();
			// Toggling the view and flipping the model flag together keeps the checkmark and the
			// item in step. onPause saves the item's flag, not the view's state.
			item.setEnable( item.isEnable() ? false : true);
		}
	}
	/**
	 * 自動接続設定の一覧を作成して表示する
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.omakase_setting);

		// The application context is used so the store does not hold on to this Activity.
		mInfoIF = new OmakaseBSSIDInfoInterface(getApplicationContext());
		// BSSIDInfo配列数を取得
		int bssidInfoEntryNum = mInfoIF.countBSSIDInfo();
		// カスタムリスト用の配列作成
		mOutputArray = new ArrayList();
		// BSSIDInfoテーブルからListItem作成
		for (int idx = 0; idx < bssidInfoEntryNum; idx++) {
			//SSIDの取得
			String ssid = mInfoIF.getSSID(idx);
			//ListItemにSSIDとBSSIDを追加
			OmakaseSettingListItem listItem =
					new OmakaseSettingListItem(ssid,mInfoIF.getBSSID(idx));
			//セル情報の追加
			listItem.setCellVector( mInfoIF.getCellVector(idx) );
			//ネットワーク情報の追加
			listItem.setKeyMgnt( mInfoIF.getKeyMgnt(idx) );
			listItem.setAuthAlgo( mInfoIF.getAuthAlgo(idx) );
			//接続できた最終時間の追加
			listItem.setTime( mInfoIF.getTime(idx) );
			//チェックボックスのチェック状態を取得
			listItem.setEnable( mInfoIF.isEnable(idx) );
			// 自動接続設定の暗号化モードを取得
			listItem.setSecurity( mInfoIF.getSecurity(getApplicationContext(), idx) );

			// Row i matches store index i only until the first deletion shifts the list.
			mOutputArray.add(listItem);
		}
		//リストにArrayListを指定。カスタムモードへ移行
		OmakaseSettingAdapter adapter = new OmakaseSettingAdapter(
				getApplicationContext(),
				mOutputArray,
				R.layout.omakase_list_layout,
				this);
		ListView lView = (ListView) findViewById(R.id.omakase_ssid_list);
		lView.setAdapter(adapter);
		//チェックされている状態にする
		for( int cnt=0; cnt<bssidInfoEntryNum; cnt++ ) {
			// Sets the ListView's own checked state for every row. The checkmarks drawn in each
			// row come from item.isEnable() in the adapter.
			lView.setItemChecked( cnt, true );
		}
		mInfoIF.dumpLog();
	}
	/**
	 * pauseを検知して、自動接続情報(BSSIDInfo)を更新する
	 */
	@Override
	public void onPause() {
		super.onPause();
		// リスト項目の有効/無効状態をBSSIDInfoに設定
		int mAPTableNum = mOutputArray.size();

		for( int cnt=0; cnt<mAPTableNum; cnt++ ) {
			OmakaseSettingListItem listItem =
					(OmakaseSettingListItem)mOutputArray.get(cnt);
			// isLast is true only for the final entry; for three entries the values are false,
			// false, true. An empty list makes no calls.
			boolean isLast = (cnt==mAPTableNum-1)?true:false;
			mInfoIF.setBSSIDEnable( listItem.bssid(), listItem.isEnable(), isLast );
		}
	}
}
