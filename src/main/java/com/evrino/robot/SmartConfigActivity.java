/*
 * Guides the user through sending Wi-Fi credentials to a device and waits for the device to
 * confirm over UDP. A four-page pager holds the input, sending, failure and success screens, which
 * are switched by index 0 to 3. onResume starts a listener thread on port 9025. The start button
 * moves to page 1, starts the round progress bar and calls SmartConfigWifi, whose thread repeats
 * Cooee.send with the SSID, password and local IP. A "receive ok" datagram reaches the main thread
 * through handler and shows page 3; if the progress bar ends first, page 2 is shown instead, and
 * onPause stops both threads and returns to page 0.
 */
package com.evrino.robot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.broadcom.cooee.Cooee;
import com.evrino.robot.timetask.view.DottedProgressBar;
import com.evrino.robot.util.Constent;
import com.evrino.robot.voiceConnect.VoiceConnectCustomViewPager;
import com.evrino.robot.voiceConnect.VoiceConnectRoundProgressBar;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmartConfigActivity extends Activity implements
		View.OnClickListener, VoiceConnectRoundProgressBar.progressEnd {

	private static final String TAG = "SmartConfigActivity";
	private Handler handler;
	private WifiInfo mWifiInfo;
	private WifiManager mWifiManager;
	private WifiBroadRecever mWifiBroadRecever;
	private EditText mConnectshow;
	private Button btn_start;
	private TextView btn_stop;
	private TextView tv_fail;
	private TextView tv_retry;
	private LinearLayout layout_left;
	private TextView smartconfig_connect_success_btn;
	private LinearLayout view_main;
	private LinearLayout send_smartconfig;
	private LinearLayout connect_fail;
	private LinearLayout connect_success;
	private PagerAdapter adatper;
	/**
	 * IPv4 address from WifiInfo.getIpAddress as an int; it is read in updateWifiInfo, refreshed
	 * on each connected RSSI broadcast, and passed to every Cooee.send.
	 */
	private int mLocalIp;
	private static final int DEST_PORT = 9025;
	private static final int DATA_LEN = 4096;
	DatagramSocket dgSocket;
	DatagramPacket packet;
	private Intent parentIntent;
	public static final int WIFI_CONNECTED = 1;
	public static final int WIFI_CONNECT_FAILED = 2;
	public static final int WIFI_CONNECTING = 3;
	/**
	 * SSID with its surrounding quotes stripped by WifiBroadRecever; it stays empty until a
	 * connected RSSI broadcast matches the quote pattern.
	 */
	public String WIFI_send_Connect_SSID = "";
	List<View> mView = new ArrayList<View>();
	Thread mSendThread = null;
	Thread mReceiveThread = null;
	/**
	 * Volatile so the sender thread sees the main thread clearing it and leaves its loop.
	 */
	volatile boolean mSending = false;
	EditText playTextView;
	/**
	 * One permit, so a sender thread started while an earlier one is still in its loop waits in
	 * acquire until that one releases.
	 */
	private Semaphore mThreadSemaphore = new Semaphore(1);
	private VoiceConnectRoundProgressBar myProgressbar;
	VoiceConnectCustomViewPager mViewPage;
	private DottedProgressBar bar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 保持屏幕常亮，不休眠（屏幕不灭屏）
		setContentView(R.layout.voice_connect_activity_main);
		parentIntent = getIntent();
		// initView must run first, because initEvent and updateWifiInfo use the views it looks up,
		// and updateWifiInfo may disable btn_start.
		initView();
		initEvent();
		updateWifiInfo();
	}

	/**
	 * Shared receive buffer; each datagram overwrites it from offset 0, and only
	 * packet.getLength() bytes of it are read.
	 */
	private byte[] inBuff = new byte[DATA_LEN];

	private void initUdpSocket() {
		// Prevents a second listener while one exists; unregisterUdpSocket nulls the field so the
		// next onResume starts a fresh thread.
		if (mReceiveThread == null) {
			mReceiveThread = new Thread() {
				@Override
				public void run() {
					System.out.println("udp begin -------");
					try {
						// Binds port 9025 on all local addresses; if binding fails, the exception
						// is printed and the thread ends without ever posting success.
						dgSocket = new DatagramSocket(DEST_PORT);
						packet = new DatagramPacket(inBuff, inBuff.length);
						while (true) {
							// Blocks until a datagram arrives; closing dgSocket in
							// unregisterUdpSocket makes this throw, which ends the thread through
							// the catch.
							dgSocket.receive(packet);
							String message = new String(inBuff, 0,
									packet.getLength());
							// Only the exact text "receive ok", decoded with the default charset,
							// ends the loop; any other datagram is ignored and the thread keeps
							// waiting.
							if (message.equals("receive ok")) {
								// Hands off to the main thread, where the handler created in
								// initView stops sending and switches pages.
								handler.sendEmptyMessage(4659);
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			mReceiveThread.start();
		}
	}

	private void unregisterUdpSocket() {
		if (dgSocket != null) {
			dgSocket.close();
			dgSocket.disconnect();
			dgSocket = null;
		}
		// Nulled even if the old thread is still unwinding, so initUdpSocket can start a new one.
		mReceiveThread = null;
	}

	private void initEvent() {
		btn_stop.setOnClickListener(this);
		btn_start.setOnClickListener(this);
		tv_fail.setOnClickListener(this);
		tv_retry.setOnClickListener(this);
		layout_left.setOnClickListener(this);
		smartconfig_connect_success_btn.setOnClickListener(this);
	}

	private void initView() {
		// The four pages are inflated without a parent and kept in mView; the adapter adds and
		// removes these same instances, so their order fixes the page indexes passed to
		// setCurrentItem.
		LayoutInflater layoutInflater = LayoutInflater.from(this);
		mViewPage = (VoiceConnectCustomViewPager) findViewById(R.id.viewpager);
		view_main = (LinearLayout) layoutInflater
				.inflate(R.layout.voice_connect_view_main, null);
		send_smartconfig = (LinearLayout) layoutInflater.inflate(
				R.layout.smartconfig_connect_activity, null);
		connect_fail = (LinearLayout) layoutInflater.inflate(
				R.layout.voice_connect_fail, null);
		connect_success = (LinearLayout) layoutInflater.inflate(
				R.layout.smartconfig_connect_success, null);
		mView.add(view_main);
		mView.add(send_smartconfig);
		mView.add(connect_fail);
		mView.add(connect_success);
		myProgressbar = (VoiceConnectRoundProgressBar) send_smartconfig
				.findViewById(R.id.myRoundProgressBar);
		myProgressbar.setListener(this);
		playTextView = (EditText) view_main.findViewById(R.id.play_text);
		playTextView.requestFocus();
		bar = (DottedProgressBar) send_smartconfig.findViewById(R.id.progress);
		Runnable run = new Runnable() {

			@Override
			public void run() {
				bar.startProgress();
			}
		};
		// Created on the main thread, so its messages run there; only code 4659 from the listener
		// thread is handled.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				// The device confirmed, so sending stops, the socket is closed so the listener
				// exits, and the success page at index 3 is shown.
				case 4659:
					stopSend();
					unregisterUdpSocket();
					mViewPage.setCurrentItem(3, false);
					break;
				}
			}
		};
		// postAtTime takes an uptime in milliseconds; 100 is already past, so the dotted bar
		// starts as soon as the main looper reaches this message after onCreate returns.
		handler.postAtTime(run, 100);
		adatper = new PagerAdapter() {
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Returns the view itself as the page key, which is why isViewFromObject compares
				// by identity.
				View view = mView.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView(mView.get(position));
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return mView.size();
			}
		};
		mViewPage.setAdapter(adatper);

		mConnectshow = (EditText) view_main.findViewById(R.id.showconnect);
		btn_start = (Button) view_main.findViewById(R.id.start_play);
		btn_stop = (TextView) send_smartconfig.findViewById(R.id.stop_play);
		tv_fail = (TextView) connect_fail
				.findViewById(R.id.voice_communication_exit_connect);
		tv_retry = (TextView) connect_fail
				.findViewById(R.id.voice_communication_try_again);
		layout_left = (LinearLayout) view_main.findViewById(R.id.layout_left);

		smartconfig_connect_success_btn = (TextView) connect_success
				.findViewById(R.id.smartconfig_connect_success_btn);
	}

	private void updateWifiInfo() {

		mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		mWifiInfo = mWifiManager.getConnectionInfo();
		mLocalIp = mWifiInfo.getIpAddress();
		RegisterWifiRecever();

		if (!mWifiManager.isWifiEnabled()) {
			Toast.makeText(
					this,
					getResources().getString(
							R.string.voice_communication_app_wifi_enable), Toast.LENGTH_LONG)
					.show();
			// Start stays disabled until WifiBroadRecever sees a connected network and re-enables
			// it.
			btn_start.setEnabled(false);
		}

	}

	private void RegisterWifiRecever() {

		mWifiBroadRecever = new WifiBroadRecever();
		IntentFilter fileter = new IntentFilter();
		fileter.addAction("android.net.wifi.PICK_WIFI_NETWORK");
		fileter.addAction("android.net.wifi.SCAN_RESULTS");
		fileter.addAction("android.net.wifi.RSSI_CHANGED");
		// The RSSI_CHANGED broadcasts received here drive the SSID field and the start button.
		registerReceiver(mWifiBroadRecever, fileter);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mWifiBroadRecever);
	}

	class WifiBroadRecever extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("android.net.wifi.PICK_WIFI_NETWORK")) {
			}
			if (intent.getAction().equals("android.net.wifi.SCAN_RESULTS")) {

			}
			if (intent.getAction().equals("android.net.wifi.RSSI_CHANGED")) {

				Log.d(TAG, "RSSI changed");
				Log.d(TAG, " intent is android.net.wifi.RSSI_CHANGED");

				// Only a CONNECTED state refreshes the SSID, IP and start button; connecting and
				// failed states leave them as they were.
				if (isWifiContected(getApplicationContext()) == WIFI_CONNECTED) {

					mWifiInfo = mWifiManager.getConnectionInfo();
					String currSsid = mWifiInfo.getSSID();
					// WifiInfo.getSSID wraps UTF-8 names in double quotes, so "\"Home\"" gives
					// group 1 Home; an unquoted SSID does not match and the field keeps its old
					// text.
					String regex = "\"(.*)\"";
					Pattern pattern = Pattern.compile(regex);
					Matcher matcher = pattern.matcher(currSsid);
					if (matcher.find()) {
						WIFI_send_Connect_SSID = matcher.group(1);
						mConnectshow.setText(WIFI_send_Connect_SSID);
					}

					mLocalIp = mWifiInfo.getIpAddress();
					btn_start.setEnabled(true);
				} else if (isWifiContected(getApplicationContext()) == WIFI_CONNECT_FAILED) {
				} else {
					isWifiContected(getApplicationContext());
				}
			}
		}
	}

	/**
	 * Maps the Wi-Fi detailed state to the three constants: CONNECTING or OBTAINING_IPADDR give
	 * WIFI_CONNECTING, CONNECTED gives WIFI_CONNECTED, and every other state, such as
	 * authenticating or disconnected, gives WIFI_CONNECT_FAILED.
	 */
	public int isWifiContected(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		Log.v(TAG, "isConnectedOrConnecting = "
				+ wifiNetworkInfo.isConnectedOrConnecting());
		Log.d(TAG, "wifiNetworkInfo.getDetailedState() = "
				+ wifiNetworkInfo.getDetailedState());
		if (wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.OBTAINING_IPADDR
				|| wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTING) {
			return WIFI_CONNECTING;
		} else if (wifiNetworkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
			return WIFI_CONNECTED;
		} else {
			Log.d(TAG, "getDetailedState() == "
					+ wifiNetworkInfo.getDetailedState());
			return WIFI_CONNECT_FAILED;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_left:
			finish();
			break;
		case R.id.stop_play:
			// Stop and retry both return to the input page and clear mSending and mSendThread, so
			// the next start creates a new sender.
			mViewPage.setCurrentItem(0, false);
			stopSend();
			break;
		case R.id.smartconfig_connect_success_btn:
			// Returns SMARTCONFIG_CONNECT_RESULTCODE with the launching intent so the caller knows
			// provisioning succeeded.
			setResult(Constent.SMARTCONFIG_CONNECT_RESULTCODE, parentIntent);
			finish();
			break;
		case R.id.voice_communication_try_again:
			mViewPage.setCurrentItem(0, false);
			stopSend();
			break;
		case R.id.voice_communication_exit_connect:
			finish();
			break;
		case R.id.start_play:
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(playTextView.getWindowToken(), 0);
			mViewPage.setCurrentItem(1, false);
			// If the bar ends before a reply arrives, onProgressEnd shows the failure page.
			myProgressbar.startProgress();
			SmartConfigWifi();
			break;
		default:
			break;
		}
	}

	/**
	 * Acts as a toggle. The first call sets mSending and starts a sender, and a call while
	 * mSending is set only clears it. The sender repeats Cooee.send until mSending is cleared.
	 */
	private void SmartConfigWifi() {
		if (!mSending) {
			mSending = true;
			// SSID and password are read once here and captured by the thread, so edits made while
			// sending have no effect.
			final String ssid = mConnectshow.getText().toString();
			final String password = playTextView.getText().toString();
			Cooee.SetPacketInterval(20);
			if (mSendThread == null) {
				mSendThread = new Thread() {

					public void run() {
						try {

							// Waits until any earlier sender still inside its loop releases the
							// permit.
							mThreadSemaphore.acquire();

							System.out.println("start Thread");
							// Each pass sends the credentials again; the loop exits only after
							// mSending is cleared and the current send returns.
							while (mSending) {
								Cooee.send(ssid, password, mLocalIp);
							}

							mThreadSemaphore.release();
							System.out.println("End Thread");

						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				mSendThread.start();
			}
		} else {
			mSending = false;
			mSendThread = null;
		}
	}

	/**
	 * Clearing mSending ends the send loop after the current Cooee.send returns. Nulling
	 * mSendThread lets the next start create a new thread while the old one is still finishing.
	 */
	private void stopSend() {
		myProgressbar.clearProgress();
		System.out.println("_____________________");
		mSending = false;
		mSendThread = null;
		System.out.println("+++++++++++++++++++++++");
	}

	@Override
	protected void onPause() {
		super.onPause();
		System.out.println("onPause");
		// Leaving the screen stops sending, closes the UDP socket and returns to page 0, so
		// onResume starts again from the input page with a new listener.
		stopSend();
		unregisterUdpSocket();
		mViewPage.setCurrentItem(0, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		System.out.println("onResume");
		initUdpSocket();
	}

	@Override
	public void onProgressEnd() {
		// No confirmation arrived before the bar finished, so sending stops and the failure page
		// at index 2 is shown; the UDP listener stays open, so a later reply still switches to the
		// success page.
		stopSend();
		mViewPage.setCurrentItem(2, false);
	}

}
