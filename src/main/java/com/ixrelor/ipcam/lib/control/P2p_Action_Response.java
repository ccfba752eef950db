/*
 * Public fields that bundle one event: the session did, the connection state, the command type,
 * whether a command was sent, a reply, and an extra object.
 */
package com.ixrelor.ipcam.lib.control;

/**
 * One session event for IpCamInterFace. ret_Connect: 0 off, 1 connecting, 2 connected, 3 wrong password.
 */
public class P2p_Action_Response {
    public int action_Type;
    public String did;
    public int ret_Connect;
    public int cmdType;
    public boolean sent;
    public Ret_Cmd ret_CmdIn;
    /**
     * Carries any extra payload, with no fixed type.
     */
    public Object obj;

    public P2p_Action_Response(int action_Type, String did, int ret_Connect, int cmdType, boolean sent, Ret_Cmd ret_CmdIn, Object obj) {
        this.action_Type = action_Type;
        this.did = did;
        this.ret_Connect = ret_Connect;
        this.cmdType = cmdType;
        this.sent = sent;
        this.ret_CmdIn = ret_CmdIn;
        this.obj = obj;
    }
}
