package com.evrino.robot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import www.glinkwin.com.glink.ssudp.TestRobot;

/**
 * The start: does what Android's launcher does. It starts HiActivity, the manifest's MAIN/LAUNCHER
 * activity, follows each activity the app starts, writes a PNG of each screen to target/screens/
 * and prints its name. The native link goes to the stand-in robot that ssudp.robot.port names, or
 * to one started here. Run: mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() throws Exception {
		if (System.getProperty("ssudp.robot.port") == null) {
			System.out.println("stand-in robot " + TestRobot.CID + " on port " + TestRobot.robot().port);
		}
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		File screens = new File("target/screens");
		screens.mkdirs();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(context, HiActivity.class);
		for (int n = 1; intent != null; n++) {
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			settle();
			String name = n + "-" + activity.getClass().getSimpleName();
			View view = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
					Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream(new File(screens, name + ".png"));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("screen " + name + " -> target/screens/" + name + ".png");
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	/** Lets the screen's timers, robot replies and link events arrive. */
	private static void settle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}
}
