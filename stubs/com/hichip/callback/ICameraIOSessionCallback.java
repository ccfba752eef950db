// Stand-in for the HiChip SDK's IO/session callback.
package com.hichip.callback;

import com.hichip.control.HiCamera;

public interface ICameraIOSessionCallback {
    void receiveIOCtrlData(HiCamera camera, int commandType, byte[] data, int status);

    void receiveSessionState(HiCamera camera, int status);
}
