package com.draroro.sinvoice;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the Wi-Fi text into codebook symbols: each character becomes its four hex digits of
 * UTF-16 ("A" is "0041"), and a frame ends with the four hex digits of its CRC-16/CCITT
 * (polynomial 0x1021, start 0xFFFF) over the frame's symbols, so the listener can check it.
 */
public class Unicode {

	/**
	 * 字符串转为unicode列表,每个字符一项,如 "A" 为 "\\u41"
	 */
	public static List<String> string2Unicode(String str) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < str.length(); i++) {
			list.add("\\u" + Integer.toHexString(str.charAt(i)));
		}
		return list;
	}

	/**
	 * "\\u41" 补足为四位 "0041"
	 */
	public static String Unicode_String2Unicode4(String unicode) {
		String hex = unicode.startsWith("\\u") ? unicode.substring(2) : unicode;
		while (hex.length() < 4) {
			hex = "0" + hex;
		}
		return hex;
	}

	/**
	 * 十六进制文字转为码本 "0123456789ABCDEF" 中的符号
	 */
	public static String unicode2playtxt(String unicode) {
		return unicode.toUpperCase();
	}

	/**
	 * 帧校验序列: 帧文字的 CRC-16/CCITT, 四位十六进制
	 */
	public static String addFCS(String frame) {
		int crc = 0xFFFF;
		for (int i = 0; i < frame.length(); i++) {
			crc ^= (frame.charAt(i) & 0xFF) << 8;
			for (int b = 0; b < 8; b++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
			}
			crc &= 0xFFFF;
		}
		return Unicode_String2Unicode4(Integer.toHexString(crc));
	}
}
