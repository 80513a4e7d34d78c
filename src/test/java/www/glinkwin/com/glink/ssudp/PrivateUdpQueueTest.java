/*
 * Checks how a private command is framed when it is queued for sending. RecordingClient becomes
 * the global client, marks itself connected and captures each buffer instead of sending it. The
 * test takes the first captured frame from a blocking queue with a timeout, because sending
 * happens asynchronously.
 */
package www.glinkwin.com.glink.ssudp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.evrino.robot.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PrivateUdpQueueTest {

	/** A connected client that keeps the frames it is asked to send. */
	static class RecordingClient extends SSUDPClient {
		final LinkedBlockingQueue<byte[]> sent = new LinkedBlockingQueue<byte[]>();

		RecordingClient() {
			super(new ClientConfig("ABCD1234EFGH5678", "secret", "0123456789abcdef0123456789abcdef"),
					RuntimeEnvironment.getApplication());
			// Marking the client connected lets the queue send through it without a real link.
			isConnected = true;
		}

		@Override
		public int send(byte[] buf, int lens) {
			// Only the first lens bytes are kept, because the buffer passed in may be longer than
			// the frame.
			sent.add(Arrays.copyOf(buf, lens));
			return lens;
		}
	}

	@Test
	public void privateCommandIsFramedWithTagAndLength() throws Exception {
		Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		RecordingClient client = new RecordingClient();
		Global.getInstance().setSsudpClient(client);
		String method = "/bin/wifi_battery_status_get.sh";

		PrivateUdpQueue.getInstance().addRequest(new PrivateUdpSend(RuntimeEnvironment.getApplication(), method, null));

		byte[] frame = client.sent.poll(5, TimeUnit.SECONDS);
		// A frame is a 4-byte header that starts with 0xAA and carries the body length, followed
		// by the command's bytes.
		assertEquals(0xAA, frame[0] & 0xFF);
		assertEquals(method.length(), SSUDPClient.getStreamLength(frame));
		assertEquals(method.length() + 4, frame.length);
		assertArrayEquals(method.getBytes(), Arrays.copyOfRange(frame, 4, frame.length));
		// Header bytes 1 to 3 hold the length with the low byte first: 0x10, 0x02 and 0x01 give
		// 0x010210, which is 66064.
		assertEquals(0x010210, SSUDPClient.getStreamLength(new byte[] {(byte) 0xAA, 0x10, 0x02, 0x01}));
	}
}
