// Stand-in for the ESP-Touch SDK (com.espressif.iot.esptouch): a plain working equivalent over UDP on loopback.
package com.espressif.iot.esptouch;

import java.util.List;

public interface IEsptouchTask {
    void setEsptouchListener(IEsptouchListener listener);

    List<IEsptouchResult> executeForResults(int expectTaskResultCount);

    void interrupt();
}
