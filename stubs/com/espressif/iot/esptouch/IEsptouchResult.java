// Stand-in for the ESP-Touch SDK (com.espressif.iot.esptouch): a plain working equivalent over UDP on loopback.
package com.espressif.iot.esptouch;

import java.net.InetAddress;

public interface IEsptouchResult {
    boolean isCancelled();

    boolean isSuc();

    String getBssid();

    InetAddress getInetAddress();
}
