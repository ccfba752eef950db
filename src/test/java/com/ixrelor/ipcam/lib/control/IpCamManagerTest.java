/*
 * Runs IpCamManager end to end the way a player screen uses it. Each test first registers devices
 * with TutkDevice and PpcsDevice. It then drives the manager's init, connect, command, video and
 * LAN search calls, and checks what comes back through the IpCamInterFace callbacks and an
 * OpenGLCameraView. Those callbacks run on the manager's threads or on the main looper, so they
 * are gathered in copy-on-write lists. The helper await idles the Robolectric main looper while it
 * polls a condition. Every test starts from a fresh manager singleton and empty device lists, and
 * teardown stops video and uninitialises all sessions.
 */
package com.ixrelor.ipcam.lib.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.p2p.pppp_api.AVStreamIOHead;
import com.p2p.pppp_api.PpcsDevice;
import com.tutk.IOTC.TutkDevice;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** IpCamManager as CameraPlayer drives it, with the stand-in devices playing the cameras. */
@RunWith(RobolectricTestRunner.class)
public class IpCamManagerTest {
    /**
     * The two uids. After initP2PApi the first one gets a CameraP2pSession and the second a
     * DeviceControl, as the first test checks.
     */
    static final String TUTK = "TUTKTESTUID000000001";
    static final String PPCS = "AIOT-000001-ABCDE";

    /**
     * Callbacks arrive from other threads while the test thread reads and clears these lists,
     * hence CopyOnWriteArrayList rather than ArrayList.
     */
    final List<P2p_Action_Response> connects = new CopyOnWriteArrayList<>();
    final List<P2p_Action_Response> cmdsOut = new CopyOnWriteArrayList<>();
    final List<P2p_Action_Response> cmdsIn = new CopyOnWriteArrayList<>();
    /**
     * Uuids found by LAN search, then the view's reports: a frame size as "WxH", or "fail" on a
     * decode failure.
     */
    final List<String> lan = new CopyOnWriteArrayList<>();
    final List<String> shown = new CopyOnWriteArrayList<>();
    IpCamManager manager;
    Activity activity;

    /** A new IpCamManager and no camera in the TUTK and PPCS stand-ins. */
    public static void resetDevices() throws Exception {
        // Clears the private static singleton by reflection, so the next getInstance builds a
        // manager with no sessions left from an earlier test; P2pMediaTest calls this too.
        java.lang.reflect.Field f = IpCamManager.class.getDeclaredField("m_Instance");
        f.setAccessible(true);
        f.set(null, null);
        // Forgets every device added so far, so a uid from an earlier test no longer answers.
        TutkDevice.clear();
        PpcsDevice.clear();
    }

    @Before
    public void setUp() throws Exception {
        // Must run before getInstance below, or the previous test's instance would be handed back.
        resetDevices();
        // Robolectric builds and resumes a plain Activity that serves as the manager's context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = IpCamManager.getInstance();
        manager.setContext(activity);
        // The callbacks only record. onLanSearch keeps the uuid of each result, and onVideo
        // reports are ignored.
        manager.setIpCamInterFace(new IpCamInterFace() {
            public void onLanSearch(ArrayList<LanSearchData> list) {
                for (LanSearchData d : list) lan.add(d.uuid);
            }
            public void onCmdOut(P2p_Action_Response r) { cmdsOut.add(r); }
            public void onCmdIn(P2p_Action_Response r) { cmdsIn.add(r); }
            public void onConnect(P2p_Action_Response r) { connects.add(r); }
            public void onVideo(P2p_Action_Response r) { }
        });
    }

    @After
    public void tearDown() {
        for (String uid : new String[]{TUTK, PPCS}) {
            // readVideo is only called where getP2pApi yields a session, so tests that never
            // initialised a uid skip it.
            if (manager.getP2pApi(uid) != null) manager.readVideo(uid, false, (byte) 0, (byte) 0);
        }
        manager.unInitAll();
    }

    /**
     * Polls done every 20 ms until it holds or five seconds pass. Each round idles the main looper
     * so that callbacks posted there are delivered before the next check.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle catches a callback posted during the last sleep; if done still fails, the
        // test fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * The ret_Connect values reported so far, in order. The tests read 1 as connecting, 2 as
     * connected, 3 as a refused password and 0 as no device answering.
     */
    List<Integer> states() {
        List<Integer> s = new ArrayList<>();
        for (P2p_Action_Response r : connects) s.add(r.ret_Connect);
        return s;
    }

    /**
     * Clears earlier reports, creates the session, connects, and waits only for state 2 or 3. A 0
     * outcome would time out here, so connectErrors drives that case by hand.
     */
    void connect(String uid, String pw) throws InterruptedException {
        connects.clear();
        manager.initP2PApi(uid);
        manager.connect(uid, pw);
        await(() -> states().contains(2) || states().contains(3));
    }

    @Test
    public void connectReportsConnectingThenConnectedForBothKinds() throws Exception {
        // mode is what the device reports as its connection mode; getConnMode must later return it
        // (1).
        TutkDevice.add(TUTK, "pw").mode = 1;
        PpcsDevice.add(PPCS);
        connect(TUTK, "pw");
        assertEquals(Arrays.asList(1, 2), states());
        assertTrue(manager.getP2pApi(TUTK) instanceof CameraP2pSession);
        connect(PPCS, "pw");
        assertEquals(Arrays.asList(1, 2), states());
        assertTrue(manager.getP2pApi(PPCS) instanceof DeviceControl);
        assertEquals(IpCamManager.DEV_CONNECTED, manager.getConnectStatus(PPCS));
        // the session checks tell the connection mode: the device's for TUTK, 2 (same subnet) for PPCS
        await(() -> manager.getConnMode(TUTK) == 1 && manager.getConnMode(PPCS) == 2);
        Base_P2P_Api tutk = manager.getP2pApi(TUTK);
        // The session checks are stopped before the session is closed with the static helper.
        tutk.stopCheckSession();
        IpCamManager.disConnect(tutk); // the static helper closes a connected session
        assertEquals(IpCamManager.DEV_DISCONNECT, tutk.getConnectStatus());
        manager.unInitAll(); // all closed: connecting again works
        // Connecting the same uid after unInitAll again reports 1 then 2, so the closed session
        // leaves nothing that blocks a new one.
        connect(TUTK, "pw");
        assertEquals(Arrays.asList(1, 2), states());
    }

    @Test
    public void connectErrors() throws Exception {
        TutkDevice.add(TUTK, "pw");
        // "wrong" does not match the device's "pw", so the final state is 3.
        connect(TUTK, "wrong");
        assertEquals(Arrays.asList(1, 3), states());
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("wrong"))); // no password in the log
        Thread.sleep(2600); // a wrong password is not retried
        // Idles the looper so any retried connect report would be delivered before the states are
        // compared again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(1, 3), states());
        connects.clear();
        manager.initP2PApi(PPCS); // no such device answers
        manager.connect(PPCS, "pw");
        // The connect helper can't be used here because it waits only for 2 or 3.
        await(() -> states().contains(0));
        assertEquals(Arrays.asList(1, 0), states());
    }

    @Test
    public void commandsReachTheDeviceAndRepliesComeBack() throws Exception {
        TutkDevice tutk = TutkDevice.add(TUTK, "pw");
        PpcsDevice ppcs = PpcsDevice.add(PPCS);
        connect(TUTK, "pw");
        connect(PPCS, "pw");
        byte[] body = {1, 2, 3, 4};
        // The TUTK device must receive type 880 and the body unchanged, read from its ioctrlsIn
        // queue within two seconds.
        manager.sendCmd(new CMD_Head(TUTK, 0, 880, body));
        TutkDevice.Msg got = tutk.ioctrlsIn.poll(2, TimeUnit.SECONDS);
        assertEquals(880, got.type);
        assertArrayEquals(body, got.data);
        // A reply of type 881 is queued on the device; it is matched in cmdsIn in the loop below.
        tutk.putIoctrl(0, 881, new byte[]{9, 8});
        manager.sendCmd(new CMD_Head(PPCS, 0, 16, body));
        // onCmdOut fires once for each sendCmd, and sent is true for both because both sessions
        // are connected.
        await(() -> cmdsOut.size() == 2);
        assertTrue(cmdsOut.get(0).sent && cmdsOut.get(1).sent);
        // Each PPCS write is recorded as an array holding the command type, then the body.
        List<Object[]> written = ppcs.writtenCommands();
        assertEquals(16, written.get(0)[0]);
        assertArrayEquals(body, (byte[]) written.get(0)[1]);
        ppcs.putCommand(16, new byte[]{0, 0, 0, 0});
        await(() -> cmdsIn.size() == 2);
        // The two replies come from separate sessions, so their order in cmdsIn is not fixed; each
        // is matched by its did instead.
        for (P2p_Action_Response r : cmdsIn) {
            if (r.did.equals(TUTK)) {
                assertEquals(881, r.ret_CmdIn.ioCtrlType[0]);
                assertArrayEquals(new byte[]{9, 8}, r.ret_CmdIn.data);
            } else {
                assertEquals(16, r.ret_CmdIn.ioCtrlType[0]);
                assertArrayEquals(new byte[4], r.ret_CmdIn.data);
            }
        }
    }

    @Test
    public void commandBeforeConnectIsNotSent() throws Exception {
        PpcsDevice ppcs = PpcsDevice.add(PPCS);
        // The session is created but never connected.
        manager.initP2PApi(PPCS);
        manager.sendCmd(new CMD_Head(PPCS, 0, 16, new byte[4]));
        await(() -> cmdsOut.size() == 1);
        // sendCmd still reports through onCmdOut, but with sent false, and the device's written(0)
        // stays empty.
        assertFalse(cmdsOut.get(0).sent);
        assertEquals(0, ppcs.written(0).length);
    }

    /** One 64x48 H.264 I frame of a single colour (Annex B, SPS first). */
    static byte[] h264Frame() {
        // Plane 0 is luma and planes 1 and 2 are chroma. jcodec holds samples as signed bytes, so
        // each level is shifted by -128. The video test reads these levels back as red, within 12
        // per channel.
        Picture pic = Picture.create(64, 48, ColorSpace.YUV420J);
        Arrays.fill(pic.getPlaneData(0), (byte) (76 - 128));
        Arrays.fill(pic.getPlaneData(1), (byte) (85 - 128));
        Arrays.fill(pic.getPlaneData(2), (byte) (255 - 128));
        // The output buffer allows four bytes per pixel (12288 bytes), ample for one frame.
        // getData holds the encoded bytes, which are copied into an array of exact size.
        ByteBuffer out = H264Encoder.createH264Encoder().encodeFrame(pic, ByteBuffer.allocate(64 * 48 * 4)).getData();
        byte[] b = new byte[out.remaining()];
        out.get(b);
        return b;
    }

    /**
     * Wires a new view to the session both ways. setFrameChangeInterface lets the session push
     * frames to the view, and initView binds the view to the session.
     */
    OpenGLCameraView view(String uid) {
        OpenGLCameraView view = new OpenGLCameraView(activity);
        Base_P2P_Api api = manager.getP2pApi(uid);
        api.setFrameChangeInterface(view);
        view.initView(api);
        view.setOpenGLCamraInterface(new OpenGLCameraInfterface() {
            public void onShowVideo(int w, int h) { shown.add(w + "x" + h); }
            public void onSnapshot(Bitmap bitmap) { }
            public void onScaleFinish() { }
            public void onDecodFail(String did) { shown.add("fail"); }
            public void openGLClick(View v, String did) { }
            public void openGLLongClick(View v, String did) { }
            public void onScale(float s) { }
        });
        return view;
    }

    @Test
    public void liveVideoIsDecodedAndShown() throws Exception {
        TutkDevice tutk = TutkDevice.add(TUTK, "pw");
        connect(TUTK, "pw");
        // Hardware decoding is requested on 0 and must be granted.
        assertTrue(manager.useHardWayDecode(TUTK, 0));
        OpenGLCameraView view = view(TUTK);
        manager.readVideo(TUTK, true, (byte) 0, (byte) 0);
        // Starting live video first sends command 511 to the device.
        assertEquals(511, tutk.ioctrlsIn.poll(2, TimeUnit.SECONDS).type);
        byte[] frame = h264Frame();
        tutk.putVideo(0, 78, false, 1, frame); // no I frame seen yet: dropped
        tutk.putVideo(0, 78, true, 1, frame);
        // Waits until the view has reported the 64x48 size and also has a bitmap to read.
        await(() -> shown.contains("64x48") && view.getSnapshotBitmap() != null);
        // The pixel is packed ARGB: red in bits 16 to 23, green in 8 to 15, blue in 0 to 7, each
        // compared with pure red within 12.
        int c = view.getSnapshotBitmap().getPixel(10, 10);
        assertEquals(255, (c >> 16) & 0xFF, 12);
        assertEquals(0, (c >> 8) & 0xFF, 12);
        assertEquals(0, c & 0xFF, 12);
        manager.readVideo(TUTK, false, (byte) 0, (byte) 0);
        Thread.sleep(1000);
        tutk.putVideo(0, 78, true, 1, frame); // stopped: the stream is not read until the next start
        Thread.sleep(800);
        // The frame put while stopped stays queued on the device. It is read once video restarts,
        // which brings shown to a second entry.
        manager.readVideo(TUTK, true, (byte) 0, (byte) 0);
        await(() -> shown.size() == 2);
    }

    @Test
    public void liveVideoStartedBeforeItsViewIsShownOnceTheViewIsSet() throws Exception {
        TutkDevice tutk = TutkDevice.add(TUTK, "pw");
        connect(TUTK, "pw");
        // Video starts before any view exists, so the first decoded frame has nowhere to go.
        manager.readVideo(TUTK, true, (byte) 0, (byte) 0);
        byte[] frame = h264Frame();
        tutk.putVideo(0, 78, true, 1, frame); // decoded with no view to take it
        Thread.sleep(500);
        OpenGLCameraView view = view(TUTK);
        // After the view is attached and setAutoSize is set, the next frame must still reach it
        // and produce a snapshot.
        view.setAutoSize(64, 48, true); // the view takes the size from the frames
        tutk.putVideo(0, 78, true, 1, frame);
        await(() -> view.getSnapshotBitmap() != null);
    }

    @Test
    public void ppcsLiveFramesReachTheHardwareDecoder() throws Exception {
        List<Integer> decoded = new CopyOnWriteArrayList<>();
        // Registers a video/avc decoder with Robolectric's ShadowMediaCodec, with 65536-byte
        // buffers. Its callback records the size of each input, which shows what the session feeds
        // the hardware codec.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16,
                (in, out) -> decoded.add(in.remaining())));
        PpcsDevice ppcs = PpcsDevice.add(PPCS);
        connect(PPCS, "pw");
        assertTrue(manager.useHardWayDecode(PPCS, 1)); // as CameraPlayer does
        view(PPCS);
        manager.readVideo(PPCS, true, (byte) 0, (byte) 0);
        byte[] frame = h264Frame();
        ppcs.putLive(AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG, 1, 1, 1, frame); // before the start frame: skipped
        // The start frame opens the stream, and the video frame after it follows on.
        ppcs.putLive(AVStreamIOHead.HI_P2P_START_FRAME_FLAG, 1, 2, 1, frame);
        ppcs.putLive(AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG, 2, 3, 1, frame);
        // At least two inputs arrive: the start frame and the video frame after it.
        await(() -> decoded.size() >= 2);
        // The view reports 1280x720 exactly once, not the 64x48 coded in the frames.
        assertEquals(Arrays.asList("1280x720"), shown);
        // The first input is exactly the frame's bytes.
        assertEquals(frame.length, (int) decoded.get(0));
    }

    @Test
    public void lanSearchListsTheDevicesThatAnswer() throws Exception {
        TutkDevice.add(TUTK, "pw");
        // onLan false keeps this second device from answering the search.
        TutkDevice.add("TUTKTESTUID000000002", "pw").onLan = false;
        manager.lanSearch();
        // Waits for the first result; the list must then hold only the device on the LAN.
        await(() -> !lan.isEmpty());
        assertEquals(Arrays.asList(TUTK), lan);
    }
}
