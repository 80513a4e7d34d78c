/*
 * Feedback screen under settings, with six feedback options and a back header. Tapping any option
 * only shows a thank-you dialog; nothing is sent or stored. The back header pops the fragment back
 * stack. Views are looked up in onActivityCreated from the layout inflated in onCreateView: titles
 * first, then options, then listeners.
 */
package com.evrino.robot.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.R;
import com.evrino.robot.expand.CustomDialog;

public class FeedBackFragment extends Fragment implements View.OnClickListener {

	private ImageView left_img;
	private TextView back_title, center_title;
	private LinearLayout layout_left;
	private TextView tv_feedback1;
	private TextView tv_feedback2;
	private TextView tv_feedback3;
	private TextView tv_feedback4;
	private TextView tv_feedback5;
	private TextView tv_feedback6;
	private View view;
	private Context mContext;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Stored so the init methods can find child views once onActivityCreated runs.
		view = inflater.inflate(R.layout.setting_feedback_fragment,
				container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getContext();
		initTitle();
		initView();
		initEvent();
	}
	private void initEvent() {
		tv_feedback1.setOnClickListener(this);
		tv_feedback2.setOnClickListener(this);
		tv_feedback3.setOnClickListener(this);
		tv_feedback4.setOnClickListener(this);
		tv_feedback5.setOnClickListener(this);
		tv_feedback6.setOnClickListener(this);
	}
	private void initView() {
		tv_feedback1 = (TextView) view.findViewById(R.id.tv_feedback1);
		tv_feedback2 = (TextView) view.findViewById(R.id.tv_feedback2);
		tv_feedback3 = (TextView) view.findViewById(R.id.tv_feedback3);
		tv_feedback4 = (TextView) view.findViewById(R.id.tv_feedback4);
		tv_feedback5 = (TextView) view.findViewById(R.id.tv_feedback5);
		tv_feedback6 = (TextView) view.findViewById(R.id.tv_feedback6);
	}

	private void initTitle() {

		left_img = (ImageView) view.findViewById(R.id.left_img);
		back_title = (TextView) view.findViewById(R.id.back_title);
		center_title = (TextView) view.findViewById(R.id.center_title);

		// Title texts come from string resources.
		left_img.setVisibility(View.VISIBLE);
		back_title.setText(getString(R.string.setting));
		back_title.setVisibility(View.VISIBLE);
		center_title.setText(getString(R.string.setting_feedback));
		
		layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
		layout_left.setOnClickListener(this);
	}



	@Override
	public void onClick(View v) {
		// All six feedback ids share one branch, so a new option needs only its id added here and
		// a listener in initEvent.
		switch (v.getId()) {
		case R.id.tv_feedback1:
		case R.id.tv_feedback2:
		case R.id.tv_feedback3:
		case R.id.tv_feedback4:
		case R.id.tv_feedback5:
		case R.id.tv_feedback6:
			
			showThanksDialog();
			
			break;
		case R.id.layout_left:
			
			getFragmentManager().popBackStack();
			
			break;

		default:
			break;
		}
	}
	/**
	 * Builds the dialog through CustomDialog.Builder with a title, a message and a single OK
	 * button whose handler only dismisses it.
	 */
	private void showThanksDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(getContext());
		builder.setMessage(getString(R.string.setting_feedback_thankyou));

		builder.setTitle(getString(R.string.Note));

		builder.setPositiveButton(getString(R.string.OK),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}
}
