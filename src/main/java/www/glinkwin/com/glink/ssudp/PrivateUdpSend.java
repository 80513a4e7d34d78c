/*
 * Describes one queued command: the method text sent to the device, the serial number given when
 * it is queued, and the listener that receives the reply. PrivateUdpQueue calls deliveryResponse
 * on the main looper, which turns the reply into text through the overridable parseResponse.
 */
package www.glinkwin.com.glink.ssudp;

import android.content.Context;

public class PrivateUdpSend {

    private String mRequestMethod = "";

    protected int mSerialNum = 0;

    protected RequestListener mRequestListener;
    
    private Context context;
    
    public PrivateUdpSend(Context context,String method, RequestListener mRequestListener) {
        this.mRequestMethod = method;
        this.mRequestListener = mRequestListener;
        this.context = context;
    }

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void setSerialNumber(int mSerialNum) {
        this.mSerialNum = mSerialNum;
    }
    
	public String getmRequestMethod() {
		return mRequestMethod;
	}

	public void setmRequestMethod(String mRequestMethod) {
		this.mRequestMethod = mRequestMethod;
	}

	public int getSerialNumber() {
        return mSerialNum;
    }

    public String parseResponse(PrivateUdpRecv response) {
        return response.getMsg();
    }

	/**
	 * Final, so subclasses change only parsing. Replies containing either filesystem error phrase
	 * get " Error" appended, e.g. "x not found" becomes "x not found Error".
	 */
	final public void deliveryResponse(PrivateUdpRecv response) {
        String result = parseResponse(response);

        // filter error map
        if (result.contains("not found") || result.contains("No such file or directory")) {
            result = result + " Error";
        }

        // Without a listener the reply is dropped.
        if (mRequestListener != null) {
            mRequestListener.onComplete(result);
        }
    }

    public interface RequestListener {
        public void onComplete(String response);

    }
}
