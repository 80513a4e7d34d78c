package com.ximalaya.ting.android.opensdk.httputil;

/**
 * Stand-in for the Ximalaya open SDK's HTTP settings. The stand-in CommonRequest reads a local
 * catalogue file, so it keeps these values without opening a connection.
 */
public class Config {
	public boolean useProxy;
	public String proxyHost;
	public int proxyPort;
	public String authorization;
	public int connectionTimeOut;
	public int readTimeOut;
}
