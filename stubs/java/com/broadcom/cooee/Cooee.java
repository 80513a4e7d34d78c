package com.broadcom.cooee;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Broadcom's Cooee Wi-Fi setup library. Instead of encoding the credentials into
 * broadcast packet lengths for a robot's Wi-Fi chip, each send puts them in one UDP datagram,
 * "cooee\n&lt;ssid&gt;\n&lt;password&gt;" in UTF-8, to the stand-in robot at the system properties
 * {@code ssudp.robot.host} (default 127.0.0.1) and {@code ssudp.robot.port} (default 6000), then
 * waits the packet interval. The robot answers "receive ok" to the datagram's sender on UDP port
 * 9025, so the phone's own address is not needed.
 */
public class Cooee {
	private static int packetInterval;

	public static void SetPacketInterval(int ms) {
		packetInterval = ms;
	}

	public static void send(String ssid, String password, int localIp) {
		byte[] data = ("cooee\n" + ssid + "\n" + password).getBytes(StandardCharsets.UTF_8);
		try (DatagramSocket socket = new DatagramSocket()) {
			socket.send(new DatagramPacket(data, data.length,
					InetAddress.getByName(System.getProperty("ssudp.robot.host", "127.0.0.1")),
					Integer.getInteger("ssudp.robot.port", 6000)));
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			Thread.sleep(packetInterval);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
