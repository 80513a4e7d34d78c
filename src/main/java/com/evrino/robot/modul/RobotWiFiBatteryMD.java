/*
 * Serializable snapshot of the robot's WiFi signal strength and battery level as integers, plus
 * flags for whether the battery is charging and whether one is inserted.
 */
package com.evrino.robot.modul;

import java.io.Serializable;

/**
 * Model层
 * 说明：机器人WIFI信号与电量信息Model
 */
public class RobotWiFiBatteryMD implements Serializable{
    private int WiFi; // WIFI信号强度
    private int Battery; // 电池当前电量
    /**
     * The two flags are set independently; nothing here stops charging from reading true while
     * exist reads false.
     */
    private boolean Battery_isCharge; // 电池是否充电
    private boolean Battery_exist; // 电池是否插入

    /**
     * getter、setter方法
     */
    public int getWiFi() {
        return WiFi;
    }

    public void setWiFi(int wiFi) {
        WiFi = wiFi;
    }

    public int getBattery() {
        return Battery;
    }

    public void setBattery(int battery) {
        Battery = battery;
    }

    public boolean isBattery_isCharge() {
        return Battery_isCharge;
    }

    public void setBattery_isCharge(boolean battery_isCharge) {
        Battery_isCharge = battery_isCharge;
    }
    public boolean isBattery_exist() {
		return Battery_exist;
	}
	public void setBattery_exist(boolean battery_exist) {
		Battery_exist = battery_exist;
	}
}
