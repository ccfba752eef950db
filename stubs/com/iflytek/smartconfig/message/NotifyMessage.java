// Stand-in for the iFlytek smart-config SDK (com.iflytek.smartconfig): the notice a device sends once it has joined Wi-Fi.
package com.iflytek.smartconfig.message;

public class NotifyMessage {
    public final int type;

    public NotifyMessage(int type) {
        this.type = type;
    }
}
