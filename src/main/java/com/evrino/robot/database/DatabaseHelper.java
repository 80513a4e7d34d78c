/*
 * Defines the SQLite schema that the app's helper classes share. onCreate creates the tables for
 * word spelling, listening, remote monitoring and robot speech, and onUpgrade adds the speech
 * table to databases stored at version 1. The class opens both smartrobot.db (version 2) and
 * englishwords.db (version 1), so whenever onCreate runs on either file, that file gets every
 * table it lacks. Every statement uses "if not exists", so tables already present, such as those
 * in a copied database file, keep their existing structure and rows.
 */
package com.evrino.robot.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Hands the file name, cursor factory and schema version to SQLiteOpenHelper, which calls
     * onCreate for a new database and onUpgrade when the stored version is lower than the given
     * one.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        // 智能单词儿拼写
        db.execSQL("create table if not exists tbl_words_search_history (id integer primary key autoincrement,searchwords text not null );");
        // LocalWordsHelper reads columns 1 to 7 of this table by position, so the column order
        // here must stay as declared.
        db.execSQL("create table if not exists tbl_words (id integer primary key autoincrement, " +
                "grade text not null, version text not null,title text not null, book text not null, " +
                "unit text not null, english text not null, chinese text not null );");
        // Has the same columns as tbl_words.
        db.execSQL("CREATE TABLE IF NOT EXISTS tbl_wordsplan (id integer primary key autoincrement, grade text not null, version text not null,title text not null, book text not null, unit text not null, english text not null, chinese text not null);");
        // getLastHistory reads the row with the highest id and takes columns 1 to 4 by position.
        db.execSQL("create table if not exists tbl_history (id integer primary key autoincrement, grade text not null, version text not null,title text not null, book text not null );");

        // 听力
        db.execSQL("create table if not exists tbl_listen_search_history (id integer primary key autoincrement,searchwords text not null,type integer not null);");

        // The column order id, trackid, name, url, type matches the positional reads in
        // ListenHelper.getFaveriteTrack.
        db.execSQL("create table if not exists tbl_listen_my_favourite(id integer primary key autoincrement," +
                "trackid text not null,name text not null, url text not null, type integer not null);");

        // 远程监控
        /*
         * date : 消息时间
		 * cid : 消息设备的cid
		 * filedate : 图片时间对应的数据
		 * read : 是否已读
		 * isdown : 是否已下载
		 * isdel : 是否已删除
		 * type : 类型(0:图片 1：视频 2：文字)
		 * vaddr : VOD的地址
		 */
        db.execSQL("create table if not exists pushmsg (date INTEGER PRIMARY KEY,cid TEXT," +
                "filedate INTEGER,read INTEGER,isdown INTEGER,isdel INTEGER,type INTEGER,vaddr INTEGER," +
                "msgText TEXT,imageName TEXT,videoName TEXT);");
        // Because strcid is the primary key, a plain INSERT of an existing strcid fails with a
        // constraint error and no second row is added.
        db.execSQL("CREATE TABLE IF NOT EXISTS device (strcid TEXT PRIMARY KEY,name TEXT,pwd TEXT,ip INTEGER,port INTEGER,maxQp INTEGER," +
                "minQp INTEGER,fps INTEGER,quality INTEGER,routate INTEGER,msgid INTEGER,devtype INTEGER,bkimage TEXT,conuuid TEXT);");

        // 机器人主页
        db.execSQL("create table if not exists tbl_speachs (id integer primary key autoincrement, " +
                "strcid text not null, speach text not null,date text not null);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only a stored version of 1 is handled, and it gets tbl_speachs; an upgrade from any
        // other version runs nothing. For example, smartrobot.db stored at version 1 and opened
        // with localDBVersion 2 takes this branch.
        if(oldVersion == 1){
            db.execSQL("create table if not exists tbl_speachs (id integer primary key autoincrement, " +
                "strcid text not null, speach text not null,date text not null);");
        }
    }

}
