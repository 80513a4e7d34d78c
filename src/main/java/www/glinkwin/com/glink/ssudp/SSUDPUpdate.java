/*
 * Pushes an application image from the app's assets to a device over an SSUDP client and reports
 * the outcome through an Android Handler. isNeedUpdate parses the device's newline-separated
 * "key:value" description. It picks the first built-in entry whose name, hardware, cpu, os and
 * release values all match and whose app version is higher, and stores its index for updateNow.
 * updateNow sends a 280-byte start record and then the file in tagged chunks. Device replies reach
 * mHandler only while the listener added by updateStart is registered, so call updateStart before
 * updateNow and updateEnd afterwards.
 */
package www.glinkwin.com.glink.ssudp;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import www.glinkwin.com.glink.common.JCType;

public class SSUDPUpdate {
	
	 /**
	  * Start-of-update record laid out as a 4-byte header, 4-byte file length, 16-byte sign and
	  * 256-byte description, so 4+4+16+256 = 280 bytes and lens 276 is the size after the header.
	  */
	 public class UPDATE_APP_MSG
	 {
	     byte tag;
	     int file_lens;
	     byte[] sign16 = new byte[16];
	     byte[] msgbuf = new byte[256];
	     byte[] buffer =new byte[280];
	     int lens = 276;
	     
	     byte[] getBytes()
	     {	int idx = 0;
	    	 // The header word carries the payload length above the low byte and the start tag in
	    	 // the low byte; every call refills and returns the same buffer array.
	    	 JCType.int2byte((lens<<8)|SSUDPConst.TAGID_UPDATE_APP_START, buffer, idx);
	    	 idx+=4;
	    	 JCType.int2byte(file_lens, buffer, idx);
	    	 idx+=4;
	    	 System.arraycopy(this.sign16,0, buffer, idx, sign16.length);
	    	 idx+=16;
	    	 System.arraycopy(this.msgbuf,0, buffer, idx, msgbuf.length);
	    	 return buffer;
	     }
	 };
	 
	private static SSUDPUpdate singleton = null;
	/**
	 * Codes sent to mHandler as empty messages: ERR for a local or device failure, RECVED_OK when
	 * the device reports the file received, OK when it reports the update done.
	 */
	public final static int MSG_UPDATE_OK = 0x72300002;
	public final static int MSG_UPDATE_RECVED_OK= 0x72300003;
	public final static int MSG_UPDATE_ERR = 0x72300001;
	

	public SSUDPClient mClient;	
	public Handler mHandler;
    public Context context;
	private UPDATE_APP_MSG appMsg = new UPDATE_APP_MSG(); 
	
	/**
	 * Known images, each a map holding an asset file name and description lines. The lines are
	 * stored as full "key:value" text, so comparisons skip the prefix length.
	 */
	private ArrayList<Map<String, Object>> applist = new ArrayList<Map<String, Object>>();
	/**
	 * Set by isNeedUpdate on a match and read by updateNow; stays at its previous value (initially
	 * 0) when nothing matches.
	 */
	int updateIndex = 0;
	boolean isGenralName = false;
	public SSUDPUpdate() {
		Map<String, Object> itmMap;

		{
			itmMap = new HashMap<String, Object>();
			itmMap.put("app_name", "311d216456c6428e271a1216978c9faa.tar.zip");
			itmMap.put("name", "name:[GLINK]YT_3610");
			itmMap.put("app_ver", "app ver:25"); 
			itmMap.put("hard_ver", "hard ver:1");
			itmMap.put("cpu", "cpu:jzt10");
			itmMap.put("os", "os:linux-3.10.14");
			itmMap.put("os_release", "os release ver:3.2.2");
			applist.add(itmMap);		
		}
	}
	
	public static SSUDPUpdate getInstance() {
		if (singleton == null) {
			singleton = new SSUDPUpdate();
		}
		return singleton;
	}
	
	/**
	 * Returns the number after "app ver:" in msgbytes[offset..offset+lens). It returns 0 when the
	 * key is absent, when its value is longer than 60 bytes, or when the value has no terminator
	 * before the end.
	 */
	public int getVersion(byte[] msgbytes, int offset, int lens)
	{
		byte[] ctx = new byte[256];
		byte[] devinfo = new byte[lens];
		System.arraycopy(msgbytes, offset, devinfo, 0, lens);
		int devlens = lens;
		memset(ctx);
	    if(0==getContextByKey(ctx, "app ver:".getBytes(), devinfo,devlens))
	    	return atoi(ctx);
	    else
	    	return 0;
	}
	
	public boolean isNeedUpdate(byte[] msgbytes, int offset, int lens)
	{
		boolean retbool = false;

		int devlens;
		Map<String, Object> itmMap;
		byte[] ctx = new byte[256];
		byte[] devinfo = new byte[lens];
		System.arraycopy(msgbytes, offset, devinfo, 0, lens);
		devlens = lens;
	    // A missing key or a mismatch moves on to the next entry. For example, device "app ver:24"
	    // against entry "app ver:25" gives 24 < 25, so updateIndex = i and the result is true.
	    LOOP_JMP: for(int i =0; i < applist.size(); i++)
		{
			itmMap = applist.get(i);
	    	if(0 == getContextByKey(ctx, "name:".getBytes(), devinfo,devlens))
	    	{
	    		// The offset skips the key prefix in the stored text: 5 for "name:", and likewise
	    		// 9, 4, 3 and 15 below, so only the value parts are compared.
	    		if(0 != strcmp(ctx, 0,itmMap.get("name").toString().getBytes(), 5)) continue LOOP_JMP;
	    	}
			else 
				continue LOOP_JMP;
	    
	    	memset(ctx);
	    	if(0 == getContextByKey(ctx, "hard ver:".getBytes(), devinfo,devlens))
	    	{
	    		if(0 != strcmp(ctx, 0,itmMap.get("hard_ver").toString().getBytes(), 9)) continue LOOP_JMP;
	    	}
	    	else continue LOOP_JMP;

	    	memset(ctx);
	    	if(0 == getContextByKey(ctx, "cpu:".getBytes(), devinfo,devlens))
	    	{
	    		if(0 != strcmp(ctx, 0,itmMap.get("cpu").toString().getBytes(), 4)) continue LOOP_JMP;
	    	}
	    	else continue LOOP_JMP;

	    	memset(ctx);
	    	if(0 == getContextByKey(ctx, "os:".getBytes(), devinfo,devlens))
	    	{
	    		if(0 != strcmp(ctx, 0,itmMap.get("os").toString().getBytes(), 3)) continue LOOP_JMP;
	    	}
	    	else continue LOOP_JMP;

	    	memset(ctx);
	    	if(0 == getContextByKey(ctx, "os release ver:".getBytes(), devinfo,devlens))
	    	{
	    		if(0 != strcmp(ctx, 0,itmMap.get("os_release").toString().getBytes(), 15)) continue LOOP_JMP;
	    	}
	    	else continue LOOP_JMP;

	    	memset(ctx);
	    	if(0 == getContextByKey(ctx, "app ver:".getBytes(), devinfo,devlens))
	    	{
	    		// Offset 8 skips "app ver:" in the stored string; a non-numeric value on either
	    		// side makes Integer.parseInt throw.
	    		if(atoi(ctx) < atoi(itmMap.get("app_ver").toString().getBytes(),8))
	    		{Log.e("need","update"); updateIndex = i; retbool = true; break;}
	    		else continue LOOP_JMP;
	    	}
	    	else continue LOOP_JMP;
		}
		
		return retbool;
	}
	
	FileInputStream fp = null;		
	/**
	 * Returns the bytes available from a fresh stream on f, or 0 when f does not exist or opening
	 * or reading it fails.
	 */
	private long getFileSize(File f) {
		long size = 0;
		if (f.exists()) {
			try {
				 fp = new FileInputStream(f);
				 try {
					 size = fp.available();
				} catch (IOException e) {}
			} catch (FileNotFoundException e) {}
		}
		return size;
	}
	
	
	
	public void updateStart()
	{
		// Registers with the shared client group so device replies become handler messages;
		// updateEnd removes the same listener object.
		SSUDPClientGroup.getInstance().addOnStreamRecvedListener(mOnStreamRecvedListener);
	}
	
	public void updateEnd()
	{
		SSUDPClientGroup.getInstance().removeOnStreamRecvedListener(mOnStreamRecvedListener);
	}
	
	public void updateNow()
	{
		InputStream fstream;
		long fileSize;
		try {
			// If the chosen asset fails to open or is empty, MSG_UPDATE_ERR is sent and nothing
			// goes to the device.
			String filename = applist.get(updateIndex).get("app_name").toString();
			fstream = context.getAssets().open(filename);
			fileSize = fstream.available();
			if(0==fileSize){
				fstream.close();
				if(mHandler!=null)mHandler.sendEmptyMessage(SSUDPUpdate.MSG_UPDATE_ERR);
				return;
			}
		} catch (IOException e) {
			if(mHandler!=null)mHandler.sendEmptyMessage(SSUDPUpdate.MSG_UPDATE_ERR);
			return;
		}
		appMsg.file_lens = (int) fileSize;
		appMsg.tag = SSUDPConst.TAGID_UPDATE_APP_START;
		
		byte[] temp;

		// the asset name is the hex MD5 of the image
		temp = applist.get(updateIndex).get("app_name").toString().getBytes();
		// Turns the first 32 hex characters of the name into the 16 sign bytes; the suffix after
		// them is not read.
		asc2bin(appMsg.sign16, temp, 32);
		
		{Map<String, Object> itmMap = applist.get(updateIndex);
		// Writes the six description lines into msgbuf, each ending in a newline (0x0a). Their
		// combined length must stay within 256 bytes, or arraycopy throws.
		int idx=0;
		temp=itmMap.get("name").toString().getBytes();
		System.arraycopy(temp,0, appMsg.msgbuf, idx, temp.length);
		idx+=temp.length;
		appMsg.msgbuf[idx++] = 0x0a;
		
		temp=itmMap.get("app_ver").toString().getBytes();
		System.arraycopy(temp,0, appMsg.msgbuf, idx, temp.length);
		idx+=temp.length;
		appMsg.msgbuf[idx++] = 0x0a;
		
		temp=itmMap.get("cpu").toString().getBytes();
		System.arraycopy(temp,0, appMsg.msgbuf, idx, temp.length);
		idx+=temp.length;
		appMsg.msgbuf[idx++] = 0x0a;
		
		temp=itmMap.get("hard_ver").toString().getBytes();
		System.arraycopy(temp,0, appMsg.msgbuf, idx, temp.length);
		idx+=temp.length;
		appMsg.msgbuf[idx++] = 0x0a;
		
		temp=itmMap.get("os").toString().getBytes();
		System.arraycopy(temp,0, appMsg.msgbuf, idx, temp.length);
		idx+=temp.length;
		appMsg.msgbuf[idx++] = 0x0a;

		temp=itmMap.get("os_release").toString().getBytes();
		System.arraycopy(temp,0, appMsg.msgbuf, idx, temp.length);
		idx+=temp.length;
		appMsg.msgbuf[idx++] = 0x0a;}
		
		// Bytes 0..3 hold the chunk header, and up to 1024 file bytes follow from offset 4.
		byte[] buffer = new byte[1028];
		if( -1 == mClient.send(appMsg.getBytes(), appMsg.buffer.length))
		{
			if(mHandler!=null)mHandler.sendEmptyMessage(SSUDPUpdate.MSG_UPDATE_ERR);
		}
		else{
			int lens = 0;
			try {
				
				while(0<(lens=fstream.read(buffer, 4, 1024)))
				{
					// For example, a full 1024-byte read is sent as 1028 bytes. The loop ends when
					// read returns 0 or -1, or after a failed send.
					JCType.int2byte((SSUDPConst.TAGID_UPDATE_APP_DATA|lens<<8),buffer, 0);
					if(-1 ==mClient.send(buffer, lens+4))
					{	if(mHandler!=null)mHandler.sendEmptyMessage(SSUDPUpdate.MSG_UPDATE_ERR);
					    Log.e("send", "send err");
					    break;
				    }
				}
			} catch (IOException e) {Log.e("IOException", ""+e);
				if(mHandler!=null)mHandler.sendEmptyMessage(SSUDPUpdate.MSG_UPDATE_ERR);}
			
			try {fstream.close();} catch (IOException e) {}
		}
	}


	/**
	 * Converts pairs of lowercase hex digits into lens/2 bytes, for example "a5" becomes 0xA5. A
	 * character above '9' but below 'a' gives a zero nibble.
	 */
	void asc2bin( byte[] dst,  byte[] src,int lens)
	{
		int idx = 0;
		for(int i = 0; i < lens;)
		{
			byte c0 = 0,c1 = 0;
			if(src[i] <= 0x39)c0 = (byte) (src[i]-0x30);
			else if(src[i]>=0x61)c0 = (byte) (src[i]-0x61+10);
			
			if(src[i+1] <= 0x39)c1 = (byte) (src[i+1]-0x30);
			else if(src[i+1]>=0x61)c1 = (byte) (src[i+1]-0x61+10);

			dst[idx++] = (byte) ((c0 << 4)|(c1));

			i += 2;
		}
	}
	
	/**
	 * Parses the decimal text before the first NUL, or the whole array if it has none.
	 */
	int atoi( byte[] bytes)
	{
		return Integer.parseInt(new String(bytes,0,strlen(bytes)));
	}
	
	/**
	 * Parses from offset up to the first NUL, for example "app ver:25" with offset 8 gives 25.
	 */
	int atoi( byte[] bytes, int offset)
	{
		return Integer.parseInt(new String(bytes,offset,strlen(bytes)-offset));
	}
	
	
	int memset( byte[] bytes)
	{
		for(int i = 0; i < bytes.length; i++)
		{
			bytes[i] = '\0';
		}
		return 0;
	}
	
	/**
	 * Returns 0 only when src0 from i0 equals src1 from i1 up to the end of src1 and src0 has a
	 * NUL at that point. For example, ctx "abc\0" matches "name:abc" with i1 = 5, but "abcd\0"
	 * does not.
	 */
	int strcmp( byte[] src0, int i0, byte[] src1,  int i1)
	{
		int i = 0;
		for( ; i1+i < src1.length; i++)
		{
			if(src0[i+i0] != src1[i+i1])return -1;
			if(src0[i+i0]=='\0' || src1[i+i1]=='\0')break;
		}
		return src0[i+i0]=='\0' ? 0 : -1;
	}
	
	int memcmp( byte[] src0, int i0, byte[] src1, int i1, int lens)
	{
		for(int i = 0; i <lens; i++)if(src0[i+i0] != src1[i+i1])return -1;
		return 0;
	}
	
	int strlen( byte[] bytes)
	{
		int i=0;for(;i<bytes.length;i++)if(bytes[i]=='\0')break;return i;
	}
	
	// copies the value after fkey up to the next control character into dst
	int getContextByKey(byte[] dst, byte[] fkey, byte[] srckey,  int lens)
	{
		// Returns -1 when the key is not found, when its value has no terminator before lens, or
		// when the value exceeds 60 bytes. On success dst holds the value, NUL-terminated.
		for(int i =0; i < lens; i++)
		{
			if(fkey.length+i >= lens)return -1;
			if( 0 == memcmp(fkey, 0, srckey, i, fkey.length) )
			{
				i += strlen(fkey);
				int j = 0;
				for(; i < lens; i++)
				{
					// Any byte at or below 0x0d ends the value, covering NUL, tab, LF and CR;
					// since Java bytes are signed, bytes of 0x80 and above end it too.
					if( 0x0d >= srckey[i])
					{
						dst[j] = '\0';
						return 0;
					}
					dst[j++] = srckey[i];
					if(j > 60 )return -1;
				}
			}
		}
		return -1;
	}

	
	private SSUDPClientGroup.OnStreamRecvedListener mOnStreamRecvedListener = new SSUDPClientGroup.OnStreamRecvedListener() {
		@Override
		public void OnStreamRecved(SSUDPClient C) {
			// Replies from other clients in the group are ignored, and stream types not listed
			// send no message.
			if(C!=mClient)
				return;
			switch(C.stream.type)
			{
			case SSUDPConst.TAGID_UPDATE_APP_ERR:
				if(mHandler!=null)mHandler.sendEmptyMessage(SSUDPUpdate.MSG_UPDATE_ERR);
				break;
			case SSUDPConst.TAGID_UPDATE_APP_RECV_OK:
				if(mHandler!=null)mHandler.sendEmptyMessage(SSUDPUpdate.MSG_UPDATE_RECVED_OK);
				break;
			case SSUDPConst.TAGID_UPDATE_APP_UPDATE_OK:
				if(mHandler!=null)mHandler.sendEmptyMessage(SSUDPUpdate.MSG_UPDATE_OK);
				break;
			}
		}
	};
};
