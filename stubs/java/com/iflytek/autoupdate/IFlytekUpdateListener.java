package com.iflytek.autoupdate;

/** Stand-in for iFlytek's auto-update listener: errorcode 0 with the result, else an error and null. */
public interface IFlytekUpdateListener {
	void onResult(int errorcode, UpdateInfo result);
}
