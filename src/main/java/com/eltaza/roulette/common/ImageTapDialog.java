/*
 * Non-cancelable dialog that shows one drawable and closes when the image is tapped. If a
 * DialogHelper is set, executeBefore runs just before dismiss and executeAfter just after; both
 * receive this dialog.
 */
package com.eltaza.roulette.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.eltaza.roulette.R;

/**
 * ImageTapDialogクラス
 * 
 * 画像を一枚表示し、タップで閉じるダイアログです。閉じる前後にDialogHelperを呼びます。
 * 
 */
public class ImageTapDialog extends Dialog implements View.OnClickListener {

	public interface DialogHelper {
		public void executeBefore(Dialog dialog);

		public void executeAfter(Dialog dialog);
	}

	private DialogHelper helper;

	public ImageTapDialog(Context context, int drawableId) {
		super(context, R.style.image_tap_dialog);
		setContentView(R.layout.image_tap_dialog);
		// The back key does not close it, so a tap on the image is what closes the dialog.
		setCancelable(false);
		ImageView image = (ImageView) findViewById(R.id.content_image);
		image.setImageResource(drawableId);
		image.setOnClickListener(this);
	}

	public void setDialogHelper(DialogHelper helper) {
		this.helper = helper;
	}

	@Override
	public void onClick(View view) {
		if (helper != null) {
			helper.executeBefore(this);
		}
		dismiss();
		if (helper != null) {
			helper.executeAfter(this);
		}
	}
}
