/*
 * Keeps an in-memory list of device rows, each a map read through DeviceHelper, next to the SSUDP
 * clients held in SSUDPClientGroup. It also keeps the database, the per-device user folders and
 * both lists in step when a device is added, deleted, bound or re-created. initDeviceList fills
 * the list, and bindClient then makes a client for a row by its position. deviceDelete and
 * updatePWD find a client by its cid and use that same position in both lists. Whenever a client
 * is made for a row, the row's remotemsgid, connect_sts and ble_connect_sts are reset to "0".
 */
package www.glinkwin.com.glink.database;

import android.content.Context;
import android.os.Handler;

import com.evrino.robot.Global;
import com.evrino.robot.database.DeviceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import www.glinkwin.com.glink.common.FilePathManager;
import www.glinkwin.com.glink.ssudp.ClientConfig;
import www.glinkwin.com.glink.ssudp.SSUDPClient;
import www.glinkwin.com.glink.ssudp.SSUDPClientGroup;

public class DeviceList {
	private static DeviceList singleton=null;
    /**
     * Rows are keyed by column name, such as strcid, pwd, conuuid, msgid and name; initDeviceList
     * replaces the whole list, so a caller holding the old reference keeps the old rows.
     */
    public List<Map<String, Object>> devices;
    
    private DeviceList() {
    	devices=new ArrayList<Map<String, Object>>();
    }
    
    public static DeviceList getInstance() {
    	if (singleton==null){
    		singleton=new DeviceList();
    	}
    	return singleton;
    }
    
    /**
     * Replaces devices with a fresh list read from the database, dropping any rows held only in
     * memory, and returns that same list object.
     */
    public List<Map<String, Object>> initDeviceList(Context context){
    	DeviceHelper deviceHelper = new DeviceHelper(context);
    	devices = deviceHelper.getDevices();
    	return devices;
    }
    
    /**
     * Only a cid that has a client in SSUDPClientGroup is deleted; an unknown cid leaves the
     * database row, the user folder and both lists untouched. The client's position in
     * clientArrayList is also used to remove from devices, so both lists must hold the same device
     * at each index.
     */
    public void deviceDelete(Context context,String strcid){
    	int index=0;
		boolean find_index_flag=false;
		for(int i=0;i<SSUDPClientGroup.clientArrayList.size();i++){
			if(SSUDPClientGroup.clientArrayList.get(i).clientCfg.strcid.equals(strcid)){
				index=i;
				find_index_flag=true;
				break;
			}
		}
		if(find_index_flag) {
			SSUDPClient client = SSUDPClientGroup.clientArrayList.get(index);
			if (client != null) {
				DeviceHelper deviceHelper=new DeviceHelper(context);
				deviceHelper.DeleteDevice(client.clientCfg.strcid);
				deviceHelper.Close();
			
				FilePathManager.getInstance();
				FilePathManager.deleteUsrFolder(client.clientCfg.strcid);
				SSUDPClientGroup.getInstance().deleteClient(SSUDPClientGroup.clientArrayList.get(index));
				devices.remove(index);
			}
		}
    }
    
	/*
	 * name:ssudp终端绑定设备
	 * */
	public void bindClient(Context ctx,Handler handle,int index) {
		// index is a position in devices. msgid must parse as an int (any stored type is read
		// through toString), or NumberFormatException is thrown before the status fields are
		// changed.
		synchronized (this) {
			Map<String, Object> itmMap = devices.get(index);
			String strcid=(String)itmMap.get("strcid");
			String strpwd=(String)itmMap.get("pwd");
			String struuid=(String)itmMap.get("conuuid");
			int msgid=Integer.parseInt(itmMap.get("msgid").toString()) ;
			itmMap.put("remotemsgid", "0");
    		itmMap.put("connect_sts", "0");
    		itmMap.put("ble_connect_sts", "0");

			// A cid that already has a client in the group only gets its status fields reset; the
			// handler is not registered a second time.
			boolean exit_flag=false;
			for(int i=0;i<SSUDPClientGroup.clientArrayList.size();i++){
				if(strcid.equals(SSUDPClientGroup.clientArrayList.get(i).clientCfg.strcid)){
					exit_flag=true;
					break;
				}
			}
			if(exit_flag==false) {
				ClientConfig config=new ClientConfig(strcid, strpwd,struuid);
				SSUDPClient client=new SSUDPClient(config,ctx);
				// The stored msgid seeds both counters: a row with msgid 57 starts the client at
				// 57 and 57, while deviceAdd and updatePWD start at 0.
				client.msgid=msgid;
				client.remoteMsgid=msgid;
				client.registerMsgHandle(handle); //注册消息回调函数
				SSUDPClientGroup.getInstance().addClient(client);
			}
		}
	}
	/*
	 * name:ssudp终端绑定密码更新
	 * */
	public void updatePWD(Context context,String strcid) {
		// Removes the old client from the group and its row from devices at the same index. It
		// then reads the row again and appends a new client, with counters at 0, to both lists and
		// sets it as the global client. No message handler is registered on the new client.
		synchronized (this) {
			int index=0;
			boolean find_index_flag=false;
			for(int i=0;i<SSUDPClientGroup.clientArrayList.size();i++){
				if(SSUDPClientGroup.clientArrayList.get(i).clientCfg.strcid.equals(strcid)){
					index=i;
					find_index_flag=true;
					break;
				}
			}
			if(find_index_flag) {
				SSUDPClient client = SSUDPClientGroup.clientArrayList.get(index);
				if (client != null) {
					SSUDPClientGroup.getInstance().deleteClient(SSUDPClientGroup.clientArrayList.get(index));
					devices.remove(index);

					DeviceHelper deviceHelper = new DeviceHelper(context);
					Map<String, Object> itmMap = deviceHelper.getDevicesItem(strcid);
					deviceHelper.Close();

					String strname1 = (String) itmMap.get("name");
					String strpwd1 = (String) itmMap.get("pwd");
					String struuid = (String) itmMap.get("conuuid");
					itmMap.put("remotemsgid", "0");
					itmMap.put("connect_sts", "0");
					itmMap.put("ble_connect_sts", "0");

					ClientConfig config = new ClientConfig(strcid, strpwd1, struuid);
					SSUDPClient client2 = new SSUDPClient(config, context);
					client2.msgid = 0;
					client2.remoteMsgid = 0;
					client2.strname = strname1;
					devices.add(itmMap);
					SSUDPClientGroup.getInstance().addClient(client2);
					Global.getInstance().setSsudpClient(client2);
				}
			}
		}
	}

	/*
	 * name:ssudp终端设备新增
	 */
	public void deviceAdd(Context context,Handler handle,String deviceName,String strcid,String strpwd)
	{
		// The row is inserted first and then read back, so the map added to devices holds exactly
		// the stored columns plus the three status fields. One generated UUID goes into both the
		// row and the client config.
		synchronized (this) {
			FilePathManager.getInstance();
			FilePathManager.initUsrPath(strcid);
			String struuid=createConnectUUID();
			//向数据库插入新的监控终端
			DeviceHelper deviceHelper=new DeviceHelper(context);
			deviceHelper.InsertDevice(strcid, deviceName, strpwd, 0, 0, 38,26,25, 0, 0, 0, 0, "", struuid);

			//获取刚插入的数据项、并添加到列表项
			DeviceHelper deviceHelper1=new DeviceHelper(context);
			Map<String, Object> itmMap = deviceHelper1.getDevicesItem(strcid);
			itmMap.put("remotemsgid", "0");
    		itmMap.put("connect_sts", "0");
    		itmMap.put("ble_connect_sts", "0");

			ClientConfig config=new ClientConfig(strcid, strpwd,struuid);
			SSUDPClient client=new SSUDPClient(config,context);
			client.msgid=0;
			client.remoteMsgid=0;
			client.strname=deviceName;
			client.registerMsgHandle(handle); //注册消息回调函数
			SSUDPClientGroup.getInstance().addClient(client);

			devices.add(itmMap);
		}
	}

	/**
	 * Returns 32 lowercase hex digits made from 16 random bytes; %02x prints a Byte unsigned, so
	 * byte -1 gives ff and byte 10 gives 0a.
	 */
	public String createConnectUUID(){
		byte[] uuid=new byte[16];
		Random rand=new Random();
		rand.nextBytes(uuid);
		return String.format("%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x%02x",uuid[0],uuid[1],uuid[2],uuid[3],uuid[4],uuid[5],
				uuid[6],uuid[7],uuid[8],uuid[9],uuid[10],uuid[11], uuid[12],uuid[13],uuid[14],uuid[15]);
	}
}
