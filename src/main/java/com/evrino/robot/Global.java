/*
 * Process-wide singleton holding the device client group, the default client, a Context and a
 * first-start flag, which the app's screens set and read; getLanguage maps the device locale to a
 * byte code.
 */
package com.evrino.robot;

import android.content.Context;

import java.util.Locale;

import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class Global {
	public boolean FirstStartup = false;

	public boolean isFirstStartup() {
		return FirstStartup;
	}

	/**
	 * 客户端组，包含所有配对过的SSUDPClient
	 */
	public SSUDPClientGroup ssudpClientGroup;
	/**
	 * 默认使用的SSUDPClient
	 */
	public SSUDPClient ssudpClient;

	private static Global instance;
	Context context_ = null;

	public void setFirstStartup(boolean firstStartup) {
		this.FirstStartup = firstStartup;
	}

	public SSUDPClient getSsudpClient() {
		return ssudpClient;
	}

	public void setSsudpClient(SSUDPClient ssudpClient) {
		this.ssudpClient = ssudpClient;
	}

	public SSUDPClientGroup getSsudpClientGroup() {
		return ssudpClientGroup;
	}

	public void setSsudpClientGroup(SSUDPClientGroup ssudpClientGroup) {
		this.ssudpClientGroup = ssudpClientGroup;
	}

	// Synchronized on the class, so concurrent first calls still create only one instance.
	public static synchronized Global getInstance() {
		if (instance == null) {
			instance = new Global();
			System.out.println("创建Global");
		}
		return instance;
	}

	public void setContext(Context ctx) {
		context_ = ctx;
	}

	public Context getContext() {
		return context_;
	}

	@SuppressWarnings("deprecation")
	public byte getLanguage() {
		// zh 中文 en 英文
		byte lang = 1;
		// "en" gives 1, "zh" gives 2, and any other language also falls back to 1.
		String strLang = Locale.getDefault().getLanguage();

		if (strLang.equalsIgnoreCase("en")) {
			lang = 1;
		} else if (strLang.equalsIgnoreCase("zh")) {
			lang = 2;
		}
		return lang;
	}
}
