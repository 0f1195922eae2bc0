/*
 * Stand-in for the camera's device SDK (com.rallaria.easycamsdk), which cannot be had here: a plain
 * in-process device, no network. It streams the clip named by the system property easycam.video.
 */
package com.rallaria.easycamsdk;

import org.jcodec.codecs.h264.H264Utils;
import org.jcodec.codecs.h264.io.model.NALUnit;
import org.jcodec.codecs.h264.io.model.NALUnitType;
import org.jcodec.common.model.Size;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class EasyCamApi {
    private static final int FRAME_RATE = 25;
    private static final EasyCamApi INSTANCE = new EasyCamApi();

    public interface EasyCamAVStreamCallback {
        void receiveVideoStream(int focusedHandle, byte[] data, int offset, int len, long timestamp,
                                int frame_type, int frame_width, int frame_height, int frame_rate,
                                int bit_rate, int fec_idx, IVPRect[] vpRect);

        void receiveAudioStream(int focusedHandle, byte[] data, int offset, int len, long timestamp);
    }

    private final AtomicInteger mNextHandle = new AtomicInteger();
    private final Set<Integer> mLiveHandles = ConcurrentHashMap.newKeySet();
    private volatile EasyCamAVStreamCallback mCallback;

    public static EasyCamApi getInstance() {
        return INSTANCE;
    }

    /** Frames go to the callback set at the moment each is sent; with none they are dropped. */
    public void setAVStreamCallback(EasyCamAVStreamCallback callback) {
        mCallback = callback;
    }

    /** Ends the handle and its stream: 0, or -1 for an unknown or already ended handle. */
    public int logOut(int handle) {
        return mLiveHandles.remove(handle) ? 0 : -1;
    }

    int open() {
        int handle = mNextHandle.incrementAndGet();
        mLiveHandles.add(handle);
        return handle;
    }

    boolean isLive(int handle) {
        return mLiveHandles.contains(handle);
    }

    /**
     * Sends the clip one access unit at a time (parameter sets and SEI with the slice after them),
     * at FRAME_RATE, until it ends or the handle is logged out.
     */
    void stream(int handle) {
        byte[] clip;
        try {
            clip = Files.readAllBytes(Paths.get(System.getProperty("easycam.video")));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Each frame: offset, length, 1 for a key (IDR) frame and 0 otherwise.
        List<int[]> frames = new ArrayList<>();
        Size size = null;
        ByteBuffer buf = ByteBuffer.wrap(clip);
        int start = 0;
        boolean hasSlice = false;
        boolean idr = false;
        while (buf.hasRemaining()) {
            int pos = buf.position();
            ByteBuffer nal = H264Utils.nextNALUnit(buf);
            if (nal == null || !nal.hasRemaining()) {
                break;
            }
            NALUnitType type = NALUnit.read(nal.duplicate()).type;
            boolean slice = type == NALUnitType.IDR_SLICE || type == NALUnitType.NON_IDR_SLICE;
            // A slice whose first_mb_in_slice is 0 (its first header bit is 1) starts a picture.
            boolean firstSlice = slice && (nal.get(nal.position() + 1) & 0x80) != 0;
            if (hasSlice && (!slice || firstSlice)) {
                frames.add(new int[]{start, pos - start, idr ? 1 : 0});
                start = pos;
                hasSlice = false;
                idr = false;
            }
            if (type == NALUnitType.SPS) {
                ByteBuffer sps = nal.duplicate();
                sps.get();
                size = H264Utils.getPicSize(H264Utils.readSPS(sps));
            }
            hasSlice |= slice;
            idr |= type == NALUnitType.IDR_SLICE;
        }
        if (hasSlice) {
            frames.add(new int[]{start, clip.length - start, idr ? 1 : 0});
        }
        int bitRate = frames.isEmpty() ? 0 : (int) (clip.length * 8L * FRAME_RATE / frames.size());
        long began = System.currentTimeMillis();
        for (int i = 0; i < frames.size() && isLive(handle); i++) {
            int[] frame = frames.get(i);
            EasyCamAVStreamCallback callback = mCallback;
            if (callback != null) {
                callback.receiveVideoStream(handle, clip, frame[0], frame[1], i * 1000L / FRAME_RATE, frame[2],
                        size.getWidth(), size.getHeight(), FRAME_RATE, bitRate, 0, null);
            }
            long wait = began + (i + 1) * 1000L / FRAME_RATE - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
