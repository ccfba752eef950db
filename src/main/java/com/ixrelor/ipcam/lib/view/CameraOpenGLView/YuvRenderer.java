/*
 * GLSurfaceView renderer for software-decoded I420 frames. setFrame copies each frame into a
 * private array under the object's lock, and each onDrawFrame uploads its three planes as
 * luminance textures and draws a full-view quad; the shared lock keeps the GL thread from reading
 * a half-copied frame. CameraTextureRenderer also uses the static helpers that build programs,
 * draw the quad and read pixels back. Snapshots are built on the CPU from the stored frame.
 */
package com.ixrelor.ipcam.lib.view.CameraOpenGLView;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws I420 frames (software decoding) with one luminance texture per plane, converted to RGB
 * in the fragment shader. A requested snapshot goes to snapshotListener after the next draw.
 */
public class YuvRenderer implements GLSurfaceView.Renderer {
    static final String VERTEX = "attribute vec4 aPos; attribute vec2 aTex; varying vec2 vTex;"
            + "void main() { gl_Position = aPos; vTex = aTex; }";
    /**
     * Luminance textures return each sample in .r. Chroma is centered by subtracting 0.5 and
     * converted with full-range YUV-to-RGB coefficients, with Y used as is.
     */
    static final String FRAGMENT = "precision mediump float; varying vec2 vTex;"
            + "uniform sampler2D sy; uniform sampler2D su; uniform sampler2D sv;"
            + "void main() { float y = texture2D(sy, vTex).r; float u = texture2D(su, vTex).r - 0.5;"
            + " float v = texture2D(sv, vTex).r - 0.5;"
            + " gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0); }";
    /** A full-view quad: x, y, s, t for each corner. */
    static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    public volatile boolean snapshotRequested = false;
    public OpenGLCameraInfterface snapshotListener = null;

    private byte[] frame = null;
    private int frameWidth = 0;
    private int frameHeight = 0;
    private int program = 0;
    private final int[] textures = new int[3];

    public synchronized void setFrame(ByteBuffer i420, int width, int height) {
        // For 640x480 the size is 307200 Y bytes plus two 76800-byte chroma planes, 460800 in all;
        // the array is reused while the size stays the same.
        int size = width * height * 3 / 2;
        if (frame == null || frame.length != size) {
            frame = new byte[size];
        }
        // duplicate leaves the caller's position and limit untouched, and copying starts at index
        // 0 whatever that position was.
        ByteBuffer src = i420.duplicate();
        src.position(0);
        // A shorter source fills only the front of the array; the rest keeps the previous frame's
        // bytes, or zeros if the array was just allocated.
        src.get(frame, 0, Math.min(size, src.remaining()));
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * Must run on the GL thread. It compiles both shaders, attaches them and links them, then
     * returns the program name.
     */
    static int buildProgram(String vertex, String fragment) {
        int program = GLES20.glCreateProgram();
        int[] types = {GLES20.GL_VERTEX_SHADER, GLES20.GL_FRAGMENT_SHADER};
        String[] sources = {vertex, fragment};
        for (int i = 0; i < 2; i++) {
            int shader = GLES20.glCreateShader(types[i]);
            GLES20.glShaderSource(shader, sources[i]);
            GLES20.glCompileShader(shader);
            GLES20.glAttachShader(program, shader);
        }
        GLES20.glLinkProgram(program);
        return program;
    }

    static void drawQuad(int program) {
        FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        // Interleaved x, y, s, t floats give a 16-byte stride, and the texture pointer starts two
        // floats in. The quad maps t=1 to the bottom of the view, so the first texture row appears
        // at the top.
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    /** The current GL viewport read back into a bitmap (on the GL thread only). */
    static Bitmap readPixels(int width, int height) {
        ByteBuffer rgba = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // glReadPixels returns rows bottom first, so bitmap row 0 comes from GL row
                // height-1; the RGBA bytes are packed into opaque ARGB ints.
                int i = ((height - 1 - y) * width + x) * 4;
                pixels[y * width + x] = 0xFF000000 | (rgba.get(i) & 0xFF) << 16 | (rgba.get(i + 1) & 0xFF) << 8 | (rgba.get(i + 2) & 0xFF);
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = buildProgram(VERTEX, FRAGMENT);
        // One texture each for Y, U and V; clamp-to-edge keeps linear filtering from wrapping at
        // the borders.
        GLES20.glGenTextures(3, textures, 0);
        for (int t : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, t);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        synchronized (this) {
            if (frame == null) {
                // With no frame only the clear happens, and a pending snapshot stays requested
                // until a frame arrives.
                return;
            }
            GLES20.glUseProgram(program);
            // Alignment 1 lets plane rows whose width is not a multiple of four, such as a
            // 318-pixel chroma row, upload without row padding.
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            // For 640x480, U starts at 307200 and V at 384000; the chroma planes are half width
            // and half height.
            int[] offsets = {0, frameWidth * frameHeight, frameWidth * frameHeight * 5 / 4};
            String[] names = {"sy", "su", "sv"};
            for (int i = 0; i < 3; i++) {
                int w = i == 0 ? frameWidth : frameWidth / 2, h = i == 0 ? frameHeight : frameHeight / 2;
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                // All three planes are uploaded on every draw, even if setFrame has not run since.
                // slice makes GL read from the plane's own offset.
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, w, h, 0, GLES20.GL_LUMINANCE,
                        GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(frame, offsets[i], w * h).slice());
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, names[i]), i);
            }
        }
        drawQuad(program);
        if (snapshotRequested) {
            snapshotRequested = false;
            if (snapshotListener != null) {
                // The snapshot is taken at the frame's own size from the stored bytes, not from
                // the drawn viewport.
                snapshotListener.onSnapshot(readViewportBitmap(frameWidth, frameHeight));
            }
        }
    }

    /** The frame shown, as an ARGB bitmap of width x height (scaled from the frame). */
    public synchronized Bitmap readViewportBitmap(int width, int height) {
        if (frame == null || width <= 0 || height <= 0) {
            return null;
        }
        int[] pixels = new int[width * height];
        int fw = frameWidth, fh = frameHeight;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Nearest-neighbour scaling: when a 640x480 frame is read at 320x240, output x=10
                // samples source column 20.
                int sx = x * fw / width, sy = y * fh / height;
                int yy = frame[sy * fw + sx] & 0xFF;
                // One chroma sample covers a 2x2 block of luma, so both coordinates are halved.
                int c = (sy / 2) * (fw / 2) + sx / 2;
                int u = (frame[fw * fh + c] & 0xFF) - 128, v = (frame[fw * fh * 5 / 4 + c] & 0xFF) - 128;
                // Same conversion as the shader, with chroma centered at 128 and each channel
                // clamped to 0..255.
                int r = clamp(yy + 1.402 * v), g = clamp(yy - 0.344 * u - 0.714 * v), b = clamp(yy + 1.772 * u);
                pixels[y * width + x] = 0xFF000000 | r << 16 | g << 8 | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(double c) {
        return (int) Math.max(0, Math.min(255, c));
    }

    public synchronized void release() {
        // After this, each draw only clears, and readViewportBitmap returns null until the next
        // setFrame.
        frame = null;
    }
}
