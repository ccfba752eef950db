/*
 * HiChip camera wrapper that can add itself to the shared PlayerConstant.CameraList, which other
 * screens search by uid.
 */
package com.calroro.camplayer.hic;

import android.content.Context;

import com.calroro.camplayer.constant.PlayerConstant;
import com.hichip.control.HiCamera;

public class HicCamera extends HiCamera {

    public HicCamera(Context context, String uid, String username, String password) {
        super(context, uid, username, password);
    }

    // 保存到共享列表，同一uid只保存一次
    public void saveInCameraList() {
        // Iterating a synchronized list needs the list's own lock held. Holding it across both the
        // check and the add also keeps two cameras with one uid from both being stored, and the
        // first one stored wins.
        synchronized (PlayerConstant.CameraList) {
            for (HicCamera camera : PlayerConstant.CameraList) {
                if (camera.getUid().equals(getUid())) {
                    return;
                }
            }
            PlayerConstant.CameraList.add(this);
        }
    }
}
