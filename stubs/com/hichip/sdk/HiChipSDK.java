// Stand-in for the HiChip camera SDK's entry point (the vendor library can't be had here).
// init keeps that it was called and answers through the callback; a run reads initCount.
package com.hichip.sdk;

public class HiChipSDK {
    public static int initCount;

    public interface HiChipInitCallback {
        void onSuccess(int arg0, int arg1);

        void onFali(int arg0, int arg1);
    }

    public static synchronized void init(HiChipInitCallback callback) {
        initCount++;
        if (callback != null) {
            callback.onSuccess(0, 0);
        }
    }
}
