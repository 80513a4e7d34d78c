/*
 * Runs remote directory listing, download and upload over one SSUDPClient; each of these three
 * starts only from idle, since they share one mode field, which also tells the reply handler what
 * a stream means. Every reply comes through the group-wide stream listener, which keeps only this
 * client's streams and passes them by mode to the listing, download or upload handler. Download
 * chunks are appended to fout as they arrive, while upload waits for a ready reply and then pushes
 * chunks of up to 1024 bytes read from fin on a separate thread. Results and progress go to the
 * caller's listeners; destroy must be called to unregister.
 */
package www.glinkwin.com.glink.ssudp;

import android.os.Handler;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import www.glinkwin.com.glink.common.JCType;

public class SSUDPFtp {
	
	public static final int MSG_FILENAME = 80;
	public static final int MSG_LS_FILENAME_OK = 81;
	private final String TAG = "SSUDPFtp";
	private SSUDPClient mClient;
	/**
	 * Packet layout shared by make_packet, make_buffer and the result handlers: a 4-byte header
	 * word, a flag byte at 4, a 4-byte token at 5 to 8 and data from 9, so ftp_hdsz, 9, is the
	 * size of a packet with no data.
	 */
	private final int ftp_flag = 4;
	private final int ftp_param = ftp_flag + 1;
	private final int ftp_data = ftp_param + 4;
	private final int ftp_hdsz = ftp_data; 
	
	private final int MODE_IDLE = 0;
	private final int MODE_LSDIR = 1;
	private final int MODE_DOWNLOAD = 2;
	private final int MODE_UPLOAD = 3;
	
	/**
	 * Written by the stream callback, by public calls and by the upload thread; volatile so the
	 * upload loop sees a switch to idle made elsewhere.
	 */
	private volatile int currentMode = MODE_IDLE;
	public Handler handler;
	
	//NDSK_FILE_SZ     20 //20 bytes
	//<-  0             4       8         12             20
	//<      tk_token   | isdir | ctime   | fsize    | fname
	private final int NDSK_FILE_SZ = 20;
	/**
	 * Offsets within one listing entry; processFileNameStream adds 4 to each to skip the stream
	 * header in front of the entry.
	 */
	private final int fid_idx = 0;
	private final int isdir_idx = 4;
	private final int ctime_idx = 8;
	private final int fsize_idx = 12;
	private final int name_idx = 20;
	/**
	 * Each is incremented per request and sent in the token field; replies carrying another token
	 * are dropped, so late replies to an earlier transfer have no effect.
	 */
	private int dn_tokenid;
	private int up_tokenid;
	private OnProgressChangeListener mOnProgressChangeListener;
	/**
	 * Shared by download and upload for the progress percentage; reset by each new transfer.
	 */
	private long completeSize;
	private long fileSize;
	private getFileNameListener mGetFileName;
	
	public class FileAttrib {
		public int isdir;
		public long ctime;
		public long fsize;
		public String name;
	}
	
	public interface getFileNameListener {
		public void getFileName(int status, FileAttrib file);
	}
	
	public SSUDPFtp(SSUDPClient client){
		mClient = client;
		currentMode = MODE_IDLE;
		// Registers with the group singleton; the listener stays registered until destroy.
		SSUDPClientGroup.getInstance().addOnStreamRecvedListener(mOnStreamRecvedListener);
	}
	
	public boolean isBusy(){
		return currentMode != MODE_IDLE;
	}
	
	public void destroy(){
		// Both cancels are sent whatever the current mode.
		mClient.sendCommand(SSUDPConst.TAGID_FTP_DOWNLOAD_CANCEL);
		mClient.sendCommand(SSUDPConst.TAGID_FTP_UPLOAD_CANCEL);
		
		SSUDPClientGroup.getInstance().removeOnStreamRecvedListener(mOnStreamRecvedListener);
	}
	
	public void cancelDownlaod(){
		mClient.sendCommand(SSUDPConst.TAGID_FTP_DOWNLOAD_CANCEL);
	}
	public void cancelUpload(){
		mClient.sendCommand(SSUDPConst.TAGID_FTP_UPLOAD_CANCEL);
	}
	private SSUDPClientGroup.OnStreamRecvedListener mOnStreamRecvedListener = new SSUDPClientGroup.OnStreamRecvedListener() {
		
		@Override
		public void OnStreamRecved(SSUDPClient client) {
			// The group delivers streams of every client, so only this client's are handled; while
			// idle no case matches and the stream is dropped.
			if(client == mClient){
				switch(currentMode){
					case MODE_LSDIR:
						processFileNameStream();
						break;
					case MODE_DOWNLOAD:
						processDownloadStream();
						break;
					case MODE_UPLOAD:
						uploadStreamRecv();
						break;
				}
			}
			
		}
	};

	private int processFileNameStream(){
		switch(mClient.stream.type){
		case SSUDPConst.TAGID_FTP_LS_ACK:
			Log.e("ftp", "TAGID_FTP_LS_ACK");
			// Entries shorter than 24 bytes (20 plus the 4-byte header) are ignored; the name is
			// read up to a NUL, at most 512 bytes or the buffer end, so a 30-byte buffer gives at
			// most 6 name bytes.
			if(mGetFileName != null && mClient.stream.buffer.length >= name_idx + 4) {
				// the entry follows the 4-byte stream header
				FileAttrib file = new FileAttrib();
				file.ctime = JCType.byte2uint2long(mClient.stream.buffer, ctime_idx + 4);
				file.isdir = JCType.byte2int(mClient.stream.buffer, isdir_idx + 4);
				file.fsize = JCType.byte2long(mClient.stream.buffer, fsize_idx + 4);
				int lens;
				int maxLens = Math.min(512, mClient.stream.buffer.length - (name_idx + 4));
				for(lens = 0; lens < maxLens && mClient.stream.buffer[name_idx + 4 + lens] != 0; lens++){
				}
				// Decoded with the platform default charset.
				file.name =  new String(mClient.stream.buffer,name_idx + 4,lens);				
				mGetFileName.getFileName(0, file);
			}
			break;
		// The listener gets status 0 with a FileAttrib for each entry, then 0 with null when the
		// listing completes, or -1 with null on a path error; only these two endings return the
		// mode to idle.
		case SSUDPConst.TAGID_FTP_LS_ACK_PATH_ERR:
		case SSUDPConst.TAGID_FTP_LS_ACK_NOPATH:
			Log.e("ftp", "TAGID_FTP_LS_ACK_NOPATH err");
			if(mGetFileName != null) {
				mGetFileName.getFileName(-1, null);
			}
			currentMode = MODE_IDLE;
			break;
		case SSUDPConst.TAGID_FTP_LS_ACK_COMPLETE:
			Log.e("ftp", "TAGID_FTP_LS_ACK_COMPLETE");
			if(mGetFileName != null) {
				mGetFileName.getFileName(0, null);
			}
			currentMode = MODE_IDLE;
			break;
		}
		
		return 0;
	}
	
	/**
	 * Returns -1 when busy or when the send fails, else 0. The packet is the header word, the path
	 * bytes and a trailing zero left by array initialisation; for "/sd" the buffer is 8 bytes and
	 * the header length is 4, counting that zero.
	 */
	public int lsdir(String pathname ,getFileNameListener _GetFileName){
		int ret = -1;
		if(currentMode == MODE_IDLE){
			currentMode = MODE_LSDIR;
			mGetFileName = _GetFileName;
			byte[] buffer = new byte[pathname.getBytes().length + 4 + 1];
			int pathlens = pathname.getBytes().length + 1;
			JCType.int2byte(0| (pathlens << 8) | SSUDPConst.TAGID_FTP_LS, buffer,  0);
			byte[] name = pathname.getBytes();
			System.arraycopy(name, 0, buffer, 4, pathname.getBytes().length);
			if(-1 == mClient.send(buffer, buffer.length)){
				currentMode = MODE_IDLE;
			} else {
				ret = 0;
			}
		}
		return ret;
	}
	
	private int processDownloadStream(){ //download stream
		
		// The token is checked before the type, so any stream from an older download is skipped.
		if(JCType.byte2int(mClient.stream.buffer, ftp_param) != dn_tokenid){
			return 0;
		} else {
			if(mClient.stream.type == SSUDPConst.TAGID_FTP_DOWNLOAD_RESULT){
				byte flag = mClient.stream.buffer[ftp_flag];
				switch(flag){
				// Falls through to FTP_RESULT_FILEINFO when bit 0x40 is clear, so unknown flags are
				// ignored.
				default:
					if((flag & 0x40)>0){
						currentMode = MODE_IDLE;
						ssudpftpGetFileData(-1, 0);
						break;
					}
				case SSUDPConst.FTP_RESULT_FILEINFO:
					break;
				case SSUDPConst.FTP_RESULT_FILEDATA: // data chunk
					ssudpftpGetFileData(0, 1);
					break;
				case SSUDPConst.FTP_RESULT_COMPLETE: // transfer complete
					currentMode = MODE_IDLE;
					ssudpftpGetFileData(0, 0);
					break;
				}
			}
		}
		return 0;
	}
	
	private void closeDownloadFile(){
		if(fout != null){
			try {
				fout.close();
			} catch (Exception e) {
			}
			fout = null;
		}
	}
	/**
	 * Takes the upload thread's lock, so the stream is not closed under a read; callers set the
	 * mode idle first, which ends the upload loop after its current chunk.
	 */
	private synchronized void closeUploadFile(){
		if(fin != null){
			try {
				fin.close();
			} catch (Exception e) {
			}
			fin = null;
		}
	}
	
	/**
	 * A nonzero error closes the file and reports -1; hasData 0 closes it and reports complete (1,
	 * 100); otherwise the current chunk is counted and written.
	 */
	private int ssudpftpGetFileData(int error, int hasData){
		
		if(error != 0){
			closeDownloadFile();
			if(mOnProgressChangeListener != null)
				mOnProgressChangeListener.OnProgressChange(-1, 0);
			return 0;
		}
		else if(hasData == 0){
			closeDownloadFile();
			if(mOnProgressChangeListener != null)
				mOnProgressChangeListener.OnProgressChange(1, 100);
			return 0;
		}
		
		// Progress is counted before the write; with fileSize 2048 and 512 bytes received it
		// reports 25, and a fileSize of 0 skips it to avoid division by zero.
		completeSize += mClient.stream.length - 4 - 1;
		if(fileSize > 0 && mOnProgressChangeListener != null) {
			int	curprogress = (int)((completeSize * 100) / fileSize);
			mOnProgressChangeListener.OnProgressChange(0, curprogress);
		}
		try {
			int dataLen = mClient.stream.length - 4 - 1;
			// A length outside the buffer takes the failure path instead of writing past it.
			if(dataLen < 0 || dataLen > mClient.stream.buffer.length - ftp_data) {
				throw new IOException("invalid chunk length");
			}
			fout.write(mClient.stream.buffer, ftp_data, dataLen);
		} catch (Exception e) {
			fout = null;
			// Any write failure ends the download, asks the peer to cancel and reports -1.
			currentMode = MODE_IDLE;
			cancelDownlaod();
			if(mOnProgressChangeListener!=null) mOnProgressChangeListener.OnProgressChange(-1, 0);
		}
		return 0;
	}

	/**
	 * Sends the string as a NUL-terminated TAGID_FTP_FILEOP packet laid out like lsdir; it neither
	 * checks nor changes the mode and waits for no reply. The bytes are also printed to standard
	 * output.
	 */
	public int fileCommand(String strcmd){
		int ret = -1;
		byte[] buffer = new byte[strcmd.getBytes().length + 4 + 1];
		int pathlens = strcmd.getBytes().length +1;
		JCType.int2byte(0| (pathlens << 8) | SSUDPConst.TAGID_FTP_FILEOP, buffer,  0);
		System.arraycopy(strcmd.getBytes(), 0, buffer, 4, strcmd.getBytes().length);
		
		for(int i=0; i<buffer.length; i++)
			System.out.print((buffer[i]&0xFF)+" ");
		System.out.println("end");

		if(-1 != mClient.send(buffer, buffer.length)){
			ret = 0;
		}
		return ret;
	}
	
	/**
	 * The path is wrapped in double quotes inside an rm command.
	 */
	public int deleteFile(String path) {
		return fileCommand("rm \"" + path + "\"");
	}
	
	  /**
	   * The header length counts the flag and token plus lens, and all of buffer is copied as
	   * data, so lens must equal buffer.length; a 6-byte name gives a 15-byte packet with length
	   * 11.
	   */
	  byte[] make_packet(byte[] buffer,byte type,byte flag,int dataid,int lens){
	        byte[] pkbuf = new byte[lens + 4 + 1 + 4];
	        JCType.int2byte(0| ((lens + 1 + 4) << 8) | type, pkbuf,  0);
	        System.arraycopy(buffer, 0, pkbuf, ftp_data, buffer.length);
	        pkbuf[ftp_flag] = flag;
			JCType.int2byte(dataid, pkbuf,  ftp_param);
			return pkbuf;
	    }
	    
	    /**
	     * Writes the header and token in place, for a buffer whose data already sits at offset 9,
	     * so uploadNow needs no copy.
	     */
	    void make_buffer(byte[] buffer,byte type,byte flag,int dataid,int lens){
	    	JCType.int2byte(0| ((lens + 1 + 4) << 8) | type, buffer,  0);
			JCType.int2byte(dataid, buffer,  ftp_param);
			buffer[ftp_flag] = flag;
	    }

	/**
	 * The caller's filesize is used only for progress. Returns -1 when busy, when the local file
	 * cannot be opened, or when the send fails, each leaving the mode idle.
	 */
	public int downLoadFile(String localPathName, String remotePathName,long filesize, OnProgressChangeListener onProgressChange){
		int ret = -1;
		byte[] buffer;
		if(currentMode != MODE_IDLE) return -1;
		byte[] name = new byte[remotePathName.getBytes().length + 1];
		System.arraycopy(remotePathName.getBytes(), 0, name, 0, remotePathName.getBytes().length);
		// Incremented before the request so replies to earlier downloads no longer match.
		dn_tokenid++;
		buffer = make_packet(name, SSUDPConst.TAGID_FTP_DOWNLOAD, (byte)0, dn_tokenid, name.length);
		completeSize = 0;
		fileSize = filesize;
		mOnProgressChangeListener = onProgressChange;
		try {
			if(fout != null)fout.close();
			// Any earlier output stream is closed first; the local file is opened and the mode set
			// before the request is sent, so that the first reply finds them.
			fout = new FileOutputStream(localPathName);
			currentMode = MODE_DOWNLOAD;
			ret = 0;
		} catch (Exception e) {
			fout = null;
			currentMode = MODE_IDLE;
			ret = -1;
		}
		if(ret == 0 && -1 == mClient.send(buffer, buffer.length)){
			closeDownloadFile();
			currentMode = MODE_IDLE;
			ret = -1;
		}
		
		return ret;
	}
	
	FileOutputStream fout = null;
	FileInputStream fin = null;
	
	/**
	 * overWritten travels as the packet's flag byte. Returns -1 when busy, when the file cannot be
	 * opened or sized, or when the send fails.
	 */
	public int uploadFile(String localPathName,String remotePathName,int overWritten, OnProgressChangeListener onProgressChange)
	{
	    int ret = -1;
	    if (currentMode != MODE_IDLE) return -1;
	    try {
	        if (fin != null)
	        {
	            fin.close();
	            fin = null;
	        }
	    } catch (IOException e) {
	    }

	    try {
	        fin = new FileInputStream(localPathName);
	        completeSize = 0;
	    } catch (FileNotFoundException e) {
	        return ret;
	    }

	    try {
	        // available() on a freshly opened local file is taken as its length for progress.
	        fileSize = fin.available();	       
	    } catch (IOException e) {
	        fin = null;
	        return -1;
	    }


	    byte[] name = new byte[remotePathName.getBytes().length + 1];
	    System.arraycopy(remotePathName.getBytes(), 0, name, 0, name.length - 1);

	    up_tokenid++;
	    byte[] buffer = null;
	    buffer = make_packet(name, SSUDPConst.TAGID_FTP_UPLOAD, (byte)overWritten, up_tokenid, name.length);
	    Log.e("ddd",new String(buffer, ftp_data, name.length));
	    mOnProgressChangeListener = onProgressChange;
	    // The mode is set before sending, so that a quick ready reply finds it. On send failure
	    // the mode goes back to idle and the input file is closed.
	    currentMode = MODE_UPLOAD;
	    if (-1 == mClient.send(buffer, buffer.length)){
	        currentMode = MODE_IDLE;
	        try {
	            if (fin != null)
	            {
	                fin.close();
	                fin = null;
	            }
	        } catch (IOException e) {
	        }
	    }
	    else{
	        ret = 0;
	    }
	    return ret;
	}


	private int uploadStreamRecv(){
		// Both the token and the result type must match; anything else is ignored.
		if(JCType.byte2int(mClient.stream.buffer, ftp_param) != up_tokenid || mClient.stream.type != SSUDPConst.TAGID_FTP_UPLOAD_RESULT){
			return 0;
		} else {
			byte flag = mClient.stream.buffer[ftp_flag];
			switch(flag){
			case SSUDPConst.FTP_RESULT_READY: // peer is ready to receive data
				// Data is pushed on a separate thread so the stream callback returns at once. The lock
				// is this SSUDPFtp, so a repeated ready reply waits for the upload under way.
				new Thread() {
					public void run(){
						synchronized(SSUDPFtp.this){
							uploadNow();
						}
					}
				}.start();
				break;
			case SSUDPConst.FTP_RESULT_COMPLETE: // upload complete
				currentMode = MODE_IDLE;
				closeUploadFile();
				if(mOnProgressChangeListener!=null) mOnProgressChangeListener.OnProgressChange(1, 100);
				break;
			default:
				if((flag & 0x40)>0){
					currentMode = MODE_IDLE;
					closeUploadFile();
					if(mOnProgressChangeListener!=null) mOnProgressChangeListener.OnProgressChange(-1, 0);
				}
				break;
			}
		}
		return 0;
	}
	

	/**
	 * The 1033-byte buffer holds the 9-byte header plus 1024 data bytes; each chunk is read
	 * straight to offset 9 and sent as lens + 9 bytes. At end of file a bare 9-byte complete
	 * packet is sent, and the mode stays upload until the peer's complete reply.
	 */
	private int uploadNow(){
		byte[] buffer = new byte[1033];
		while(fin != null && currentMode !=MODE_IDLE){
			int lens = 0;
			try {
				lens = fin.read(buffer, ftp_data, 1024);
				if(lens > 0){
					make_buffer(buffer,SSUDPConst.TAGID_FTP_UPLOAD_DATA, (byte)0, up_tokenid, lens);
					if(-1 == mClient.send(buffer, lens + 4 + 1 + 4)){
						closeUploadFile();
						currentMode = MODE_IDLE;
						if(mOnProgressChangeListener != null) 
							mOnProgressChangeListener.OnProgressChange(-1, 0);
						return -1;
					}
				} else if(lens == -1){
					closeUploadFile();
					make_buffer(buffer,SSUDPConst.TAGID_FTP_UPLOAD_COMPLETE, (byte)0, up_tokenid, 0);
					mClient.send(buffer, ftp_hdsz);
					return 0;
				}
			} catch (IOException e) {
				// A read failure sets the mode idle, which ends the loop.
				currentMode = MODE_IDLE;
				if(mOnProgressChangeListener!=null){
					mOnProgressChangeListener.OnProgressChange(-1, 0);
					cancelUpload();
					closeUploadFile();
					return -1;
				}
			}
			// Progress after each chunk: three full chunks of a 4096-byte file report 75.
			if(fileSize > 0){
				completeSize += lens;
				int	curprogress = (int)((completeSize * 100) / fileSize);
				if(mOnProgressChangeListener != null)
					mOnProgressChangeListener.OnProgressChange(0, curprogress);
			} 
		}
		// Reached when the loop was stopped from outside, or by a repeated ready reply once the file
		// is sent, so the peer is told to cancel.
		cancelUpload();
		closeUploadFile();
		return -1;
	}
    
	
	public 	interface OnProgressChangeListener {
		//status == -1 error
		//status == 0 ongoing  process >=  0 && process <=100
		//status == 1 complete
		public void OnProgressChange(int status, int process);
	}
}
