/*
 * Saves and lists robot speech texts for each device in tbl_speachs of smartrobot.db. InsertSpeach
 * stamps each row with the current minute as text. getAllSpeach returns a device's rows with their
 * ids, and DeleteSpeach uses such an id to remove one row.
 */
package com.evrino.robot.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrino.robot.speak.modul.SpeachMD;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SpeachHelper {

	private DatabaseHelper localDBHelper;
	private SQLiteDatabase db;
	
	public SpeachHelper(Context context) {
		this.localDBHelper = new DatabaseHelper(context, DatabaseUtil.localDB, null,DatabaseUtil.localDBVersion);
		this.db = localDBHelper.getWritableDatabase();
	}
	
	public void InsertSpeach(SpeachMD speachMD){
		// The time uses the default time zone.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// The pattern keeps only whole minutes, so two speeches saved in the same minute get the
		// same date text. Because the fields run from largest to smallest, sorting these strings
		// as text puts them in time order.
		String date = sDateFormat.format(new Date());
		String strcid = speachMD.getStrcid();
		String speach_text = speachMD.getText();
		String sql = "insert into tbl_speachs(strcid,speach,date) values(?,?,?)";
		db.execSQL(sql, new Object[]{String.valueOf(strcid), String.valueOf(speach_text), date});
	}
	
	public void DeleteSpeach(SpeachMD speachMD){
		int id = speachMD.getId();
		// The id is an int, so appending it gives a plain number literal; an id that matches no
		// row deletes nothing.
		String sql = "delete from tbl_speachs where id = "+id+";";
		db.execSQL(sql);
	}
	
	public List<SpeachMD> getAllSpeach(String strcid){
		List<SpeachMD> list = new ArrayList<>();
		String sql = "select * from tbl_speachs where strcid = ?;";
		Cursor cursor = db.rawQuery(sql, new String[]{String.valueOf(strcid)});
		while (cursor.moveToNext()) {
			SpeachMD speachMD = new SpeachMD();
			// Positions 0 to 3 are id, strcid, speach and date, as declared in tbl_speachs.
			speachMD.setId(cursor.getInt(0));
			speachMD.setStrcid(cursor.getString(1));
			speachMD.setText(cursor.getString(2));
			speachMD.setDate(cursor.getString(3));
			list.add(speachMD);
		}
		cursor.close();
		return list;
	}

	public void Close() {
		try {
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
