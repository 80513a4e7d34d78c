/*
 * Shows a no-network screen whose title-bar back area closes it and whose two text entries lead on
 * to network setup or to re-entering the current device's connection password. onCreate binds the
 * title views, then the body views, then attaches this activity as the single click handler, so
 * initEvent must run after initTitle and initView because it uses the fields they fill.
 */
package com.evrino.robot;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrino.robot.util.Constent;

/**
 * 无网络提示界面
 */
public class NetWorkUnavaliableActivity extends BaseActivity implements
		View.OnClickListener {
	/** 返回按键 */
	private LinearLayout layout_left;
	/** 左图片 */
	private ImageView left_img;
	/** 右图片 */
	private ImageView right_img;
	/** 中间标题栏 */
	private TextView center_title;
	/** 返回文字 */
	private TextView back_title;
	/** wifi配置 */
	private TextView tv_wifi_config;
	/** 密码配置 */
	private TextView tv_pwd_config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.networkunavaliable_main);
		initTitle();
		initView();
		initEvent();
	}

	// UI 初始化
	private void initView() {
		tv_wifi_config = (TextView) findViewById(R.id.tv_wifi_config);
		tv_pwd_config = (TextView) findViewById(R.id.tv_pwd_config);
	}

	// 逻辑初始化
	private void initEvent() {
		layout_left.setOnClickListener(this);
		tv_wifi_config.setOnClickListener(this);
		tv_pwd_config.setOnClickListener(this);
	}

	// 标题栏初始化
	private void initTitle() {
		left_img = (ImageView) findViewById(R.id.left_img);
		center_title = (TextView) findViewById(R.id.center_title);
		back_title = (TextView) findViewById(R.id.back_title);
		back_title.setVisibility(View.INVISIBLE);
		layout_left = (LinearLayout) findViewById(R.id.layout_left);
		left_img.setVisibility(View.VISIBLE);
		center_title.setText(getResources()
				.getString(R.string.network_unavailable));
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click, but only the two config cases give it a target, and each
		// of them finishes this screen after starting the next one.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_wifi_config:
			intent.setClass(this, NetManagerActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_pwd_config:
			intent.setClass(this, PwdInputActivity.class);
			Bundle bundle = new Bundle();
			// TYPE_PASSWORD_RE makes PwdInputActivity save the password for the current global
			// client's device rather than return it. The strcid extra is only displayed there, and
			// this line needs Global to already hold a client.
			bundle.putInt("password_type", Constent.TYPE_PASSWORD_RE);
			bundle.putString("strcid",
					Global.getInstance().getSsudpClient().clientCfg.strcid);
			intent.putExtras(bundle);
			startActivity(intent);
			finish();
			break;

		case R.id.layout_left:
			finish();
			break;
		}
	}

}
