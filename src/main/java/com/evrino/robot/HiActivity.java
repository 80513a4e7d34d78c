/*
 * Start screen that prepares shared state and then routes the user. onCreate copies the database
 * if it is absent, then Loading sets the file root, reads the saved device list, builds or reuses
 * the SSUDPClientGroup, picks a default SSUDPClient and stores both in Global. After 300 ms it
 * opens the guide on first start, otherwise the main screen when devices exist or the network
 * setup screen when none do, and finishes itself.
 */
package com.evrino.robot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evrino.robot.database.DatabaseUtil;
import com.evrino.robot.util.DataUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import www.glinkwin.com.glink.common.FilePathManager;
import www.glinkwin.com.glink.database.DeviceList;
import www.glinkwin.com.glink.ssudp.ClientConfig;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;
import www.glinkwin.com.glink.zip.Unzip;

@SuppressWarnings({ "unchecked", "rawtypes" })
public class HiActivity extends Activity {
	Handler myHandler = new Handler();
	private SSUDPClientGroup ssudpClientGroup;

	private String tag = "HiActivity";
	private boolean dbExist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hello);
		initDataBase();// 数据库文件复制
		Loading();
	}

	private void Loading() {
		FilePathManager.getInstance();
		FilePathManager.initGlobalPath("Moorebot");
		// 需要先判断是否是第一次使用
		final boolean isFirst = DataUtils.isFirstStart(HiActivity.this);
		final List<Map<String, Object>> cam_list = DeviceList.getInstance().initDeviceList(this);
		System.out.println("设备数量:" + cam_list.size());
		// When the group is not valid, one SSUDPClient is created and added per saved device;
		// otherwise the clients already in the group are kept and only the default is chosen
		// again.
		if (SSUDPClientGroup.isvalued() == false) {// 未登录或者重新登录
			ssudpClientGroup = SSUDPClientGroup.getInstance();
			System.out.println("重新启动");
			Iterator iter = cam_list.iterator();
			String strcid;
			String strpwd;
			String struuid;
			// 逐个登录设备
			while (iter.hasNext()) {
				Map<String, Object> map = (Map) iter.next();
				strcid = (String) map.get("strcid");
				strpwd = (String) map.get("pwd");
				struuid = (String) map.get("conuuid");
				int deviceMsgid = Integer.parseInt(map.get("msgid").toString());// 设备上报的进度

				// Each map's status entries start at "0", so later screens see the device as not
				// yet connected.
				map.put("remotemsgid", "0");// 文件更新到的进度
				map.put("connect_sts", "0");// UDP是否连接成功
				map.put("ble_connect_sts", "0");// 蓝牙是否可用 0 不可用 1 可用
				ClientConfig clientConfig = new ClientConfig(strcid, strpwd, struuid);
				SSUDPClient ssudpClient = new SSUDPClient(clientConfig, this);

				// 把设备添加进UDP客户端中
				ssudpClientGroup.addClient(ssudpClient);
				// 判断上次默认的摄像机
				if (strcid.equals(DataUtils.get_DefaultCamStrcid(this))) {
					// 设置全局变量全局摄像机
					Global.getInstance().setSsudpClient(ssudpClient);
				}

			}
			// 找配对过的摄像机，找最后一个作为默认摄像机
			if (Global.getInstance().getSsudpClient() == null) {
				// With no match for the saved default, the last device in the list is used; if
				// several clients share its strcid, the last match wins.
				if (cam_list.size() > 0) {
					strcid = (String) cam_list.get(cam_list.size() - 1).get("strcid");
					for (int i = 0; i < ssudpClientGroup.clientCounts(); i++)
						if (strcid.equals(SSUDPClientGroup.clientArrayList.get(i).getClientCfg().strcid)) {
							Global.getInstance().setSsudpClient(SSUDPClientGroup.clientArrayList.get(i));
						}
				}
			}
		} else {// 无需重新登录
			ssudpClientGroup = SSUDPClientGroup.getInstance();
			// 如果UDP客户端正常运行，说明之前摄像机和配对情况没有变化，无需重新设置
			// 如果之前的默认摄像机不存在了，则默认使用最后一个
			for (int i = 0; i < SSUDPClientGroup.clientArrayList.size(); i++) {
				// The saved default id is compared against every existing client, so a later match
				// overrides an earlier one.
				if (DataUtils.get_DefaultCamStrcid(this)
						.equals(SSUDPClientGroup.clientArrayList.get(i).getClientCfg().strcid)) { // 设置全局变量全局摄像机
					Global.getInstance().setSsudpClient(SSUDPClientGroup.clientArrayList.get(i));
				}
			}
			if (Global.getInstance().getSsudpClient() == null) {
				if (cam_list.size() > 0) {
					String strcid = (String) cam_list.get(cam_list.size() - 1).get("strcid");
					for (int i = 0; i < ssudpClientGroup.clientCounts(); i++)
						if (strcid.equals(SSUDPClientGroup.clientArrayList.get(i).getClientCfg().strcid)) {
							Global.getInstance().setSsudpClient(SSUDPClientGroup.clientArrayList.get(i));
						}
				}
			}
		}
		Global.getInstance().setSsudpClientGroup(ssudpClientGroup);
		// isFirst and cam_list were read before the delay, so routing uses the state at load time.
		myHandler.postDelayed(new Runnable() {
			public void run() {
				if (isFirst) {

					try {
						// A failed unzip is only logged; the guide screen still opens.
						Unzip.unZip(HiActivity.this, "BackGround.zip", FilePathManager.backPath, true);
					} catch (IOException e) {
						e.printStackTrace();
					}

					startActivity(new Intent(HiActivity.this, GuideActivity.class));
				} else {
					if (cam_list.size() > 0) {
						// 进入主界面
						startActivity(new Intent(HiActivity.this, MainActivity.class));
					} else {
						// 进入网络界面
						startActivity(new Intent(HiActivity.this, NetManagerActivity.class));
					}
				}
				// Finishing removes the start screen, so Back from the next screen does not return
				// here.
				finish();
			}
		}, 300);
	}

	private void initDataBase() {
		DatabaseUtil databse = new DatabaseUtil(this);
		dbExist = databse.checkDataBase();
		if (dbExist) {
			Log.i(tag, "数据库存在");
		} else {
			databse.copyDataBase();
		}
	}
}
