/*
 * Plain pair of a standby-parameter title and an integer detail value; it does not implement
 * Serializable, so unlike the other models it cannot be passed as a Serializable Intent extra.
 */
package com.evrino.robot.modul;

/**
 * Model层
 * 说明：机器人待机时间Model
 *
 */
public class RobotStandbyTime {
    private String standbyTime_title; // 待机参数标题
    private int standbyTime_body; // 待机参数详情

    /**
     * getter、setter方法
     */
    public String getStandbyTime_title() {
        return standbyTime_title;
    }

    public void setStandbyTime_title(String standbyTime_title) {
        this.standbyTime_title = standbyTime_title;
    }

    public int getStandbyTime_body() {
        return standbyTime_body;
    }

    public void setStandbyTime_body(int standbyTime_body) {
        this.standbyTime_body = standbyTime_body;
    }
}
