/*
 * Unit tests of ECVideoFrameQueue through a subclass whose onTake records each frame as text: its
 * bytes, timestamp, type and size.
 */
package com.rallaria.linkbell.sdk.util;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.rallaria.easycamsdk.IVPRect;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ECVideoFrameQueueTest {
    private final List<String> taken = new ArrayList<>();
    /**
     * Capacity 2, so a third add before any take finds the queue full.
     */
    private final ECVideoFrameQueue queue = new ECVideoFrameQueue(2) {
        @Override
        protected boolean onTake(byte[] data, int len, int offset, long timestamp, int frameType, int width,
                                 int height, int frameRate, int frameIndex, int bitRate, int fec_idx,
                                 IVPRect[] vpRect) {
            // offset is always 0 here, since take passes the copied array whole.
            taken.add(new String(data, offset, len, US_ASCII) + " t" + timestamp + " type" + frameType
                    + " " + width + "x" + height);
            return true;
        }
    };

    private void add(byte[] data, int offset, int len, long timestamp, int frameType) {
        queue.add(data, offset, len, timestamp, frameType, 320, 180, 25, 0, 0, 0, null);
    }

    @Test
    public void fullQueueRefusesAFrameAndTakeGivesCopiesOldestFirst() throws InterruptedException {
        byte[] sdkBuffer = "xxABCDyy".getBytes(US_ASCII);
        add(sdkBuffer, 2, 4, 0, 1);
        sdkBuffer[2] = 'Z'; // the SDK reuses its buffer
        // The buffer now reads xxZBCDyy, so offset 1 with length 2 gives xZ, while the first frame
        // keeps ABCD.
        add(sdkBuffer, 1, 2, 40, 0);
        assertThrows(IllegalStateException.class, () -> add(sdkBuffer, 0, 1, 80, 0));

        queue.take();
        queue.take();
        assertEquals(Arrays.asList("ABCD t0 type1 320x180", "xZ t40 type0 320x180"), taken);
    }

    @Test
    public void clearDropsWaitingFramesAndTakeEndsWhenInterrupted() throws InterruptedException {
        add("old".getBytes(US_ASCII), 0, 3, 0, 1);
        queue.clear();
        add("new".getBytes(US_ASCII), 0, 3, 40, 1);
        // Only the frame added after clear is left to take.
        queue.take();
        assertEquals(Arrays.asList("new t40 type1 320x180"), taken);

        // With the interrupt flag already set, take throws at once instead of blocking, and the
        // throw also clears the flag.
        Thread.currentThread().interrupt();
        assertThrows(InterruptedException.class, queue::take);
    }
}
