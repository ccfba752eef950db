/*
 * Checks the web bundle update end to end against an in-process HTTP server on loopback. The
 * server offers a version document whose updateTime the test can change, and a zip whose
 * update.json echoes that value. It counts reads of each path, so the test can tell whether a
 * check downloaded the zip or only read the version. Each check runs in the background, so the
 * test polls files and counters while pumping the main looper.
 */
package com.elreto.main.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The web bundle update against a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
    private HttpServer server;
    /**
     * Volatile because the server thread reads it when building each response while the test
     * thread changes it.
     */
    private volatile String updateTime = "2024-01-01";
    private final AtomicInteger versionReads = new AtomicInteger(), zipReads = new AtomicInteger();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, so the base URL is built from the address read
        // back after creation.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/version.xml", ex -> reply(ex, ("<?xml version=\"1.0\"?><update><updateTime>" + updateTime
                + "</updateTime><downloadURL>" + base + "/web.zip</downloadURL><fileName>web.zip</fileName></update>")
                .getBytes(StandardCharsets.UTF_8), versionReads));
        server.createContext("/web.zip", ex -> reply(ex, zip(), zipReads));
        server.start();
        // Points the app's query at this server; this must happen before any checkUpdateInfo.
        UpdateManager.QUERY_URL = base + "/version.xml";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void reply(HttpExchange ex, byte[] body, AtomicInteger count) throws IOException {
        // The length is fixed here, so the body written below must be exactly body.length bytes.
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
        // Counted only after the body is written and closed, so each counter shows completed
        // responses.
        count.incrementAndGet();
    }

    private byte[] zip() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bos)) {
            zos.putNextEntry(new ZipEntry("data/update.json"));
            // The entry carries the current updateTime, so the unpacked file shows which version
            // was installed.
            zos.write(("{\"update\":\"" + updateTime + "\"}").getBytes(StandardCharsets.UTF_8));
            zos.putNextEntry(new ZipEntry("data/indexstatus.html"));
            zos.write("<html></html>".getBytes(StandardCharsets.UTF_8));
        }
        return bos.toByteArray();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 250 rounds of 20 ms, about five seconds, then returns even if done is still
        // false; the caller's asserts catch that case.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void downloadsUnzipsAndDownloadsAgainOnlyWhenUpdateTimeChanges() throws Exception {
        File camweb = new File(RuntimeEnvironment.getApplication().getFilesDir(), "camweb");
        File updateJson = new File(camweb, "data/update.json");
        File zipFile = new File(camweb, "web.zip");

        new UpdateManager(RuntimeEnvironment.getApplication()).checkUpdateInfo();
        // Done once update.json is unpacked and web.zip has been removed after unpacking.
        waitFor(() -> updateJson.exists() && !zipFile.exists());
        assertTrue(new File(camweb, "data/indexstatus.html").exists());
        assertFalse(zipFile.exists());

        // The update itself never writes this file, so its presence shows whether camweb was
        // cleared.
        File marker = new File(camweb, "marker");
        assertTrue(marker.createNewFile());
        new UpdateManager(RuntimeEnvironment.getApplication()).checkUpdateInfo();
        // With the same updateTime, wait for the second version read, then give an unwanted
        // download 300 ms to show up.
        waitFor(() -> versionReads.get() == 2);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // Still one zip read and the marker kept: an unchanged updateTime installs nothing.
        assertEquals(1, zipReads.get());
        assertTrue(marker.exists());

        // A new updateTime should make the next check download again.
        updateTime = "2024-02-02";
        new UpdateManager(RuntimeEnvironment.getApplication()).checkUpdateInfo();
        waitFor(() -> zipReads.get() == 2 && !zipFile.exists() && updateJson.exists());
        // The marker's removal shows that the new bundle replaced the old directory contents.
        assertFalse(marker.exists());
        assertEquals("{\"update\":\"2024-02-02\"}", new String(Files.readAllBytes(updateJson.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void malformedVersionXmlGivesNull() throws Exception {
        // updateTime is never closed, so parsing fails and getUpdateInfo gives null instead of
        // throwing.
        assertNull(XMLParserUtil.getUpdateInfo(new ByteArrayInputStream("<update><updateTime>1</update>".getBytes())));
    }
}
