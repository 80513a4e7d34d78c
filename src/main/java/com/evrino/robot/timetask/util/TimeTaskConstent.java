/*
 * Holds the request and result codes for the time-task screens, and builds and parses the text
 * commands of the operate_ifttt tool. Insert and update commands are built from an IftttModel
 * whose if-action and then-action must both be set. The select response is turned back into such
 * models, one per line, each marked active and given a fixed then-action name.
 */
package com.evrino.robot.timetask.util;

import com.evrino.robot.timetask.modul.IfActionModel;
import com.evrino.robot.timetask.modul.IftttModel;
import com.evrino.robot.timetask.modul.ThenActionModel;

import java.util.ArrayList;
import java.util.List;

public class TimeTaskConstent{
	public static final int	SCENE_IF_ACTIVITY_REQUESTCODE	= 100;
	public static final int	SCENE_IF_ACTIVITY_RESULTCODE	= 101;

	public static final int	IFTIMEACTIVITY_REQUESTCODE		= 102;
	public static final int	IFTIMEACTIVITY_RESULTCODE		= 103;

	public static final int	IFSENSORACTIVITY_REQUESTCODE	= 104;
	public static final int	IFSENSORACTIVITY_RESULTCODE		= 105;

	public static final int	SCENE_THEN_ACTIVITY_REQUESTCODE	= 106;
	public static final int	SCENE_THEN_ACTIVITY_RESULTCODE	= 107;

	public static final int	REPEATTIME_ACTIVITY_REQUESTCODE	= 108;
	public static final int	REPEATTIME_ACTIVITY_RESULTCODE	= 109;

	public static final int	TTS_ACTIVITY_REQUESTCODE		= 110;
	public static final int	TTS_ACTIVITY_RESULTCODE			= 111;

	public static String	IFTTT_OUTPUT_TTS				= "1251";

	public static String getIFTTT_MOMENT_TASK(){
		return "operate_ifttt select moment_task";
	}

	public static String getIFTTT_TIME_FRAME_TASK(){
		return "operate_ifttt select time_frame_task";
	}

	/**
	 * The argument must not be null, since the split below runs before the try. Each line is cut
	 * at every # and @ into id, name, repeat date, then-action id and action. A line with fewer
	 * than five parts ends the loop and returns the tasks parsed before it, so an empty response
	 * yields an empty list.
	 */
	public static List<IftttModel> ExtractIFTTT_MOMENT_TASK( String respones4IFTTT_MOMENT_TASK ){
		System.out.println(respones4IFTTT_MOMENT_TASK);
		List<IftttModel> lists = new ArrayList<IftttModel>();
		// one task per line: id#name@repeat#thenId@action
		String[] iftttLines = respones4IFTTT_MOMENT_TASK.split("\n");
		try {
			for( int i = 0; i < iftttLines.length; i++ ){
				IftttModel iftttModel = new IftttModel();
				ThenActionModel thenActionModel = new ThenActionModel();
				IfActionModel ifActionModel = new IfActionModel();

				String[] txt = iftttLines[i].split("#|@");
				iftttModel.setId(txt[0]);
				ifActionModel.setName(txt[1]);
				ifActionModel.setId("01");
				ifActionModel.setRepeatDate(txt[2]);
				thenActionModel.setId(txt[3]);
				thenActionModel.setName("Play TTS");
				thenActionModel.setAction(txt[4]);

				iftttModel.setStatus("true");
				iftttModel.setIfActionModel(ifActionModel);
				iftttModel.setThenActionModel(thenActionModel);
				lists.add(iftttModel);
			}
			return lists;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lists;
	}

	public static String delete_IFTTT_MOMENT_TASK( String ifttt_id ){
		return "operate_ifttt delete " + ifttt_id;
	}

	/**
	 * Puts a backslash before backslash, double quote, dollar and backtick so the value stays
	 * literal inside the double quotes of the shell command built below.
	 */
	private static String escapeQuoted( String value ){
		if( value == null ) return null;
		StringBuilder sb = new StringBuilder(value.length());
		for( int i = 0; i < value.length(); i++ ){
			char c = value.charAt(i);
			if( c == '\\' || c == '"' || c == '$' || c == '`' ){
				sb.append('\\');
			}
			sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * With name Wake, repeat 1,2, then-action id 5 and action Hi, this gives operate_ifttt
	 * insert_moment_task "Wake@1,2" 5 "Hi". The then-action id is neither quoted nor escaped.
	 */
	public static String insert_IFTTT_MOMENT_TASK( IftttModel iftttModel ){
		return "operate_ifttt insert_moment_task " + "\"" + escapeQuoted(iftttModel.getIfActionModel().getName()) + "@"
			+ escapeQuoted(iftttModel.getIfActionModel().getRepeatDate()) + "\" " + iftttModel.getThenActionModel().getId() + " \""
			+ escapeQuoted(iftttModel.getThenActionModel().getAction()) + "\"";
	}

	/**
	 * Same layout as the insert command, with the task id placed right after the subcommand.
	 */
	public static String update_IFTTT_MOMENT_TASK( IftttModel iftttModel ){
		return "operate_ifttt update_moment_task " + iftttModel.getId() + " " + "\"" + escapeQuoted(iftttModel.getIfActionModel().getName())
			+ "@" + escapeQuoted(iftttModel.getIfActionModel().getRepeatDate()) + "\" " + iftttModel.getThenActionModel().getId()
			+ " \"" + escapeQuoted(iftttModel.getThenActionModel().getAction()) + "\"";

	}

}
