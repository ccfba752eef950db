package com.elbefen.smarthic.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginEntry;
import org.apache.cordova.PluginManager;

import com.elreto.main.update.UpdateManager;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start under Robolectric; its main is the README's start command. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(AppStartTest.class).wasSuccessful() ? 0 : 1);
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    @Test
    public void mainActivityStartsWithTheSevenPlugins() throws Exception {
        // CaminitPlugin checks for updates at start: only loopback, where nothing listens.
        UpdateManager.QUERY_URL = "http://127.0.0.1:9/version.xml";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        CordovaWebView appView = field(activity, CordovaActivity.class, "appView");
        String launchUrl = field(activity, CordovaActivity.class, "launchUrl");
        PluginManager pm = appView.getPluginManager();
        Map<String, PluginEntry> entries = field(pm, PluginManager.class, "entryMap");
        System.out.println("started " + activity.getClass().getName() + " at " + launchUrl);
        for (PluginEntry e : entries.values()) {
            System.out.println("plugin " + e.service + " -> " + e.pluginClass + (e.onload ? " (loaded at start)" : ""));
        }
        assertEquals("file:///android_asset/www/index.html", launchUrl);
        // the seven plugins of config.xml and Cordova's own CoreAndroid
        assertEquals(8, entries.size());
        assertNotNull(pm.getPlugin("CaminitPlugin"));
    }
}
