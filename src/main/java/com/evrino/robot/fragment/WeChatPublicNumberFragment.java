/*
 * Inflates setting_wechat_fragment and sets up the shared title bar: the left part reads Setting
 * with its icon, and the middle shows this page's title. Tapping the left part pops this page off
 * the back stack.
 */
package com.evrino.robot.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.R;

/**
 * The WeChat public account page: shows the robot maker's public account (its picture and name); back only.
 */
public class WeChatPublicNumberFragment extends Fragment implements View.OnClickListener {
	private View view;
	private LinearLayout layout_left;
	private TextView back_title;
	private ImageView left_img;
	private TextView center_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.setting_wechat_fragment, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initTitle must run first because it looks up layout_left; otherwise the next line would
		// use a null field.
		initTitle();
		layout_left.setOnClickListener(this);
	}

	private void initTitle() {
		layout_left = (LinearLayout) view.findViewById(R.id.layout_left);
		back_title = (TextView) view.findViewById(R.id.back_title);
		left_img = (ImageView) view.findViewById(R.id.left_img);
		center_title = (TextView) view.findViewById(R.id.center_title);
		left_img.setVisibility(View.VISIBLE);
		back_title.setVisibility(View.VISIBLE);
		// The back label names the settings page this page returns to.
		back_title.setText(getResources().getString(R.string.Setting));
		center_title.setText(getResources().getString(R.string.setting_wechat_public_number));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_left:
				// Returns to the page that pushed this one onto the activity's back stack.
				getFragmentManager().popBackStack();
				break;
		}
	}
}
