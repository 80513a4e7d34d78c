/*
 * Stores itself in an instance field and hands the application context to Global when the process
 * starts.
 */
package com.evrino.robot;

import android.app.Application;

public class RoobotApplication extends Application {

	private RoobotApplication _instance;

	public RoobotApplication() {

	}

	public RoobotApplication getInstance() {
		return _instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		_instance = this;
		Global.getInstance().setContext(this.getApplicationContext());
	}
}
