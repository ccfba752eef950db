/*
 * Plain mutable holder for one host device: identity and credentials come from the constructor,
 * and the remaining public fields are filled in later.
 */
package com.calroro.camplayer.bean;

// iCare主机(摄像头)的信息与状态
public class HostDevBean {
    public String did;
    public String pw;
    public String name;
    public String dev_type;
    public String platform;
    // 0 离线, 1 连接中, 2 在线, 3 密码错误
    public int online;
    public int ch;
    public int ledmode, light1, light2, light3, light4;
    public int devstoretime;
    public int h, s, b, c, fps, bps, envmode;
    public int power, led_temp;

    /**
     * Only the four identifying strings are set here; platform stays null and every int field
     * stays 0 until assigned.
     */
    public HostDevBean(String did, String pw, String name, String dev_type) {
        this.did = did;
        this.pw = pw;
        this.name = name;
        this.dev_type = dev_type;
    }

    public void setPlatForm(String platform) {
        this.platform = platform;
    }
}
