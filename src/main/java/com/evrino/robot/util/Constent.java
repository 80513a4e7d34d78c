/*
 * Collects fixed command strings for the robot's shell tools, request and result codes, and
 * helpers that build parameterised commands or parse '#'-separated tool output into model objects.
 * The builders only join a prefix and the arguments. The parsers read fields by position and catch
 * any failure, returning what was set before it instead of throwing.
 */
package com.evrino.robot.util;

import com.evrino.robot.modul.RobotInfo;
import com.evrino.robot.modul.RobotUpdateMD;
import com.evrino.robot.modul.RobotWiFiBatteryMD;

public class Constent{

	public final static int		VOICE_CONNECT_REQUESTCODE			= 10001;
	public final static int		VOICE_CONNECT_RESULTCODE			= 10002;
	public final static int		SMARTCONFIG_CONNECT_REQUESTCODE		= 10003;
	public final static int		SMARTCONFIG_CONNECT_RESULTCODE		= 10004;

	public final static int		PASSWORD_INPUT_REQUESTCODE			= 101;
	public final static int		PASSWORD_INPUT_RESULTCODE			= 102;

	public static int			TYPE_PASSWORD_NEW					= 1;
	public static int			TYPE_PASSWORD_RE					= 2;

	public static int			UPDATE_APP							= 1;
	public static int			UPDATE_ROBOT						= 2;

	public static int			ADMIN_PWD							= 1;
	public static int			LOGIN_PWD							= 2;

	public static int			NANNAN_MODE							= 3;											// 0x00000003
	public static int			MINIONS_MODE						= 2;											// 0x00000002

	public static String		CHANGE_BACKGROUND_BROADCAST			= "com.evrino.robot.changebg";

	public static String		PTZ_CONTROL_TURNHEAD_LEFT			= "/pilot-app/pilot-bin/ptz_control turnhead left";
	public static String		PTZ_CONTROL_TURNHEAD_RIGHT			= "/pilot-app/pilot-bin/ptz_control turnhead right";
	public static String		PTZ_CONTROL_BLINKEYELID				= "/pilot-app/pilot-bin/ptz_control blinkeyelid";
	public static String		PTZ_CONTROL_TURNEYE					= "/pilot-app/pilot-bin/ptz_control turneye";
	public static String		PTZ_CONTROL_SHAKE_HEAD				= "/pilot-app/pilot-bin/ptz_control shake_head";

	public static String		TIME_ZONE							= "timezone_";
	public static String		NEW_ZONE							= "newzone#";

	public static String		SET_SYSTEM_LANGUAGE					= "lan_set_";
	public static String		GET_SYSTEM_LANGUAGE					= "lan_get";
	public static String		GET_SYSYTEM_VOLUME					= "vol_get";
	public static String		GET_SOUND_EFFECTS					= "cat /pilot-app/pilot-config/morphtype.cfg";
	public static String		SET_SYSYTEM_VOLUME					= "vol_set_";

	public static String		CHECK_REMOTE_UPDATE_ROBOT			= "/pilot-app/pilot-bin/remote_upgrade remote_quer_ver";
	public static String		BEGIN_REMOTE_UPDATE_ROBOT			= "/pilot-app/pilot-bin/remote_upgrade remote_start_upgrade";
	public static String		WIFI_BATTERY_STATUS					= "/bin/wifi_battery_status_get.sh";
	public static String		ROBOT_STATUS_INFO					= "/bin/get_meminfo.sh";

	public static String		GET_ROBOT_STANDBY_TIME				= "/bin/standby_time.sh get";

	/**
	 * Ends with a space so the new value can be appended as an argument.
	 */
	public static String		SET_ROBOT_STANDBY_TIME				= "/bin/standby_time.sh set ";

	public final static int		WIFI_BATTERY_STATUS_REFRESH_SUCCESS	= 0x1111;
	public final static int		WIFI_BATTERY_STATUS_REFRESH_FAIL	= 0x1112;

	public static String		HELP_WEB_URL_ZH						= "http://m.robotvendor.example/Manual1";
	public static String		HELP_WEB_URL_EN						= "http://m.robotvendor.example/Manual2";

	/**
	 * Builds connpwd_modify_pwd1_<admin>_pwd2_<connect>, with both values inserted as given.
	 */
	public static String MODIFY_CONNECT_PWD( String Administration_pwd, String Connect_pwd ){
		return "connpwd_modify_pwd1_" + Administration_pwd + "_pwd2_" + Connect_pwd;
	}

	public static String MODIFY_ADMIN_PWD( String Administration_pwd_old, String Administration_pwd_new ){
		return "manapwd_modify_pwd1_" + Administration_pwd_old + "_pwd2_" + Administration_pwd_new;
	}

	/**
	 * Expects a need-update flag, date, version number and version note separated by '#'. A null
	 * response or fewer than four fields sets the flag to "0", while any fields read before the
	 * failure stay set.
	 */
	public static RobotUpdateMD EXTRACT_UPDATE_ROBOT( String response ){
		RobotUpdateMD robotUpdateMD = new RobotUpdateMD();
		try {
			String information[] = response.split("#");
			robotUpdateMD.setNeedUpate(information[0]);
			robotUpdateMD.setDate(information[1]);
			robotUpdateMD.setVersionNumber(information[2]);
			robotUpdateMD.setVersionNote(information[3]);
		} catch (Exception e) {
			robotUpdateMD.setNeedUpate("0");
		}
		return robotUpdateMD;
	}

	/**
	 * Reads four integers: WiFi value, battery-present flag, battery level and charging flag,
	 * where only 1 counts as true. On a missing or non-numeric field the error is printed and the
	 * partly filled object is returned.
	 */
	public static RobotWiFiBatteryMD EXTRACT_WIFI_BATTERY_STATUS( String response ){
		RobotWiFiBatteryMD robotWiFiBatteryMD = new RobotWiFiBatteryMD();
		try {
			String information[] = response.split("#");
			robotWiFiBatteryMD.setWiFi(Integer.parseInt(information[0]));
			robotWiFiBatteryMD.setBattery_exist((Integer.parseInt(information[1]) == 1 ? true : false));
			robotWiFiBatteryMD.setBattery(Integer.parseInt(information[2]));
			robotWiFiBatteryMD.setBattery_isCharge((Integer.parseInt(information[3]) == 1 ? true : false));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return robotWiFiBatteryMD;
	}

	public static String SET_SOUND_EFFECTS( int EffectsMode ){
		return "switch_interaction_voice_" + EffectsMode;
	}

	/**
	 * Fields 0 and 1 are the hardware and software versions. Fields 2 and 3, plus fields 5 and 6
	 * when at least seven fields exist, are divided by 1024 twice and rounded to one decimal, so
	 * 1572864 gives 1.5. Field 4 is not read, and with fewer than seven fields the SD-card values
	 * are 0. On a parse failure the fields set so far are kept.
	 */
	public static RobotInfo EXTRACT_ROBOT_INFOR( String response ){
		RobotInfo robotInfo = null;
		try {
			robotInfo = new RobotInfo();
			String[] info = response.split("#");

			robotInfo.setHardVersion(info[0]);
			robotInfo.setSoftVersion(info[1]);
			robotInfo.setSystem_total((float) (Math.round(Float.parseFloat(info[2]) / 1024 / 1024 * 10)) / 10);
			robotInfo.setSystem_left((float) (Math.round(Float.parseFloat(info[3]) / 1024 / 1024 * 10)) / 10);

			if( info.length > 6 ){
				robotInfo.setSdCard_total((float) (Math.round(Float.parseFloat(info[5]) / 1024 / 1024 * 10)) / 10);
				robotInfo.setSdCard_left((float) (Math.round(Float.parseFloat(info[6]) / 1024 / 1024 * 10)) / 10);
			}
			else{
				robotInfo.setSdCard_total(0);
				robotInfo.setSdCard_left(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return robotInfo;
	}

}
