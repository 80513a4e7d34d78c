/*
 * Downloads an APK through the system DownloadManager and launches the package installer once the
 * file passes an MD5 check. onStartCommand reads the URL and MD5 extras and asks chechNeedDownload
 * whether a file named after that MD5 is already in the app's external Downloads folder. A
 * matching file is installed at once; otherwise initDownManager enqueues a download and registers
 * DownloadCompleteReceiver. The fields manager, receiver, myDownID and myMD5 carry state from that
 * start path to the receiver, which checks the finished download with the same matchesMD5 and then
 * stops the service.
 */
package com.evrino.robot.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;

import com.evrino.robot.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public class APPUpdateService extends Service {

	DownloadManager manager;
	DownloadCompleteReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A restart after the system killed the process brings no intent, so nothing to download.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		String url = intent.getStringExtra("URL");
		String MD5 = intent.getStringExtra("MD5");
		if(chechNeedDownload(MD5)){
			initDownManager(url,MD5);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void initDownManager(String url,String MD5) {

		manager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
		// A second start replaces the first download, so its receiver goes as well.
		if (receiver!=null) {
			unregisterReceiver(receiver);
		}
		receiver = new DownloadCompleteReceiver();
		// Kept for the receiver, which re-checks the finished file against this same checksum.
		myMD5 = MD5;
		//设置下载地址
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));

		//设置代开文件的格式
		down.setMimeType("application/vnd.android.package-archive");
		// 设置允许使用的网络类型，这里是移动网络和wifi都可以
		//不想走移动数据 可以不设置
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE |DownloadManager.Request.NETWORK_WIFI);
		
		down.setTitle(getResources().getString(R.string.app_name));//设置通知的显示名字
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		down.setVisibleInDownloadsUi(true);
		
		// Naming the file <MD5>.apk in the app's external Downloads folder is what lets
		// chechNeedDownload find it on a later start with the same checksum.
		down.setDestinationInExternalFilesDir(APPUpdateService.this, Environment.DIRECTORY_DOWNLOADS,MD5+".apk");
		//下载开始
		myDownID = manager.enqueue(down);
		// Registered after enqueue; the receiver compares download ids, so completions of
		// unrelated downloads are ignored.
		registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}
	/**
	 * Returns true when a download is needed, either because the file is absent or because it
	 * fails the checksum and has been deleted; returns false after launching the installer for a
	 * matching file and stopping the service.
	 */
	public boolean chechNeedDownload(String MD5){
		Uri uri = Uri.withAppendedPath(Uri.fromFile(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)),
                MD5+".apk");
		File file = new File(uri.getPath());
		if (!file.exists()) {
			System.out.println("不存在");
			return true;
		}else if (!matchesMD5(file, MD5)) {
			// 已有文件与校验值不符，重新下载
			file.delete();
			return true;
		}else{
			Intent intents = new Intent();
			intents.setAction("android.intent.action.VIEW");
			intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intents.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			//启动安装
			APPUpdateService.this.startActivity(intents);
			stopSelf();
		}
		return false;
	}
	/**
	 * Starts at -2 so it cannot equal the -1 that onReceive uses when a broadcast lacks an id.
	 */
	long myDownID=-2;
	String myMD5;

	/**
	 * Hashes the file in 8 KB chunks and compares the lowercase hex digest with the expected
	 * value, ignoring case and surrounding spaces; a null argument or any exception yields false.
	 */
	private boolean matchesMD5(File file, String expected) {
		if (file == null || expected == null) {
			return false;
		}
		InputStream in = null;
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			in = new FileInputStream(file);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				digest.update(buffer, 0, n);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest()) {
				// Masking turns a signed byte such as -1 into 255, giving "ff"; a byte 0x0a gives
				// "a", which is padded to "0a", so the 16 digest bytes always make 32 characters.
				String hex = Integer.toHexString(b & 0xff);
				if (hex.length() < 2) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString().equalsIgnoreCase(expected.trim());
		} catch (Exception e) {
			return false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/**
	 * Returns the local file only when the id is not -1 and DownloadManager lists that download as
	 * successful with a non-empty local URI; otherwise returns null.
	 */
	public File queryDownloadedApk (long downloadId) {
		File targetApkFile = null;
		if (downloadId != -1) {
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
			Cursor cur = manager.query(query);
			if (cur != null) {
				if (cur.moveToFirst()) {
					String uriString = cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
					if (!TextUtils.isEmpty(uriString)) {
						targetApkFile = new File(Uri.parse(uriString).getPath());
					}
				}
				cur.close();
			}
		}
		return targetApkFile;
	}

	class DownloadCompleteReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if(myDownID == downId){
					installAPK(downId);
					// Runs whether or not the installer was started; onDestroy then unregisters
					// the receiver.
					stopSelf();
				}


			}
		}
		
	
		 private void installAPK(long downId) {
			 	Intent intents = new Intent();
			 	File  apkFile = queryDownloadedApk(downId);
				// 下载未成功时没有可安装的文件
				if (apkFile == null) {
					return;
				}
				// 文件与校验值不符时不安装
				if (!matchesMD5(apkFile, myMD5)) {
					apkFile.delete();
					return;
				}
				System.out.println(Uri.fromFile(apkFile));
				intents.setAction("android.intent.action.VIEW");
				intents.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intents.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				APPUpdateService.this.startActivity(intents);
				
			}
	}

}
