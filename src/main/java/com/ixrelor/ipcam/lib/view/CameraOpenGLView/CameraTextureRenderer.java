/*
 * GLSurfaceView renderer for hardware-decoded video. The decoder writes into a SurfaceTexture
 * created here; the GL thread attaches it to its own context, latches new images and draws them
 * with the quad and vertex shader shared with YuvRenderer. createSurfaceTexture and release run on
 * other threads and share surfaceTexture and attached with the GL thread under this object's lock.
 * Setting snapshotRequested asks for a snapshot, which the GL thread delivers.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws what MediaCodec decodes (hardware decoding) from the SurfaceTexture made by
 * createSurfaceTexture, attached to an external texture on the GL thread. A requested snapshot goes
 * to snapshotListener after the next draw.
 */
public class CameraTextureRenderer implements GLSurfaceView.Renderer {
    /**
     * Samples the external OES texture that the SurfaceTexture feeds; it depends on the aPos and
     * aTex names in YuvRenderer.VERTEX.
     */
    static final String FRAGMENT = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float; varying vec2 vTex; uniform samplerExternalOES s;"
            + "void main() { gl_FragColor = texture2D(s, vTex); }";

    public volatile boolean snapshotRequested = false;
    public OpenGLCameraInfterface snapshotListener = null;

    private final Context context;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Stays false until the current GL context has attached surfaceTexture, and is reset whenever
     * a new texture or context appears.
     */
    private boolean attached = false;
    /**
     * The frame listener sets it on another thread, and the GL thread clears it after latching the
     * image.
     */
    private volatile boolean frameAvailable = false;
    private int program = 0;
    private final int[] texture = new int[1];
    private int viewWidth = 0;
    private int viewHeight = 0;

    public CameraTextureRenderer(Context context) {
        this.context = context;
    }

    /** A detached SurfaceTexture for the decoder's output; the GL thread attaches it. */
    public synchronized SurfaceTexture createSurfaceTexture() {
        if (surfaceTexture == null) {
            // Created detached so that it can be attached later on the GL thread, where a GL
            // context exists.
            surfaceTexture = new SurfaceTexture(false);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture st) {
                    frameAvailable = true;
                }
            });
            attached = false;
        }
        return surfaceTexture;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = YuvRenderer.buildProgram(YuvRenderer.VERTEX, FRAGMENT);
        GLES20.glGenTextures(1, texture, 0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        synchronized (this) {
            // A new context means a new texture name, so the next draw must attach again.
            attached = false;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (surfaceTexture == null) {
                // Before createSurfaceTexture, or after release, each draw only clears the view.
                return;
            }
            if (!attached) {
                // Attaching waits for the draw call because it needs the GL context current on
                // this thread.
                surfaceTexture.attachToGLContext(texture[0]);
                attached = true;
            }
            if (frameAvailable) {
                frameAvailable = false;
                // Only the newest image is latched; without a new frame, the last one is drawn
                // again.
                surfaceTexture.updateTexImage();
            }
        }
        GLES20.glUseProgram(program);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, texture[0]);
        YuvRenderer.drawQuad(program);
        if (snapshotRequested) {
            snapshotRequested = false;
            if (snapshotListener != null) {
                // Read back after the draw so the snapshot holds this frame, and on the GL thread,
                // as readPixels needs.
                snapshotListener.onSnapshot(readViewportBitmap(viewWidth, viewHeight));
            }
        }
    }

    /** The GL viewport read back (on the GL thread), or null before anything is drawn. */
    public Bitmap readViewportBitmap(int width, int height) {
        // program stays 0 until onSurfaceCreated has run.
        if (width <= 0 || height <= 0 || program == 0) {
            return null;
        }
        // The size is cut to the viewport so the read stays inside the drawn area.
        return YuvRenderer.readPixels(Math.min(width, viewWidth), Math.min(height, viewHeight));
    }

    public synchronized void release() {
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
