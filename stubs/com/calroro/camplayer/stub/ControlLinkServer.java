/*
 * Stand-in for the home host's control-link server that CameraPlayer reaches over TCP at the URI's
 * Domain:Port (a server that commands other machines, which can't be had). Loopback only.
 * Reads the verify line HicID-CameraID-Token-UserID, then the commands: "get" is answered with the
 * kept presets in the 0x01 layout (count, then per point key, length, content), "dw:" keeps a preset,
 * "zd:", "dw:" and "yy:" are answered with a 0x00 info line naming what was done, "dj:" talk audio
 * (Base64) is kept. switchStream sends a 0x02 stream switch. What arrives is kept for a run to read.
 * Start: java -cp target/classes com.calroro.camplayer.stub.ControlLinkServer [port]; then stdin
 * lines "switch <url@HicID@CameraID@Domain@Port@Token[@WebUrl]>" or "info <text>".
 */
package com.calroro.camplayer.stub;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ControlLinkServer {
	public final List<String> verifyLines = Collections.synchronizedList(new ArrayList<String>());
	public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
	public final Map<Integer, String> presets = Collections.synchronizedMap(new TreeMap<Integer, String>());
	private final ByteArrayOutputStream talkAudio = new ByteArrayOutputStream();
	// While set, commands are kept but not answered.
	public volatile boolean silent;
	private final ServerSocket server;
	private volatile OutputStream last;

	public ControlLinkServer(int port) throws IOException {
		server = new ServerSocket(port, 5, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(this::accept, "control-link");
		t.setDaemon(true);
		t.start();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "control-link-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			Reader in = new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8);
			OutputStream out = sock.getOutputStream();
			last = out;
			verifyLines.add(readLine(in));
			char[] head = new char[3];
			while (read(in, head, 3)) {
				String cmd = new String(head);
				String info = null;
				if (cmd.equals("dw:")) {
					int index = in.read(), len = in.read();
					StringBuilder label = new StringBuilder();
					while (label.toString().getBytes(StandardCharsets.UTF_8).length < len)
						label.append((char) in.read());
					readLine(in);
					presets.put(index, label.toString());
					cmd += index + ":" + label;
					info = "point " + (index + 1) + " set: " + label;
				} else if (cmd.equals("zd:")) {
					int index = in.read();
					readLine(in);
					cmd += index;
					String label = presets.get(index);
					info = label == null ? "point " + (index + 1) + " not set" : "turning to point " + (index + 1) + ": " + label;
				} else {
					String rest = readLine(in);
					if (cmd.equals("dj:")) {
						byte[] audio = Base64.getDecoder().decode(rest);
						synchronized (talkAudio) {
							talkAudio.write(audio, 0, audio.length);
						}
						continue;
					}
					cmd += rest;
					if (cmd.startsWith("yy:"))
						info = "speech: " + rest;
				}
				commands.add(cmd);
				if (silent)
					continue;
				if (cmd.equals("get"))
					send(out, presetList());
				else if (info != null)
					send(out, tagged(0, info));
			}
		} catch (IOException e) {
			// client gone
		}
	}

	// 0x01 layout: tag, count, then per point its key (the index), the content length and the content.
	private byte[] presetList() {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		synchronized (presets) {
			b.write(1);
			b.write(presets.size());
			for (Map.Entry<Integer, String> e : presets.entrySet()) {
				byte[] label = e.getValue().getBytes(StandardCharsets.UTF_8);
				b.write(e.getKey());
				b.write(label.length);
				b.write(label, 0, label.length);
			}
		}
		return b.toByteArray();
	}

	private static byte[] tagged(int tag, String text) {
		byte[] t = text.getBytes(StandardCharsets.UTF_8);
		byte[] m = new byte[t.length + 1];
		m[0] = (byte) tag;
		System.arraycopy(t, 0, m, 1, t.length);
		return m;
	}

	private static void send(OutputStream out, byte[] msg) throws IOException {
		synchronized (out) {
			out.write(msg);
			out.flush();
		}
	}

	/** Sends a 0x02 stream switch: the fields of the new stream as in the wdnrtsp URI, '@'-separated. */
	public void switchStream(String fields) throws IOException {
		send(last, tagged(2, fields));
	}

	/** Sends a 0x00 info line. */
	public void sendInfo(String text) throws IOException {
		send(last, tagged(0, text));
	}

	public byte[] talkAudio() {
		synchronized (talkAudio) {
			return talkAudio.toByteArray();
		}
	}

	public void close() throws IOException {
		server.close();
	}

	private static boolean read(Reader in, char[] buf, int n) throws IOException {
		for (int i = 0; i < n; i++) {
			int c = in.read();
			if (c < 0)
				return false;
			buf[i] = (char) c;
		}
		return true;
	}

	private static String readLine(Reader in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			sb.append((char) c);
		if (c < 0 && sb.length() == 0)
			throw new IOException("closed");
		return sb.toString();
	}

	public static void main(String[] args) throws IOException {
		ControlLinkServer s = new ControlLinkServer(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("control link on 127.0.0.1:" + s.getPort());
		BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = stdin.readLine()) != null) {
			if (line.startsWith("switch "))
				s.switchStream(line.substring(7));
			else if (line.startsWith("info "))
				s.sendInfo(line.substring(5));
			System.out.println("verify " + s.verifyLines + " commands " + s.commands + " presets " + s.presets);
		}
		// stdin closed: keep serving until the process is ended
		while (true) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
