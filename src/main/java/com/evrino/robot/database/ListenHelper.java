/*
 * Keeps the listening feature's favourite tracks and search history in smartrobot.db. Each row
 * carries an integer type, so several lists share one table. Reads map result columns by position.
 * Writes mostly build SQL text directly and pass string values through DatabaseUtil.CheckString.
 * The caller must call Close to release the connection opened in the constructor.
 */
package com.evrino.robot.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evrino.robot.listen.modul.FaveriteTrack;

import java.util.ArrayList;
import java.util.List;

public class ListenHelper {

	private DatabaseHelper localDBHelper;
	private SQLiteDatabase db;
	
	public ListenHelper(Context context) {
		this.localDBHelper = new DatabaseHelper(context, DatabaseUtil.localDB, null,DatabaseUtil.localDBVersion);
		this.db = localDBHelper.getWritableDatabase();
	}
	
	public List<FaveriteTrack> getFaveriteTrack(int type){
		List<FaveriteTrack> faverites = new ArrayList<FaveriteTrack>();
		String sql = "select * from tbl_listen_my_favourite where type = "+type+" ;";
		// Columns 0 to 4 are id, trackid, name, url and type, in the order tbl_listen_my_favourite
		// declares them.
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			FaveriteTrack faveriteTrack = new FaveriteTrack();
			faveriteTrack.setId(cursor.getInt(0));
			faveriteTrack.setTrackid(cursor.getString(1));
			faveriteTrack.setName(cursor.getString(2));
			faveriteTrack.setUrl(cursor.getString(3));
			faveriteTrack.setType(cursor.getInt(4));
			faverites.add(faveriteTrack);
		}
		cursor.close();
		return faverites;
	}

	public void InsertFaveriteTrack(FaveriteTrack faveriteTrack) {
		// Each string is escaped with CheckString and wrapped in single quotes, while type is
		// appended as a bare number; a trackid of it's becomes 'it''s'.
		String sql = "insert into tbl_listen_my_favourite (trackid,name,url,type) values("
				+ "'"
				+ DatabaseUtil.CheckString(faveriteTrack.getTrackid())
				+ "', "
				+ "'"
				+ DatabaseUtil.CheckString(faveriteTrack.getName())
				+ "', "
				+ "'"
				+ DatabaseUtil.CheckString(faveriteTrack.getUrl())
				+ "',"
				+ faveriteTrack.getType() + ");";
		db.execSQL(sql);
	}
	
	public void deleteFaveriteTrack(String trackid){
		String sql = "delete from tbl_listen_my_favourite where trackid = ?;";
		// Deletes every favourite with this trackid, whatever its type.
		db.execSQL(sql, new Object[]{String.valueOf(trackid)});
	}
	
	public void truncateFaveriteTrack(int type){
		String sql = "delete from tbl_listen_my_favourite where type = "+type+";";
		db.execSQL(sql);
	}
	
	public List<String> getSearchHistory(int type){
		List<String> history = new ArrayList<String>();
		// Sorting by descending id puts the most recently inserted search at index 0; column 1 is
		// searchwords.
		String sql = "select * from tbl_listen_search_history where type = "+type+" order by id desc ;";
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			history.add(cursor.getString(1));
		}
		cursor.close();
		return history;
	}
	
	public void InsertSearchHistory(String searchwords,int type){
		// Deleting the same words and type before inserting keeps one row per search, and the new
		// row gets a higher id, so a repeated search moves to the top. For example, history [b, a]
		// becomes [a, b] after searching a again.
		String sql = "delete from tbl_listen_search_history where searchwords = "
				+ "'"+ DatabaseUtil.CheckString(searchwords)
				+"' and type = "+ type +";";
		db.execSQL(sql);
		sql = "insert into tbl_listen_search_history (searchwords,type) values("
				+ "'"+ DatabaseUtil.CheckString(searchwords) +"',"
				+ type +");";
		db.execSQL(sql);
	}
	
	public void deleteSearchHistory(int type){
		String sql = "delete from tbl_listen_search_history where type = " + type +";";
		db.execSQL(sql);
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
