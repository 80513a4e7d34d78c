/*
 * Holds one native iLBC decoder and one encoder for a single SSUDPClient and builds its voice
 * control packets. Decoding fills caller buffers, while the encode calls pass PCM to native code
 * with the client's pcsLink. Both codec handles are created in the constructor and freed by
 * destroy, so no codec method should run after destroy.
 */
package www.glinkwin.com.glink.ssudp;

import java.util.Arrays;

import www.glinkwin.com.glink.common.JCType;

public class SSUDPVoip {
	static final byte VOIP_CODEC_TYPE_PCM		= 1;
    static final byte VOIP_CODEC_TYPE_ILBC		= 2;
    static final byte VOIP_CODEC_TYPE_ADPCM4	= 3;
    static final byte VOIP_CODEC_TYPE_ADPCM2	= 4;
    
    static final byte TAGID_CMD_START_VOICE    = 0x19;
    static final byte TAGID_CMD_START_VOICEACK = 0x1a;
    static final byte TAGID_CMD_STOP_VOICE     = 0x1b;
    static final byte TAGID_CMD_STOP_VOICEACK  = 0x1c;
    
    /**
     * Shared by all instances; each sync packet takes the current value and then increments it.
     */
    private static int tokenid = 1;
    
    int mDecoder;
    int mEncoder;
	private SSUDPClient mClient;
	
	public SSUDPVoip(SSUDPClient C)
	{
		mClient = C;
    	mDecoder =ssudpVoipNewDecoder(SSUDPVoip.VOIP_CODEC_TYPE_ILBC);
    	mEncoder =ssudpVoipNewEncoder(SSUDPVoip.VOIP_CODEC_TYPE_ILBC);
	}
	
	
	public void syncVoipTokenid()
	{
		// Token sync packet of 12 bytes: tag at byte 0, payload length 8 at byte 1, token id at
		// bytes 8..11, and every other byte zero.
		byte[] buffer = new byte[12];
		Arrays.fill(buffer, (byte)0);
		buffer[0]     = SSUDPConst.TAGID_TOKEN_SYNC;
		buffer[1]     = 0x08;
		JCType.int2byte(tokenid++, buffer, 8);
        mClient.send(buffer);
	}
	public void setRemoteAudioEnable(boolean bVoip_enable)
	{
		// The start packet is a 4-byte header (tag, length 4) plus a 4-byte body whose first byte
		// names the codec. The stop packet sends only the header, with length 0.
		byte[] buffer = new byte[8];
		buffer[0]     = TAGID_CMD_START_VOICE;
		buffer[1]     = 0x04;
		buffer[4]     = VOIP_CODEC_TYPE_ILBC;
		if(bVoip_enable)
			mClient.send(buffer, 8);
		else
		{
			buffer[0]     = TAGID_CMD_STOP_VOICE;
			buffer[1]     = 0;
			mClient.send(buffer, 4);
		}
	}
	public int Decoder( byte[] inbuf, int lens, byte[] outbuf)
	{
		return ssudpVoipDecoder(mDecoder, inbuf, 0, lens, outbuf);
	}
	public int Decoder( byte[] inbuf, int lens, short[] outbuf)
	{
		return ssudpVoipDecoderShort(mDecoder, inbuf, 0, lens, outbuf);
	}
	public int Encoder( short[] pcmbuf, int lens)
	{
		// Offset 0 means the encoder reads pcmbuf from its start; the return value comes straight
		// from native code.
		return ssudpVoipSend(mEncoder, mClient.pcsLink, pcmbuf, lens, 0);
	}
	public int AecEncoder( short[] pcmbuf, int lens, int vgain)
	{
		return ssudpVoipAecSend(mEncoder, mClient.pcsLink, pcmbuf, lens, 0, vgain);
	}
	public void destroy()
	{
		ssudpVoipFreeCodec(this.mDecoder);
		ssudpVoipFreeCodec(this.mEncoder);
	}
	private native int ssudpVoipFreeCodec(int codec);
	private native int ssudpVoipNewDecoder(int codec);
	private native int ssudpVoipDecoder(int decoder, byte[] inbuf, int ioffset, int ilens, byte[] outbuf);
	private native int ssudpVoipDecoderShort(int decoder, byte[] inbuf, int ioffset, int ilens, short[] outbuf);
	private native int ssudpVoipNewEncoder(int codec);
	private native int ssudpVoipSend(int encoder, int link, short[] inbuf, int ilens, int ioffset);
	private native int ssudpVoipAecSend(int encoder, int link, short[] inbuf, int ilens, int ioffset, int vgain);
	
}
