package com.evrino.robot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import www.glinkwin.com.glink.database.DeviceList;

/**
 * The first-start guide: HiActivity opens it after unzipping the background images, and
 * DataUtils.isFirstStart has already recorded that the first start is over. Start continues the
 * way HiActivity does on a later start.
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_main);
		findViewById(R.id.btn_guide_start).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_start:
			// HiActivity has already loaded the saved robots into DeviceList.
			if (DeviceList.getInstance().devices.size() > 0) {
				// 进入主界面
				startActivity(new Intent(GuideActivity.this, MainActivity.class));
			} else {
				// 进入网络界面
				startActivity(new Intent(GuideActivity.this, NetManagerActivity.class));
			}
			finish();
			break;
		default:
			break;
		}
	}
}
