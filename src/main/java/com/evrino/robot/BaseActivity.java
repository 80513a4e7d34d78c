/*
 * Base activity that, on creation, relaunches the app from its launcher entry and ends the process
 * when the shared Global holds no client group, and offers a status bar tint helper.
 */
package com.evrino.robot;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.readystatesoftware.systembartint.SystemBarTintManager;

public class BaseActivity extends FragmentActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 检查global单例有没有被销毁，如果被销毁说明需要重新初始化，登录
		if (Global.getInstance().getSsudpClientGroup() == null) {
			System.out.println(this.getComponentName());
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Asked for before the process ends, so a new process starts with the launcher screen.
			startActivity(i);
			// System.exit does not return, so a subclass's onCreate code never runs with the
			// missing group.
			System.exit(0);
		}
	}

	public void setStatuColor() {
		SystemBarTintManager mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarTintEnabled(true);
		// 自定义颜色
		mTintManager.setTintColor(Color.parseColor("#60D0C2"));
	}

}
