/*
 * Holds two enums: how the camera was launched, and the phone brand, where each brand keeps its
 * own upper-case name in the public brand field.
 */
package com.elreto.main.constant;

public class PushNotifConstant {

    public enum CameraLaunchType{
        LAUNCH_FROM_NOTIF_COLUMN, // 通过通知栏启动摄像头
        LAUNCH_FROM_LOCAL_APP, // 通过app界面启动摄像头
        OTHER // 其他方式启动摄像头
    }

    public enum MobileBrand{
        XIAOMI("XIAOMI"),
        HUAWEI("HUAWEI"),
        MEIZU("MEIZU"),
        OPPO("OPPO"),
        OTHER("OTHER");

        public String brand;
        private MobileBrand(String brand){
            this.brand = brand;
        }
    }
}
