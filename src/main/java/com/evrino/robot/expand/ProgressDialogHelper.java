/*
 * Shows a wait dialog built from progress_wait_view, whose progress_img image runs
 * progress_animation while the dialog is on screen. Each of the two Show factories builds, fills
 * and displays the dialog in one call. The first can be cancelled with back and sets only the
 * message; the second blocks back and also sets the cancel button, the text colour and the
 * background. Every setter looks up its view by id and does nothing when that view is missing, so
 * it takes effect only after setContentView.
 */
package com.evrino.robot.expand;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrino.robot.R;

public class ProgressDialogHelper extends Dialog {
	private Animation animation = null;

	public ProgressDialogHelper(Context context) {
		super(context);
		Init(context);
	}

	public ProgressDialogHelper(Context context, int theme) {
		super(context, theme);
		Init(context);
	}

	/**
	 * Both constructors load the animation here, so onDetachedFromWindow can reset it without a
	 * null check.
	 */
	private void Init(Context context) {
		animation = AnimationUtils.loadAnimation(context, R.anim.progress_animation);
	}

	@Override
	public void onAttachedToWindow() {
		ImageView img = (ImageView) findViewById(R.id.progress_img);
		if (img != null) {
			// Clearing first makes the animation restart from its beginning when the dialog is
			// attached again.
			img.clearAnimation();
			img.startAnimation(animation);
		}
		super.onAttachedToWindow();
	}

	@Override
	public void onDetachedFromWindow() {
		ImageView img = (ImageView) findViewById(R.id.progress_img);
		animation.reset();
		animation.cancel();
		if (img != null) {
			img.clearAnimation();
		}
		super.onDetachedFromWindow();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	public static ProgressDialogHelper Show(Context context, String message) {
		ProgressDialogHelper progressDialog = new ProgressDialogHelper(context, R.style.progress_wait_style);
		// The content is set before SetMessage because findViewById finds nothing until then.
		progressDialog.setContentView(R.layout.progress_wait_view);
		progressDialog.SetMessage(message);
		// Back dismisses this dialog, but touches outside it do not.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		return progressDialog;
	}
	
	public static ProgressDialogHelper Show(Context context, String message,boolean isShowCancalButton,int textColor,Drawable lay_background)
	{
		ProgressDialogHelper progressDialog = new ProgressDialogHelper(context, R.style.propmt_dialog_style);
		progressDialog.setContentView(R.layout.progress_wait_view);
		progressDialog.SetMessage(message);
		progressDialog.SetShowCancelButton(isShowCancalButton);
		progressDialog.SetTxtColor(textColor);
		progressDialog.SetLayBackground(lay_background);
		// Neither back nor an outside touch closes this dialog. With isShowCancalButton false,
		// only code that calls dismiss can close it.
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		return progressDialog;
	}
	
	public void SetMessage(String msg) {
		TextView msgView = (TextView) findViewById(R.id.txtMsg);
		if (msgView != null) {
			msgView.setText(msg);
		}
	}
	
	public void SetShowCancelButton(boolean isVisibility)
	{
		Button btnCancel = (Button) findViewById(R.id.propmt_dialog_btnCancel);
		if (btnCancel != null) {
			if (isVisibility) {
				btnCancel.setVisibility(View.VISIBLE);
				// The listener is attached only when the button is made visible.
				btnCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ProgressDialogHelper.this.dismiss();
					}
				});
			} else {
				btnCancel.setVisibility(View.GONE);
			}
		}
	}
	
	public void SetTxtColor(int txtColor)
	{  
		TextView msgView = (TextView) findViewById(R.id.txtMsg);
		if (msgView != null) {
			msgView.setTextColor(txtColor);
		}
	} 
	
	public void SetLayBackground(Drawable bg) {
		RelativeLayout progress_lay = (RelativeLayout) findViewById(R.id.progress_lay);
		if (progress_lay != null) {
			progress_lay.setBackground(bg);
		}
	}
}
