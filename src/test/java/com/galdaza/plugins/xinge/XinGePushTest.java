/*
 * Tests XinGePush with a real Cordova interface and the app's push receivers. register picks a
 * push channel from Build.MANUFACTURER and reports an onbind event carrying the brand and the
 * channel's token. The receivers turn an incoming push or a notification click into an activity
 * start. When the payload has an id, they also send an event on the kept callback. Each test feeds
 * the receivers broadcasts shaped like their channel's, then drains the main looper before
 * checking started activities and results.
 */
package com.galdaza.plugins.xinge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.elreto.main.call.CameraPlayerCall;
import com.elreto.main.call.CameraPlayerEnter;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** XinGePush called as Cordova calls it, and the four push receivers fed as their SDKs feed them. */
@RunWith(RobolectricTestRunner.class)
public class XinGePushTest {
    /**
     * A readable JSON payload: message becomes the call screen's message, page is passed on
     * unchanged, and only id goes into onmessage events.
     */
    private static final String PAYLOAD = "{\"message\":\"Door bell\",\"page\":\"wdnrtsp://cam@1@2@127.0.0.1@80@t\",\"id\":\"42\"}";
    private final List<PluginResult> results = new ArrayList<>();
    /**
     * Replaces delivery to a web view with this list, so each test can inspect status,
     * keepCallback and message.
     */
    private final CallbackContext callback = new CallbackContext("XinGePush1", null) {
        @Override
        public void sendPluginResult(PluginResult result) {
            results.add(result);
        }
    };
    private Application app;
    private ExecutorService pool;
    private XinGePush plugin;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A single thread, handed to Cordova as the plugin's thread pool.
        pool = Executors.newSingleThreadExecutor();
        plugin = new XinGePush();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These actions need no web view and no preferences.
        plugin.privateInitialize("XinGePush", new CordovaInterfaceImpl(activity, pool), null, null);
    }

    private boolean exec(String action) throws Exception {
        boolean ret = plugin.execute(action, new JSONArray(), callback);
        // Shutting down and awaiting termination is how exec knows that work sent to the pool has
        // finished. It also allows only one exec per setUp, so later calls either use
        // plugin.execute directly or run setUp again.
        pool.shutdown();
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS));
        // Then delivers whatever the pooled work posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return ret;
    }

    private JSONObject event(int i) throws Exception {
        // Every event must be OK with keepCallback set, or Cordova would drop the callback after
        // its first message.
        assertEquals(PluginResult.Status.OK.ordinal(), results.get(i).getStatus());
        assertTrue(results.get(i).getKeepCallback());
        return new JSONObject(results.get(i).getMessage());
    }

    private void send(Intent intent) {
        // Limits delivery to this app's receivers.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertStarted(Class<?> cls, String message) {
        // Takes the next queued start, so each call consumes one; when no start is queued, the
        // next line fails.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), started.getComponent().getClassName());
        assertEquals("wdnrtsp://cam@1@2@127.0.0.1@80@t", started.getStringExtra("page"));
        assertEquals(message, started.getStringExtra("message"));
    }

    @Test
    public void registerBindsThroughTheBrandsChannel() throws Exception {
        // maker -> brand reported, and the broadcast action and extra that carry the channel's token
        String[][] cases = {{"Xiaomi", "Xiaomi", "com.xiaomi.mipush.RECEIVE_MESSAGE", "args"},
                {"HUAWEI", "HUAWEI", "com.huawei.android.push.intent.REGISTRATION", "device_token"},
                {"Meizu", "Meizu", "com.meizu.flyme.push.intent.REGISTER.FEEDBACK", "pushId"},
                {"OPPO", "Xiaomi", "com.xiaomi.mipush.RECEIVE_MESSAGE", "args"}};
        for (String[] c : cases) {
            // MANUFACTURER is a static final field in Build, so it is set reflectively. setUp runs
            // again so that the plugin sees the new maker and gets a fresh pool.
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", c[0]);
            setUp();
            results.clear();
            shadowOf(app).clearBroadcastIntents();
            assertTrue(exec("register"));
            assertEquals(c[0], 1, results.size());
            JSONObject onbind = event(0);
            assertEquals("onbind", onbind.getString("type"));
            assertEquals(c[1], onbind.getJSONObject("data").getString("brand"));
            String token = null;
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if (c[2].equals(sent.getAction())) {
                    // The last broadcast with the channel's action wins. The first case's channel
                    // passes the token as the first item of an "args" list; the others pass it as
                    // a named string extra.
                    token = c[3].equals("args") ? sent.getStringArrayListExtra("args").get(0) : sent.getStringExtra(c[3]);
                }
            }
            // In the fourth case, a maker with no channel of its own falls back to the first
            // case's channel and brand.
            assertEquals(c[0], token, onbind.getJSONObject("data").getString("token"));
        }
    }

    @Test
    public void unregisterKeepsTheCallbackOpenAndUnknownActionsAreRefused() throws Exception {
        assertTrue(exec("unregister"));
        assertEquals(1, results.size());
        assertEquals(PluginResult.Status.NO_RESULT.ordinal(), results.get(0).getStatus());
        assertTrue(results.get(0).getKeepCallback());
        // Unregister's first broadcast is the FEEDBACK action with type 2.
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.tencent.android.tpush.action.FEEDBACK", sent.getAction());
        assertEquals(2, sent.getIntExtra("type", 0));

        // Called directly because exec shut the pool; an unknown action returns false and adds no
        // result.
        assertFalse(plugin.execute("bind", new JSONArray(), callback));
        assertEquals(1, results.size());
    }

    @Test
    public void eachReceiverOpensTheCallScreenAndTellsJavaScript() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        exec("register");
        // Drops the onbind event so that event(i) below counts receiver events from 0.
        results.clear();

        // A plain push opens CameraPlayerCall and sends onmessage with only the id.
        send(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("content", PAYLOAD));
        assertStarted(CameraPlayerCall.class, "Door bell");
        assertEquals("{\"data\":{\"id\":\"42\"},\"type\":\"onmessage\"}", event(0).toString());
        // notified marks a tapped notification: CameraPlayerEnter opens with no message extra, and
        // the event has empty data.
        send(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("content", PAYLOAD).putExtra("notified", true));
        assertStarted(CameraPlayerEnter.class, null);
        assertEquals("{\"data\":{},\"type\":\"onnotificationmessageclicked\"}", event(1).toString());

        String content = new JSONObject().put("content", PAYLOAD).toString();
        // This channel wraps the payload as a content field inside a JSON object and sends that
        // object as bytes.
        send(new Intent("com.huawei.android.push.intent.RECEIVE").putExtra("msg_data", content.getBytes()));
        assertStarted(CameraPlayerCall.class, "Door bell");
        assertEquals("{\"data\":{\"id\":\"42\"},\"type\":\"onmessage\"}", event(2).toString());
        // Its click carries the payload inside a JSON array.
        send(new Intent("com.huawei.android.push.intent.CLICK").putExtra("pushMsg", "[" + PAYLOAD + "]"));
        assertStarted(CameraPlayerEnter.class, null);
        assertEquals("onnotificationmessageclicked", event(3).getString("type"));

        // A message plus an extra marks a plain push; method "clicked" with selfDefine marks a
        // click.
        send(new Intent("com.meizu.flyme.push.intent.MESSAGE").putExtra("message", PAYLOAD).putExtra("extra", "m"));
        assertStarted(CameraPlayerCall.class, "Door bell");
        assertEquals("{\"data\":{\"id\":\"42\"},\"type\":\"onmessage\"}", event(4).toString());
        send(new Intent("com.meizu.flyme.push.intent.MESSAGE").putExtra("method", "clicked").putExtra("selfDefine", PAYLOAD));
        assertStarted(CameraPlayerEnter.class, null);
        assertEquals("{\"data\":{},\"type\":\"onnotificationmessageclicked\"}", event(5).toString());

        // The XG receiver opens the call screen and only logs its event.
        send(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE").putExtra("custom", PAYLOAD));
        assertStarted(CameraPlayerCall.class, "Door bell");
        // Still six events after the last push, because the PUSH_MESSAGE receiver adds none.
        assertEquals(6, results.size());
    }

    @Test
    public void messagesWithoutIdOrNotJsonSendNoEvent() throws Exception {
        exec("register");
        results.clear();
        // With no id, the call screen still opens with the message, but no event is sent.
        send(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("content", "{\"message\":\"m\",\"page\":\"wdnrtsp://cam@1@2@127.0.0.1@80@t\"}"));
        assertStarted(CameraPlayerCall.class, "m");
        send(new Intent("com.meizu.flyme.push.intent.MESSAGE").putExtra("message", "m").putExtra("extra", "not json"));
        send(new Intent("com.tencent.android.tpush.action.PUSH_MESSAGE"));
        // A broadcast carrying a command and a code but no content.
        send(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").putExtra("command", "register").putExtra("code", 70000001L));
        // The only start was the one from the id-less message, and assertStarted above already
        // consumed it.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(results.isEmpty());
    }
}
