package robot;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in robot's command line: runs the private text commands (frame 0xAA) that the app
 * sends and returns their output, computed from the state kept here and from the robot's storage
 * folder, in the form each caller parses (no trailing newline). Errors contain "Error", or the
 * shell's "not found" / "No such file or directory", which the app turns into an error.
 */
public class Shell {
	static final String MORPH = "/pilot-app/pilot-config/morphtype.cfg";
	/** The version the upgrade server offers, and its date. */
	static final String LATEST = "V0.14", LATEST_DATE = "2017-06-01";
	/** Named moves: command, part, value; "+n" moves the part by n, otherwise it is set. */
	static final String[][] MOVES = {
		{"turnhead left", "head", "+-30"}, {"turnhead right", "head", "+30"}, {"blinkeyelid", "blink", "+1"},
		{"turneye", "eyeball", "+30"}, {"shake_head", "shake", "+1"}, {"motor_open_large", "eyelid", "100"},
		{"motor_open", "eyelid", "70"}, {"motor_eye_close", "eyelid", "0"}, {"motor_eye_Blink", "blink", "+1"},
		{"motor_wake", "eyelid", "70"}, {"motor_head_turn_left", "head", "-30"}, {"motor_head_turn_right", "head", "30"},
		{"motor_head_turn_mid", "head", "0"}, {"motor_head_shake", "shake", "+1"}, {"motor_eyeball_left", "eyeball", "-30"},
		{"motor_eyeball_right", "eyeball", "30"}, {"motor_eye_left_while", "eyeball", "-60"}, {"motor_eyeballv_up", "eyeballv", "20"},
		{"motor_eyeballv_dn", "eyeballv", "-20"}, {"dance_start", "dance", "1"}, {"dance_stop", "dance", "0"},
		{"LED_CLOSE", "led", "0"}, {"demo_enter", "demo", "1"}, {"demo_exit", "demo", "0"}};

	final Robot robot;
	final long started = System.currentTimeMillis();
	String adminPwd, connPwd, ssid, wifiPwd, timezone = "GMT+00:00", version = "V0.13", spelling = "";
	volatile int volume = 50;
	int language = 1, standby = 30, nextId = 1;
	final Map<String, Integer> parts = new HashMap<String, Integer>();
	final Map<Integer, String> answers = new TreeMap<Integer, String>(), tasks = new TreeMap<Integer, String>();
	public final List<String> spoken = new ArrayList<String>();
	/** The player: tracks {id, name, url, seconds}, the current one, and its play time. */
	final List<String[]> playlist = new ArrayList<String[]>();
	int track, playVolume = 30;
	boolean paused = true;
	String loop = "all_loop";
	long playedMs, resumedAt;

	Shell(Robot robot, String adminPwd, String connPwd) {
		this.robot = robot;
		this.adminPwd = adminPwd;
		this.connPwd = connPwd;
	}

	public synchronized String run(String line) {
		try {
			return exec(line);
		} catch (Exception e) {
			return "Error: " + e;
		}
	}

	synchronized void wifi(String ssid, String password) {
		this.ssid = ssid;
		wifiPwd = password;
	}

	public synchronized int part(String name) {
		Integer v = parts.get(name);
		return v != null ? v : name.equals("eyelid") ? 70 : 0;
	}

	synchronized void motor(int head, int tilt) {
		parts.put("head", part("head") + head);
		parts.put("tilt", part("tilt") + tilt);
	}

	String exec(String line) throws IOException {
		if (line.startsWith("playmusic_url_list_"))
			return playList(line.substring(19));
		if (line.startsWith("vol_set_")) {
			volume = Integer.parseInt(line.substring(8));
			return "ok";
		}
		if (line.equals("vol_get"))
			return "" + volume;
		if (line.startsWith("lan_set_")) {
			language = Integer.parseInt(line.substring(8));
			return "ok";
		}
		if (line.equals("lan_get"))
			return "" + language;
		if (line.startsWith("switch_interaction_voice_")) {
			robot.file(MORPH).getParentFile().mkdirs();
			Files.write(robot.file(MORPH).toPath(), line.substring(25).getBytes());
			return "ok";
		}
		if (line.startsWith("timezone_") || line.startsWith("newzone#")) {
			timezone = line.substring(line.startsWith("timezone_") ? 9 : 8);
			return "ok";
		}
		if (line.startsWith("connpwd_modify_pwd1_") || line.startsWith("manapwd_modify_pwd1_")) {
			String[] p = line.substring(20).split("_pwd2_", 2);
			if (p.length < 2 || !p[0].equals(adminPwd))
				return "wrong admin password";
			if (line.startsWith("conn"))
				connPwd = p[1];
			else
				adminPwd = p[1];
			return "ok";
		}
		if (line.startsWith("motor_") || line.startsWith("dance_") || line.startsWith("LED_") || line.startsWith("demo_"))
			return move(line);
		List<String> a = words(line);
		String c = a.isEmpty() ? "" : a.get(0), tool = c.substring(c.lastIndexOf('/') + 1);
		switch (tool) {
		case "ptz_control":
			return move(String.join(" ", a.subList(1, a.size())));
		case "remote_upgrade":
			// Upgrading only sets the version to LATEST at once. Nothing is downloaded or
			// installed.
			if (a.get(1).equals("remote_start_upgrade")) {
				version = LATEST;
				return "ok";
			}
			// Versions are read as the app reads them: the number after the "V".
			boolean older = Float.parseFloat(version.substring(1)) < Float.parseFloat(LATEST.substring(1));
			return (older ? "1" : "0") + "#" + LATEST_DATE + "#ROBOT_" + LATEST + "#Head moves are smoother";
		case "wifi_battery_status_get.sh":
			// Battery level is simulated rather than read from hardware. It starts at 100, drops
			// one point per minute since this shell was created, and never goes below 5; after 95
			// minutes it reads 5 and the last field turns 1. The first field is 24 until a
			// SmartConfig Wi-Fi setting arrives, then 40.
			int battery = (int) Math.max(5, 100 - (System.currentTimeMillis() - started) / 60000);
			return (ssid == null ? 24 : 40) + "#1#" + battery + "#" + (battery <= 20 ? 1 : 0);
		case "get_meminfo.sh":
			// Memory figures come from this Java runtime and the storage figures from the disk
			// that holds the storage folder, not from the robot's own memory and storage.
			Runtime r = Runtime.getRuntime();
			long used = r.totalMemory() - r.freeMemory();
			return "H1.0#" + version + "#" + r.maxMemory() + "#" + (r.maxMemory() - used) + "#" + used + "#"
					+ robot.root.getTotalSpace() + "#" + robot.root.getUsableSpace();
		case "standby_time.sh":
			if (a.get(1).equals("get"))
				return "" + standby;
			standby = Integer.parseInt(a.get(2));
			return "ok";
		case "cat":
			File f = robot.file(a.get(1));
			return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : "cat: " + a.get(1) + ": No such file or directory";
		case "rm":
			StringBuilder out = new StringBuilder();
			for (String p : a.subList(1, a.size()))
				if (!robot.file(p).delete())
					out.append(out.length() > 0 ? "\n" : "").append("rm: can't remove '" + p + "': No such file or directory");
			return out.toString();
		case "player_ctrl":
			return player(a.get(1), a.size() > 2 ? a.get(2) : "");
		case "ToDo":
			spoken.add(a.get(1));
			return "ok";
		case "spell_word":
			spelling = String.join(" ", a.subList(1, a.size()));
			return "spell " + spelling;
		case "operate_ifttt":
			return table(tasks, a);
		}
		if (tool.endsWith("edu"))
			return table(answers, a);
		// Unlike a real shell, any command not handled above is not run at all; it gets the
		// shell's not-found text.
		return "sh: " + c + ": not found";
	}

	String move(String c) {
		if (c.equals("motor_reset")) {
			parts.keySet().removeAll(Arrays.asList("head", "tilt", "eyelid", "eyeball", "eyeballv", "sysballh"));
			return "reset";
		}
		String part = null, value = null;
		for (String[] m : MOVES)
			if (m[0].equals(c)) {
				part = m[1];
				value = m[2];
			}
		if (part == null) { // motor_<part>[_angle]_<v>, motor_speed_<motor>_<v>, LED_<n>
			int i = c.lastIndexOf('_');
			part = c.startsWith("LED_") ? "led" : c.substring(6, i).replace("_angle", "");
			value = c.substring(i + 1);
		}
		int n = value.startsWith("+") ? part(part) + Integer.parseInt(value.substring(1)) : Integer.parseInt(value);
		parts.put(part, n);
		return part + " " + n;
	}

	/** select, insert, update and delete on a table of "id#..." lines (Q&A or timed tasks). */
	String table(Map<Integer, String> t, List<String> a) {
		String op = a.get(1);
		if (op.equals("select"))
			return t == tasks && !a.get(2).equals("moment_task") ? "" : lines(t);
		int id = op.startsWith("insert") ? nextId++ : Integer.parseInt(a.get(2));
		if (!op.startsWith("insert") && !t.containsKey(id))
			return "Error: no entry " + id;
		if (op.equals("delete")) {
			t.remove(id);
		} else {
			List<String> v = a.subList(op.startsWith("insert") ? 2 : 3, a.size());
			t.put(id, t == tasks ? v.get(0) + "#" + v.get(1) + "@" + v.get(2) : v.get(0) + "#" + v.get(1));
		}
		return "ok";
	}

	static String lines(Map<Integer, String> t) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<Integer, String> e : t.entrySet())
			b.append(b.length() > 0 ? "\n" : "").append(e.getKey()).append('#').append(e.getValue());
		return b.toString();
	}

	String player(String op, String arg) {
		switch (op) {
		case "play_story":
		case "play_music":
			File dir = robot.file("/mnt/sdcard/" + op.substring(5)), f = new File(dir, arg);
			if (!f.isFile())
				return op + ": " + arg + ": No such file or directory";
			File[] files = dir.listFiles();
			Arrays.sort(files);
			playlist.clear();
			for (File x : files)
				if (x.isFile()) {
					if (x.equals(f))
						track = playlist.size();
					// Track length is made up from the file size, not read from the audio: one
					// second per 16000 bytes, at least 1, so a 160000-byte file plays for 10
					// seconds.
					playlist.add(new String[] {"" + (playlist.size() + 1), x.getName(), "", "" + Math.max(1, x.length() / 16000)});
				}
			start(track);
			break;
		case "play_replay":
			if (paused && !playlist.isEmpty()) {
				paused = false;
				resumedAt = System.currentTimeMillis();
			}
			break;
		case "play_pause":
			if (!paused)
				playedMs += System.currentTimeMillis() - resumedAt;
			paused = true;
			break;
		case "play_next":
			if (!playlist.isEmpty())
				start(loop.equals("current_loop") ? track : loop.equals("random_loop") ? new Random().nextInt(playlist.size()) : (track + 1) % playlist.size());
			break;
		case "play_loop":
			loop = arg;
			break;
		case "play_volume":
			playVolume = Integer.parseInt(arg);
			break;
		case "play_get_status":
			break;
		default:
			return "player_ctrl: " + op + ": not found";
		}
		String[] t = playlist.isEmpty() ? new String[] {"0", "", "", "0"} : playlist.get(track);
		long len = Long.parseLong(t[3]), pos = (playedMs + (paused ? 0 : System.currentTimeMillis() - resumedAt)) / 1000;
		return "{\"return\":{\"id\":" + t[0] + ",\"loop\":" + quote(loop) + ",\"mode\":\"all_song\",\"name\":" + quote(t[1])
				+ ",\"pause\":" + (paused ? 1 : 0) + ",\"time_len\":" + len + ",\"time_pos\":" + (len > 0 ? Math.min(pos, len) : pos)
				+ ",\"url\":" + quote(t[2]) + ",\"volume\":" + playVolume + "}}";
	}

	void start(int i) {
		track = i;
		paused = false;
		playedMs = 0;
		resumedAt = System.currentTimeMillis();
	}

	/** {"cmd":"url","play":{"id","name","url"},"list":[{"id","name","url"}...]} */
	String playList(String json) {
		Matcher play = Pattern.compile("\"play\":(\\{[^{}]*\\})").matcher(json), list = Pattern.compile("\"list\":\\[(.*)\\]").matcher(json);
		if (!play.find())
			return "Error: nothing to play";
		String[] p = track(play.group(1));
		playlist.clear();
		for (Matcher o = Pattern.compile("\\{[^{}]*\\}").matcher(list.find() ? list.group(1) : ""); o.find();)
			playlist.add(track(o.group()));
		int i = 0;
		while (i < playlist.size() && !playlist.get(i)[0].equals(p[0]))
			i++;
		if (i == playlist.size())
			playlist.add(p);
		start(i);
		return player("play_get_status", "");
	}

	static String[] track(String object) {
		String id = field(object, "id");
		return new String[] {id.isEmpty() ? "0" : id, field(object, "name"), field(object, "url"), "0"};
	}

	static String field(String object, String key) {
		Matcher m = Pattern.compile("\"" + key + "\":(\"((?:[^\"\\\\]|\\\\.)*)\"|-?\\d+)").matcher(object);
		if (!m.find())
			return "";
		if (m.group(2) == null)
			return m.group(1);
		StringBuilder b = new StringBuilder();
		String s = m.group(2);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '\\') {
				c = s.charAt(++i);
				if (c == 'u') {
					c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
					i += 4;
				} else if (c == 'n' || c == 't') {
					c = c == 'n' ? '\n' : '\t';
				}
			}
			b.append(c);
		}
		return b.toString();
	}

	static String quote(String s) {
		return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}

	/** Splits a command line into words as a shell does with blanks, double quotes and backslashes. */
	static List<String> words(String line) {
		List<String> words = new ArrayList<String>();
		StringBuilder w = null;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == ' ' && !quoted) {
				if (w != null)
					words.add(w.toString());
				w = null;
				continue;
			}
			if (w == null)
				w = new StringBuilder();
			if (c == '"')
				quoted = !quoted;
			else if (c == '\\' && i + 1 < line.length() && (!quoted || "\\\"$`".indexOf(line.charAt(i + 1)) >= 0))
				w.append(line.charAt(++i));
			else
				w.append(c);
		}
		if (w != null)
			words.add(w.toString());
		return words;
	}
}
