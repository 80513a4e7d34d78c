/*
 * Screen that puts a new NetBindFragment into netmanager_frame with replace, so each onCreate
 * swaps in a fresh fragment; BaseActivity's Global check runs first through super.onCreate.
 */
package com.evrino.robot;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.evrino.robot.fragment.NetBindFragment;

@SuppressWarnings({ "deprecation", "unused" })
public class NetManagerActivity extends BaseActivity {
	private NetBindFragment netBindFragment;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.netmanager_main);
		initView();
	}

	private void initView() {
		netBindFragment = new NetBindFragment();
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.netmanager_frame, netBindFragment);
		ft.commit();
	}
}
