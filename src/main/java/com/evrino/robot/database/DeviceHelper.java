/*
 * Stores and reads camera device records in the device table of smartrobot.db through a writable
 * connection opened in the constructor. Every public method ends by calling Close, which closes
 * both the helper and the connection, so each later call needs a new instance. Writes run in a
 * transaction inside a block synchronized on the instance. Reads return maps of the columns
 * strcid, name, pwd, conuuid and msgid.
 */
package com.evrino.robot.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceHelper {

	private DatabaseHelper localDBHelper;
	private SQLiteDatabase db;
	
	public DeviceHelper(Context context){
		this.localDBHelper = new DatabaseHelper(context, DatabaseUtil.localDB, null,DatabaseUtil.localDBVersion);
		this.db = localDBHelper.getWritableDatabase();
	}
	
	public void InsertDevice(String strcid,String name,String pwd,int ip,int port,int maxQp,int minQp,
			int fps,int quality,int routate,int msgid,int devtype,String bkimage,String conuuid){
		String sql = "INSERT INTO device ('strcid','name','pwd','ip','port','maxQp'," +
				"'minQp','fps','quality','routate','msgid','devtype'," +
				"'bkimage','conuuid') VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// String.valueOf turns a null argument into the four-letter text "null", which is stored
		// instead of SQL NULL.
		Object[] args = new Object[]{String.valueOf(strcid),String.valueOf(name),String.valueOf(pwd),
				ip,port,maxQp,minQp,fps,quality,routate,msgid,devtype,String.valueOf(bkimage),String.valueOf(conuuid)};
		synchronized (this) {
			// endTransaction in the finally block commits only if setTransactionSuccessful was
			// reached. If execSQL throws, the insert is rolled back, the exception propagates and
			// Close is not called.
			db.beginTransaction();
			try{
				db.execSQL(sql, args);
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
			Close();
		}
	}
	
	public void UpdatePWD(String strcid,String pwd){
		String sql = "update device set pwd = ? where strcid = ? ;";
		Object[] args = new Object[]{String.valueOf(pwd),String.valueOf(strcid)};
		synchronized (this) {
			db.beginTransaction();
			try{
				db.execSQL(sql, args);
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
			Close();
		}
	}
	
	public void DeleteDevice(String strcid){
		// When strcid contains no % or _, LIKE works as an equality test that ignores the case of
		// ASCII letters.
		String sql = "delete from device where strcid like ?;";
		Object[] args = new Object[]{String.valueOf(strcid)};
		synchronized (this) {
			db.beginTransaction();
			try{
				db.execSQL(sql, args);
				db.setTransactionSuccessful();
			}finally{
				db.endTransaction();
			}
			Close();
		}
	}
	
	public Map<String,Object> getDevicesItem(String strcid){
		Map<String,Object> itmMap = new HashMap<String,Object>();
		String[] columnsname = new String[]{"strcid","name","pwd","conuuid","msgid"};// 摄像头信息表数据项名称
		
		String[] columns = new String[]{ "*"};
		Cursor cursor = db.query("device", columns, "strcid like ?", new String[]{String.valueOf(strcid)}, null, null, null);
		// moveToNext moves to the first matching row; if no row matches, the getString calls below
		// throw CursorIndexOutOfBoundsException.
		cursor.moveToNext();
		for (int i = 0; i < columnsname.length; i++) {
			// Every value is read with getString, including the integer msgid, so 5 comes back as
			// "5".
			itmMap.put(columnsname[i], cursor.getString(cursor.getColumnIndex(columnsname[i])));
		}
		Close();
		return itmMap;
	}
	
	public List<Map<String, Object>> getDevices(){//获取device的数据
		
		List<Map<String, Object>> devices = new ArrayList<Map<String,Object>>();
		
		synchronized (this) {
			String[] columnsname = new String[]{"strcid","name","pwd","conuuid","msgid"};// 摄像头信息表数据项名称
			
			String[] columns = new String[]{ "*"};
			Cursor cursor = db.query("device", columns, null, null, null, null, null);
			// Adds one map per row in the order the query returns them; an empty table gives an
			// empty list.
			while (cursor.moveToNext()) {
				Map<String, Object> itmMap = new HashMap<String, Object>();
				for (int i = 0; i < columnsname.length; i++) {
					itmMap.put(columnsname[i], cursor.getString(cursor.getColumnIndex(columnsname[i])));
				}
				devices.add(itmMap);
			}
			Close();
			return devices;
		}
	}

	public void Close(){
		try {
			// Closes the helper before the connection; any exception from either call is only
			// printed.
			if (localDBHelper != null) {  
				localDBHelper.close();  
			}  
			if (db != null) {  
				db.close();  
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}
}
