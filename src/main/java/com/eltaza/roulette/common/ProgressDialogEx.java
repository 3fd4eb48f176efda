/*
 * Builds and shows a progress dialog from a custom layout and style, with no title bar, no cancel
 * by the user and a light background dim. Callers get the shown dialog back and must dismiss it
 * themselves.
 */
package com.eltaza.roulette.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.eltaza.roulette.R;

public class ProgressDialogEx extends Dialog{

	protected ProgressDialogEx(Context context) {
		super(context);
	}
	protected ProgressDialogEx(Context context, int theme) {
		super(context, theme);
	}
	protected ProgressDialogEx(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public static ProgressDialogEx show(Context context, CharSequence title, CharSequence message) { 
		
		LayoutInflater lif = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		View view = lif.inflate(R.layout.progress_dialog_ex, null);		
		ProgressDialogEx dialog = new ProgressDialogEx(context, R.style.progress_dialog_ex);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
		dialog.setContentView(view);
        dialog.show();
        
        WindowManager.LayoutParams lParam = dialog.getWindow().getAttributes();
        // 0.1 dims the screen behind the dialog only slightly; the attributes are changed after
        // show() and written back with setAttributes.
        lParam.dimAmount = 0.1f;
        dialog.getWindow().setAttributes(lParam);

        return dialog;
     
     }

}
