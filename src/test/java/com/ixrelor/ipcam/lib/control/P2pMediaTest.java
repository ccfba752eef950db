/*
 * Checks IpCamManager's media features against TutkDevice and PpcsDevice: listening, talking,
 * recording to MP4, playback, the event list and downloads converted to MP4. Device audio is A-law
 * filled with one byte, ALAW, whose PCM16 value is known, so the bytes that reach Robolectric's
 * ShadowAudioTrack can be compared exactly with pcm(n). Video is the single-colour frame from
 * IpCamManagerTest.h264Frame. Callbacks land as strings in events, and MP4 files are checked by
 * demuxing them with jcodec. Device reset and await come from IpCamManagerTest.
 */
package com.ixrelor.ipcam.lib.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.ixrelor.ipcam.lib.intface.DownloadRecodeInterface;
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface;
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView;
import com.p2p.pppp_api.AVStreamIOHead;
import com.p2p.pppp_api.DownloadRecFileStreamHead;
import com.p2p.pppp_api.PpcsDevice;
import com.tutk.IOTC.TutkDevice;

import org.jcodec.api.FrameGrab;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.model.Packet;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.common.model.Picture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/** IpCamManager's media features (audio, MP4, playback, download, event list), the stand-in devices playing the cameras. */
@RunWith(RobolectricTestRunner.class)
public class P2pMediaTest {
    /**
     * The same uids as IpCamManagerTest; resetDevices clears both device lists between tests.
     */
    static final String TUTK = "TUTKTESTUID000000001";
    static final String PPCS = "AIOT-000001-ABCDE";
    /** G.711 A-law 0xAA is PCM16 32256 (00 7E little-endian). */
    static final byte ALAW = (byte) 0xAA;

    /**
     * Every callback as a short string in arrival order. Tests compare these strings exactly, so
     * their formats are part of the checks.
     */
    final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Every byte played by any AudioTrack, in order; the player listener fills it.
     */
    final ByteArrayOutputStream played = new ByteArrayOutputStream();
    /**
     * Each write appends the whole data array it is given.
     */
    final ShadowAudioTrack.OnAudioDataWrittenListener player = (t, data, f) -> played.write(data, 0, data.length);
    IpCamManager manager;
    Activity activity;
    /**
     * The activity's files directory, where recordings and downloads are written.
     */
    File dir;

    @Before
    public void setUp() throws Exception {
        IpCamManagerTest.resetDevices();
        // The listener is registered on ShadowAudioTrack as a whole, not on one track, so tearDown
        // removes it again.
        ShadowAudioTrack.addAudioDataListener(player);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = activity.getFilesDir();
        manager = IpCamManager.getInstance();
        manager.setContext(activity);
        manager.setIpCamInterFace(new IpCamInterFace() {
            public void onLanSearch(ArrayList<LanSearchData> list) { }
            public void onCmdOut(P2p_Action_Response r) { }
            // Inbound commands become "in TYPE [bytes]" and connect reports become "connect N".
            public void onCmdIn(P2p_Action_Response r) { events.add("in " + r.ret_CmdIn.ioCtrlType[0] + " " + Arrays.toString(r.ret_CmdIn.data)); }
            public void onConnect(P2p_Action_Response r) { events.add("connect " + r.ret_Connect); }
            public void onVideo(P2p_Action_Response r) { }
        });
    }

    @After
    public void tearDown() {
        ShadowAudioTrack.removeAudioDataListener(player);
        // Drops the microphone source that microphone() installs.
        ShadowAudioRecord.clearSource();
        for (String uid : new String[]{TUTK, PPCS}) {
            // Every stream a test may have started is stopped before the sessions are closed.
            // Stopping one that never started is harmless here, since most tests start only some
            // of them.
            if (manager.getP2pApi(uid) != null) {
                manager.listen(uid, false);
                manager.speak(uid, false);
                manager.readVideo(uid, false, (byte) 0, (byte) 0);
                manager.readPlaybackVideo(uid, false, 0);
            }
        }
        manager.unInitAll();
    }

    /**
     * Waits for "connect 2", then clears events so each test's checks start from an empty list. A
     * device that refuses makes this wait time out.
     */
    void connect(String uid) throws InterruptedException {
        manager.initP2PApi(uid);
        manager.connect(uid, "pw");
        IpCamManagerTest.await(() -> events.contains("connect 2"));
        events.clear();
    }

    /**
     * Hooks the per-uid callbacks the recording, playback and download tests check. They record
     * the MP4 open result as "mp4 R", playback end as "play end", and download progress, saving,
     * and the end with its result and MP4 path.
     */
    void listenTo(String uid) {
        manager.setRealLiveInfoInterface(uid, new RealLiveInfoInterface() {
            public void onInitMp4Res(int res) { events.add("mp4 " + res); }
            public void onUpdateFpsAndOnlines(int fps, int onlines, int kbs) { }
        });
        manager.setPlayRecodeInterface(uid, () -> events.add("play end"));
        manager.setDownloadRecodeInterface(uid, new DownloadRecodeInterface() {
            public void onDownloadSaving() { events.add("saving"); }
            public void onDownloadEnd(int result, String mp4Path) { events.add("end " + result + " " + mp4Path); }
            public void onDownloading(int bytes) { events.add("bytes " + bytes); }
        });
    }

    /** Shows the session's frames; each frame size shown goes to events. */
    void view(String uid) {
        OpenGLCameraView view = new OpenGLCameraView(activity);
        Base_P2P_Api api = manager.getP2pApi(uid);
        // Hardware decoding on 0 is requested before the view binds; its result is not checked
        // here.
        manager.useHardWayDecode(uid, 0);
        api.setFrameChangeInterface(view);
        view.initView(api);
        view.setOpenGLCamraInterface(new OpenGLCameraInfterface() {
            public void onShowVideo(int w, int h) { events.add("shown " + w + "x" + h); }
            public void onSnapshot(Bitmap bitmap) { }
            public void onScaleFinish() { }
            public void onDecodFail(String did) { }
            public void openGLClick(View v, String did) { }
            public void openGLLongClick(View v, String did) { }
            public void onScale(float s) { }
        });
    }

    static byte[] filled(int n, int b) {
        byte[] a = new byte[n];
        Arrays.fill(a, (byte) b);
        return a;
    }

    /** n bytes of PCM16 32256, what ALAW decodes to. */
    static byte[] pcm(int n) {
        byte[] a = new byte[n];
        // Only odd bytes are set, so each little-endian sample reads 00 7E. Example: pcm(4) is {0,
        // 0x7E, 0, 0x7E}, two samples of 32256.
        for (int i = 1; i < n; i += 2) a[i] = 0x7E;
        return a;
    }

    byte[] played() {
        return played.toByteArray();
    }

    /** The audio track of an MP4 file, demuxed. */
    static byte[] mp4Audio(File mp4) throws Exception {
        // Only the first audio track is read. Its packets are concatenated, giving the raw audio
        // stored, which tests compare with pcm(n).
        DemuxerTrack track = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(mp4)).getAudioTracks().get(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Packet p; (p = track.nextFrame()) != null; ) {
            out.write(NIOUtils.toArray(p.getData()));
        }
        return out.toByteArray();
    }

    /** The first picture of an MP4 file, demuxed and decoded. */
    static Picture firstPicture(File mp4) throws Exception {
        // Decodes the first video frame of the file and returns its picture.
        return FrameGrab.createFrameGrab(NIOUtils.readableChannel(mp4)).getNativeFrame();
    }

    @Test
    public void listenPlaysTheDevicesAudio() throws Exception {
        TutkDevice tutk = TutkDevice.add(TUTK, "pw");
        connect(TUTK);
        manager.listen(TUTK, true);
        // Turning listen on sends command 768 to the device.
        assertEquals(768, tutk.ioctrlsIn.poll(2, TimeUnit.SECONDS).type);
        tutk.putAudio(0, 138, 2, filled(160, ALAW)); // G.711A, 8 kHz, 16 bit, mono
        tutk.putAudio(0, 140, 2, pcm(640)); // PCM, played in 320-byte blocks
        // 160 A-law bytes decode to 320 PCM bytes, and the 640 PCM bytes follow unchanged: 960 in
        // all, in that order.
        IpCamManagerTest.await(() -> played().length >= 960);
        assertArrayEquals(pcm(960), played());
        played.reset();
        tutk.putAudio(0, 138, 2, filled(320, ALAW)); // a 40 ms block is played whole
        // 320 A-law bytes decode to 640 PCM bytes.
        IpCamManagerTest.await(() -> played().length >= 640);
        assertArrayEquals(pcm(640), played());
        manager.listen(TUTK, false);
        // Turning listen off sends command 769.
        assertEquals(769, tutk.ioctrlsIn.poll(2, TimeUnit.SECONDS).type);

        played.reset();
        PpcsDevice ppcs = PpcsDevice.add(PPCS);
        connect(PPCS);
        view(PPCS);
        // PPCS audio arrives on the live stream, where frames before a start frame are skipped. So
        // live video is read and a start frame is put before the audio.
        manager.readVideo(PPCS, true, (byte) 0, (byte) 0);
        manager.listen(PPCS, true);
        ppcs.putLive(AVStreamIOHead.HI_P2P_START_FRAME_FLAG, 1, 1, 1, IpCamManagerTest.h264Frame());
        ppcs.putLive(AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG, 0, 1, 1, filled(160, ALAW));
        // One 160-byte A-law frame plays as 320 PCM bytes.
        IpCamManagerTest.await(() -> played().length >= 320);
        assertArrayEquals(pcm(320), played());
    }

    /** The microphone gives PCM16 32256 in 20 ms blocks, as a recorder does. */
    static void microphone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Each read sleeps 20 ms and then fills the requested length with pcm samples. If the
            // sleep is interrupted, the read returns 0 bytes.
            public int readInByteArray(byte[] b, int off, int len, boolean blocking) {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                System.arraycopy(pcm(len), 0, b, off, len);
                return len;
            }
        });
    }

    @Test
    public void speakSendsTheMicrophoneEncoded() throws Exception {
        microphone();
        TutkDevice tutk = TutkDevice.add(TUTK, "pw");
        connect(TUTK);
        // The body is two little-endian ints, 0 and then 138, the same number the audio frames
        // carry as their codec.
        tutk.putIoctrl(0, 811, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(138).array());
        IpCamManagerTest.await(() -> !events.isEmpty()); // the device told its audio codec: G.711A
        manager.speak(TUTK, true);
        // Turning speak on sends command 848.
        assertEquals(848, tutk.ioctrlsIn.poll(2, TimeUnit.SECONDS).type);
        // The first microphone block reaches audioIn as 160 A-law bytes. That is 320 PCM bytes, 20
        // ms at 8 kHz, 16-bit mono, and 138 is carried in the first info byte.
        TutkDevice.Msg sent = tutk.audioIn.poll(3, TimeUnit.SECONDS);
        assertArrayEquals(filled(160, ALAW), sent.data);
        assertEquals(138, sent.info[0] & 0xFF);
        manager.speak(TUTK, false);
        // Turning speak off sends command 849.
        assertEquals(849, tutk.ioctrlsIn.poll(2, TimeUnit.SECONDS).type);

        PpcsDevice ppcs = PpcsDevice.add(PPCS);
        connect(PPCS);
        // No codec command is sent to the PPCS device before it talks.
        manager.speak(PPCS, true);
        ByteArrayOutputStream written = new ByteArrayOutputStream();
        // Each poll appends what written(1) returns, until a 16-byte header and a 160-byte payload
        // (176 bytes) have arrived.
        IpCamManagerTest.await(() -> {
            written.writeBytes(ppcs.written(1));
            return written.size() >= 176;
        });
        byte[] talk = written.toByteArray();
        // The header opens with two little-endian ints, the audio frame flag and the payload
        // length 160; the payload starts at byte 16.
        ByteBuffer head = ByteBuffer.wrap(talk).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG, head.getInt());
        assertEquals(160, head.getInt());
        assertArrayEquals(filled(160, 0x80), Arrays.copyOfRange(talk, 16, 176)); // G.711u of 32256
        // the echo canceller's licence is refused and nothing passes it
        assertTrue(ShadowLog.getLogsForTag("IcareEchoCancel").get(0).msg.contains("ret = -1"));
    }

    @Test
    public void recordingMakesAnMp4() throws Exception {
        TutkDevice tutk = TutkDevice.add(TUTK, "pw");
        connect(TUTK);
        listenTo(TUTK);
        view(TUTK);
        manager.readVideo(TUTK, true, (byte) 0, (byte) 0);
        manager.listen(TUTK, true);
        File mp4 = new File(dir, "tutk.mp4");
        // Recording starts before any frame arrives, with a 64 by 48 size; "mp4 1" reports that
        // the file was opened.
        manager.startRecode(TUTK, true, mp4.getPath(), 64, 48);
        IpCamManagerTest.await(() -> events.contains("mp4 1"));
        byte[] frame = IpCamManagerTest.h264Frame();
        // Three video and audio pairs. Each A-law block plays as 320 PCM bytes, so 960 played
        // means all three passed through.
        for (int i = 0; i < 3; i++) {
            tutk.putVideo(0, 78, true, 1, frame);
            tutk.putAudio(0, 138, 2, filled(160, ALAW));
        }
        IpCamManagerTest.await(() -> played().length >= 960);
        // A 300 ms pause after the audio is played, before recording stops.
        Thread.sleep(300);
        manager.startRecode(TUTK, false, mp4.getPath(), 0, 0);
        // The file is polled until its moov box appears.
        IpCamManagerTest.await(() -> closed(mp4));
        Picture p = firstPicture(mp4);
        assertEquals(64, p.getWidth());
        assertEquals(48, p.getHeight());
        // The MP4's audio equals the 960 PCM bytes played, so the recording stores decoded PCM.
        assertArrayEquals(pcm(960), mp4Audio(mp4));
    }

    /** An MP4 file is whole once its index (moov) is written. */
    static boolean closed(File mp4) {
        try {
            return new String(Files.readAllBytes(mp4.toPath()), "ISO-8859-1").contains("moov");
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void ppcsRecordingMakesAnMp4AndABadPathIsRefused() throws Exception {
        PpcsDevice ppcs = PpcsDevice.add(PPCS);
        connect(PPCS);
        listenTo(PPCS);
        view(PPCS);
        manager.readVideo(PPCS, true, (byte) 0, (byte) 0);
        manager.listen(PPCS, true);
        // A path inside a missing directory makes the open report 0. The next startRecode, with a
        // good path, reports 1.
        manager.startRecode(PPCS, true, new File(dir, "no/such/dir.mp4").getPath(), 64, 48);
        IpCamManagerTest.await(() -> events.contains("mp4 0"));
        File mp4 = new File(dir, "ppcs.mp4");
        manager.startRecode(PPCS, true, mp4.getPath(), 64, 48);
        IpCamManagerTest.await(() -> events.contains("mp4 1"));
        byte[] frame = IpCamManagerTest.h264Frame();
        ppcs.putLive(AVStreamIOHead.HI_P2P_START_FRAME_FLAG, 1, 1, 1, frame);
        ppcs.putLive(AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG, 0, 1, 1, filled(160, ALAW));
        ppcs.putLive(AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG, 1, 2, 1, frame);
        IpCamManagerTest.await(() -> played().length >= 320);
        Thread.sleep(300);
        manager.startRecode(PPCS, false, mp4.getPath(), 0, 0);
        IpCamManagerTest.await(() -> closed(mp4));
        assertEquals(64, firstPicture(mp4).getWidth());
        // Only the single audio frame, 320 PCM bytes, is in the file.
        assertArrayEquals(pcm(320), mp4Audio(mp4));
    }

    @Test
    public void ppcsPlaybackShowsFramesThenEnds() throws Exception {
        PpcsDevice ppcs = PpcsDevice.add(PPCS);
        connect(PPCS);
        listenTo(PPCS);
        view(PPCS);
        manager.readPlaybackVideo(PPCS, true, 0);
        manager.listenPlayBack(PPCS, true);
        byte[] frame = IpCamManagerTest.h264Frame();
        ppcs.putStream(3, AVStreamIOHead.HI_P2P_START_FRAME_FLAG, 1, 0, frame);
        ppcs.putStream(5, AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG, 0, 0, filled(160, ALAW));
        // The end frame after the data makes the playback callback report "play end".
        ppcs.putStream(3, AVStreamIOHead.HI_P2P_END_FRAME_FLAG, 0, 40, new byte[0]);
        IpCamManagerTest.await(() -> events.contains("shown 64x48") && events.contains("play end") && played().length >= 320);
        // copyOf takes the first 320 bytes, since played may hold more by the time the wait ends.
        assertArrayEquals(pcm(320), Arrays.copyOf(played(), 320));
    }

    @Test
    public void tutkPlaybackAndEventList() throws Exception {
        TutkDevice tutk = TutkDevice.add(TUTK, "pw");
        connect(TUTK);
        manager.sendEventListREQ(TUTK);
        TutkDevice.Msg req = tutk.ioctrlsIn.poll(2, TimeUnit.SECONDS);
        // The event list request is command 792 with a 24-byte body.
        assertEquals(792, req.type);
        assertEquals(24, req.data.length);
        // The 793 reply reaches onCmdIn with its body unchanged.
        tutk.putIoctrl(0, 793, new byte[]{0, 0, 0, 0, 1});
        IpCamManagerTest.await(() -> events.contains("in 793 [0, 0, 0, 0, 1]"));

        // Eight time bytes, passed as given; the request copies them to body bytes 12 through 19.
        byte[] time = {(byte) 0xE3, 0x07, 5, 6, 0, 7, 8, 9};
        manager.sendPlayBack(TUTK, time, true);
        req = tutk.ioctrlsIn.poll(2, TimeUnit.SECONDS);
        assertEquals(794, req.type);
        assertEquals(16, req.data[4]);
        assertArrayEquals(time, Arrays.copyOfRange(req.data, 12, 20));
        view(TUTK);
        manager.readPlaybackVideo(TUTK, true, 1); // the channel the device's reply tells
        manager.listenPlayBack(TUTK, true);
        // Playback frames come on channel 1, where live ones used 0.
        tutk.putVideo(1, 78, true, 1, IpCamManagerTest.h264Frame());
        tutk.putAudio(1, 138, 2, filled(160, ALAW));
        IpCamManagerTest.await(() -> events.contains("shown 64x48") && played().length >= 320);
        assertArrayEquals(pcm(320), Arrays.copyOf(played(), 320));
        manager.readPlaybackVideo(TUTK, false, 1); // played again on a new AV index
        manager.readPlaybackVideo(TUTK, true, 1);
        tutk.putVideo(1, 78, true, 1, IpCamManagerTest.h264Frame());
        // A second "shown 64x48" shows that playback reads frames again after the stop and
        // restart.
        IpCamManagerTest.await(() -> events.stream().filter("shown 64x48"::equals).count() == 2);
    }

    @Test
    public void listenWhileTalkingPlaysPcmWhole() throws Exception {
        microphone();
        TutkDevice tutk = TutkDevice.add(TUTK, "pw");
        connect(TUTK);
        // Codec 140 this time, so each talk block goes out as raw PCM: 320 bytes per 20 ms.
        tutk.putIoctrl(0, 811, ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(0).putInt(140).array());
        IpCamManagerTest.await(() -> !events.isEmpty()); // the device's audio is PCM
        manager.speak(TUTK, true);
        assertEquals(320, tutk.audioIn.poll(3, TimeUnit.SECONDS).data.length);
        manager.listen(TUTK, true); // talking: what is played passes the echo canceller in 160-byte blocks
        tutk.putAudio(0, 140, 2, pcm(640));
        IpCamManagerTest.await(() -> played().length >= 640);
        // All 640 bytes come out unchanged and in order.
        assertArrayEquals(pcm(640), played());
    }

    @Test
    public void downloadBecomesAnMp4() throws Exception {
        PpcsDevice ppcs = PpcsDevice.add(PPCS);
        connect(PPCS);
        listenTo(PPCS);
        File h264 = new File(dir, "rec.h264");
        // The raw data goes to this path; the converted file is the same path plus ".mp4".
        manager.startDownLoad(PPCS, true, h264.getPath());
        byte[] frame = IpCamManagerTest.h264Frame();
        ppcs.putDownload(DownloadRecFileStreamHead.HI_P2P_ICARE_DEV_FLAG, 115, filled(20, 7)); // the file's own header
        // Each chunk with data is reported by its length through onDownloading. The empty one put
        // with 2 is followed by "saving" and then the end report.
        ppcs.putDownload(0, 1, frame);
        ppcs.putDownload(0, 1, frame);
        ppcs.putDownload(0, 2, new byte[0]);
        IpCamManagerTest.await(() -> events.stream().anyMatch(e -> e.startsWith("end")));
        // Result 0 marks a good conversion, and the MP4 decodes at 48 rows.
        assertEquals(Arrays.asList("bytes 20", "bytes " + frame.length, "bytes " + frame.length, "saving",
                "end 0 " + h264.getPath() + ".mp4"), events);
        assertEquals(48, firstPicture(new File(h264.getPath() + ".mp4")).getHeight());

        events.clear(); // a file with no H.264 in it can't be converted
        manager.startDownLoad(PPCS, true, h264.getPath());
        ppcs.putDownload(0, 1, filled(100, 7));
        ppcs.putDownload(0, 2, new byte[0]);
        IpCamManagerTest.await(() -> events.stream().anyMatch(e -> e.startsWith("end")));
        // Conversion fails with result 1, and the path reported is still the .mp4 one.
        assertEquals("end 1 " + h264.getPath() + ".mp4", events.get(events.size() - 1));
    }

    @Test
    public void ppcsLiveGoesOnAfterAShortSpsAndAnEndFrame() throws Exception {
        PpcsDevice ppcs = PpcsDevice.add(PPCS);
        connect(PPCS);
        manager.readVideo(PPCS, true, (byte) 0, (byte) 0);
        manager.listen(PPCS, true);
        // A 30-byte buffer with 0x67 at byte 4, after a four-byte prefix.
        byte[] sps = new byte[30];
        sps[4] = 0x67; // a parameter set alone, before the first key frame
        ppcs.putLive(AVStreamIOHead.HI_P2P_START_FRAME_FLAG, 1, 1, 1, sps);
        // A 4-byte end frame follows, and audio after both must still play.
        ppcs.putLive(AVStreamIOHead.HI_P2P_END_FRAME_FLAG, 0, 2, 1, new byte[4]);
        ppcs.putLive(AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG, 0, 2, 1, filled(160, ALAW));
        IpCamManagerTest.await(() -> played().length >= 320);
        assertArrayEquals(pcm(320), played());
    }

    @Test
    public void ppcsPlaybackAudioSkipsALargeVideoFrame() throws Exception {
        PpcsDevice ppcs = PpcsDevice.add(PPCS);
        connect(PPCS);
        manager.listenPlayBack(PPCS, true);
        // A 2001-byte video frame comes before the audio on the playback stream. The audio after
        // it must still play in full.
        ppcs.putStream(5, AVStreamIOHead.HI_P2P_VIDEO_FRAME_FLAG, 1, 0, new byte[2001]);
        ppcs.putStream(5, AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG, 0, 0, filled(160, ALAW));
        IpCamManagerTest.await(() -> played().length >= 320);
        assertArrayEquals(pcm(320), played());
    }

    @Test
    public void listenTwiceKeepsPlaying() throws Exception {
        PpcsDevice ppcs = PpcsDevice.add(PPCS);
        connect(PPCS);
        manager.readVideo(PPCS, true, (byte) 0, (byte) 0);
        manager.listen(PPCS, true);
        // The repeated listen call must leave playing intact: one audio frame still plays as 320
        // bytes.
        manager.listen(PPCS, true);
        ppcs.putLive(AVStreamIOHead.HI_P2P_START_FRAME_FLAG, 1, 1, 1, IpCamManagerTest.h264Frame());
        ppcs.putLive(AVStreamIOHead.HI_P2P_AUDIO_FRAME_FLAG, 0, 1, 1, filled(160, ALAW));
        IpCamManagerTest.await(() -> played().length >= 320);
        assertArrayEquals(pcm(320), played());
    }
}
