/*
 * Keeps a fixed set of FrameBuffers and hands out the first one that is free. All methods
 * synchronize on the pool, so a slot can't be handed to two callers at once. acquire returns null
 * when every slot is in use. release(null) is ignored.
 */
package com.ixrelor.ipcam.lib.control;

public class FrameBufferPool {
    private FrameBuffer[] buffers = new FrameBuffer[0];
    private int count = 0;
    public FrameBufferPool(int paramCount){
        // Creates count buffers of length 0, so allocate must run again with a real frame size
        // before frames can be stored.
        allocate(paramCount, 0);
    }

    public synchronized void allocate(int paramCount, int frameSize) {
        // Replaces the whole array, so buffers handed out earlier are no longer tracked by the
        // pool.
        buffers = new FrameBuffer[paramCount];
        count = paramCount;
        for (int i = 0; i < count; i++) {
            buffers[i] = new FrameBuffer(i, frameSize);
            release(buffers[i]);
        }
    }

    public synchronized void release(FrameBuffer frame) {
        if (frame != null)
            frame.inUse = false;
    }

    public synchronized void releaseAll() {
        for (int i = 0; i < count; i++)
            buffers[i].inUse = false;
    }

    public synchronized FrameBuffer acquire() {
        FrameBuffer result = null;
        // Linear scan from index 0, so lower slots are reused first; with count 3 and slots 0 and
        // 1 busy, slot 2 is returned.
        for (int i = 0; i < count; i++) {
            FrameBuffer b = buffers[i];
            if (!b.inUse) {
                b.inUse = true;
                result = b;
                break;
            }
        }
        return result;
    }
}
