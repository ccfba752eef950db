/*
 * Starts MainActivity once and checks three start-up effects. The shared camera list is emptied,
 * the camera SDK's init counter rises by exactly one, and an HTTP request for version.xml reaches
 * a loopback socket. The socket only reads the request line and never answers.
 */
package com.elreto.plugins.main.caminit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calroro.camplayer.constant.PlayerConstant;
import com.calroro.camplayer.hic.HicCamera;
import com.elbefen.smarthic.app.MainActivity;
import com.elreto.main.update.UpdateManager;
import com.hichip.sdk.HiChipSDK;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start initializes CaminitPlugin. */
@RunWith(RobolectricTestRunner.class)
public class CaminitPluginTest {

    @Test
    public void appStartChecksForUpdatesInitsSdkAndClearsCameraList() throws Exception {
        // Port 0 with a backlog of one, bound to loopback.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // accept gives up after three seconds instead of hanging when no request comes.
            server.setSoTimeout(3000);
            UpdateManager.QUERY_URL = "http://127.0.0.1:" + server.getLocalPort() + "/version.xml";
            // Seeded so that an empty list afterwards proves the start cleared it.
            PlayerConstant.CameraList.add(new HicCamera(RuntimeEnvironment.getApplication(), "uid", "u", "p"));
            // Read before the start because the counter is static and other tests may already have
            // raised it.
            int inits = HiChipSDK.initCount;

            Robolectric.buildActivity(MainActivity.class).setup();

            assertEquals(0, PlayerConstant.CameraList.size());
            assertEquals(inits + 1, HiChipSDK.initCount);
            try (Socket s = server.accept()) {
                String request = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                assertTrue(request, request.startsWith("GET /version.xml"));
            }
        }
    }
}
