/*
 * Reads item tags from an animation-list resource into drawable id and duration pairs, then shows
 * them one at a time, posting each next frame to a shared main-thread Handler after the current
 * frame's duration.
 */
package com.evrino.robot.util;

import android.content.res.XmlResourceParser;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 逐帧动画：读取 animation-list 的 XML，一帧一帧地设置到 ImageView 上，
 * 不把所有帧同时载入内存。
 */
public class MyAnimationDrawable {

	/**
	 * Shared by every call and every target, so clearing it cancels any animation in progress.
	 */
	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Plays the frames of animResId on target once; a new call stops the one still playing.
	 * onStart runs before the first frame and onComplete after the last frame's duration.
	 */
	public static void animateRawManuallyFromXML(int animResId, final ImageView target, Runnable onStart,
			final Runnable onComplete) {
		final List<int[]> frames = new ArrayList<int[]>();
		XmlResourceParser parser = target.getContext().getResources().getXml(animResId);
		try {
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
					// frame[0] is the drawable id, frame[1] the duration in ms; a missing
					// attribute leaves 0.
					int[] frame = new int[2];
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						if ("drawable".equals(parser.getAttributeName(i))) {
							frame[0] = parser.getAttributeResourceValue(i, 0);
						} else if ("duration".equals(parser.getAttributeName(i))) {
							frame[1] = parser.getAttributeIntValue(i, 0);
						}
					}
					frames.add(frame);
				}
			}
		} catch (Exception e) {
			// A parse error keeps the frames read so far.
			e.printStackTrace();
		} finally {
			parser.close();
		}
		handler.removeCallbacksAndMessages(null);
		// With no frames neither onStart nor onComplete runs.
		if (frames.isEmpty()) {
			return;
		}
		if (onStart != null) {
			onStart.run();
		}
		showFrame(target, frames, 0, onComplete);
	}

	private static void showFrame(final ImageView target, final List<int[]> frames, final int index,
			final Runnable onComplete) {
		target.setImageResource(frames.get(index)[0]);
		// Example: durations 100 and 200 show frame two at 100 ms and run onComplete at 300 ms.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (index + 1 < frames.size()) {
					showFrame(target, frames, index + 1, onComplete);
				} else if (onComplete != null) {
					onComplete.run();
				}
			}
		}, frames.get(index)[1]);
	}
}
