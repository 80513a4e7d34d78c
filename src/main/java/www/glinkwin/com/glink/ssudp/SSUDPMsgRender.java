/*
 * Holds a Handler and a client together with channel and tag id byte arrays; each add method
 * replaces the previous array.
 */
package www.glinkwin.com.glink.ssudp;

import android.os.Handler;

public class SSUDPMsgRender {
	public byte[] channel;
	public byte[] tagid;
	public Handler mHandler;
	public SSUDPClient mClient;
	public SSUDPMsgRender(Handler handler, SSUDPClient client){
		mHandler = handler;
		mClient = client;
		
	}
	public void addChannel(byte[] ch){
		channel = ch;
	}
	public void addTagid(byte[] id){
		tagid = id;
	}
}
