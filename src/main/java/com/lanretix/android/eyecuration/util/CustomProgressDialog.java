/*
 * Builds a dialog in the CustomProgressDialog style whose loading image spins with the
 * eyecuration_progress_round animation.
 */
package com.lanretix.android.eyecuration.util;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.AnimationUtils;

import com.lanretix.android.nepital.R;

/**
 * The turning loading mark shown while a page loads.
 */
public class CustomProgressDialog extends Dialog {

	/**
	 * Private, so every dialog comes from createDialog with its layout and animation already set.
	 */
	private CustomProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
	}

	public static CustomProgressDialog createDialog(Context context) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setContentView(R.layout.eyecuration_custom_progress_dialog);
		// The animation starts when the dialog is built, before show is called.
		dialog.findViewById(R.id.loadingImageView).startAnimation(AnimationUtils.loadAnimation(context, R.anim.eyecuration_progress_round));
		return dialog;
	}
}
