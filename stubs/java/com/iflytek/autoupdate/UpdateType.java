package com.iflytek.autoupdate;

/** Stand-in for iFlytek's update kinds: the app is current, or a newer version is there. */
public enum UpdateType {
	NoNeed, Update
}
