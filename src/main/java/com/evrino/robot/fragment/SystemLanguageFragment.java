/*
 * Shows and changes the robot's system language, Chinese or English, through the shared UDP
 * request queue. After setup, initData asks for the current language and ticks the matching row
 * from the reply. A row click goes to switchMode, which sends a set command only when the chosen
 * language differs from CURRENT_MODE. It updates the ticks and CURRENT_MODE only when the reply
 * carries no "Error". The progress dialog field is shared: each request replaces it and each reply
 * dismisses it.
 */
package com.evrino.robot.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.expand.ProgressDialogHelper;
import com.evrino.robot.util.Constent;

import www.glinkwin.com.glink.ssudp.PrivateUdpQueue;
import www.glinkwin.com.glink.ssudp.PrivateUdpSend;

/**
 * 
 * 
 * 
 *         系统语言设置
 * 
 */
public class SystemLanguageFragment extends Fragment implements View.OnClickListener {
	private View view;
	private Context mContext;
	PrivateUdpQueue privateQueueModel;
	private LinearLayout layout_chinese, layout_english, layout_left;
	private ImageView img_chinese, img_english, left_img;
	private TextView back_title, center_title;
	/**
	 * These values match the query's replies, "1" for English and "0" for Chinese, and are also
	 * the argument of the set command.
	 */
	private int ENGLISH_MODE = 1;
	private int CHINESE_MODE = 0;
	/**
	 * Stays -1 until a reply is understood, so until then either click sends a request.
	 */
	private int CURRENT_MODE = -1;
	private ProgressDialogHelper progressDialogHelper = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.setting_language_fragment, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mContext = getContext();

		// The views and privateQueueModel must be set before initData, because its request and
		// callback use them.
		initTitle();
		initView();
		initEvent();
		initGlink();
		initData();
	}

	/**
	 * Fetches the current language. It runs once per onActivityCreated.
	 */
	private void initData() {
		progressDialogHelper = ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
		PrivateUdpSend language = new PrivateUdpSend(mContext,
				Constent.GET_SYSTEM_LANGUAGE, new PrivateUdpSend.RequestListener() {
					@Override
					public void onComplete(String response) {
						if(progressDialogHelper != null)
							progressDialogHelper.dismiss();
						System.out.println(response);
						// The reply is compared without trimming, so only an exact "0" or "1"
						// changes the ticks. Any other reply without an error leaves both ticks
						// and CURRENT_MODE as they were.
						if (!response.contains("Error")) {
							if (response.equals("0")) {
								img_chinese.setVisibility(View.VISIBLE);
								img_english.setVisibility(View.GONE);
								CURRENT_MODE = CHINESE_MODE;
							} else if (response.equals("1")) {
								img_chinese.setVisibility(View.GONE);
								img_english.setVisibility(View.VISIBLE);
								CURRENT_MODE = ENGLISH_MODE;
							}
						}

					}
				});
		privateQueueModel.addRequest(language);

	}

	private void initGlink() {
		privateQueueModel = PrivateUdpQueue.getInstance();
	}

	private void initEvent() {
		layout_chinese.setOnClickListener(this);
		layout_english.setOnClickListener(this);
	}

	private void initView() {
		layout_chinese = (LinearLayout) view.findViewById(R.id.layout_chinese);
		layout_english = (LinearLayout) view.findViewById(R.id.layout_english);

		img_chinese = (ImageView) view.findViewById(R.id.img_chinese);
		img_english = (ImageView) view.findViewById(R.id.img_english);
	}

	private void initTitle() {
		left_img = (ImageView) view.findViewById(R.id.left_img);
		back_title = (TextView) view.findViewById(R.id.back_title);
		center_title = (TextView) view.findViewById(R.id.center_title);

		left_img.setVisibility(View.VISIBLE);
		back_title.setText(getString(R.string.Setting));
		back_title.setVisibility(View.VISIBLE);
		center_title.setText(getString(R.string.setting_language));

		layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
		layout_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			getFragmentManager().popBackStack();
			break;

		case R.id.layout_chinese:
			switchMode(CHINESE_MODE);
			break;

		case R.id.layout_english:
			switchMode(ENGLISH_MODE);
			break;
		default:
			break;
		}

	}

	/**
	 * A value other than ENGLISH_MODE or CHINESE_MODE sends nothing. Choosing the language already
	 * confirmed also sends nothing and shows no dialog.
	 */
	private void switchMode(int Mode) {
		if (Mode == ENGLISH_MODE) {
			if (CURRENT_MODE != Mode) {
				progressDialogHelper = ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
				// The command is built from SET_SYSTEM_LANGUAGE and the mode value, here 1.
				PrivateUdpSend SET_ENGLISH_MODE = new PrivateUdpSend(mContext,
						Constent.SET_SYSTEM_LANGUAGE + ENGLISH_MODE,
						new PrivateUdpSend.RequestListener() {

							@Override
							public void onComplete(String response) {
								if(progressDialogHelper != null)
									progressDialogHelper.dismiss();
								System.out.println(response);
								// The ticks and CURRENT_MODE change only after a reply without
								// "Error", so a failed request leaves the old selection shown.
								if (!response.contains("Error")) {
									img_chinese.setVisibility(View.GONE);
									img_english.setVisibility(View.VISIBLE);
									CURRENT_MODE = ENGLISH_MODE;
								}

							}
						});
				privateQueueModel.addRequest(SET_ENGLISH_MODE);
			}
		} else if (Mode == CHINESE_MODE) {
			if (CURRENT_MODE != Mode) {
				progressDialogHelper = ProgressDialogHelper.Show(getContext(), getString(R.string.progress_wait));
				// Mirrors the English branch, using mode value 0.
				PrivateUdpSend SET_CHINESE_MODE = new PrivateUdpSend(mContext,
						Constent.SET_SYSTEM_LANGUAGE + CHINESE_MODE,
						new PrivateUdpSend.RequestListener() {

							@Override
							public void onComplete(String response) {
								if(progressDialogHelper != null)
									progressDialogHelper.dismiss();
								System.out.println(response);
								if (!response.contains("Error")) {
									img_chinese.setVisibility(View.VISIBLE);
									img_english.setVisibility(View.GONE);
									CURRENT_MODE = CHINESE_MODE;
								}

							}
						});
				privateQueueModel.addRequest(SET_CHINESE_MODE);
			}

		}
	}

}
