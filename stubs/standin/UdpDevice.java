// Stand-in for the device being set up over Wi-Fi: a plain UDP device on 127.0.0.1.
// It keeps what the app sends (received, ssid, pwd, apBssid, heard) and answers as the device would:
// - cfg port: "smarthic:<id>" -> `answer` (none when empty) to replyPort; the AIUI credentials packet
//   [ssid length][ssid][password length][password][phone IPv4 as int, little-endian] -> a notice (type 1) to notifyPort, for each packet;
// - reg port: "requestRegInfo" -> its Wi-Fi name to regReplyPort;
// - esp port: an ESP-Touch packet (see EsptouchTask) -> [ssid+password length][mac][its address] to the sender;
// - hear(pcm): tones of EchoCancel.voiceEncode carrying "S<ssid>\n<password>" -> the 41-byte frame
//   "iotcare_lan" 0 <did, 17 bytes> 0 "iotcare_lan" to icarePort.
// It sends to loopback addresses only. Start: java -cp <classes> standin.UdpDevice [key=value ...], keys as the fields.
package standin;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UdpDevice {
    public int cfg = 9301, reply = 9311, reg = 2894, regReply = 2895, esp = 7001, notify = 9302, icare = 8899;
    public String ssid = "HomeNet", answer = "success", mac = "18fe34a1b2c3", did = "ICARE-123456-ABCD";
    public volatile String pwd, apBssid, heard;
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final List<DatagramSocket> sockets = new ArrayList<>();
    private final ByteArrayOutputStream pcm = new ByteArrayOutputStream();

    public static void main(String[] args) throws Exception {
        new UdpDevice(args).start();
        System.out.println("UDP device on 127.0.0.1; stop with Ctrl-C");
        Thread.currentThread().join();
    }

    public UdpDevice(String... args) throws Exception {
        for (String a : args) {
            String[] kv = a.split("=", 2);
            java.lang.reflect.Field f = UdpDevice.class.getField(kv[0]);
            f.set(this, f.getType() == int.class ? (Object) Integer.parseInt(kv[1]) : kv[1]);
        }
    }

    public UdpDevice start() throws Exception {
        listen(cfg, 0);
        listen(reg, 1);
        listen(esp, 2);
        return this;
    }

    public void stop() {
        for (DatagramSocket s : sockets) {
            s.close();
        }
    }

    private void listen(int port, final int kind) throws Exception {
        final DatagramSocket s = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        sockets.add(s);
        new Thread(() -> {
            byte[] buf = new byte[1024];
            while (!s.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    s.receive(p);
                    handle(s, kind, p);
                } catch (Exception e) {
                    if (!s.isClosed()) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    private void handle(DatagramSocket s, int kind, DatagramPacket p) throws Exception {
        byte[] d = p.getData();
        int n = p.getLength();
        String text = new String(d, 0, n, StandardCharsets.UTF_8);
        if (kind == 1 && text.equals("requestRegInfo")) {
            received.add(text);
            send(s, p.getAddress(), regReply, ssid.getBytes(StandardCharsets.UTF_8));
        } else if (kind == 0 && text.startsWith("smarthic:")) {
            received.add(text);
            if (!answer.isEmpty()) {
                send(s, p.getAddress(), reply, answer.getBytes(StandardCharsets.UTF_8));
            }
        } else if (kind == 0) {
            int sl = d[0] & 0xff, pl = d[1 + sl] & 0xff, at = 2 + sl + pl;
            ssid = new String(d, 1, sl, StandardCharsets.UTF_8);
            pwd = new String(d, 2 + sl, pl, StandardCharsets.UTF_8);
            byte[] phone = {d[at], d[at + 1], d[at + 2], d[at + 3]};
            send(s, InetAddress.getByAddress(phone), notify, new byte[]{1});
        } else if (kind == 2) {
            int sl = d[0] & 0xff, pl = d[7 + sl] & 0xff;
            ssid = new String(d, 1, sl, StandardCharsets.UTF_8);
            apBssid = hex(d, 1 + sl, 6);
            pwd = new String(d, 8 + sl, pl, StandardCharsets.UTF_8);
            byte[] out = new byte[11];
            out[0] = (byte) (sl + pl);
            for (int i = 0; i < 6; i++) {
                out[1 + i] = (byte) Integer.parseInt(mac.substring(2 * i, 2 * i + 2), 16);
            }
            System.arraycopy(s.getLocalAddress().getAddress(), 0, out, 7, 4);
            send(s, p.getAddress(), p.getPort(), out);
        }
    }

    /** What the device's microphone hears: PCM16 16 kHz mono, as played. */
    public synchronized void hear(byte[] data) throws Exception {
        pcm.write(data, 0, data.length);
        byte[] a = pcm.toByteArray();
        if (a.length < 2 * 1600) {
            return;
        }
        int len = symbol(a, 0) << 4 | symbol(a, 1);
        int end = (len + 1) * 2 * 1600;
        if (a.length < end) {
            return;
        }
        byte[] t = new byte[len];
        for (int i = 0; i < len; i++) {
            t[i] = (byte) (symbol(a, 2 + 2 * i) << 4 | symbol(a, 3 + 2 * i));
        }
        pcm.reset();
        pcm.write(a, end, a.length - end);
        heard = new String(t, StandardCharsets.UTF_8);
        if (heard.startsWith("S") && heard.contains("\n")) {
            ssid = heard.substring(1, heard.indexOf('\n'));
            pwd = heard.substring(heard.indexOf('\n') + 1);
            byte[] frame = new byte[41];
            byte[] flag = "iotcare_lan".getBytes(StandardCharsets.US_ASCII);
            byte[] id = did.getBytes(StandardCharsets.US_ASCII);
            System.arraycopy(flag, 0, frame, 0, 11);
            System.arraycopy(id, 0, frame, 12, Math.min(17, id.length));
            System.arraycopy(flag, 0, frame, 30, 11);
            try (DatagramSocket s = new DatagramSocket()) {
                send(s, InetAddress.getLoopbackAddress(), icare, frame);
            }
        }
    }

    /** The nibble whose tone is strongest in symbol i (Goertzel over its 800 samples). */
    private static int symbol(byte[] a, int i) {
        int best = 0;
        double bestPower = -1;
        for (int k = 0; k < 16; k++) {
            double c = 2 * Math.cos(2 * Math.PI * (2000 + 200 * k) / 16000), s1 = 0, s2 = 0;
            for (int n = 0; n < 800; n++) {
                int at = (i * 800 + n) * 2;
                double s0 = (short) ((a[at] & 0xff) | a[at + 1] << 8) + c * s1 - s2;
                s2 = s1;
                s1 = s0;
            }
            double power = s1 * s1 + s2 * s2 - c * s1 * s2;
            if (power > bestPower) {
                bestPower = power;
                best = k;
            }
        }
        return best;
    }

    private static String hex(byte[] d, int off, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = off; i < off + len; i++) {
            sb.append(String.format("%02x", d[i] & 0xff));
        }
        return sb.toString();
    }

    private static void send(DatagramSocket s, InetAddress to, int port, byte[] data) throws Exception {
        if (!to.isLoopbackAddress()) {
            System.err.println("UDP device: not sending to " + to + " (loopback only)");
            return;
        }
        s.send(new DatagramPacket(data, data.length, to, port));
    }
}
