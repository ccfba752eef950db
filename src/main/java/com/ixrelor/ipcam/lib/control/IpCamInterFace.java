/*
 * Callback set for IpCamManager: LAN search results, commands sent and received, connection
 * changes and video events, each delivered as one object.
 */
package com.ixrelor.ipcam.lib.control;

import java.util.ArrayList;

/**
 * IpCamManager's events, delivered on the thread that created the manager.
 */
public interface IpCamInterFace {
    void onLanSearch(ArrayList<LanSearchData> list);

    void onCmdOut(P2p_Action_Response response);

    void onCmdIn(P2p_Action_Response response);

    void onConnect(P2p_Action_Response response);

    void onVideo(P2p_Action_Response response);
}
