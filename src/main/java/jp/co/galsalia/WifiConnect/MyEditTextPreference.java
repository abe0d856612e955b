/*
 * Edits a text preference that is stored encrypted. getText decrypts the stored value. onClick
 * makes this class the positive button's listener, so that onClick(View) can refuse empty input
 * and encrypt the text in the EditText before the base class closes the dialog and saves.
 */
package jp.co.galsalia.WifiConnect;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.EditTextPreference;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/**
 * パスワードを暗号化機能を追加した「テキスト編集」ダイアログ
 */
public class MyEditTextPreference extends EditTextPreference implements View.OnClickListener {

	private Context m_context = null;

	public MyEditTextPreference(Context context) {
		this(context, null);
	}

	public MyEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

	    m_context = context;
	}

	/**
	 * Compares only the class and variation bits, so TEXT with PASSWORD gives true, while TEXT
	 * with WEB_PASSWORD, a different variation, gives false.
	 */
	private boolean isPasswordInputType(int inputType) {
		return (inputType & InputType.TYPE_MASK_CLASS)
				== InputType.TYPE_CLASS_TEXT && (inputType & InputType.TYPE_MASK_VARIATION)
				== InputType.TYPE_TEXT_VARIATION_PASSWORD;
	}

	/**
	 * DBから取得した値を復号化して返す
	 */
	@Override
	public String getText(){

		String sEncrypt = super.getText();
		// Decryption needs the EditText to exist and the stored value to be non-empty; null and ""
		// are returned unchanged.
		if(getEditText() != null && sEncrypt != null && sEncrypt.length()>0){
			return CryptUtil.decrypt(sEncrypt);
		}
		// 0長さの場合はそのまま返す
		return sEncrypt;
	}

	/**
	 * ダイアログ表示
	 */
	@Override
	protected void onClick() {
	    super.onClick();
	    {
		    /* this is what the difference to the super method */
		    EditText edit = getEditText();
		    if(edit != null){
			    edit.setError(null);
		    	edit.setVisibility(View.VISIBLE);
		    } /* if(edit != null) */
	    }


		// Runs after super.onClick() has shown the dialog, because only then does the positive
		// button exist to take the new listener.
		AlertDialog dialog = (AlertDialog) getDialog();
		if(dialog != null) {
			Button btn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			if(btn != null){
				// ダイアログ出現後に行う処理を割り込ませる
				btn.setOnClickListener( this );
			} /* if(button != null) */
		} /* if(dialog != null) */
	}

	/**
	 * ダイアログが閉じられる前の処理
	 */
	@Override
	public void onClick(View v) {
		EditText edit = getEditText();
		if(edit != null) {
			String pass = edit.getText().toString();

			// An empty entry sets the error text and returns before dismiss, so the dialog stays
			// open.
			if(pass.length() <= 0){
				edit.setError(getContext().getString(R.string.LoginInfo_Alart2));
				return;
			} /* if(text.length() <= 0) */

			if(pass.length()<=0)
			{
				edit.setText("");
			}else{
				// 暗号化して保存する
				pass = CryptUtil.encrypt(pass);
				edit.setText(pass);
			}
		} /* if(edit != null) */

		AlertDialog dialog = (AlertDialog) getDialog();
		// Recording BUTTON_POSITIVE before dismiss makes the base class treat the close as OK and
		// store the encrypted text now held in the EditText.
		this.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
		dialog.dismiss();
	}
}
