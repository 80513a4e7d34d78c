package www.glinkwin.com.glink.ssudp;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;

import www.glinkwin.com.glink.common.JCType;

/**
 * Wrapper over the native ssudp library. gObj is the client handle from ssudpNewClient and pcsLink
 * the connection handle from ssudpConnect. A value of 0 means the handle is absent, and the
 * methods below then skip the native call.
 */
public class SSUDPClient {

    public int gObj;//ssudp handle
    public int pcsLink;
    public  int msgid;//local message id
    public  int remoteMsgid;//remote message id
    public  String version = " ";//video version number
    public BleDevice bleDevice = new BleDevice();
    public  String strname = " ";//cid
    public String strAlarmTitle = " ";
    public int ip;
    public int gw;//gateway
    public int mask;
    public int retainCounts;
    public  String strLinkSts = " ";
    public  boolean isActive;
    public  boolean isConnected;//connected
    public boolean isExit;

    public ClientConfig clientCfg;//client's configuration

    public Packet packet = new Packet();
    public Stream stream = new Stream();
    
    static {
        System.loadLibrary("ssudp");
    }

    /**
     * self_addr_ip must be written into the config before ssudpNewClient reads it. Creating a
     * client replaces the static handlerArrayList, dropping handlers registered on any earlier
     * client.
     */
    public SSUDPClient(ClientConfig CfgClient,Context context) {
    	clientCfg = CfgClient;
        //获取并配置本地局域网IP
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo(); 
        clientCfg.self_addr_ip = dhcpInfo.ipAddress;

        //初始化uplib c底层库的部分成员
    	natvieInit();

        handlerArrayList = new ArrayList<Handler>();

        gObj = ssudpNewClient(clientCfg);//new ssudp client,return a handle
        
        setLoaclNetinfo(context);
    }
    
    /**
     * Reads bytes 1 to 3 as a little-endian 24-bit length and ignores byte 0, matching the header
     * sendPacket writes. {cmd, 0x10, 0x02, 0x00} gives 0x000210 = 528.
     */
    public static int getStreamLength (byte[] lengths){
    	int ret = 0;
    	
    	ret  = JCType.ubyteToInt(lengths[3]);
    	ret <<= 8;
    	ret |= JCType.ubyteToInt(lengths[2]);
    	ret <<= 8;
    	ret |= JCType.ubyteToInt(lengths[1]);
    	
    	return ret;
    }
    
    public ClientConfig getClientCfg() {
		return clientCfg;
	}
    
    private static int discovermask = 0;
    private static int discoverHandle;
    private static int discoverip = 0;
    public static int discoverOpen(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // DhcpInfo ints keep the first octet in the low byte, so 0x00ffffff is 255.255.255.0. It
        // is used when DHCP reports no mask.
        if (0 == dhcpInfo.netmask) {
            discovermask = 0x00ffffff;
        } else {
            discovermask = dhcpInfo.netmask;
        }
        discoverip = dhcpInfo.ipAddress;
        discoverHandle = ssudpDiscoverInit();
        // On init failure the handle stays -1, so scan and result return -1 until a later open
        // succeeds.
        if (-1 != discoverHandle) {
            ssudpDiscoverTimeout(discoverHandle, 300);
            return 0;
        } else {
            return -1;
        }
    }
    
    public static int discoverClose() {
        if (-1 != discoverHandle) {
            ssudpDiscoverFree(discoverHandle);
            // Resetting to -1 makes a repeated close a no-op rather than a second free.
            discoverHandle = -1;
        }
        return 0;
    }
    
    public static int discoverScan() {
        if (-1 != discoverHandle) {
            return ssudpDiscoverScan(discoverHandle, 8000, discovermask, discoverip); 
        } else {
            return -1;
        }
    }
    
    /**
     * Only cid is returned to the caller. The ip and type buffers are local and discarded.
     */
    public static int discoverResult(byte[] cid) {
        if (-1 != discoverHandle) {
            byte[] ip = new byte[64];
            byte[] type = new byte[4];
            return ssudpDiscoverResult(discoverHandle, cid, ip, type);
        } else {
            return -1;
        }
    }
    
    private native static int ssudpDiscoverInit();
    private native static int ssudpDiscoverFree(int dobj);
    private native static int ssudpDiscoverScan(int dobj, int interval, int mask, int ip);
    private native static int ssudpDiscoverResult(int dobj, byte[] cid, byte[] ip, byte[] type);
    private native static int ssudpDiscoverTimeout(int dobj, int interval);
    
    private void natvieInit() {
        isActive=false;
        isExit=false;
        isConnected=false;
        gObj = 0;
        pcsLink = 0;
        
        
    }

    public int getLinkSts(){
        return ssudpGetLinkSts(gObj);
    }

    public int getLoginDate(){
        return ssudpGetLoginDate(gObj);
    }

    /**
     * registerMsgHandle
     * register message/command handler to this class
     * @param handler
     * @return
     */
    public boolean registerMsgHandle(Handler handler){
    	// Rejects null and duplicate handlers. Returns true only when the handler was actually
    	// added. handlerArrayList must already exist, which means a client has been constructed.
    	synchronized(handlerArrayList) {
	        if (handler != null) {
	            if (handlerArrayList != null) {
	                if (!handlerArrayList.contains(handler)) {
	                	handlerArrayList.add(handler);
	                	return true;
	                } else {
	                	return false;
	                }
	            } else {
	            	return false;
	            }
	        } else {
	        	return false;
	        }
        }
    }
    
    /**
     * unregisterMsgHandle
     * unregister message/command handler from this class
     * @param handler
     * @return
     */
    public boolean unregisterMsgHandle(Handler handler){
    	synchronized(handlerArrayList) {
    		for(int i = 0;i < handlerArrayList.size();i++){
    			// Logs the class of every registered handler before removing one.
    			System.out.println(handlerArrayList.get(i).getClass());
    		}
	        if (handler == null) {
	            return false;
	        } else  if (handlerArrayList != null) {
	            if (handlerArrayList.contains(handler)) {
	            	handlerArrayList.remove(handler);
	            	return true;
	            } else {
	                return false;
	            }
	        } else {
	            return false;
	        }
	    }
    }
    
    /**
     * reConfig
     * @param strcid
     * @param strpwd
     * @return
     */
    public int reConfig(String strcid, String strpwd) {
        int ret = -1;
        // Returns -1 without calling native code when there is no client handle.
        if(0 != gObj){
            ret = ssudpClientReConfig(gObj, strcid.getBytes(),
                    strpwd.getBytes());
        }
        return ret;
    }
    /**
     * connectReset
     * @return -1 if the reset failed and the handle was dropped, otherwise 0
     */
    public int connectReset()
    {
        int ret = 0;
        
		if (0 != gObj) {
			// After a failed reset, gObj is 0, so reConfig, connect, setRoute-dependent calls and
			// destroy do nothing until a new client is created.
			if (ssudpConnectReset(gObj) == -1) {
				gObj = 0;
				ret = -1;
			}
		}
    	
    	return ret;
    }

    /**
     * sendCommand
     * encapsulate data with command byte
     * send command and wait for event
     * @param cmd
     * @return
     */
    public int sendCommand(byte cmd) {
        // Header layout: byte 0 is the command and bytes 1 to 3 hold the payload length, here
        // zero.
        byte[] sendbuf = new byte[4];
        sendbuf[0] = cmd;
        sendbuf[1] = 0x00;
        sendbuf[2] = 0x00;
        sendbuf[3] = 0x00;
        return send(sendbuf, 4, 0);
    }
    
    /**
     * sendPacket
     * encapsulate data with command byte
     * send packet and wait for event
     * @param cmd
     * @param buffer
     * @param lens
     * @return
     */
    public int sendPacket(byte cmd, byte[] buffer, int lens) {
        // lens must not exceed buffer.length, otherwise arraycopy throws. The length must also fit
        // in 24 bits. lens 300 gives header bytes 0x2C, 0x01, 0x00.
        byte[] sendbuf = new byte[4 + lens];
        sendbuf[0] = cmd;
        sendbuf[1] = (byte) (lens & 0xff);
        sendbuf[2] = (byte) (lens >> 8 & 0xff);
        sendbuf[3] = (byte) (lens >> 16 & 0xff);
        System.arraycopy(buffer, 0, sendbuf, 4, lens);
        return send(sendbuf,sendbuf.length,0);//send
    }

    /**
     * realVideoStart
     * Notify the camera start transmitting video stream
     * @return
     */
    public int realVideoStart(){
        byte[] sendbuf = new byte[4];
        sendbuf[0] = SSUDPConst.TAGID_CMD_REALVIDEO;
        return send(sendbuf, 4, 0);
    }
    /**
     * realVideoStop
     * Notify the camera stop transmitting video stream
     * @return
     */
    public int realVideoStop(){
        byte[] sendbuf = new byte[4];
        sendbuf[0] = SSUDPConst.TAGID_CMD_STOP_REALVIDEO;
        return send(sendbuf, 4, 0);
    }
	
	// Motion functions
    /**
     * motorMotion
     * Notify the camera move improvement
     * @param step
     * @return
     */
    public int motorMotion(int step,byte isy) {
    	System.out.println("step:"+step+"-----isy:"+isy);
        // The length field is 5: a 4-byte step at offset 4 and the isy byte at offset 8.
        byte[] sendbuf = new byte[9];
        sendbuf[0] = SSUDPConst.TAGID_CMD_MOTOR;
        sendbuf[1] = 5;
        JCType.int2byte(step,sendbuf,4);
        sendbuf[8] = isy;
        return  send(sendbuf, 9, 0);
    }
    
    
    /**
     * motorMotion
     * Notify the camera move improvement
     * @param xstep
     * @param ystep
     * @return
     */
    public int motorMotion(int xstep, int ystep) {
    	System.out.println("xstep:"+xstep+"-----ystep:"+ystep);
        // The length field is 8: xstep at offset 4 and ystep at offset 8.
        byte[] sendbuf = new byte[12];
        sendbuf[0] = SSUDPConst.TAGID_CMD_MOTOR;
        sendbuf[1] = 8;
        JCType.int2byte(xstep,sendbuf,4);
        JCType.int2byte(ystep,sendbuf,8);
        return  send(sendbuf, 12, 0);
    }
    /**
     * setVideoResolution
     * Set the camera video resolution
     * @param picwidth
     * @param picheight
     * @return
     */
    public int setVideoResolution(int picwidth, int picheight){
        byte[] sendbuf = new byte[12];
        sendbuf[0] = SSUDPConst.TAGID_CMD_SET_RESOLUTION;
        sendbuf[1] = 8;
        JCType.int2byte(picwidth, sendbuf, 4);
        JCType.int2byte(picheight, sendbuf, 8);
        return send(sendbuf, 12, 0);
    }
    
    /**
     * getVideoResolution
     * Get the camera video resolution
     * @return
     */
    public int getVideoResolution(){
        byte[] sendbuf = new byte[4];
        sendbuf[0] = SSUDPConst.TAGID_CMD_GET_RESOLUTION;
        return send(sendbuf, 4, 0);
    }
    
    
    public void setLoaclNetinfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        // As in discoverOpen, a mask DHCP does not report is taken as 255.255.255.0.
        if (0 == dhcpInfo.netmask) {
            dhcpInfo.netmask = 0x00ffffff;
        }
        ssudpSetRoute(gObj, dhcpInfo.ipAddress, dhcpInfo.gateway, dhcpInfo.netmask);
    }

    /**
     * destroy
     * destory the client .
     */
    public void destroy(){
        // Safe to call repeatedly, since only the first call closes the handle. pcsLink is left
        // unchanged.
        if(0 != gObj) {
            ssudpClose(gObj);
            gObj = 0;
            isConnected = false;
        }
    }

    private void delayms(int delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * disconnect
     * DisConnect the network .
     */
    public void setDisconnect()
    {
        disconnect();
    }
	public void disconnect() {
		// 调用native 方法 ，断开连接
		if (pcsLink != 0) {
			ssudpDisconnect(pcsLink);
			isConnected = false;
			pcsLink = 0;
		}
	}

	/**
     * connect
     * @return
     */
    public boolean connect(){
        strLinkSts = " ";
        if(0 != gObj){
            // A pcsLink of 0 from native code means the connection failed.
            pcsLink = ssudpConnect(gObj);
            if(0 != pcsLink){
                isConnected = true;
            }else{
                isConnected = false;
            }
            return isConnected;
        }
        return false;
    }

    /**
     * send
     * @param buf
     * @return
     */
    public int send(byte[] buf){
        // Returns -1 when there is no link. A native -1 also marks the client disconnected.
        if (0 == pcsLink) {
            return -1;
        } else {
            int ret = ssudpSend(pcsLink, buf, buf.length, 0);
            if (-1 == ret) {
                isConnected = false;
            }
            return ret;
        }
    }

    /**
     * send
     * @param buf
     * @param lens
     * @return
     */
    public int send(byte[] buf, int lens){
        if (0 == pcsLink) {
            return  -1;
        } else {
            int ret = ssudpSend(pcsLink, buf, lens, 0);
            if(-1 == ret){
                isConnected = false;
            }
            return ret;
        }

    }

    /**
     * flag is passed through as the native timeout_ms.
     */
    public int send(byte[] buf, int lens, int flag){
        if (0 == pcsLink) {
            return  -1;
        } else {
            int ret = ssudpSend(pcsLink, buf, lens, flag);
            if(-1 == ret){
                isConnected = false;
            }
            return ret;
        }

    }

    /**
     * recv
     * @param buf
     * @return
     */
    public int recv(byte[] buf, int offset, int lens, int flag)
    {
        if (0 == pcsLink) {
            return -1;
        } else {
            // Writes up to lens bytes into buf starting at offset. A native -1 marks the client
            // disconnected.
            int ret = ssudpRecv(pcsLink, buf, offset, lens, flag);
            if (-1 == ret) {
                isConnected = false;
            }
            return ret;
        }

    }

    public int sendUUID() {
        byte[] sendBuf = new byte[20];
        sendBuf[0] = SSUDPConst.TAGID_CONNECT_UUID;
        sendBuf[1] = 16;
        // struuid must encode to at least 16 bytes, otherwise arraycopy throws. Only the first 16
        // bytes are sent.
        System.arraycopy(clientCfg.struuid.getBytes(), 0, sendBuf, 4, 16);
        return send(sendBuf, sendBuf.length, 0);
    }

    /**
     * Reads the 4-byte header fully, looping over partial reads, then reads exactly the announced
     * payload directly after it in stream.buffer. Returns the payload length, 0 for a header-only
     * message, and -1 on a receive error.
     */
    public int pollingStream(){
        int rdpos=0,rdlens=4, ret;
        while(rdlens !=0){
            ret = recv(stream.buffer, rdpos, rdlens, 0);
            if(ret<0) return -1;
            rdlens -=ret;
            rdpos+=ret;
        }
        // Length is the header word shifted right by 8, and type is header byte 0.
        stream.length = JCType.byte2int(stream.buffer,0) >> 8;
        stream.type = stream.buffer[0];
        // The payload must fit after the header in the 1 MiB buffer, so at most 1048572 bytes.
        if(stream.length > (stream.buffer.length - 4) ) {
            Log.i("stream", "stream buffer small");
            return -1;
        }
        rdlens = stream.length;
        if(rdlens >0){
            while(rdlens !=0){
                ret = recv(stream.buffer, rdpos, rdlens, 0);
                if(ret<0) return -1;
                rdlens -=ret;
                rdpos+=ret;
            }
        }
        return stream.length;		
    }

    public class Packet {
        public byte[] buffer;
        public int length;
        public byte channel;
        public int data_offset;
        public int data_length;
    	
        private Packet() {
            buffer = new byte[4*1024];
            length = 0;
        }
    }

    public class Stream {
        public byte[] buffer;
        public int length;
        public byte type;
    	
        private Stream() {
            buffer = new byte[1024*1024];
            length = 0;
        }
    }

	public int udpRecv() {
        // Byte 0 is the channel and payload data begins after a 13-byte prefix. Zero, an error or
        // no client handle all return 0, leaving the packet fields unchanged.
        int ret = 0 != gObj ? ssudpUdpRecv(gObj, packet.buffer, packet.buffer.length, 0) : 0;
        if (ret > 0) {
            packet.channel = packet.buffer[0];
            packet.data_offset = 13;
            packet.data_length = ret - 13;
            packet.length = ret;
        } else {
            ret = 0;
        }
        return ret;
	}

    /**
     * Native function clientEventRget the client's
     * current event. This mehtod must after recv and parser
     * @return true for catch the event, false for no event
     **/
	public boolean clientEvent(byte[] event) {
		// event must hold at least 8 bytes. Returns true only when exactly 8 bytes were filled,
		// never without a client handle.
		int ret = 0 != gObj ? ssudpGetEvent(gObj, event, 8, 0) : 0;
        return (8 == ret);
	}

    /**
     * Native function ssudpHelp, test usage
     * @return int
     */
    public native int ssudpHelp();

    /**
     * Native function ssudpNewClient, initialize the
     * CfgClient
     * @param CfgClient
     * @return int,network interface pointer
     */
    public native int ssudpNewClient(ClientConfig CfgClient);

    /**
     * Native function ssudpConnect, connect the remote device
     * @param gObj network interface pointer
     * @return int,0 in the ssudpNewClient procedure fail,
     * otherwise success
     */
    public native int ssudpConnect(int gObj);

    /**
     * Native function ssudpGetEvent, will catch a event, used
     * in thread forever loop.
     * @param gObj network interface pointer
     * @param event will contain the event information,
     * event distinguish catch point
     * @param maxlrn the event's
     * @param timeout_ms the wait timeount_ms
     * @return int,will return the realy catch event's lrn
     */
    public native int ssudpGetEvent(int gObj, byte[] event, int maxlrn, int timeout_ms);

    /**
     * Native function ssudpUdpRecv will catch the datagram data
     * @param gObj network interface pointer
     * @param buf the catch data will save in buf
     * @param maxlen the buf's
     * @param timeout_ms the wait time out
     * @return int, the actual catch data's
     */
    public native int ssudpUdpRecv(int gObj, byte[] buf, int maxlen, int timeout_ms);

    private native int ssudpGetLinkSts(int gObj);

    private native int ssudpGetLoginDate(int gObj);

    /**
     * Native function ssudpClose, will free the pointer memory,
     * uplib allocated in ssudpNewClient
     * @param gObj network interface pointer
     * @return int
     */
    private native int ssudpClose(int gObj);
    
    private native int ssudpConnectReset(int gObj);

    /**
     * Native function ssudpSetRoute, Set the local
     * route information
     * @param gObj
     * @param ip
     * @param gw
     * @param mask
     * @return
     */
    public native int ssudpSetRoute(int gObj, int ip, int gw, int mask);

    /**
     * Native function ssudpDisconnect, will be disconnect with
     * the remote device
     * @param pcsLink connected unique lable
     * @return int
     */
    private native int ssudpDisconnect(int pcsLink);

    /**
     * Native function ssudpSend, sending data to
     * the remote device
     * @param pcsLink
     * @param buf
     * @param lens
     * @param timeout_ms
     * @return int, -1 on failure
     */
    private native int ssudpSend(int pcsLink, byte[] buf, int lens, int timeout_ms);

    /**
     * Native function ssudpRecv, catch data from
     * the remote device
     * @param pcsLink
     * @param buf
     * @param offset
     * @param lens
     * @param timeout_ms
     * @return int,
     */
    private native int ssudpRecv(int pcsLink, byte[] buf, int offset, int lens, int timeout_ms);


    private native int ssudpClientReConfig(int gObj, byte[] cid, byte[] pwd);
    
	public class BleDevice {
		public boolean isBle;
		public boolean bleFined;
		public boolean bleConnected;
		public String strstatus;
		
		public BleDevice() {
			isBle=false;
			bleFined=false;
			bleConnected=false;
			strstatus=" ";
		}
	}

	/**
	 * Static and shared by all clients. It is also the lock for register and unregister, and stays
	 * null until the first client is constructed.
	 */
	public static ArrayList<Handler> handlerArrayList;

}
