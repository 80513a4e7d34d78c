/*
 * Keeps one static MediaPlayer per process, replaced on each create call.
 */
package com.evrino.robot.util;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * 播放提示音：同一时间只保留一个 MediaPlayer，创建新的之前释放上一个。
 */
public class MediaplayerUtil {

	private static MediaPlayer mediaPlayer;

	public static MediaPlayer create(Context context, int rawResId) {
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		// On failure create returns null, and the next call skips release.
		mediaPlayer = MediaPlayer.create(context, rawResId);
		return mediaPlayer;
	}
}
