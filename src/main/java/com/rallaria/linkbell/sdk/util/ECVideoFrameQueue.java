/*
 * Hands video frames from a producing thread to a consuming one in arrival order. add copies the
 * bytes into a Frame and offers it to a fixed-size blocking queue; it fails when the queue is full
 * rather than waiting. take blocks for the oldest Frame and passes its fields to the subclass's
 * onTake on the calling thread.
 */
package com.rallaria.linkbell.sdk.util;

import com.rallaria.easycamsdk.IVPRect;

import java.util.concurrent.ArrayBlockingQueue;

/**
 * A bounded queue of video frames between the SDK's stream thread and a decoding thread. add
 * copies each frame, since the SDK reuses its buffer; take hands the oldest frame to onTake.
 */
public abstract class ECVideoFrameQueue {
    private final ArrayBlockingQueue<Frame> mFrames;

    private static class Frame {
        byte[] data;
        long timestamp;
        int frameType, width, height, frameRate, frameIndex, bitRate, fecIdx;
        IVPRect[] vpRect;
    }

    public ECVideoFrameQueue(int capacity) {
        mFrames = new ArrayBlockingQueue<>(capacity);
    }

    /**
     * Throws IllegalStateException when the queue already holds capacity frames.
     */
    public void add(byte[] data, int offset, int len, long timestamp, int frameType, int width, int height,
                    int frameRate, int frameIndex, int bitRate, int fecIdx, IVPRect[] vpRect) {
        Frame frame = new Frame();
        frame.data = new byte[len];
        // Only data[offset, offset + len) is kept, so a frame of length 4 at offset 2 of an 8-byte
        // buffer becomes a 4-byte array.
        System.arraycopy(data, offset, frame.data, 0, len);
        frame.timestamp = timestamp;
        frame.frameType = frameType;
        frame.width = width;
        frame.height = height;
        frame.frameRate = frameRate;
        frame.frameIndex = frameIndex;
        frame.bitRate = bitRate;
        frame.fecIdx = fecIdx;
        // The rectangle array is kept by reference, not copied.
        frame.vpRect = vpRect;
        mFrames.add(frame);
    }

    /**
     * Waits for a frame, removes the oldest and returns what onTake returns for it.
     */
    public boolean take() throws InterruptedException {
        Frame f = mFrames.take();
        // onTake gets len before offset, the reverse of add's order, and offset is always 0
        // because the copy starts at index 0.
        return onTake(f.data, f.data.length, 0, f.timestamp, f.frameType, f.width, f.height, f.frameRate,
                f.frameIndex, f.bitRate, f.fecIdx, f.vpRect);
    }

    public void clear() {
        mFrames.clear();
    }

    protected abstract boolean onTake(byte[] data, int len, int offset, long timestamp, int frameType,
                                      int width, int height, int frameRate, int frameIndex, int bitRate,
                                      int fec_idx, IVPRect[] vpRect);
}
