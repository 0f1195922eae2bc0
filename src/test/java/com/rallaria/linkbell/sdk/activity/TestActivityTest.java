/*
 * Checks TestActivity end to end: the 16:9 video layout, connection and decoding, frames that
 * arrive before the surface or are too big for an input buffer, a wrong password, full-screen
 * rotation and back handling, and teardown. Each test starts the screen through LiveViewStart and
 * waits on the shared decoded counter or on log lines. closeScreen shuts the screen down
 * afterwards unless the test already has.
 */
package com.rallaria.linkbell.sdk.activity;

import static com.rallaria.linkbell.sdk.activity.LiveViewStart.await;
import static com.rallaria.linkbell.sdk.activity.LiveViewStart.decoded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.linkbell.sdk.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {
    private ActivityController<TestActivity> controller;

    @After
    public void closeScreen() throws InterruptedException {
        // Tests that close the screen themselves leave it destroyed, so a second close is skipped.
        if (!controller.get().isDestroyed()) {
            LiveViewStart.close(controller);
        }
    }

    private static boolean logged(String tag, String message) {
        // Matches by prefix, so a check for the start of a message also matches any longer line.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.startsWith(message));
    }

    @Test
    public void liveViewOpensAt16To9AndDecodesTheDeviceStream() throws InterruptedException {
        controller = LiveViewStart.launch();
        ViewGroup.LayoutParams video = controller.get().findViewById(R.id.gl_surfaceView).getLayoutParams();
        DisplayMetrics metrics = controller.get().getResources().getDisplayMetrics();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.width);
        // The height is the display width times 9/16, truncated: 320 pixels wide gives 180.
        assertEquals((int) (metrics.widthPixels * 9f / 16f), video.height);

        // More than the clip's first second, so the next key frame has been decoded too.
        await(() -> decoded.get() > 30);
        // Checks that a connect result of 0 was logged for the configured uid, then that the
        // hardware decoder was created.
        assertTrue(logged("tanyi", "onConnectResult: 0--YOUR_DEVICE_UID"));
        assertTrue(logged("LinkBell", "Create H264 hardware decoder success"));
    }

    @Test
    public void framesThatComeBeforeTheSurfaceDoNotStopTheDecoder() throws InterruptedException {
        // false keeps the GL surface away until the link reports result 0, so early frames find no
        // surface.
        controller = LiveViewStart.launch(false);
        await(() -> logged("tanyi", "onConnectResult: 0"));
        // A few frames at 25 per second arrive with no surface yet.
        Thread.sleep(300);
        LiveViewStart.playSurface(controller.get());
        // A frame that reaches the decoder after the late surface shows that the earlier frames
        // did not stop decoding.
        await(() -> decoded.get() > 0);
    }

    @Test
    public void aFrameLargerThanTheInputBufferDoesNotStopTheDecoder() throws InterruptedException {
        controller = LiveViewStart.launch();
        await(() -> decoded.get() > 0);
        // Takes the stream callback that the screen registered on the SDK singleton, so the test
        // can push frames as the device thread would.
        EasyCamApi.EasyCamAVStreamCallback stream = ReflectionHelpers.getField(EasyCamApi.getInstance(), "mCallback");
        // Ten key frames, each a byte larger than an input buffer: as many as the decoder has buffers.
        for (int i = 0; i < 10; i++) {
            // Arguments: handle 1, a zeroed 100001-byte buffer from offset 0, timestamp 0, frame
            // type 1 for a key frame, 320x180 at 25 fps, bit rate and FEC index 0, and no
            // rectangles.
            stream.receiveVideoStream(1, new byte[100001], 0, 100001, 0, 1, 320, 180, 25, 0, 0, null);
        }
        int before = decoded.get();
        // Thirty more decoded frames after the oversized ones show that the decoder is still
        // running.
        await(() -> decoded.get() > before + 30);
    }

    @Test
    public void wrongPasswordGivesANonZeroResultAndNoStream() throws InterruptedException {
        // setProperty returns the old password, which the finally block restores so that later
        // launches connect normally.
        String password = System.setProperty("easycam.password", "wrong");
        try {
            controller = LiveViewStart.launch();
            // Waits for any connect result, whatever its value.
            await(() -> logged("tanyi", "onConnectResult: "));
        } finally {
            System.setProperty("easycam.password", password);
        }
        assertFalse(logged("tanyi", "onConnectResult: 0"));
        assertFalse(logged("LinkBell", "Init hw decoder"));
        assertEquals(0, decoded.get());
    }

    @Test
    public void fullScreenTurnsToLandscapeAndBackReturnsToPortraitThenCloses() throws InterruptedException {
        controller = LiveViewStart.launch();
        TestActivity activity = controller.get();
        View full = activity.findViewById(R.id.test_iv_full);
        View back = activity.findViewById(R.id.test_back);
        View video = activity.findViewById(R.id.gl_surfaceView);

        full.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // Requesting an orientation does not rotate Robolectric's screen, so the test sets the
        // landscape qualifier and delivers the configuration change itself.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(View.GONE, full.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().height);
        // The width is the display height times 16/9, truncated: 320 pixels high gives 568.
        assertEquals((int) (metrics.heightPixels * 16f / 9f), video.getLayoutParams().width);

        back.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        // In landscape, back only returns to portrait; the second back, in portrait, finishes the
        // screen.
        assertFalse(activity.isFinishing());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        metrics = activity.getResources().getDisplayMetrics();
        assertEquals(View.VISIBLE, full.getVisibility());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, video.getLayoutParams().width);
        assertEquals((int) (metrics.widthPixels * 9f / 16f), video.getLayoutParams().height);

        back.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closingLogsTheHandleOutAndStopsTheWorkerAndDecoder() throws InterruptedException {
        controller = LiveViewStart.launch();
        await(() -> decoded.get() > 0);
        TestActivity activity = controller.get();
        // Held before closing so its state can still be checked after the screen is destroyed.
        Thread worker = ReflectionHelpers.getField(activity, "mVideoQueueProcess");

        LiveViewStart.close(controller);
        assertTrue(logged("LinkBell", "logout complete, return = 0"));
        assertFalse(worker.isAlive());
        assertNull(ReflectionHelpers.getField(activity, "mMediaCodec"));
        assertNotEquals(0, decoded.get());
    }
}
