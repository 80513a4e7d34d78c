package robot;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the robot device that the app drives through the maker's link library (played by
 * stubs/ssudp). It listens on loopback: TCP for the link and UDP on the same port number for
 * discovery ("discover" is answered with the cid), SmartConfig ("cooee\n<ssid>\n<password>" is
 * answered with "receive ok" to the sender's UDP port 9025) and the phone's microphone.
 * A link logs in with a frame of tag 0 holding "cid\npassword\nudpport" and gets tag 0 with one
 * byte, 0 = accepted. Then it carries frames (tag byte, 24-bit little-endian length, payload): the
 * UUID hello (1), private text commands (0xAA, run by Shell, answered by 0xAA with the output),
 * the SSUDPFtp frames over a folder that plays the robot's storage (robot paths map into it),
 * live video (0x15 start, 0x17 stop, 0xAB set and 0xAD get size), voice (0x19/0x1B robot sound
 * as 8 kHz PCM datagrams, 0x13 the phone starts talking) and motor moves (0x1D).
 * Video frames: width, height (16-bit little-endian), scale 4, then an I420 picture a quarter of
 * that size; it shows the head's position as a white square.
 * Run on its own: java -cp target/test-classes robot.Robot [port] [cid] [adminpwd] [connpwd] [folder]
 */
public class Robot {
	public final String cid;
	public final int port;
	public final Shell shell;
	public final File root;
	public volatile int micSamples;
	volatile int videoW = 1280, videoH = 720;
	final ServerSocket server;
	final DatagramSocket udp;
	final List<Link> links = new CopyOnWriteArrayList<Link>();

	public Robot(int port, String cid, String adminPwd, String connPwd, File root) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.port = server.getLocalPort();
		udp = new DatagramSocket(this.port, InetAddress.getLoopbackAddress());
		this.cid = cid;
		this.root = root;
		shell = new Shell(this, adminPwd, connPwd);
		for (String dir : new String[] {"UDISK/sdmmc/usr/camphoto", "UDISK/sdmmc/usr/camvideo", "UDISK/sdmmc/usr/document",
				"UDISK/sdmmc/usr/photo", "UDISK/sdmmc/usr/video", "sdcard/story", "sdcard/music"})
			file("/mnt/" + dir).mkdirs();
		if (!file(Shell.MORPH).exists())
			shell.run("switch_interaction_voice_2");
	}

	public static void main(String[] args) throws Exception {
		String[] a = {"6000", "RB0123456789ABCD", "admin", "123456", "target/robot"};
		System.arraycopy(args, 0, a, 0, Math.min(args.length, a.length));
		Robot robot = new Robot(Integer.parseInt(a[0]), a[1], a[2], a[3], new File(a[4])).start();
		System.out.println("stand-in robot: cid " + robot.cid + ", port " + robot.port + ", admin password " + a[2]
				+ ", connect password " + a[3] + ", storage " + robot.root.getAbsolutePath());
		Thread.currentThread().join();
	}

	public Robot start() {
		thread(this::accept);
		thread(this::datagrams);
		return this;
	}

	static void thread(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** The file that a robot path names; the storage folder is the robot's root. */
	public File file(String path) {
		return new File(root, Paths.get("/").resolve(path).normalize().toString());
	}

	void accept() {
		try {
			while (true)
				thread(new Link(server.accept()));
		} catch (IOException e) {
			// server closed
		}
	}

	void datagrams() {
		byte[] buf = new byte[4096];
		try {
			while (true) {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				String text = new String(buf, 0, p.getLength(), StandardCharsets.UTF_8);
				if (text.equals("discover")) {
					udp.send(new DatagramPacket(cid.getBytes(), cid.length(), p.getSocketAddress()));
				} else if (text.startsWith("cooee\n")) {
					String[] f = text.split("\n", 3);
					shell.wifi(f[1], f.length > 2 ? f[2] : "");
					udp.send(new DatagramPacket("receive ok".getBytes(), 10, p.getAddress(), 9025));
				} else if (buf[0] == 0 && p.getLength() > 13) {
					for (Link l : links)
						if (l.talk && l.udpPort == p.getPort())
							micSamples += (p.getLength() - 13) / 2;
				}
			}
		} catch (IOException e) {
			// socket closed
		}
	}

	static byte[] ftp(int flag, int token, byte[] data, int len) {
		return ByteBuffer.allocate(5 + len).order(ByteOrder.LITTLE_ENDIAN).put((byte) flag).putInt(token).put(data, 0, len).array();
	}

	static String path(byte[] f, int off) {
		int end = off;
		while (end < f.length && f[end] != 0)
			end++;
		return new String(f, off, end - off, StandardCharsets.UTF_8);
	}

	class Link implements Runnable {
		final Socket socket;
		OutputStream out;
		int udpPort, upToken;
		volatile int dnToken;
		volatile boolean closed, video, voice, talk;
		File upFile;
		OutputStream upOut;

		Link(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				out = socket.getOutputStream();
				byte[] f = frame(in);
				String[] login = new String(f, 4, f.length - 4, StandardCharsets.UTF_8).split("\n");
				boolean ok = login.length == 3 && login[0].equals(cid) && login[1].equals(shell.connPwd);
				send(0, new byte[] {(byte) (ok ? 0 : 1)});
				if (!ok)
					return;
				udpPort = Integer.parseInt(login[2]);
				links.add(this);
				thread(this::media);
				while (true)
					handle(frame(in));
			} catch (IOException | RuntimeException e) {
				// link closed
			} finally {
				closed = true;
				links.remove(this);
				try {
					socket.close();
				} catch (IOException e) {
				}
			}
		}

		byte[] frame(DataInputStream in) throws IOException {
			byte[] hd = new byte[4];
			in.readFully(hd);
			byte[] f = Arrays.copyOf(hd, 4 + ((hd[1] & 0xff) | (hd[2] & 0xff) << 8 | (hd[3] & 0xff) << 16));
			in.readFully(f, 4, f.length - 4);
			return f;
		}

		synchronized void send(int tag, byte[] p) throws IOException {
			byte[] f = new byte[4 + p.length];
			f[0] = (byte) tag;
			f[1] = (byte) p.length;
			f[2] = (byte) (p.length >> 8);
			f[3] = (byte) (p.length >> 16);
			System.arraycopy(p, 0, f, 4, p.length);
			out.write(f);
		}

		void handle(byte[] f) throws IOException {
			ByteBuffer b = ByteBuffer.wrap(f).order(ByteOrder.LITTLE_ENDIAN);
			int len = f.length - 4;
			switch (f[0] & 0xff) {
			case 0xAA:
				send(0xAA, shell.run(new String(f, 4, len, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
				break;
			case 0x15:
				video = true;
				break;
			case 0x17:
				video = false;
				break;
			case 0xAB:
				int w = b.getInt(4), h = b.getInt(8);
				if (w > 0 && h > 0 && w <= 1920 && h <= 1080 && w % 8 == 0 && h % 8 == 0) {
					videoW = w;
					videoH = h;
				}
				break;
			case 0xAD:
				send(0xAE, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(videoW).putInt(videoH).array());
				break;
			case 0x1D: // steps in thousandths of the view; a whole view turns the head 90 degrees or tilts it 45
				int x = len == 5 ? (f[8] == 0 ? b.getInt(4) : 0) : b.getInt(4), y = len == 5 ? (f[8] == 0 ? 0 : b.getInt(4)) : b.getInt(8);
				shell.motor(x * 90 / 1000, y * 45 / 1000);
				break;
			case 0x19:
				voice = true;
				break;
			case 0x1B:
				voice = false;
				break;
			case 0x13:
				talk = true;
				break;
			case 0x29:
				list(path(f, 4));
				break;
			case 0x2E:
				send(shell.run(path(f, 4)).isEmpty() ? 0x2F : 0x42, new byte[0]);
				break;
			case 0x30:
				download(b.getInt(5), file(path(f, 9)));
				break;
			case 0x33:
				dnToken = 0;
				break;
			case 0x39:
				upload(f[4], b.getInt(5), file(path(f, 9)));
				break;
			case 0x3A:
				if (upOut != null && b.getInt(5) == upToken)
					upOut.write(f, 9, len - 5);
				break;
			case 0x3B:
				if (upOut != null && b.getInt(5) == upToken) {
					upOut.close();
					upOut = null;
					send(0x38, ftp(1, upToken, f, 0));
				}
				break;
			case 0x3C:
				if (upOut != null) {
					upOut.close();
					upOut = null;
					upFile.delete();
				}
				break;
			}
		}

		void list(String path) throws IOException {
			File dir = file(path);
			if (!dir.isDirectory()) {
				send(dir.exists() ? 0x2B : 0x2C, new byte[0]);
				return;
			}
			entry("..", dir.getParentFile());
			File[] files = dir.listFiles();
			Arrays.sort(files);
			for (File x : files)
				entry(x.getName(), x);
			send(0x2D, new byte[0]);
		}

		void entry(String name, File x) throws IOException {
			byte[] n = name.getBytes(StandardCharsets.UTF_8);
			send(0x2A, ByteBuffer.allocate(21 + n.length).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(x.isDirectory() ? 1 : 0)
					.putInt((int) (x.lastModified() / 1000)).putLong(x.isDirectory() ? 0 : x.length()).put(n).array());
		}

		void download(int token, File x) throws IOException {
			dnToken = token;
			if (!x.isFile()) {
				send(0x31, ftp(0x42, token, new byte[0], 0));
				return;
			}
			thread(() -> {
				byte[] buf = new byte[16384];
				try (InputStream s = new FileInputStream(x)) {
					for (int n; (n = s.read(buf)) > 0;) {
						if (dnToken != token)
							return;
						send(0x31, ftp(2, token, buf, n));
					}
					send(0x31, ftp(1, token, buf, 0));
				} catch (IOException e) {
					// link closed
				}
			});
		}

		void upload(int overwrite, int token, File x) throws IOException {
			int flag = !x.getParentFile().isDirectory() ? 0x41 : x.exists() && overwrite == 0 ? 0x47 : 3;
			if (flag == 3) {
				upOut = new FileOutputStream(x);
				upFile = x;
				upToken = token;
			}
			send(0x38, ftp(flag, token, new byte[0], 0));
		}

		/** Every 20 ms a voice datagram while voice is on, every 200 ms a video frame while video is on. */
		void media() {
			boolean key = true;
			try {
				for (int tick = 0, seq = 0; !closed; tick++) {
					Thread.sleep(20);
					if (voice)
						udp.send(new DatagramPacket(sound(seq++), 13 + 320, socket.getInetAddress(), udpPort));
					if (!video)
						key = true;
					else if (tick % 10 == 0) {
						send(key || tick % 250 == 0 ? 0x0E : 0x0F, picture(tick / 10));
						key = false;
					}
				}
			} catch (IOException | InterruptedException e) {
				// link closed
			}
		}

		/** 20 ms of a 440 Hz tone, as loud as the robot's volume. */
		byte[] sound(int seq) {
			ByteBuffer b = ByteBuffer.allocate(13 + 320).order(ByteOrder.LITTLE_ENDIAN);
			b.put((byte) 0).putInt(seq).position(13);
			for (int i = 0; i < 160; i++)
				b.putShort((short) (shell.volume * 200 * Math.sin(2 * Math.PI * 440 * (seq * 160 + i) / 8000)));
			return b.array();
		}

		byte[] picture(int t) {
			int w = videoW, h = videoH, sw = w / 4, sh = h / 4, r = sh / 8;
			int cx = sw / 2 + shell.part("head") * sw / 200, cy = sh / 2 + shell.part("tilt") * sh / 100;
			byte[] p = new byte[5 + sw * sh * 3 / 2];
			p[0] = (byte) w;
			p[1] = (byte) (w >> 8);
			p[2] = (byte) h;
			p[3] = (byte) (h >> 8);
			p[4] = 4;
			for (int y = 0; y < sh; y++)
				for (int x = 0; x < sw; x++)
					p[5 + y * sw + x] = (byte) (Math.abs(x - cx) < r && Math.abs(y - cy) < r ? 235 : 16 + (x + y + t) % 64);
			Arrays.fill(p, 5 + sw * sh, p.length, (byte) 128);
			return p;
		}
	}
}
