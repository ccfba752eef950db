// Stand-in for the Tencent XG push SDK's notice that a notification was clicked or cleared.
package com.tencent.android.tpush;

public class XGPushClickedResult {
    public static final long NOTIFACTION_CLICKED_TYPE = 0, NOTIFACTION_DELETED_TYPE = 2;
    private final long actionType;
    private final String customContent;

    XGPushClickedResult(long actionType, String customContent) {
        this.actionType = actionType;
        this.customContent = customContent;
    }

    public long getActionType() { return actionType; }

    public String getCustomContent() { return customContent; }

    @Override
    public String toString() { return "XGPushClickedResult [actionType=" + actionType + ", customContent=" + customContent + "]"; }
}
