/*
 * Keeps one shared registry of SSUDP clients and, for each added client, starts worker threads
 * that read its native events, its UDP channel data and its TCP stream. Events and connect results
 * go out as Messages to every Handler in SSUDPClient.handlerArrayList, while UDP data and streams
 * go to listeners held in two six-slot arrays. A separate private-command listener takes streams
 * whose first byte is 0xAA. Each thread runs until the client's isExit turns true, which
 * deleteClient sets. getInstance must run before clientArrayList is used, since only the
 * constructor creates that list.
 */
package www.glinkwin.com.glink.ssudp;

import android.os.Message;
import android.util.Log;

import com.evrino.robot.Global;

import java.util.ArrayList;

import www.glinkwin.com.glink.common.JCType;

public class SSUDPClientGroup {
	public interface OnChannelRecvedListener{
	    public void OnChannelRecved(SSUDPClient client);
	}
	public interface OnStreamRecvedListener{
	    public void OnStreamRecved(SSUDPClient client);
	}
	public interface PrivateCommandListener{
		void privateCommandRecv(byte[] data);
	}
	
	/**
	 * Only one private-command listener is held; setting it again replaces the previous one, and
	 * setting null sends 0xAA streams back to the stream listeners.
	 */
	private PrivateCommandListener mListener;
	public void setmListener(PrivateCommandListener mListener) {
		this.mListener = mListener;
	}
	
	/**
	 * Size of both listener arrays; a seventh distinct listener overwrites whatever sits in slot
	 * 0.
	 */
	private final int MAX_CALLBACK = 6;
	private SSUDPClientGroup.OnStreamRecvedListener[] mOnStreamRecvedListener;
	private SSUDPClientGroup.OnChannelRecvedListener[] mOnChannelRecvedListener;
	public void addOnStreamRecvedListener(SSUDPClientGroup.OnStreamRecvedListener l) {
		//takes the last free slot, slot 0 if none is free
		int j = 0;
		// The whole array is checked for the same listener before anything is stored, so adding it
		// twice keeps one entry; with slots 1 and 4 empty, j ends at 4.
		for (int i=0; i<MAX_CALLBACK; i++) {
			if (this.mOnStreamRecvedListener[i] == l)
				return;
			if (this.mOnStreamRecvedListener[i] == null)
				j = i;
		}
		this.mOnStreamRecvedListener[j] = l;
	}
	public void removeOnStreamRecvedListener(SSUDPClientGroup.OnStreamRecvedListener l) {
		// Clears every slot holding this listener; an unknown listener leaves the array unchanged.
		for (int i=0; i<MAX_CALLBACK; i++) {
			if (this.mOnStreamRecvedListener[i] == l) {
				this.mOnStreamRecvedListener[i] = null;
			}
		}
	}
	/**
	 * Called only from a client's TCP thread, so listeners run there, in slot order, not on the
	 * Android main thread.
	 */
	private void streamRecvedListener(SSUDPClient client){
		for (int i=0; i<MAX_CALLBACK; i++) {
			if(mOnStreamRecvedListener[i] != null)
				this.mOnStreamRecvedListener[i].OnStreamRecved(client);
		}
	}
	public void addOnChannelRecvedListener(SSUDPClientGroup.OnChannelRecvedListener l) {
		//takes the last free slot, slot 0 if none is free
		int j = 0;
		for (int i=0; i<MAX_CALLBACK; i++) {
			if (this.mOnChannelRecvedListener[i] == l)
				return;
			if (this.mOnChannelRecvedListener[i] == null)
				j = i;
		}
		this.mOnChannelRecvedListener[j] = l;
	}
	public void removeOnChannelRecvedListener(SSUDPClientGroup.OnChannelRecvedListener l) {
		for (int i=0; i<MAX_CALLBACK; i++) {
			if (this.mOnChannelRecvedListener[i] == l) {
				this.mOnChannelRecvedListener[i] = null;
			}
		}
	}
	/**
	 * Called only from a client's UDP thread, once per positive udpRecv result.
	 */
	private void channelRecvedListener(SSUDPClient client){
		for (int i=0; i<MAX_CALLBACK; i++) {
			if(mOnChannelRecvedListener[i] != null)
				this.mOnChannelRecvedListener[i].OnChannelRecved(client);
		}
	}

	private SSUDPClientGroup(){
		mOnStreamRecvedListener = new OnStreamRecvedListener[MAX_CALLBACK];
		mOnChannelRecvedListener = new OnChannelRecvedListener[MAX_CALLBACK];
		clientArrayList = new ArrayList<SSUDPClient>();
	}
	private static SSUDPClientGroup singleton = null;
	/**
	 * Static yet assigned by the constructor, so it is null until the first getInstance call.
	 */
	public static ArrayList<SSUDPClient> clientArrayList;

	public int clientCounts(){
		return clientArrayList.size();
	}
	
	public static boolean isvalued() {
		return singleton != null;
	}
	
	public static SSUDPClientGroup getInstance(){
		if(singleton == null)
			singleton = new SSUDPClientGroup();
		return singleton;
	}
	
	/**
	 * An interrupt is caught and printed, so the sleep just ends early and the caller's loop goes
	 * on.
	 */
	private void delayms(int ms){
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}					
	}
	
	public boolean deleteClient(SSUDPClient client){
		boolean ret = false;
		// A client not in the list returns false and is left untouched.
		if(clientArrayList.contains(client)){
			clientArrayList.remove(client);
			client.setDisconnect();
			
			// Ends the loops of all three worker threads; the TCP thread then disconnects and
			// destroys the client.
			client.isExit = true;
			ret = true;
		}
		return ret;
	}
	
	public boolean addClient(final SSUDPClient client){
		client.isActive = true;
		clientArrayList.add(client);
		client.bleDevice.isBle = false;
		// strcid needs at least two characters or substring throws after the client is already
		// listed. A "BH" client returns here with no worker threads, while a "D1" client is also
		// marked BLE but still gets them.
		if(client.clientCfg.strcid.substring(0, 2).equals("BH")){
			client.bleDevice.isBle = true;
			return true;
		}else if(client.clientCfg.strcid.substring(0, 2).equals("D1")){
			client.bleDevice.isBle = true;
		}
		
		//Thread for event
		new Thread(){
			@Override
			public void run() {
				byte[] buffer = new byte[8];
				while(!client.isExit){
					if(client.clientEvent(buffer)){
						// Bytes 0 to 3 give the object value and bytes 4 to 7 the event code,
						// posted as arg1 and arg2.
						int pobj = JCType.byte2int(buffer, 0);
						int ncode = JCType.byte2int(buffer, 4);
						synchronized (SSUDPClient.handlerArrayList) {
							if(SSUDPClient.handlerArrayList.size() >0){
								for (int i = 0; i < SSUDPClient.handlerArrayList.size(); i++) {
									// A fresh Message per handler, since an Android Message
									// already queued cannot be sent again.
									Message msg = Message.obtain();
									msg.what = SSUDPConst.SSUDP_MSG_EVENT;
									msg.arg1 = pobj;
									msg.arg2 = ncode;
									SSUDPClient.handlerArrayList.get(i).sendMessage(msg);
								}
									
							}
						}
					}
				}
				Log.e("client event", "exit");
			}
		}.start();
		
		//Thread for UDP data
		new Thread(){
			@Override
			public void run() {
				while(!client.isExit){
					int lens = client.udpRecv();
					// A negative length ends this thread; zero means nothing arrived and no
					// listener is called.
					if(lens < 0) break;
					if(lens > 0)
						channelRecvedListener(client);
				}
				Log.e("client udp", "exit");
			}
		}.start();
		
		//thread for TCP socket main logic for each client
		new Thread(){
			@Override
			public void run() {
				while(!client.isExit){
					if(client.isConnected == false){
						if(client.connect()){ //connect success
							synchronized (SSUDPClient.handlerArrayList) {
								if(SSUDPClient.handlerArrayList.size() >0){
									for (int i = 0; i < SSUDPClient.handlerArrayList.size(); i++) {
										Message msg = Message.obtain();
										msg.what = SSUDPConst.SSUDP_MSG_EVENT;
										msg.arg1 = client.gObj;
										msg.arg2 = SSUDPConst.SSUDP_EVENT_CONNECT_SUCCESS;
										SSUDPClient.handlerArrayList.get(i).sendMessage(msg);
									}										
								}
							}	
							// Waits 100 ms after posting the success event before sending the
							// UUID.
							delayms(100);
							client.sendUUID();
							System.out.println("----sendUUID-------");
						} else { //connect fail
							// A failed connect is retried after 5 s.
							delayms(5000);
						}
					} else {
						// Only -1 ends the session; every other result, STREAM_NO (0) included,
						// reaches the else branch, so stream listeners run on each poll.
						if(client.pollingStream() == SSUDPConst.STREAM_DISCONNECT){ //closed
							
							client.disconnect();
							
							synchronized (SSUDPClient.handlerArrayList) {
								if(SSUDPClient.handlerArrayList.size() >0){
									for (int i = 0; i < SSUDPClient.handlerArrayList.size(); i++) {
										Message msg = Message.obtain();
										msg.what = SSUDPConst.SSUDP_MSG_EVENT;
										msg.arg1 = client.gObj;
										msg.arg2 = SSUDPConst.SSUDP_EVENT_CONNECT_FAIL;
										SSUDPClient.handlerArrayList.get(i).sendMessage(msg);
									}
									
								}
							}
							delayms(1000);
						} else { //connecting and no stream to read or new stream has read
							// Java bytes are signed: 0xAA read as a byte is -86, and masking with
							// 0xFF turns it back into 170 so it can equal the int 0xAA.
							if(mListener == null || (client.stream.buffer[0] & 0xFF) != 0xAA){
								//pass the stream to the registered listeners
								streamRecvedListener(client);
							}else {
								//private command, only for the current client
								if(client != Global.getInstance().getSsudpClient()){
									// dropped; the thread goes on reading this client's streams
									continue;
								};
								System.out.println("收到私有指令!");
								mListener.privateCommandRecv(client.stream.buffer);
							}
						}
					}					
				}	
				// Runs once isExit is set, after the current pass finishes.
				client.disconnect();
				client.destroy();
			}
		}.start();
		// Returns true on every path.
		return true;
	}
}
