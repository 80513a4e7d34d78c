/*
 * Serializable holder for the robot's software and hardware version strings and for the total and
 * remaining space of its SD card and system storage, kept as floats with no unit fixed here.
 */
package com.evrino.robot.modul;

import java.io.Serializable;

/**
 * 机器人软件、硬件、存储卡、系统信息
 *
 */
public class RobotInfo implements Serializable{

	String softVersion;
	String hardVersion;
    /**
     * Setters store any float as given, including negative or NaN values; until set, each storage
     * figure reads 0 and each version string reads null.
     */
    float sdCard_total;
    float sdCard_left;
    float system_total;
	float system_left;
	public String getSoftVersion() {
		return softVersion;
	}
	public void setSoftVersion(String softVersion) {
		this.softVersion = softVersion;
	}
	public String getHardVersion() {
		return hardVersion;
	}
	public void setHardVersion(String hardVersion) {
		this.hardVersion = hardVersion;
	}
	public float getSdCard_total() {
		return sdCard_total;
	}
	public void setSdCard_total(float sdCard_total) {
		this.sdCard_total = sdCard_total;
	}
	public float getSdCard_left() {
		return sdCard_left;
	}
	public void setSdCard_left(float sdCard_left) {
		this.sdCard_left = sdCard_left;
	}
	public float getSystem_total() {
		return system_total;
	}
	public void setSystem_total(float system_total) {
		this.system_total = system_total;
	}
	public float getSystem_left() {
		return system_left;
	}
	public void setSystem_left(float system_left) {
		this.system_left = system_left;
	}

	
}
