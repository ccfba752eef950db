/*
 * Receives the actions chosen in the preset position dialog.
 */
package com.calroro.camplayer.callback;

// 预置位对话框的回调：转到点位index，或把点位index定义为info
public interface PrelocationCallback {
    void onPrelocationAction(int index);

    void onPrelocationEdit(int index, String info);
}
