// Stand-in for the Tencent XG push SDK's notice that a notification was shown.
package com.tencent.android.tpush;

public class XGPushShowedResult {
    private final String customContent;

    XGPushShowedResult(String customContent) { this.customContent = customContent; }

    public String getCustomContent() { return customContent; }

    @Override
    public String toString() { return "XGPushShowedResult [customContent=" + customContent + "]"; }
}
