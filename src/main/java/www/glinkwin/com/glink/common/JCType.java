/*
 * Converts between Java ints and longs and four- or eight-byte little-endian fields in byte
 * arrays, masking each byte to unsigned before shifting.
 */
package www.glinkwin.com.glink.common;

/**
 * Little-endian conversions between Java numbers and the byte frames of the ssudp link.
 */
public class JCType {

	public static int ubyteToInt(byte b) {
		return b & 0xFF;
	}

	public static void int2byte(int val, byte[] dst, int offset) {
		dst[offset] = (byte) (val & 0xFF);
		dst[offset + 1] = (byte) (val >> 8 & 0xFF);
		dst[offset + 2] = (byte) (val >> 16 & 0xFF);
		dst[offset + 3] = (byte) (val >> 24 & 0xFF);
	}

	public static int byte2int(byte[] src, int offset) {
		return ubyteToInt(src[offset]) | ubyteToInt(src[offset + 1]) << 8
				| ubyteToInt(src[offset + 2]) << 16 | ubyteToInt(src[offset + 3]) << 24;
	}

	public static long byte2uint2long(byte[] src, int offset) {
		return byte2int(src, offset) & 0xFFFFFFFFL;
	}

	public static long byte2long(byte[] src, int offset) {
		// The low four bytes are read as unsigned and the high four are shifted up 32: the bytes
		// 01 00 00 00 01 00 00 00 give 0x100000001.
		return byte2uint2long(src, offset) | (long) byte2int(src, offset + 4) << 32;
	}
}
