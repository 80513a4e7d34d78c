package com.ximalaya.ting.android.opensdk.datatrasfer;

/**
 * Stand-in for the Ximalaya open SDK's IDataCallBack: the answer to one CommonRequest call,
 * delivered on the main thread.
 */
public interface IDataCallBack<T> {
	void onSuccess(T object);

	void onError(int code, String message);
}
