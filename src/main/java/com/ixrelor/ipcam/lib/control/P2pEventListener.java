package com.ixrelor.ipcam.lib.control;

/**
 * Session callbacks. Each one passes the session, so one listener can serve several devices.
 */
public interface P2pEventListener {
    /**
     * 刷新设备ID
     * @param oldId
     */
    public void refreshDid(String oldId);

    /**
     * 视频尺寸变化时回调
     */
    public boolean onFrameChange(Base_P2P_Api session, int width, int height);
    /**
     * 软解码时视频尺寸变化回调
     * @param width 视频宽
     * @param height 视频高
     */
    public void onFrameChangeSoftDecode(Base_P2P_Api session, int width, int height);
    /**
     * 回传原始帧数据
     */
        public void sendRawBuf(Base_P2P_Api session, FrameBuffer buf);
}
