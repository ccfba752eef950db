/*
 * Runs CameraPlayer under Robolectric in each launch mode, which the URI scheme selects: wdnrtsp
 * plays through VlcVideoPlayer, hicrtsp and chkvideo drive a HicCamera, and icarertsp drives the
 * PpcsDevice or TutkDevice added for the uid. Every test builds its URI with start and link, then
 * checks what reached the ControlLinkServer, the camera or the screen. The player works both on
 * background threads and on the main looper, so tests wait through await, which idles the looper
 * while it polls. The camera lists are static and shared between tests, so setUp empties them, and
 * tearDown presses back on the player before it closes the server. Private fields are read with
 * AppStartTest.field.
 */
package com.calroro.camplayer;

import static com.elbefen.smarthic.app.AppStartTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.calroro.camplayer.base.PathSettings;
import com.calroro.camplayer.constant.PlayerConstant;
import com.calroro.camplayer.hic.HicCamera;
import com.calroro.camplayer.icare.ICareCamera;
import com.calroro.camplayer.video.PlaybackOnlineActivity;
import com.calroro.camplayer.video.SearchSDCardVideoActivity;
import com.calroro.camplayer.vlc.VlcVideoPlayer;
import com.hichip.content.HiChipDefines;
import com.hichip.control.HiCamera;
import com.ixrelor.ipcam.lib.control.IpCamManager;
import com.ixrelor.ipcam.lib.control.IpCamManagerTest;
import com.p2p.pppp_api.AVStreamIOHead;
import com.p2p.pppp_api.PpcsDevice;
import com.tutk.IOTC.TutkDevice;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import standin.ControlLinkServer;

/** CameraPlayer started as CameraPlayerEnter starts it, with the control-link server and the cameras on loopback. */
@RunWith(RobolectricTestRunner.class)
public class CameraPlayerTest {
    /**
     * This is the last @-field of every link, and the status page the player loads keeps its
     * hictoken query.
     */
    static final String WEB = "http://127.0.0.1:8080/camweb/pag?hictoken=u7-tok";
    /**
     * A new one is built for each test; tests read its verifyLines, commands, presets and
     * talkAudio, and steer it with presets, silent and switchStream.
     */
    ControlLinkServer host;
    /**
     * start sets this, and it stays null in a test that never starts the player, in which case
     * tearDown skips the back press.
     */
    ActivityController<CameraPlayer> controller;

    @Before
    public void setUp() throws Exception {
        // The server is built with port 0 here and link reads the real port back with getPort, so
        // no test names a fixed port.
        host = new ControlLinkServer(0);
        // These collections are static; without clearing them, a camera left by an earlier test
        // would be CameraList.get(0) in hic.
        PlayerConstant.CameraList.clear();
        ICareCamera.mHostDatas.clear();
        IpCamManagerTest.resetDevices();
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are granted before any player starts, because talk and speech use the
        // microphone and snapshots and recordings write files.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        // Back goes through the player's own exit path before the server closes;
        // firstLaunchBackReleasesP2pAndEnds shows what that path releases on a first launch.
        if (controller != null) controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.close();
    }

    /**
     * Polls done for up to 4 s, idling the main looper before each 20 ms sleep so that messages
     * posted by background threads get handled; after the deadline it idles once more and checks
     * done again, so work posted during the last sleep still counts before the assertion fails
     * with "timed out".
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 4000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /** As CameraPlayerEnter starts it: data the URI, isFirstDirectLaunch. */
    CameraPlayer start(String uri, boolean first) {
        Intent in = new Intent();
        in.setData(Uri.parse(uri));
        in.putExtra("isFirstDirectLaunch", first);
        in.setClass(RuntimeEnvironment.getApplication(), CameraPlayer.class);
        // setup runs create, start, post-create and resume, so the player is showing and has begun
        // connecting when this returns; the controller is kept for pause and tearDown.
        controller = Robolectric.buildActivity(CameraPlayer.class, in).setup();
        return controller.get();
    }

    String link(String hic, String cam, String token) {
        return hic + "@" + cam + "@127.0.0.1@" + host.getPort() + "@" + token + "@" + WEB;
    }

    String text(int id) {
        return ((TextView) controller.get().findViewById(id)).getText().toString();
    }

    /**
     * Reaches the LibVLC MediaPlayer through two private fields and gives null once a pause has
     * released it.
     */
    MediaPlayer vlc(CameraPlayer p) throws Exception {
        VlcVideoPlayer v = field(p, CameraPlayer.class, "mVlcVideoPlayer");
        return field(v, VlcVideoPlayer.class, "mMediaPlayer");
    }

    String vlcUrl(CameraPlayer p) throws Exception {
        return field(field(p, CameraPlayer.class, "mVlcVideoPlayer"), VlcVideoPlayer.class, "mUrl");
    }

    int snapshots() {
        // File.list gives null while the folder does not exist yet; that counts as 0, so a first
        // snapshot still counts as one more.
        String[] jpgs = new File(PathSettings.savePath()).list((dir, name) -> name.endsWith(".jpg"));
        return jpgs == null ? 0 : jpgs.length;
    }

    /**
     * Covers the wdnrtsp path: the first link is verified, the status page loads, snapshot and
     * recording work, and then a stream switch from the server rebuilds the VLC player and ends
     * the running recording.
     */
    @Test
    public void vlcModePlaysRecordsSnapsAndSwitchesStream() throws Exception {
        CameraPlayer p = start("wdnrtsp://127.0.0.1/live@" + link("H1", "C1", "T1"), true);
        await(() -> host.verifyLines.size() == 1);
        assertEquals("H1-C1-T1-u7", host.verifyLines.get(0));
        // The token from WEB is carried onto the bundled status page, not onto the remote address.
        assertEquals("file:///android_asset/indexstatus.html?hictoken=u7-tok",
                shadowOf(p.webView).getLastLoadedUrl());
        p.getAssets().open("indexstatus.html").close(); // the status page ships
        MediaPlayer mp = vlc(p);
        assertEquals("rtsp://127.0.0.1/live", vlcUrl(p));
        // The count is taken before and after, since savePath may already hold pictures from other
        // tests.
        int before = snapshots();
        p.findViewById(R.id.snapShot).performClick();
        await(() -> p.getString(R.string.snapshot_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before + 1, snapshots());
        p.findViewById(R.id.videoRecord).performClick(); // records only while the player plays
        await(() -> p.getString(R.string.record_video_start).equals(ShadowToast.getTextOfLatestToast()));

        // The server pushes a new URI over the control link; the player verifies the new fields on
        // a second line and restarts VLC on the new URL.
        host.switchStream("wdnrtsp://127.0.0.1/live2@" + link("H2", "C2", "T2"));
        await(() -> host.verifyLines.size() == 2);
        assertEquals("H2-C2-T2-u7", host.verifyLines.get(1));
        assertEquals("rtsp://127.0.0.1/live2", vlcUrl(p));
        MediaPlayer mp2 = vlc(p);
        assertFalse(mp.record("/old")); // released
        p.findViewById(R.id.videoRecord).performClick(); // the switch ended the old recording
        await(() -> p.getString(R.string.record_video_start).equals(ShadowToast.getTextOfLatestToast()));
        // This counts every toast shown so far, so an extra or missing message anywhere along the
        // switch fails here.
        assertEquals(4, ShadowToast.shownToastCount());
        // After pause the second MediaPlayer is released and the field is cleared, so a new record
        // call fails and vlc gives null.
        controller.pause();
        assertTrue(!mp2.record("/new") && vlc(p) == null);
    }

    /**
     * Notes how many commands the server has, opens the preset dialog, and waits for one more
     * command and a showing dialog; that first new command must be get, which fetches the preset
     * names before the dialog.
     */
    AlertDialog presets(CameraPlayer p) throws Exception {
        int before = host.commands.size();
        p.findViewById(R.id.setPoint).performClick();
        await(() -> host.commands.size() > before && ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("get", host.commands.get(before));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Tests presets over the control link: a name that is too long is refused locally, a short one
     * is set, the stored names come back in the dialog, a named point is turned to, and a silent
     * server makes the player reconnect.
     */
    @Test
    public void controlLinkPresetsInfoLineAndTimeout() throws Exception {
        CameraPlayer p = start("wdnrtsp://127.0.0.1/live@" + link("H1", "C1", "T1"), false);
        await(() -> host.verifyLines.size() == 1);
        host.presets.put(4, "front gate"); // a length byte of 10, the newline's code
        host.presets.put(5, "yard");
        AlertDialog d = presets(p);
        d.findViewById(R.id.prelocale2).performClick(); // not set: asks for a name
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.locaText)).setText("一二三四五六七八九"); // too long for its length byte
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refused name never reaches the server, because the command list checked further down
        // has only a get before dw:1:door.
        await(() -> p.getString(R.string.point_define_exceed_content).equals(ShadowToast.getTextOfLatestToast()));
        d.findViewById(R.id.prelocale2).performClick();
        edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.locaText)).setText("door");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // On-screen points count from one and the server's indices count from zero: prelocale2 is
        // point 2, stored at index 1 and sent as dw:1:door, and in the same way indices 4 and 5
        // fill prelocale5 and prelocale6 below.
        await(() -> text(R.id.info_tips).endsWith("point 2 set: door"));
        assertEquals("door", host.presets.get(1));

        d = presets(p);
        // The name whose length byte is 10 still comes back whole in the second dialog.
        assertEquals("front gate", ((TextView) ((android.view.ViewGroup) d.findViewById(R.id.prelocale5)).getChildAt(1)).getText());
        assertEquals("yard", ((TextView) ((android.view.ViewGroup) d.findViewById(R.id.prelocale6)).getChildAt(1)).getText());
        // Clicking a point that already has a name turns the camera to it instead of asking for a
        // name, and sends zd with the same zero-based index.
        d.findViewById(R.id.prelocale2).performClick();
        await(() -> text(R.id.info_tips).endsWith("turning to point 2: door"));
        assertEquals(Arrays.asList("get", "dw:1:door", "get", "zd:1"), host.commands);

        // From here on the server does not answer, so the get sent by setPoint gets no reply; the
        // player reconnects and verifies with the same H1, C1 and T1.
        host.silent = true;
        p.findViewById(R.id.setPoint).performClick();
        await(() -> host.verifyLines.size() == 2); // no answer in 1 s: verified again on a new connection
        assertEquals("H1-C1-T1-u7", host.verifyLines.get(1));
    }

    /**
     * Both the recognized speech and the talk audio reach the server over the control link.
     */
    @Test
    public void voiceControlAndTalkGoOverTheLink() throws Exception {
        CameraPlayer p = start("wdnrtsp://127.0.0.1/live@" + link("H1", "C1", "T1"), false);
        await(() -> host.verifyLines.size() == 1);
        p.findViewById(R.id.voiceControl).performClick();
        SpeechRecognizer r = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(r).triggerOnReadyForSpeech(new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(p.getString(R.string.listening), text(R.id.info_tips));
        Bundle results = new Bundle();
        // The first recognized sentence goes to the server as yy: followed by the text.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList("light on")));
        shadowOf(r).triggerOnResults(results);
        await(() -> text(R.id.info_tips).endsWith("speech: light on"));
        assertEquals(Arrays.asList("yy:light on"), host.commands);

        // talk: the microphone's PCM (20 ms a read) goes to the host G.711-encoded as dj:
        byte[] sample = { (byte) 0xe8, 0x03 }; // 1000
        // Every read fills 320 bytes with 160 copies of the sample, which at 20 ms a read is 8000
        // samples a second.
        org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                for (int i = 0; i < 320; i += 2) System.arraycopy(sample, 0, b, off + i, 2);
                return 320;
            }
        });
        p.findViewById(R.id.voiceTalk).performClick();
        // Waits until at least one full read has arrived as encoded audio, and then the second
        // click stops talk.
        await(() -> host.talkAudio().length >= 320);
        p.findViewById(R.id.voiceTalk).performClick();
        // Encodes the same sample in place with CMG711, so sample[0] becomes the byte each sample
        // should turn into; every read holds only that sample, so every byte the server got must
        // equal it.
        new com.calroro.camplayer.audiocodec.CMG711().encode(sample, 0, 2, sample);
        for (byte b : host.talkAudio()) assertEquals(sample[0], b);
    }

    /**
     * The player's control-link reader must exit when the host closes: threads that existed before
     * start are left out, and after that no new thread may still have the reader's class on its
     * stack.
     */
    @Test
    public void controlLinkReaderEndsWhenTheHostCloses() throws Exception {
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        // A plain ServerSocket on loopback accepts the player's connection and closes it at once,
        // and leaving the try closes the listener as well, so no reconnect is accepted.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            start("wdnrtsp://127.0.0.1/live@H1@C1@127.0.0.1@" + s.getLocalPort() + "@T1@" + WEB, false);
            s.accept().close();
        }
        // The reader is identified by the runtime class of mTcpClientConnection, and the wait
        // looks for stack frames of that class.
        String reader = controller.get().mTcpClientConnection.getClass().getName();
        await(() -> Thread.getAllStackTraces().entrySet().stream().noneMatch(t -> !before.contains(t.getKey())
                && Arrays.stream(t.getValue()).anyMatch(f -> f.getClassName().equals(reader))));
    }

    /**
     * Starts a HicCamera mode with user admin and password pw before the link; the camera built
     * for the uid must be first in CameraList and must already have been asked to connect.
     */
    HicCamera hic(String scheme, String uid) {
        start(scheme + "://" + uid + "@admin@pw@" + link("H1", "C1", "T1"), false);
        assertEquals(uid, PlayerConstant.CameraList.get(0).getUid());
        HicCamera cam = PlayerConstant.CameraList.get(0);
        assertTrue(cam.connectRequested);
        return cam;
    }

    /**
     * Gives the last IOCtrl the player sent, and throws if none was sent.
     */
    static HiCamera.IOCtrl lastSent(HiCamera cam) {
        return cam.sentIOCtrl.get(cam.sentIOCtrl.size() - 1);
    }

    /**
     * Tests HicCamera live view: the controls unlock only once the play state reports a picture,
     * then flip, snapshot, record and talk go to the camera, and pause stops the live show.
     */
    @Test
    public void hicModeShowsLiveFlipsSnapsRecordsTalks() throws Exception {
        HicCamera cam = hic("hicrtsp", "HIC-000001-AAAAA");
        CameraPlayer p = controller.get();
        await(() -> host.verifyLines.size() == 1);
        // After session state 4 the live show is requested at quality 1.
        cam.putSessionState(4);
        assertEquals(1, cam.liveShowQuality);
        p.findViewById(R.id.snapShot).performClick(); // locked until the live show plays
        assertEquals(0, ShadowToast.shownToastCount());
        // A play state with a 640 by 360 picture starts listening, hides the connecting tip and
        // sends 12549.
        cam.putPlayState(0, 640, 360);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(cam.listening);
        assertEquals(android.view.View.INVISIBLE, p.findViewById(R.id.conn_tips).getVisibility());
        assertEquals(12549, lastSent(cam).type);
        // A 16-byte zero reply to 12549 leaves flip and mirror at 0, and switchScreen then sends
        // 12550 with both set to 1.
        cam.putIOCtrl(12549, new HiChipDefines.HI_P2P_S_DISPLAY(new byte[16]).parseContent(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        p.findViewById(R.id.switchScreen).performClick();
        HiChipDefines.HI_P2P_S_DISPLAY d = new HiChipDefines.HI_P2P_S_DISPLAY(lastSent(cam).data);
        assertEquals(12550, lastSent(cam).type);
        assertEquals(1, d.u32Flip);
        assertEquals(1, d.u32Mirror);

        // A frame is put before the second snapshot, so that one has a picture to save.
        cam.putFrame(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        p.findViewById(R.id.snapShot).performClick();
        await(() -> p.getString(R.string.snapshot_success).equals(ShadowToast.getTextOfLatestToast()));
        p.findViewById(R.id.videoRecord).performClick();
        assertTrue(cam.recordingPath.endsWith(".mp4"));
        // Talking turns listening off on the camera.
        p.findViewById(R.id.voiceTalk).performClick();
        assertTrue(cam.talking && !cam.listening);
        // Pause sets the live show quality to -1.
        controller.pause();
        assertEquals(-1, cam.liveShowQuality);
    }

    /**
     * A session state of 0 replaces the connecting tip with the connection-failure text.
     */
    @Test
    public void hicConnectionFailureShowsTheTip() throws Exception {
        HicCamera cam = hic("hicrtsp", "HIC-000001-AAAAA");
        assertEquals(controller.get().getString(R.string.connecting), text(R.id.conn_tips));
        cam.putSessionState(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(controller.get().getString(R.string.network_connection_fail), text(R.id.conn_tips));
    }

    /**
     * Builds a recording-list reply with the flag at byte 8 and the count at byte 9, then from
     * byte 12 one HI_P2P_FILE_INFO per start, holding the start time in its first 8 bytes and
     * start plus 60000 ms in the next 8; fileList(1, t0, t0 + 120000) gives two one-minute
     * recordings two minutes apart.
     */
    static byte[] fileList(int flag, long... starts) {
        byte[] b = new byte[12 + starts.length * HiChipDefines.HI_P2P_FILE_INFO.sizeof()];
        b[8] = (byte) flag;
        b[9] = (byte) starts.length;
        for (int i = 0; i < starts.length; i++) {
            int at = 12 + i * HiChipDefines.HI_P2P_FILE_INFO.sizeof();
            System.arraycopy(new HiChipDefines.HI_P2P_S_TIME(starts[i]).parseContent(), 0, b, at, 8);
            System.arraycopy(new HiChipDefines.HI_P2P_S_TIME(starts[i] + 60000).parseContent(), 0, b, at + 8, 8);
        }
        return b;
    }

    /**
     * In chkvideo mode the list request goes out at once, a search over a picked span asks again,
     * and a click opens PlaybackOnlineActivity with the recording's times.
     */
    @Test
    public void recordingListSearchesAndOpensPlayback() throws Exception {
        HicCamera cam = hic("chkvideo", "HIC-000002-BBBBB");
        CameraPlayer p = controller.get();
        assertEquals(8193, lastSent(cam).type);
        assertEquals(0, host.verifyLines.size()); // no control link in this mode
        android.widget.ListView list = p.findViewById(R.id.list_video_online);
        list.performItemClick(null, 1, 0); // the no-result footer: nothing opens
        assertEquals(null, shadowOf(p).getNextStartedActivity());
        long t0 = 1_700_000_000_000L;
        cam.putIOCtrl(8193, fileList(1, t0, t0 + 120000), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1 + 2, list.getCount()); // header and two recordings

        // With 16729 among the camera's command functions, btn_finish opens the time search for a
        // result.
        cam.commandFunctions.add(16729);
        p.findViewById(R.id.btn_finish).performClick();
        Intent search = shadowOf(p).getNextStartedActivityForResult().intent;
        assertEquals(SearchSDCardVideoActivity.class.getName(), search.getComponent().getClassName());
        Bundle span = new Bundle();
        span.putLong("START TIME", t0);
        span.putLong("END TIME", t0 + 3600000);
        // The one-hour span comes back as the result, and the request body holds the start at
        // offset 4 and the end at offset 12, compared to the second.
        shadowOf(p).receiveResult(search, android.app.Activity.RESULT_OK, new Intent().putExtra("data", span));
        assertEquals(16729, lastSent(cam).type);
        byte[] req = lastSent(cam).data;
        assertEquals(t0 / 1000, new HiChipDefines.HI_P2P_S_TIME(req, 4).getTimeInMillis() / 1000);
        assertEquals(t0 / 1000 + 3600, new HiChipDefines.HI_P2P_S_TIME(req, 12).getTimeInMillis() / 1000);
        cam.putIOCtrl(16729, fileList(1, t0 + 600000), 0);
        shadowOf(Looper.getMainLooper()).idle();

        // Position 0 is the header, so position 1 is the only recording, starting at t0 + 600000;
        // its end t0 + 660000 minus that start gives pb_time 60000.
        list.performItemClick(null, 1, 0);
        Intent play = shadowOf(p).getNextStartedActivity();
        assertEquals(PlaybackOnlineActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("HIC-000002-BBBBB", play.getStringExtra("uid"));
        assertEquals(t0 + 600000, play.getLongExtra("VIDEO START TIME", 0));
        assertEquals(t0 + 660000, play.getLongExtra("VIDEO END TIME", 0));
        assertEquals(60000, play.getLongExtra("pb_time", 0));
    }

    static final String PPCS = "AIOT-000001-ABCDE";
    /**
     * Each entry is the command type as 4 big-endian bytes (ByteBuffer's default order) followed
     * by the body, so getInt reads the type back and body drops those 4 bytes; tests clear it
     * before a step whose commands they count alone.
     */
    final List<byte[]> cmds = new ArrayList<>();

    /** Types of the commands the PPCS device got so far; their bodies kept in cmds. */
    List<Integer> types(PpcsDevice dev) {
        for (Object[] c : dev.writtenCommands()) {
            cmds.add(ByteBuffer.allocate(4 + ((byte[]) c[1]).length).putInt((Integer) c[0]).put((byte[]) c[1]).array());
        }
        List<Integer> t = new ArrayList<>();
        for (byte[] c : cmds) t.add(ByteBuffer.wrap(c).getInt());
        return t;
    }

    byte[] body(int index) {
        return Arrays.copyOfRange(cmds.get(index), 4, cmds.get(index).length);
    }

    /**
     * 64 bytes that begin 00 00 00 01, the H.264 start code, followed by the SPS byte, with the
     * rest left zero.
     */
    static byte[] keyFrame() {
        byte[] frame = new byte[64];
        frame[3] = 1;
        frame[4] = 0x67; // starts with an SPS
        return frame;
    }

    /**
     * Starts the icarertsp mode and waits for command 16, whose body must begin with pw, the
     * password given in the URI.
     */
    CameraPlayer icare(String uid, PpcsDevice dev, boolean first) throws Exception {
        CameraPlayer p = start("icarertsp://" + uid + "@admin@pw@" + link("H1", "C1", "T1"), first);
        await(() -> types(dev).contains(16));
        assertEquals("pw", new String(body(types(dev).indexOf(16)), 0, 2));
        return p;
    }

    /**
     * Tests a PPCS camera: the login is accepted, the video size comes in, frames show, and then
     * flip, a fling and talk each send their commands.
     */
    @Test
    public void icarePpcsLogsInPlaysFlipsFlingsTalks() throws Exception {
        // A video/avc decoder with an empty callback lets the player create its decoder under
        // Robolectric.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> { }));
        PpcsDevice dev = PpcsDevice.add(PPCS);
        CameraPlayer p = icare(PPCS, dev, false);
        p.findViewById(R.id.voiceTalk).performClick(); // locked until video shows: no talk
        // A zero result to command 16 accepts the login, and command 1 follows.
        dev.putCommand(16, new byte[4]); // login accepted
        await(() -> types(dev).contains(1));
        // This replies to command 2 in little-endian order, with width 1280 at offset 4 and height
        // 720 at offset 8.
        dev.putCommand(2, ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN).putInt(4, 1280).putInt(8, 720).array());
        byte[] frame = keyFrame();
        // A key frame is pushed on every poll, since the player may not yet be reading the stream
        // when the first one arrives.
        await(() -> {
            dev.putLive(AVStreamIOHead.HI_P2P_START_FRAME_FLAG, 1, 1, 1, frame);
            return p.findViewById(R.id.conn_tips).getVisibility() == android.view.View.INVISIBLE;
        });
        await(() -> types(dev).contains(4)); // device audio on, listening
        cmds.clear();
        // One flip click sends two 880s, and body byte 4 is 1 in the first and 2 in the second.
        p.findViewById(R.id.switchScreen).performClick();
        await(() -> types(dev).size() == 2);
        assertEquals(Arrays.asList(880, 880), types(dev));
        assertEquals(1, body(0)[4]);
        assertEquals(2, body(1)[4]);
        cmds.clear();
        // A fling from y 400 up to y 100 with velocity -900 sends 0x1001.
        p.onFling(android.view.MotionEvent.obtain(0, 0, 0, 100, 400, 0), android.view.MotionEvent.obtain(0, 0, 2, 100, 100, 0), 0, -900);
        await(() -> types(dev).size() == 1);
        assertEquals(0x1001, (int) types(dev).get(0));
        assertEquals(1, body(0)[0]); // up
        p.onFling(android.view.MotionEvent.obtain(0, 0, 0, 100, 400, 0), android.view.MotionEvent.obtain(0, 0, 2, 100, 350, 0), 0, -900); // too short: no move
        // Talk now works, and adds 5 and then 6 after the earlier move.
        p.findViewById(R.id.voiceTalk).performClick();
        await(() -> types(dev).size() == 3);
        assertEquals(Arrays.asList(0x1001, 5, 6), types(dev));
    }

    /**
     * Tests a TutkDevice camera: video shows without a login, flip sends its commands, and a
     * recording ends as an MP4 file.
     */
    @Test
    public void icareTutkPlaysFlipsRecords() throws Exception {
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> { }));
        String uid = "TUTKTESTUID000000001";
        TutkDevice dev = TutkDevice.add(uid, "pw");
        CameraPlayer p = start("icarertsp://" + uid + "@admin@pw@" + link("H1", "C1", "T1"), false);
        await(() -> {
            dev.putVideo(0, 78, true, 1, keyFrame());
            return p.findViewById(R.id.conn_tips).getVisibility() == android.view.View.INVISIBLE;
        });
        p.findViewById(R.id.switchScreen).performClick();
        List<Integer> got = new ArrayList<>();
        // Collects the ioctrl types the device got until 768 and two 880s are in, or until no
        // message comes for 2 s.
        for (TutkDevice.Msg m; !(got.contains(768) && java.util.Collections.frequency(got, 880) == 2)
                && (m = dev.ioctrlsIn.poll(2, java.util.concurrent.TimeUnit.SECONDS)) != null; ) {
            got.add(m.type);
        }
        got.remove((Integer) 511); // sent only if the session is up by onResume
        java.util.Collections.sort(got);
        assertEquals(Arrays.asList(768, 880, 880), got); // audio start, no login, the flip

        // The recording path comes from vrName, and the chronometer shows while the recording
        // runs.
        p.findViewById(R.id.videoRecord).performClick();
        String path = field(p, CameraPlayer.class, "vrName");
        assertEquals(android.view.View.VISIBLE, p.findViewById(R.id.chronometer).getVisibility());
        // Five frames, with the first marked as key, give the recording something to write.
        for (int i = 0; i < 5; i++) dev.putVideo(0, 78, i == 0, 1, keyFrame());
        Thread.sleep(500);
        p.findViewById(R.id.videoRecord).performClick();
        // The wait ends once the file holds moov, the MP4 box that indexes the samples; ISO-8859-1
        // maps each byte to one char, so the text search sees the raw bytes.
        await(() -> {
            try {
                return new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path)), "ISO-8859-1").contains("moov");
            } catch (java.io.IOException e) {
                return false;
            }
        });
    }

    /**
     * A refused login leaves the host at online 3, sends nothing after command 16, and keeps the
     * connecting tip.
     */
    @Test
    public void icareBadPasswordStartsNoLive() throws Exception {
        PpcsDevice dev = PpcsDevice.add(PPCS);
        icare(PPCS, dev, false);
        dev.putCommand(16, new byte[] { 1, 0, 0, 0 }); // login refused
        await(() -> ICareCamera.getHost(PPCS).online == 3);
        // The pause gives any follow-up command time to arrive before the list is checked.
        Thread.sleep(300);
        assertEquals(Arrays.asList(16), types(dev));
        assertEquals(controller.get().getString(R.string.connecting), text(R.id.conn_tips));
    }

    /**
     * On a first direct launch, back kills the process, drops the P2P connection for the uid and
     * clears socketClient.
     */
    @Test
    public void firstLaunchBackReleasesP2pAndEnds() throws Exception {
        PpcsDevice dev = PpcsDevice.add(PPCS);
        CameraPlayer p = icare(PPCS, dev, true);
        p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(IpCamManager.getInstance().getConnectStatus(PPCS) != IpCamManager.DEV_CONNECTED);
        assertTrue(p.socketClient == null);
    }
}
