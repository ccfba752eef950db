/*
 * Holds app-wide shared state: the synchronized list of HiChip cameras and the set of fling
 * directions.
 */
package com.calroro.camplayer.constant;

import com.calroro.camplayer.hic.HicCamera;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerConstant {
    // 已连接的HiChip摄像头，按uid复用
    public static List<HicCamera> CameraList = Collections.synchronizedList(new ArrayList<HicCamera>());

    public enum FLING_TYPE {
        O_UP, O_DOWN, O_LEFT, O_RIGHT
    }
}
