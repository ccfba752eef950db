/*
 * Runs IcareTools' licence check with the JVM's HTTP proxy set to a freshly closed loopback port,
 * so the check's request fails with a connection refusal. survey waits for the single answer the
 * check hands its callback. After each answer the test expects isEffective to stay false. A null
 * first key must get the fixed "param(s) error" answer.
 */
package com.lib.icare.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** The licence server can't be had, so the check always refuses. */
@RunWith(RobolectricTestRunner.class)
public class IcareToolsTest {

    @After
    public void tearDown() {
        // System properties are JVM-wide, so the dead proxy would also reach later tests run in
        // the same JVM unless both are cleared here.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    String survey(Activity activity, String ak, String ck) throws InterruptedException {
        // Capacity one: the check is expected to answer once, and a second add on the full queue
        // would throw IllegalStateException.
        BlockingQueue<String> answers = new ArrayBlockingQueue<>(1);
        IcareTools.check(activity, ak, ck, r -> answers.add(String.valueOf(r)));
        // poll gives null after five seconds with no answer, and the test's answer.contains then
        // throws instead of failing an assertion.
        return answers.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void checkRefuses() throws Exception {
        // The check's host must not be reached: its request goes to a closed loopback port instead.
        int closed;
        // Port 0 lets the system pick a free port, and closing the socket at the end of the try
        // leaves nothing listening there.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String answer = survey(activity, "ak", "ck");
        assertTrue(answer, answer.contains("refused")); // the proxy was asked, no name was looked up
        assertFalse(IcareTools.isEffective());
        assertEquals("param(s) error", survey(activity, null, "ck"));
        assertFalse(IcareTools.isEffective());
    }
}
