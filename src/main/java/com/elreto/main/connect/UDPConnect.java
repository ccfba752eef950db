/*
 * Sends one UDP text datagram per call and listens for a single non-empty reply on a fixed port,
 * reporting it to a Handler. init sets the ports and setTimeout sets the receive wait; both must
 * be called before sendData or recvData start their threads. The receive loop skips two kinds of
 * probe text, then clears the run flag of the plugin matching the config type, posts message what
 * 1 and closes its socket. stopUDPEvent ends both sides by clearing the flag and closing the
 * sockets.
 */
package com.elreto.main.connect;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.elreto.main.constant.SmartConfigConstant.SmartConfigType;
import com.elreto.plugins.main.aiuismartconfig.AIUISmartConfigPlugin;
import com.elreto.plugins.main.icaresmartconfig.ICareSmartConfigPlugin;
import com.elreto.plugins.main.regconfig.RegConfigPlugin;
import com.elreto.plugins.main.smartconfig.SmartConfigPlugin;
import com.elreto.plugins.main.sysconfig.SysConfigPlugin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public class UDPConnect {
	private int sendPort;
	private int recvPort;
	/**
	 * Receive wait in milliseconds; 0, the default, leaves the receive blocking with no limit.
	 */
	private int timeout;
	private SmartConfigType type;
	private Handler handler;
	/**
	 * serverSocket listens on recvPort; clientSocket holds the socket of the latest send, so
	 * stopUDPEvent can close it.
	 */
	DatagramSocket serverSocket;
	DatagramSocket clientSocket;

	/**
	 * Loop flag for the receive thread: set by recvData, cleared on a reply or by stopUDPEvent.
	 */
	private boolean run;

	public UDPConnect(SmartConfigType type, Handler handler) {
		this.type = type;
		this.handler = handler;
	}

	/**
	 * The ports are read only when a send or receive starts, so they must be set before those
	 * calls.
	 */
	public void init(int sendPort, int recvPort) {
		this.sendPort = sendPort;
		this.recvPort = recvPort;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void sendData(String ip, String data) {
		// Network I/O runs on its own thread, because Android forbids it on the main thread.
		// Each send keeps its own address, text and socket, so back-to-back sends don't mix them.
		new Thread(sendTask(ip, data)).start();
	}

	public void recvData() {
		run = true;
		
		// The socket is created unbound so address reuse can be enabled before bind, where
		// it takes effect. It is bound here, before the caller sends, so an early reply is not missed.
		try {
			serverSocket = new DatagramSocket(null);
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(recvPort));
		} catch (SocketException e) {
			e.printStackTrace();
			return;
		}
		new Thread(recvTask).start();
	}

	/**
	 * Closing serverSocket makes a blocked receive throw, which ends the receive thread through
	 * the IOException catch; clearing run alone would not wake it.
	 */
	public void stopUDPEvent() {
		run = false;

		if (clientSocket != null) {
			clientSocket.close();
		}
		if (serverSocket != null) {
			serverSocket.close();
		}
	}

	Runnable sendTask(final String ip, final String data) {
		return new Runnable() {
			@Override
			public void run() {
				Log.i("UDPClient", "sendData");
				try {
					// Each send gets a fresh socket on an ephemeral port, and storing it in the
					// field lets stopUDPEvent close a send still in progress.
					DatagramSocket clientSocket = new DatagramSocket();
					UDPConnect.this.clientSocket = clientSocket;
					InetAddress address = InetAddress.getByName(ip);

					// getBytes uses the platform default charset, which is UTF-8 on Android.
					byte[] sendData = data.getBytes();
					DatagramPacket sendPacket = new DatagramPacket(sendData, sendData.length, address, sendPort);

					clientSocket.send(sendPacket);

					clientSocket.close();
				} catch (SocketException e) {
					e.printStackTrace();				
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		};
	}

	Runnable recvTask = new Runnable() {
		@Override
		public void run() {
			Log.i("UDPClient", "recvData with TIMEOUT: " + timeout);
			try {
				// A timeout throws SocketTimeoutException, which leaves the loop without sending
				// any message to the handler.
				if (timeout != 0) {
					serverSocket.setSoTimeout(timeout);
				}
				
				// One 1024-byte buffer is reused for every packet; longer datagrams are cut to
				// 1024 bytes, and getLength bounds each string to the current packet.
				byte[] receiveData = new byte[1024];
				
				while (run) {
					DatagramPacket receivePacket = new DatagramPacket(receiveData, receiveData.length);
					serverSocket.receive(receivePacket);

					String sentence = new String(receiveData, 0, receivePacket.getLength());
					Log.i("UDPClient", "RECEIVED: " + sentence);
					InetAddress address = receivePacket.getAddress();
					
					if (sentence != null && !sentence.isEmpty()) {
						// 'requestRegInfo' in any case, or any text containing 'smarthic:', is
						// skipped, and the loop waits for the next datagram.
						if (sentence.equalsIgnoreCase("requestRegInfo")
								|| sentence.contains("smarthic:"))
							continue;

						// Each branch clears the static run field of the plugin named for the
						// config type; only REGCFG also passes the sender's address.
						if (type == SmartConfigType.SYSCFG) {
							SysConfigPlugin.run = false;
							
							sendMessageBack(sentence);
						} else if (type == SmartConfigType.SMARTCFG) {
							SmartConfigPlugin.run = false;
							
							sendMessageBack(sentence);
						} else if (type == SmartConfigType.AIUISMARTCFG) {
							AIUISmartConfigPlugin.run = false;
							
							sendMessageBack(sentence);
						} else if (type == SmartConfigType.ICARESMARTCFG) {
							ICareSmartConfigPlugin.run = false;
							
							sendMessageBack(sentence);
						} else if (type == SmartConfigType.REGCFG) {
							RegConfigPlugin.run = false;
							
							sendMessageBack(address.getHostAddress(), sentence);
						}
						
						// After the first accepted reply the loop ends and the socket closes, even
						// when the type matched none of the branches.
						run = false;
						serverSocket.close();
					}
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	
	private void sendMessageBack(String info) {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		msg.obj = new String(info);
		handler.sendMessage(msg);
	}
	
	/**
	 * For REGCFG the sender's IP and the reply text go in a Bundle under 'ip' and 'ssid', not in
	 * obj.
	 */
	private void sendMessageBack(String ip, String ssid) {
		Message msg = handler.obtainMessage();
		msg.what = 1;
		
		Bundle data = new Bundle();
		data.putString("ip", ip);
		data.putString("ssid", ssid);   
        msg.setData(data);  

		handler.sendMessage(msg);
	}
}
