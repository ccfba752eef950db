// Stand-in for the ESP-Touch SDK (com.espressif.iot.esptouch): a plain working equivalent over UDP on loopback.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
