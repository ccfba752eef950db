// Stand-in for the HiChip SDK's play state callback.
package com.hichip.callback;

import com.hichip.control.HiCamera;

public interface ICameraPlayStateCallback {
    void callbackState(HiCamera camera, int state, int width, int height);

    void callbackPlayUTC(HiCamera camera, int time);
}
