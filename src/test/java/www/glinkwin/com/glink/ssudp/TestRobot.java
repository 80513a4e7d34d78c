package www.glinkwin.com.glink.ssudp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;

import com.evrino.robot.Global;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import robot.Robot;

/**
 * One stand-in robot for the whole test run, on a free port, with the native link pointed at it
 * through the system properties; clients made and added as the app does.
 */
public class TestRobot {
	public static final String CID = "RB0123456789ABCD", ADMIN_PWD = "admin", PWD = "123456";
	private static Robot robot;
	private static SSUDPClient connected;

	public static synchronized Robot robot() throws IOException {
		if (robot == null) {
			robot = new Robot(0, CID, ADMIN_PWD, PWD, Files.createTempDirectory("robot").toFile()).start();
			System.setProperty("ssudp.robot.host", "127.0.0.1");
			System.setProperty("ssudp.robot.port", "" + robot.port);
		}
		return robot;
	}

	/** A new client for the robot, the current one, with the handler registered for its events. */
	public static SSUDPClient client(String pwd, Handler handler) throws IOException {
		robot();
		Context context = RuntimeEnvironment.getApplication();
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(new DhcpInfo());
		SSUDPClient client = new SSUDPClient(new ClientConfig(CID, pwd, "0123456789abcdef0123456789abcdef"), context);
		client.registerMsgHandle(handler);
		Global.getInstance().setSsudpClient(client);
		PrivateUdpQueue.getInstance();
		SSUDPClientGroup.getInstance().addClient(client);
		return client;
	}

	/** The run's connected client (a new one once the app has deleted it), made the current one. */
	public static synchronized SSUDPClient connected() throws IOException {
		if (connected == null || connected.isExit) {
			connected = client(PWD, null);
			await(() -> connected.isConnected);
		}
		Global.getInstance().setSsudpClient(connected);
		return connected;
	}

	/** Runs the main looper until the condition holds, for at most 10 s. */
	public static void await(BooleanSupplier done) {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Sends a private command as the screens do; the reply their listener gets on the main looper. */
	public static String command(String method) {
		final String[] reply = new String[1];
		PrivateUdpQueue.getInstance().addRequest(new PrivateUdpSend(RuntimeEnvironment.getApplication(), method, response -> reply[0] = response));
		await(() -> reply[0] != null);
		return reply[0];
	}
}
