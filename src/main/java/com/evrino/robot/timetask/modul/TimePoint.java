/*
 * Holds one time-trigger row for the input table and renders it as a sqlite3 command line that
 * inserts that row. Class and subclass fields default to fixed base-time values, and only the name
 * and class id can be changed.
 */
package com.evrino.robot.timetask.modul;

public class TimePoint {
	private String			input_id;
	private String			input_name;
	private String			class_id			= "100";
	private String			class_name			= "task_base_time";

	private String			subclass_id			= "100";
	private String			subclass_name		= "task_base_time_subclass";

	private String			input_para			= "NULL";
	private String			static_or_dynamic	= "1";

	private String			priority			= "1";

	public String getClass_id(){
		return class_id;
	}

	public void setClass_id( String class_id ){
		this.class_id = class_id;
	}

	public String getInput_name(){
		return input_name;
	}

	public void setInput_name( String input_name ){
		this.input_name = input_name;
	}

	/**
	 * Makes a value fit a single-quoted SQL literal that itself sits inside a double-quoted shell
	 * argument. Single quotes are doubled first, then backslash, double quote, dollar and backtick
	 * each get a backslash. Returns null for null.
	 */
	private static String escapeText( String value ){
		if( value == null ) return null;
		String sql = value.replace("'", "''");
		StringBuilder sb = new StringBuilder(sql.length());
		for( int i = 0; i < sql.length(); i++ ){
			char c = sql.charAt(i);
			if( c == '\\' || c == '"' || c == '$' || c == '`' ){
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public String getInsertTxt(){
		return "sqlite3 moudle_core_ifttt_structure_V0.3_.db " + "\"insert into [main].[input]("
			+ "[input_id], [class_id], [class_name], [subclass_id], [subclass_name], [input_name], [input_para], "
			+ "[static_or_dynamic], [priority]) " + "values(" + input_id + "," + class_id + ",'" + class_name + "',"
			+ subclass_id + ",'" + subclass_name + "','" + escapeText(input_name) + "'," + input_para + ","
			+ static_or_dynamic + "," + priority + ");\"";
	}
}
