/*
 * Keeps the shared list of host devices and looks them up by did.
 */
package com.calroro.camplayer.icare;

import com.calroro.camplayer.bean.HostDevBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ICareCamera {
    public static List<HostDevBean> mHostDatas = Collections.synchronizedList(new ArrayList<HostDevBean>());

    // 按did查找主机，没有时返回null
    public static HostDevBean getHost(String did) {
        // Locks the synchronized list for the whole scan; null entries are skipped and the first
        // matching host wins.
        synchronized (mHostDatas) {
            for (HostDevBean h : mHostDatas) {
                if (h != null && h.did.equals(did)) {
                    return h;
                }
            }
        }
        return null;
    }
}
