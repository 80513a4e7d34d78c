/*
 * Holds the shared numeric codes of the SSUDP client: stream poll results, UDP channel numbers,
 * event codes, Android Message what values, link states, wait modes, voice codec ids, packet tag
 * bytes and file transfer result codes. The client group compares pollingStream results with
 * STREAM_DISCONNECT and posts SSUDP_MSG_EVENT messages whose arg2 is SSUDP_EVENT_CONNECT_SUCCESS
 * or SSUDP_EVENT_CONNECT_FAIL. Several values repeat across names, so a value alone does not
 * always identify one constant.
 */
package www.glinkwin.com.glink.ssudp;

public class SSUDPConst {

	/**
	 * Any poll result other than -1 is treated by the client group's TCP thread as a live
	 * connection.
	 */
	public static final int STREAM_DISCONNECT = -1;
	/**
	 * STREAM_NO and STREAM_NORMAL are both 0, as are HEADER and FRAME at 1 and DATA and KEYFRAME
	 * at 2, so one switch cannot use both names of a pair as case labels.
	 */
	public static final int STREAM_NO = 0;
	public static final int STREAM_NORMAL = 0;
	public static final int STREAM_HEADER = 1;
	public static final int STREAM_DATA	 = 2;
	public static final int STREAM_FRAME = 1;
	public static final int STREAM_KEYFRAME = 2;
	
	/**
	 * Channel numbers that tell audio data apart from motor control data on the UDP link.
	 */
	public static final int UDP_CHANNEL_AUDIO = 0;	//audio data
	public static final int UDP_CHANNEL_MOTER_CTRL = 1; //moter control data
	
	/**
	 * Codes carried in Message arg2; the client group posts 9 on connect and 10 on stream loss,
	 * and passes other codes straight from the client's event buffer.
	 */
	public static final int SSUDP_EVENT_HOST_OFFLINE	= 0;
	public static final int SSUDP_EVENT_LINK_STS_CHANGE = 1;
	public static final int SSUDP_EVENT_ACCETP_CS = 2;
	public static final int SSUDP_EVENT_REMOTE_CS_CLOSE = 3;
	public static final int SSUDP_EVENT_CS_CLOSE = 4;
	public static final int SSUDP_EVENT_SSUDP_VER_ERROR = 5;
	public static final int SSUDP_EVENT_CONNECT_FULL = 6;
	public static final int SSUDP_EVENT_CONNECT_ERROR = 7;	
	public static final int SSUDP_EVENT_PWD_ERROR = 8;
	public static final int SSUDP_EVENT_CONNECT_SUCCESS = 9;	
	public static final int SSUDP_EVENT_CONNECT_FAIL = 10;	
	
	/**
	 * Message what values; SSUDP_MSG_EVENT carries both native events and connect results, so
	 * handlers must read arg2 to tell them apart.
	 */
	public static final int	SSUDP_MSG_STREAM = 0x100;	
	public static final int SSUDP_MSG_EVENT = 0x101;
	public static final int SSUDP_MSG_CHANNEL = 0x102;
	public static final int SSUDP_MSG_CONNECT_SUCCESS = 0x103;	
	public static final int SSUDP_MSG_CONNECT_FAIL = 0x104;	
	
	/**
	 * P2P_LINKOK is 7 though listed last, and 3 to 6 have no name here.
	 */
	public static final int LKSTS_IDLE = 0;
	public static final int LKSTS_REGISTER = 1;
	public static final int LKSTS_LINKING =2;
	public static final int LKSTS_P2P_IDFING = 8;
	public static final int LKSTS_P2P_IDFOK = 9;
	public static final int LKSTS_VIDEO_NOW = 10;
	public static final int LKSTS_VIDEO_CLOUD = 11;
	public static final int LKSTS_P2P_LINKOK = 0x7;
	
	/**
	 * Wait or no-wait mode flags, 0 and 1.
	 */
	public static final int SS_WAIT = 0;
	public static final int SS_NOWAIT = 1;
	
	/**
	 * Voice codec ids start at 1, so 0 names no codec.
	 */
	public static final int VOIP_CODEC_TYPE_PCM = 1;
	public static final int VOIP_CODEC_TYPE_ILBC = 2;
	public static final int VOIP_CODEC_TYPE_ADPCM4 = 3;
	public static final int VOIP_CODEC_TYPE_ADPCM2 = 4;
	
	/**
	 * Tag bytes that mark the kind of each packet.
	 */
	public static final byte TAGID_UNKNOW = 0x00;
	public static final byte TAGID_CONNECT_UUID = 0x01;
	public static final byte TAGID_CONNECT_UUIDACK = 0x02;
	public static final byte TAGID_VIDEO_DUMMYFRAME = 0x0d;
	public static final byte TAGID_VIDEO_KEYFRAME = 0x0e;
	public static final byte TAGID_VIDEO_FRAME	= 0x0f;
	/**
	 * TAGID_VIDEO and TAGID_NOTIFY_LENS share 0x10, so the tag alone cannot tell them apart.
	 */
	public static final byte TAGID_VIDEO = 0x10;
	public static final byte TAGID_NOTIFY_LENS = 0x10;
	public static final byte TAGID_DATA_AUDIO = 0x11;
	public static final byte TAGID_TOKENID = 0x12;
	public static final byte TAGID_TOKEN_SYNC = 0x13;
	public static final byte TAGID_TOKEN_SYNCACK = 0x14;
	public static final byte TAGID_CMD_REALVIDEO = 0x15;
	public static final byte TAGID_CMD_REALVIDEOACK = 0x16;
	public static final byte TAGID_CMD_STOP_REALVIDEO = 0x17;
	public static final byte TAGID_CMD_STOP_REALVIDEOACK = 0x18;
	public static final byte TAGID_CMD_START_VOICE = 0x19;
	public static final byte TAGID_CMD_START_PLAYBACK = 0x1A;
	public static final byte TAGID_CMD_STOP_VOICE = 0x1B;
	public static final byte TAGID_CMD_STOP_PLAYBACK = 0x1C;
	public static final byte TAGID_CMD_MOTOR = 0x1D;
	public static final byte TAGID_CMD_UPDATE_ALARMCFG = 0x1E;
	public static final byte TAGID_CMD_UPDATE_ALARMCFG_ACK = 0x1F;
	public static final byte TAGID_CMD_UPDATE_ALARMCFG_ERR = 0x20;


	/**
	 * Values above 0x7F need a cast and are stored negative: 0xAB becomes -85, so (b & 0xFF) ==
	 * 0xAB is true while (b & 0xFF) == TAGID_CMD_SET_RESOLUTION is false.
	 */
	public static final byte TAGID_CMD_SET_RESOLUTION = (byte) 0xAB;
	public static final byte TAGID_CMD_SET_RESOLUTIONACK = (byte) 0xAC;
	public static final byte TAGID_CMD_GET_RESOLUTION = (byte) 0xAD;
	public static final byte TAGID_CMD_GET_RESOLUTIONACK = (byte) 0xAE;



	
	/**
	 * Tag byte for the media stream packet type.
	 */
	public static final byte TAGID_MEDIASTREAM = 0x50;
	
	public static final byte TAGID_FTP_LS = 0x29;
	public static final byte TAGID_FTP_LS_ACK = 0x2a;
	public static final byte TAGID_FTP_LS_ACK_PATH_ERR = 0x2b;
	public static final byte TAGID_FTP_LS_ACK_NOPATH = 0x2c;
	public static final byte TAGID_FTP_LS_ACK_COMPLETE = 0x2d;
	
	/**
	 * Shares the value 0x42 with FTP_RESULT_ERR_NOFILE, though the two belong to different groups.
	 */
	public static final byte TAGID_FTP_FILEOP_ACK_ERR = 0x42;
	
	public static final byte TAGID_NOTIFY = 0x60;
	public static final byte TAGID_IVS_REGION = 0x61;
	public static final byte TAGID_IVS_REGION_ALARM = 0x62;
	
	public static final byte TAGID_FTP_FILEOP = 0x2e;
	public static final byte TAGID_FTP_FILEOP_ACK_OK = 0x2f;
	
	public static final byte TAGID_FTP_DOWNLOAD = 0x30;
	public static final byte TAGID_FTP_DOWNLOAD_RESULT = 0x31;
	public static final byte TAGID_FTP_DOWNLOAD_DATA = 0x32;	
	public static final byte TAGID_FTP_DOWNLOAD_CANCEL = 0x33;
	
	/**
	 * The upload result tag, 0x38, sits one below the upload request tag, 0x39.
	 */
	public static final byte TAGID_FTP_UPLOAD = 0x39;
	public static final byte TAGID_FTP_UPLOAD_RESULT = 0x38;
	public static final byte TAGID_FTP_UPLOAD_DATA = 0x3a;	
	public static final byte TAGID_FTP_UPLOAD_COMPLETE = 0x3b;
	public static final byte TAGID_FTP_UPLOAD_CANCEL = 0x3c;
	
	//update app
	public static final byte TAGID_UPDATE_APP_START = 0x70;
	/**
	 * The app update tags follow each other from 0x70 up to 0x74.
	 */
	public static final byte TAGID_UPDATE_APP_DATA = 0x71;	
	public static final byte TAGID_UPDATE_APP_ERR = 0x72;
	public static final byte TAGID_UPDATE_APP_RECV_OK = 0x73;
	public static final byte TAGID_UPDATE_APP_UPDATE_OK = 0x74;
	
	/**
	 * Stored as -128 because 0x80 does not fit a signed byte.
	 */
	public static final byte TAGID_TRANSMIT = (byte) 0x80;
	
	/**
	 * Error results fill 0x41 to 0x4a, while progress results use 0x1 to 0x4, so the two ranges
	 * never overlap.
	 */
	public static final byte FTP_RESULT_COMPLETE = 0x1;
	public static final byte FTP_RESULT_ERR_PATH = 0x41;
	public static final byte FTP_RESULT_ERR_NOFILE = 0x42;
	public static final byte FTP_RESULT_ERR_READ = 0x43;
	public static final byte FTP_RESULT_ERR_UNKNOW = 0x44;
	public static final byte FTP_RESULT_ERR_CANCEL = 0x45;
	public static final byte FTP_RESULT_ERR_BUSY = 0x46;
	public static final byte FTP_RESULT_ERR_EXIST = 0x47;
	public static final byte FTP_RESULT_ERR_CREATE_FILE = 0x48;
	public static final byte FTP_RESULT_ERR_WRITE_FILE = 0x49;
	public static final byte FTP_RESULT_ERR_IDLE = 0x4a;
	public static final byte FTP_RESULT_READY = 0x3;
	public static final byte FTP_RESULT_FILEDATA = 0x2;
	public static final byte FTP_RESULT_FILEINFO = 0x4;
}
