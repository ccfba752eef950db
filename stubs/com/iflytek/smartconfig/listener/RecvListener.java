// Stand-in for the iFlytek smart-config SDK (com.iflytek.smartconfig): listener of SmartConfigClient.
package com.iflytek.smartconfig.listener;

import com.iflytek.smartconfig.message.NotifyMessage;

public interface RecvListener {
    void onError(int code);

    void onReceived(NotifyMessage msg);

    void onReceiveTimeOut();
}
