/*
 * Static fields holding the app's version code, version name, language tag and related strings.
 */
package com.evrino.robot;

/**
 * 手机APP对应的版本信息
 */
public class Build {

    public static int versionCode = 18;

    public static String versionName = "1.1.8";

    public static String autoUpdate = "smartrobotEN";

    public static String lan = "EN";

    public static String date = "2017-02-04";

}
