// Stand-in for the iFlytek smart-config SDK (com.iflytek.smartconfig): a plain working equivalent on loopback.
// startListen waits on UDP PORT for the notice of a device that has joined Wi-Fi: its first byte is the notice type.
package com.iflytek.smartconfig.client;

import com.iflytek.smartconfig.listener.RecvListener;
import com.iflytek.smartconfig.message.NotifyMessage;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;

public class SmartConfigClient {
    /** Port the notice of the device comes to. */
    public static int PORT = 9302;
    /** Kept for a run to read: the interval the sender was asked for. */
    public static int packetInterval;
    private static int recvTimeOut;
    private static DatagramSocket socket;

    public static void setPacketInterval(int interval) {
        packetInterval = interval;
    }

    public static void setRecvTimeOut(int timeOut) {
        recvTimeOut = timeOut;
    }

    public static synchronized void startListen(final RecvListener listener) {
        final DatagramSocket s;
        try {
            s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.setSoTimeout(recvTimeOut);
            s.bind(new InetSocketAddress(PORT));
        } catch (IOException e) {
            listener.onError(-1);
            return;
        }
        socket = s;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DatagramPacket in = new DatagramPacket(new byte[64], 64);
                    do {
                        s.receive(in);
                    } while (in.getLength() < 1);
                    listener.onReceived(new NotifyMessage(in.getData()[0]));
                } catch (SocketTimeoutException e) {
                    listener.onReceiveTimeOut();
                } catch (IOException e) {
                    if (!s.isClosed()) {
                        listener.onError(-2);
                    }
                } finally {
                    s.close();
                }
            }
        }).start();
    }

    public static synchronized void stopListen() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
