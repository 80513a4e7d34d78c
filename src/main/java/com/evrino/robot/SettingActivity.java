/*
 * Hosts the settings screen by placing a new SettingMainFragment into the setting_frame container
 * when the activity is created.
 */
package com.evrino.robot;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evrino.robot.fragment.SettingMainFragment;

public class SettingActivity extends BaseActivity {
	private SettingMainFragment settingMainFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_main);
		initView();
	}

	private void initView(){
		settingMainFragment = new SettingMainFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace is used rather than add, so after each onCreate, including after recreation, the
		// container holds only the fragment from this transaction.
		ft.replace(R.id.setting_frame, settingMainFragment);
		ft.commit();
	}
}
