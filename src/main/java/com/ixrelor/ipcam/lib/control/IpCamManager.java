/*
 * Keeps one P2P session per device id and sends app calls to the right one, choosing the TUTK
 * CameraP2pSession class or the PPCS DeviceControl class from the id's format. initP2PApi must
 * register an id before the per-id methods that look the session up through getP2pApi. Sessions,
 * disconnects and LAN searches report back by posting Messages to one Handler, whose handleMessage
 * passes each action type to the IpCamInterFace given to setIpCamInterFace. Many features act for
 * only one of the two session classes and do nothing for the other.
 */
package com.ixrelor.ipcam.lib.control;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ixrelor.ipcam.lib.intface.DownloadRecodeInterface;
import com.ixrelor.ipcam.lib.intface.PlayRecodeInterface;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.st_LanSearchInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class IpCamManager {

    /**
     * Created on first use by getInstance. The public constructor can still make more managers,
     * each with its own registry and handler.
     */
    private static IpCamManager m_Instance = null;
    private Context mContext;
    public static final int P2P_Type_TUTK=0;//TUTK类型
    public static final int P2P_Type_PPCS=1;//PPCS类型
    /**
     * 连上设备事件
     */
    public static final int Action_Connect=1;
    /**
     * 断开连接事件
     */
    public static final int Action_DisConnect=2;
    /**
     * 设备命令输出 (APP--->设备)
     */
    public static final int Action_CmdOut=3;
    /**
     * 设备命令返回(设备--->APP)
     */
    public static final int Action_CmdIn=4;
    /**
     * 设备视频节目
     */
    public static final int Action_Video=5;
    /**
     * 局域网搜索事件
     */
    public static final int Action_LanSearch=0;
    /**无事件*/
    public static final int Action_No=-1;

    // 未连接
    public static final int DEV_DISCONNECT = 0x0;
    // 正在连接中
    public static final int DEV_CONNECTING = 0x01;
    // 已经连接上
    public static final int DEV_CONNECTED = 0x02;
    // 密码错误
    public static final int DEV_WRONGPWD = 0x03;
    // 用户名和密码已输入，验证一下
    public static final int DEV_VERIFY_PWD = 0x04;

    public static final byte HI_P2P_SE_REAL_CHN = (byte) 2;
    public static final byte HI_P2P_SE_REAL_CHN_SENCOD = (byte) 4;

    /**
     * API level below which useHardWayDecode will not choose hardware decoding.
     */
    private final int minSdkVersionForHardDecode=18;
    private static boolean isSupportHardwareDecode=false;
    public static IpCamManager getInstance(){
        if (m_Instance==null){
            m_Instance=new IpCamManager();
        }
        return m_Instance;
    }
    /**
     * Size in kilobytes. initP2PApi multiplies it by 1024 when it creates a session, so a change
     * only affects sessions created afterwards.
     */
    private int frameSize=512;
    /**
     * Last value passed to onNetStatusChange; -1 until the first call.
     */
    private int last_net_status=-1;
    private Handler m_Handler;
    /**
     * initP2PApi adds at most one session per id, and nothing in this class removes entries, so
     * unInit and unInitAll leave sessions in place to be reused.
     */
    private ArrayList<Base_P2P_Api> m_Base_P2P_Apis;
    private IpCamInterFace m_IpCamInterFace;
    public void setIpCamInterFace(IpCamInterFace fc){
        m_IpCamInterFace=fc;
    }
    public IpCamManager(){
        m_Base_P2P_Apis = new ArrayList<Base_P2P_Api>();
        // new Handler() with no arguments binds to the Looper of the constructing thread. The
        // manager must therefore be built on a thread that has one, and every callback below runs
        // on that thread, including messages posted from the worker threads in lanSearch and
        // disConnect.
        m_Handler=new Handler(){

            @Override
            public void handleMessage(Message msg) {
                // msg.what carries the action type. A listener is called only when an interface
                // has been set; otherwise the message is dropped.
                switch (msg.what){
                    case Action_No:

                        break;
                    case Action_LanSearch:
                        if (m_IpCamInterFace!=null){
                            // A null list is forwarded as null. The lanSearch methods always post a
                            // list, which may be empty.
                            if (msg.obj!=null){
                                m_IpCamInterFace.onLanSearch((ArrayList<LanSearchData>)msg.obj);
                            }else{
                                m_IpCamInterFace.onLanSearch(null);
                            }

                        }
                        break;
                    case Action_CmdOut:
                        if (m_IpCamInterFace!=null){
                            m_IpCamInterFace.onCmdOut((P2p_Action_Response)msg.obj);
                        }

                        break;
                    case Action_CmdIn:
                        if (m_IpCamInterFace!=null){
                            m_IpCamInterFace.onCmdIn((P2p_Action_Response)msg.obj);
                        }

                        break;
                    case Action_Connect:
                        if (m_IpCamInterFace!=null){
                            m_IpCamInterFace.onConnect((P2p_Action_Response)msg.obj);
                        }

                        break;
                    case Action_DisConnect:

                        break;
                    case Action_Video:
                        if (m_IpCamInterFace!=null){
                            m_IpCamInterFace.onVideo((P2p_Action_Response)msg.obj);
                        }

                        break;
                    default:
                        break;
                }
            }
        };
    }

    public String getVersionName(){
        return "2.2.4";
    }
    public int getVersionCode(){
        return 1;
    }
    public void setContext(Context context){
        this.mContext = context;
    }

    /**
     * mem above 500 gives 512, above 300 gives 300, and anything else gives 128. The bounds are
     * exclusive: mem 500 gives 300 and mem 300 gives 128. For mem 400, later sessions get 300 ×
     * 1024 = 307,200 bytes.
     */
    public void setFrameSize(Context context, long mem){

        if(mem > 500){
            frameSize = 512;
        }
        else if(mem > 300){
            frameSize = 300;
        }
        else{
            frameSize = 128;
        }
    }

    /**
     * Decode way 1 is set only when use is 1 and SDK_INT is at least 18; every other case sets way
     * 0. Returns false for an unknown id, or when use is 1 below API 18. For example, use 1 on API
     * 17 sets way 0 and returns false, and use 0 returns true.
     */
    public boolean useHardWayDecode(String did, int use){
        boolean returnBool=true;
        Base_P2P_Api p2pApi = getP2pApi(did);
        if(null != p2pApi){
            if(1 == use){
                if(Build.VERSION.SDK_INT < minSdkVersionForHardDecode){
                    p2pApi.setDecodeWay(0);
                    returnBool = false;
                }
                else{
                    p2pApi.setDecodeWay(1);
                }
            }
            else{
                p2pApi.setDecodeWay(0);
            }
        }else{
            returnBool = false;
        }
        return returnBool;
    }
    /**
     * 初始化视频服务器
     */
    public Base_P2P_Api initP2PApi(String devId){
        Base_P2P_Api base_P2P_Api=null;
        // An existing session with the same id is returned unchanged, so a second call applies
        // neither the current context nor the current frame size.
        for (int i=0;i<m_Base_P2P_Apis.size();i++){
            base_P2P_Api=m_Base_P2P_Apis.get(i);
            if (base_P2P_Api.base_did.equals(devId)){
                return base_P2P_Api;
            }
        }
        // Ids that split into three parts on "-" get a DeviceControl; all others get a
        // CameraP2pSession.
        int type_P2pApi=getP2PTypeByID(devId);
        switch (type_P2pApi){
            case P2P_Type_TUTK:
                base_P2P_Api=new CameraP2pSession(devId, m_Handler);
                break;
            case P2P_Type_PPCS:
                base_P2P_Api=new DeviceControl(devId,m_Handler);
                break;
            default:
                base_P2P_Api = new CameraP2pSession(devId, m_Handler);
                break;
        }
        base_P2P_Api.setContext(mContext);
        // The default of 512 gives 524,288 bytes.
        base_P2P_Api.frameBufferSize = frameSize*1024;
        m_Base_P2P_Apis.add(base_P2P_Api);

        return base_P2P_Api;
    }

    public void unInit(String did){
        if(null != m_Base_P2P_Apis){
            for (int i=0;i<m_Base_P2P_Apis.size();i++) {
                Base_P2P_Api p2pApi = m_Base_P2P_Apis.get(i);
                // Matching sessions are only disconnected. They stay registered, so a later
                // connect on the same id reuses them.
                if (null != p2pApi.base_did && p2pApi.base_did.equals(did)) {
                    p2pApi.disConnect();
                }
            }
        }
    }
    /**
     * 销毁所有
     */
    public void unInitAll(){
        if(null != m_Base_P2P_Apis){
            for (int i=0;i<m_Base_P2P_Apis.size();i++){
                Base_P2P_Api p2pApi=m_Base_P2P_Apis.get(i);
                p2pApi.disConnect();
                p2pApi.stopCheckSession();
            }
        }
        // Library-wide deinit runs once, after every registered session has been disconnected and
        // had its session check stopped.
        Base_P2P_Api.deinitP2P();
    }
    /**
     * 重新获取I帧
     * @param devId
     */
    public void reGetIFrame(String devId){
        // getP2pApi returns null for an unknown id, and the result here is used directly, so the
        // id must be registered first. The same holds for setfps, setconnectmodel, connect(String,
        // String) and sendCmd.
        Base_P2P_Api p2pApi = getP2pApi(devId);
        p2pApi.reGetIFrame();
    }
    /**
     * 根据ID获取服务的类型
     * 由三段组成的ID为PPCS，否则为TUTK
     * @param devId
     * @return
     */
    public int getP2PTypeByID(String devId){
        // split drops trailing empty parts. "A-B-C" gives 3 parts and PPCS; "A-B-" gives 2 parts
        // and TUTK; an id with no "-" gives 1 part and TUTK.
        String[] ids = devId.split("-");
        if(ids.length==3){
            return P2P_Type_PPCS;
        }else{
            return P2P_Type_TUTK;
        }
    }
    /**
     * 设置待回调的数据帧率
     * @param devId
     * @param fps 帧率
     */
    public void setfps(String devId,int fps){
        Base_P2P_Api p2pApi = getP2pApi(devId);
        p2pApi.fps=fps;
    }
    /**
     * 连接模式
     * @param devId
     * @param connectmodel
     */
    public void setconnectmodel(String devId,int connectmodel){
        Base_P2P_Api p2pApi = getP2pApi(devId);
        // The static connect(Base_P2P_Api) passes the stored pw and model to the session's
        // connect, so both must be set before it runs.
        p2pApi.model = connectmodel;
    }
    /**
     * P2P连接
     */
    public void connect (String ID, String pw) {
        Base_P2P_Api p2pApi = getP2pApi(ID);
        // The password is stored even when already connected, so the next connection attempt sees
        // it.
        p2pApi.pw = pw;
        if (p2pApi.getConnectStatus() == DEV_CONNECTED) {
            return;
        }
        p2pApi.baseConnect();
    }
    /**
     * 开启线程连接设备
     * @return
     */
    public static int connect(final Base_P2P_Api p2pApi){
        if (p2pApi.getConnectStatus()==DEV_CONNECTED){
            return DEV_CONNECTED;
        }
        // connectStatus is set to DEV_CONNECTING before the session's connect runs. The session's
        // return value is passed back unchanged.
        p2pApi.connectStatus=IpCamManager.DEV_CONNECTING;
        return p2pApi.connect(p2pApi.pw, p2pApi.model);

    }

    public static void disConnect(Base_P2P_Api p2pApi){
        if (p2pApi.getConnectStatus()==DEV_DISCONNECT){
            return;
        }
        // Status is reset before the session's own disConnect. A session already at DEV_DISCONNECT
        // is left untouched.
        p2pApi.connectStatus=IpCamManager.DEV_DISCONNECT;
        p2pApi.disConnect();
    }

    public static int sessionCheck(Base_P2P_Api ns) {
        return ns.sessionCheck();
    }

    public void disConnect(final String devId){
        // All three branches post the same Action_DisConnect response. Only a session that isn't
        // already disconnected is disconnected, on a new thread so the caller doesn't wait. For an
        // unknown id the response carries devId itself.
        final Base_P2P_Api ns = getP2pApi(devId);
        if(ns != null){
            if(ns.getConnectStatus() != IpCamManager.DEV_DISCONNECT){
                new Thread(){
                    public void run(){
                        ns.disConnect();
                        P2p_Action_Response response=new P2p_Action_Response(Action_DisConnect,ns.base_did,0,0,false,null,null);
                        Message msg=new Message();
                        msg.what=response.action_Type;
                        msg.obj=response;
                        m_Handler.sendMessage(msg);
                    };
                }.start();
            }else{
                P2p_Action_Response response=new P2p_Action_Response(Action_DisConnect,ns.base_did,0,0,false,null,null);
                Message msg=new Message();
                msg.what=response.action_Type;
                msg.obj=response;
                m_Handler.sendMessage(msg);
            }
        }else{
            P2p_Action_Response response=new P2p_Action_Response(Action_DisConnect,devId,0,0,false,null,null);
            Message msg=new Message();
            msg.what=response.action_Type;
            msg.obj=response;
            m_Handler.sendMessage(msg);
        }

    }
    public void onNetStatusChange(int res) {
        Log.i("AAAA", "yes---网络变化了----last_net_status = "+last_net_status+"----res = " +res);
        // && binds tighter than ||. Everything is disconnected when res is 3 and the previous
        // value isn't 3, or when res is 0 after 2 or after the initial -1; nothing happens when
        // the previous value was 3. Traces: -1→0 and 2→0 disconnect; 1→0 and 3→3 don't. The new
        // value is stored in every case.
        if (last_net_status != 3) {
            if (res == 3) {
                disConnAll();
                Log.i("AAAA", "---dis----1");
            } else if (last_net_status == 2 && res == 0 || last_net_status == -1 && res == 0) {
                Log.i("AAAA", "---dis----2");
                disConnAll();
            }
        }
        last_net_status = res;
    }
    /**
     * Disconnects every registered session in list order and posts one message per session through
     * the handler.
     */
    private void disConnAll() {
        if(null != m_Base_P2P_Apis) {
            for (int i=0;i<m_Base_P2P_Apis.size();i++){
                Base_P2P_Api p2pApi=m_Base_P2P_Apis.get(i);
                p2pApi.disConnect();
                P2p_Action_Response response=new P2p_Action_Response(Action_Connect,p2pApi.base_did,0,0,false,null,null);
                Message msg=new Message();
                msg.what=response.action_Type;
                msg.obj=response;
                m_Handler.sendMessage(msg);
            }
        }
    }

    public void lanSearch(){
        new Thread(){
            public void run(){
                // The SDK is set up before searching. The search runs on a worker thread, and its
                // result reaches onLanSearch on the handler's thread.
                CameraP2pSession.initSdk();
                int[] size=new int[1];
                st_LanSearchInfo[] st_LanSearchInfos= IOTCAPIs.IOTC_Lan_Search(size,2000);
                ArrayList<LanSearchData> found=new ArrayList<LanSearchData>();
                if (st_LanSearchInfos!=null){
                    for (int i=0;i<st_LanSearchInfos.length;i++){
                        LanSearchData lanSearchData=new LanSearchData();
                        // The UID bytes are decoded with the platform default charset. trim
                        // removes leading and trailing characters up to U+0020, which includes NUL
                        // padding.
                        lanSearchData.uuid=new String(st_LanSearchInfos[i].UID).trim();
                        found.add(lanSearchData);
                    }
                }
                Message msg=new Message();
                msg.what=Action_LanSearch;
                msg.obj=found;
                m_Handler.sendMessage(msg);
            };
        }.start();

    }

    /**
     * This is identical to lanSearch except that 5000 is passed to IOTC_Lan_Search instead of 2000.
     */
    public void lanSearchLong(){
        new Thread(){
            public void run(){
                CameraP2pSession.initSdk();
                int[] size=new int[1];
                st_LanSearchInfo[] st_LanSearchInfos= IOTCAPIs.IOTC_Lan_Search(size,5000);
                ArrayList<LanSearchData> found=new ArrayList<LanSearchData>();
                if (st_LanSearchInfos!=null){
                    for (int i=0;i<st_LanSearchInfos.length;i++){
                        LanSearchData lanSearchData=new LanSearchData();
                        lanSearchData.uuid=new String(st_LanSearchInfos[i].UID).trim();
                        found.add(lanSearchData);
                    }
                }
                Message msg=new Message();
                msg.what=Action_LanSearch;
                msg.obj=found;
                m_Handler.sendMessage(msg);
            };
        }.start();

    }

    public Base_P2P_Api getP2pApi(String devId){
        // Linear scan comparing base_did. Returns null for a null id or when nothing matches.
        if (devId!=null){
            for (int i=0;i<m_Base_P2P_Apis.size();i++){
                Base_P2P_Api p2pApi=m_Base_P2P_Apis.get(i);
                if (p2pApi.base_did.equals(devId)){
                    return p2pApi;
                }
            }
        }else{
            return null;
        }
        return null;
    }
    /**
     * 取得连接的状态
     * @param devId
     * @return
     */
    public int getConnectStatus(String devId){
        Base_P2P_Api p2pApi=getP2pApi(devId);
        // An unknown id reads as DEV_DISCONNECT instead of failing.
        if (p2pApi==null){
            return DEV_DISCONNECT;
        }
        return p2pApi.getConnectStatus();
    }


    /**
     * 发送命令 针对IPCamera
     * @return
     */

    public boolean sendCmd(CMD_Head cmd_Head){
        if (cmd_Head!=null){

            // Routes by the did stored inside the command. A null command returns false.
            return getP2pApi(cmd_Head.did).sendCmd(cmd_Head);
        }
        return false;
    }
    public DeviceInfo getDevInfo(String devId) {
        DeviceInfo deviceInfo;
        Base_P2P_Api p2pApi=getP2pApi(devId);
        if (p2pApi!=null) {
            // TUTK sessions fill both version fields; PPCS sessions get a DeviceInfo with default
            // fields; an unknown id gets null.
            if (p2pApi instanceof CameraP2pSession) {
                deviceInfo=new DeviceInfo();
                deviceInfo.apiVersion =((CameraP2pSession) p2pApi).getAvApiVersion();
                deviceInfo.firmVersion =((CameraP2pSession) p2pApi).getIotcVersion();
                return deviceInfo;
            } else if (p2pApi instanceof  DeviceControl){
                deviceInfo=new DeviceInfo();
                return deviceInfo;
            }
        }
        return null;
    }
    /**
     * 设备视频读取
     * @param devId
     * @param isOpen TRUE打开视频，FALSE关闭视频。
     * @param type ppcs用到
     * @param quality ppcs用到
     * 开启实时音视频传输
     */
    public void readVideo(String devId,boolean isOpen,byte type,byte quality){
        Base_P2P_Api p2pApi=getP2pApi(devId);
        if (p2pApi!=null) {
            // TUTK sessions ignore type and quality and always receive 0 for both. Either class
            // gets the manager's handler.
            if (p2pApi instanceof CameraP2pSession) {
                p2pApi.startReadVideo(isOpen, m_Handler,(byte)0,(byte)0);
            } else if (p2pApi instanceof  DeviceControl){
                p2pApi.startReadVideo(isOpen, m_Handler,type,quality);
            }
        }

    }
    public void startRecode(String devId,boolean start,String path,int width,int height){
        Base_P2P_Api p2pApi=getP2pApi(devId);
        if (p2pApi!=null) {
            // Each class handles its own recording. An unknown id does nothing.
            if (p2pApi instanceof CameraP2pSession) {
                ((CameraP2pSession) p2pApi).startMp4Record(start,path,width,height);
            } else if (p2pApi instanceof  DeviceControl){
                ((DeviceControl) p2pApi).startMp4Record(start,path,width,height);
            }
        }
    }
    /**
     * 读取回放视频
     */
    public void readPlaybackVideo(String devId,boolean isOpen,int leavessionID){
        Base_P2P_Api ns=getP2pApi(devId);
        if (ns!=null) {
            // Both classes make the same call; the checks only skip sessions of any other class.
            if (ns instanceof CameraP2pSession) {
                ns.startReadPlaybackVideo(isOpen,leavessionID);
            } else if (ns instanceof  DeviceControl){
                ns.startReadPlaybackVideo(isOpen,leavessionID);
            }
        }
    }
    public void setIsSkipPlay(String devId,boolean isSkipPlayFrames){
        Base_P2P_Api ns=getP2pApi(devId);
        if (ns!=null) {
            // Only DeviceControl sessions act on this; for CameraP2pSession the call does nothing.
            if (ns instanceof CameraP2pSession) {
            } else if (ns instanceof DeviceControl) {
                ((DeviceControl) ns).setSkipFrames(isSkipPlayFrames);
            }
        }
    }

    public void startDownLoad(String devId, boolean isStart, String path){
        Base_P2P_Api ns=getP2pApi(devId);
        if (ns!=null) {
            // Downloading is only wired for DeviceControl sessions.
            if (ns instanceof CameraP2pSession) {
            } else if (ns instanceof  DeviceControl){
                ((DeviceControl) ns).startDownload(isStart,path);

            }
        }
    }

    public void setCamDevInfo(String devId, String name, int channel, int bitrate, int framerate,
                              int videoQual, int gop){
        Base_P2P_Api p2pApi = getP2pApi(devId);
        if(null != p2pApi)
        {
            // Stream configuration is applied only to DeviceControl sessions.
            if(p2pApi instanceof CameraP2pSession)
            {
            }else if( p2pApi instanceof DeviceControl){
                ((DeviceControl) p2pApi).configureStream(name, channel, bitrate, framerate, videoQual, gop);
            }
        }
    }

    public void setCamFpsBps(String devId, int videoParam, int audioSampleRate, int audioChannel, int audioBits, int audioType){
        Base_P2P_Api p2pApi = getP2pApi(devId);
        if(null != p2pApi)
        {
            // Besides the five audio and video settings, the camera name is set to devId itself.
            if(p2pApi instanceof CameraP2pSession)
            {
            }else if( p2pApi instanceof DeviceControl){
                ((DeviceControl) p2pApi).setVideoParam(videoParam);
                ((DeviceControl) p2pApi).setAudioSampleRate(audioSampleRate);
                ((DeviceControl) p2pApi).setAudioChannels(audioChannel);
                ((DeviceControl) p2pApi).setAudioBitDepth(audioBits);
                ((DeviceControl) p2pApi).setAudioFormat(audioType);
                ((DeviceControl) p2pApi).setCameraName(devId);
            }
        }
    }

    public int getConnMode(String devId){
        Base_P2P_Api ns=getP2pApi(devId);
        // -1 for an unknown id or a session of another class.
        if (ns==null){
            return -1;
        }else if (ns instanceof CameraP2pSession){
            return ((CameraP2pSession) ns).getConnectionMode();
        }else if (ns instanceof DeviceControl){
            return ((DeviceControl) ns).getConnectionMode();
        }
        return -1;
    }

    public void listen(String devId, boolean enable){
        Base_P2P_Api p2pApi = getP2pApi(devId);
        // instanceof is false for null, so an unknown id does nothing even without a null check.
        if(p2pApi instanceof CameraP2pSession){
            ((CameraP2pSession) p2pApi).setLiveAudio(enable);
        }
        else if(p2pApi instanceof DeviceControl){
            ((DeviceControl) p2pApi).setLiveAudio(enable);
        }

    }

    public void listenPlayBack(String devId, boolean enable){
        Base_P2P_Api p2pApi = getP2pApi(devId);
        if(null != p2pApi)
        {
            if(p2pApi instanceof CameraP2pSession)
            {
                ((CameraP2pSession) p2pApi).setPlaybackAudio(enable);
            }
            else if(p2pApi instanceof DeviceControl)
            {
                ((DeviceControl) p2pApi).setPlaybackAudio(enable);
            }
        }
    }
    public void speak(String devId, boolean enable){
        Base_P2P_Api p2pApi = getP2pApi(devId);
        if(null != p2pApi)
        {
            // For DeviceControl, talking is switched through startEchoCancel.
            if(p2pApi instanceof CameraP2pSession)
            {
                ((CameraP2pSession) p2pApi).setSpeaking(enable);
            }
            else if(p2pApi instanceof DeviceControl)
            {
                ((DeviceControl) p2pApi).startEchoCancel(enable);
            }
        }
    }
    /**
     * 控制云台
     * @param control 云台指令，与发送的指令值相同
     */
    public void controlPTZ(final String devId, int control){
        // Only control values 0, 1, 2, 3 and 6 send a command, and the value becomes the first
        // byte of the content with the other arguments fixed. For example, 2 sends first byte 2; 4
        // sends nothing.
        switch (control){
            case 0:
                sendCmd(new CMD_Head(devId, 0x3ED, 0x1001, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 0, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0)));
                break;
            case 1:
                sendCmd(new CMD_Head(devId, 0x3ED, 0x1001, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 1, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0)));
                break;
            case 2:
                sendCmd(new CMD_Head(devId, 0x3ED, 0x1001, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 2, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0)));
                break;
            case 3:
                sendCmd(new CMD_Head(devId, 0x3ED, 0x1001, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 3, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0)));
                break;
            case 6:
                sendCmd(new CMD_Head(devId, 0x3ED, 0x1001, AVIOCTRLDEFs.SMsgAVIoctrlPtzCmd.parseContent((byte) 6, (byte) 8, (byte) 0, (byte) 0, (byte) 0, (byte) 0)));
                break;
            default:
                break;
        }
    }
    public void sendEventListREQ(String devId){
        Base_P2P_Api p2pApi = getP2pApi(devId);
        if(p2pApi != null){
            if(p2pApi instanceof CameraP2pSession){
                // The request covers the last three days up to now. getTimeInMillis is epoch-based
                // whatever the zone, and GMT has no daylight saving, so start is exactly
                // 259,200,000 ms before end. The session's avChannel goes into the request;
                // DeviceControl sessions send nothing.
                Calendar startTime = Calendar.getInstance(TimeZone.getTimeZone("gmt"));
                startTime.add(Calendar.DAY_OF_YEAR, -3);
                Calendar endTime = Calendar.getInstance(TimeZone.getTimeZone("gmt"));

                CMD_Head cmd_Head = new CMD_Head(devId,
                        1006, 792,
                        AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(((CameraP2pSession) p2pApi).avChannel, startTime.getTimeInMillis(),
                                endTime.getTimeInMillis(), (byte)0,
                                (byte)0));
                sendCmd(cmd_Head);
            }
            else if(p2pApi instanceof DeviceControl){

            }
        }
    }
    public void sendPlayBack(String devId, byte[] timeStamp, boolean play){
        Base_P2P_Api p2pApi = getP2pApi(devId);
        if(p2pApi != null){
            if(p2pApi instanceof CameraP2pSession){
                    // The branches differ only in the second argument (16 or 7). The timestamp
                    // bytes are passed through unchanged. Only CameraP2pSession sessions send
                    // anything.
                    if(play){
                        CMD_Head cmd_Head = new CMD_Head(devId, 0, 
                                794, 
                                AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(((CameraP2pSession) p2pApi).avChannel, 16, 0, timeStamp));
                        sendCmd(cmd_Head);
                    } else {
                        CMD_Head cmd_Head = new CMD_Head(devId, 0, 
                                794, 
                                AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(((CameraP2pSession) p2pApi).avChannel, 7, 0, timeStamp));
                        sendCmd(cmd_Head);
                    }

            }
            else if(p2pApi instanceof DeviceControl){

            }
        }
    }
    
    public void setRealLiveInfoInterface(String devId, RealLiveInfoInterface rl)
    {
    	Base_P2P_Api p2pApi = getP2pApi(devId);
        if(null != p2pApi)
        {
            // Each class gets the listener through its own setter: setLiveInfoListener or
            // setRealLiveListener.
            if(p2pApi instanceof CameraP2pSession)
            {
                ((CameraP2pSession) p2pApi).setLiveInfoListener(rl);
            }
            else if(p2pApi instanceof DeviceControl)
            {
                ((DeviceControl) p2pApi).setRealLiveListener(rl);
            }
        }
    }
    
    public void setDownloadRecodeInterface(String devId, DownloadRecodeInterface drInter){
    	Base_P2P_Api p2pApi = getP2pApi(devId);
        if(null != p2pApi)
        {
            // Only DeviceControl sessions take a download listener.
            if(p2pApi instanceof CameraP2pSession)
            {
            }
            else if(p2pApi instanceof DeviceControl)
            {
                ((DeviceControl) p2pApi).setDownloadRecodeListener(drInter);
            }
        }
    }
    
    public void setPlayRecodeInterface(String devId, PlayRecodeInterface prInter){
    	Base_P2P_Api p2pApi = getP2pApi(devId);
        if(null != p2pApi)
        {
            // Only DeviceControl sessions take a playback listener.
            if(p2pApi instanceof CameraP2pSession)
            {
            }
            else if(p2pApi instanceof DeviceControl)
            {
                ((DeviceControl) p2pApi).setPlayRecodeListener(prInter);
            }
        }
    }
    
}
