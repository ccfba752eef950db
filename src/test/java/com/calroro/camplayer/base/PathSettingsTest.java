package com.calroro.camplayer.base;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PathSettingsTest {
    @Test
    public void namesGoIntoTheCreatedSaveFolderWithTheirKind() {
        String video = PathSettings.saveVideoFt(), snap = PathSettings.saveSnapShotFt();
        assertTrue(new File(PathSettings.savePath()).isDirectory());
        assertTrue(video, video.startsWith(PathSettings.savePath()) && video.endsWith(".mp4"));
        assertTrue(snap, snap.startsWith(PathSettings.savePath()) && snap.endsWith(".jpg"));
    }
}
