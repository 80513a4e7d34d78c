/*
 * Tests the canvas live view against a connected test robot. A fake surface holder hands out a
 * 720x1280 bitmap canvas and counts each posted frame. The test checks that drawing resumes after
 * the surface is destroyed and recreated, and that it continues after the robot switches to
 * 640x360. The finally block stops the surface and the video and restores the robot's 1280x720
 * resolution.
 */
package www.glinkwin.com.glink.realvideo;

import static org.junit.Assert.assertTrue;
import static www.glinkwin.com.glink.ssudp.TestRobot.await;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSurfaceView;

import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.TestRobot;

/** The canvas live view: the robot's pictures drawn while its surface is there. */
@RunWith(RobolectricTestRunner.class)
public class SYWRealVideoViewTest {

	@Test
	public void picturesAreDrawnWhenTheSurfaceComesBackAndAfterTheRobotChangesSize() throws Exception {
		SSUDPClient client = TestRobot.connected();
		SYWRealVideoView view = new SYWRealVideoView(RuntimeEnvironment.getApplication(), client, 720, 1280);
		// The count is kept in a one-element array so that the anonymous holder can change it and
		// the wait lambdas can read it.
		int[] drawn = new int[1];
		// a surface that gives a canvas to draw on
		view.holder = new ShadowSurfaceView.FakeSurfaceHolder() {
			@Override
			public Canvas lockCanvas(Rect dirty) {
				return new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
			}

			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
				drawn[0]++;
			}
		};
		try {
			// Frames are drawn once pictures arrive, without an earlier surfaceCreated call,
			// because the holder is assigned directly.
			await(() -> drawn[0] > 0);
			view.surfaceDestroyed(view.holder);
			view.surfaceCreated(view.holder);
			// Only frames drawn after the surface is recreated count toward the next check.
			int before = drawn[0];
			await(() -> drawn[0] > before);
			assertTrue(drawn[0] > before);

			client.setVideoResolution(640, 360);
			// The test waits for the decoder to take up the new width, so frames drawn at the old
			// size cannot satisfy the check that follows.
			await(() -> view.mDecoder.videow == 640);
			int resized = drawn[0];
			await(() -> drawn[0] > resized);
			assertTrue(drawn[0] > resized);
		} finally {
			view.surfaceDestroyed(view.holder);
			client.realVideoStop();
			client.setVideoResolution(1280, 720);
		}
	}
}
