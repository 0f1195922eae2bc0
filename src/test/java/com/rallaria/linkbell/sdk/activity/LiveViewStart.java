/*
 * Shared launch, surface and wait helpers for the activity tests, plus a run that plays the whole
 * clip. launch registers a fake H.264 decoder that copies input to output and counts frames in
 * decoded. It then builds TestActivity, optionally plays the GL surface callbacks, and drives the
 * lifecycle to resumed. await and close pump the main looper until a condition holds. decoded is
 * static and reset on each launch, so it tracks one screen at a time.
 */
package com.rallaria.linkbell.sdk.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaFormat;
import android.os.Looper;

import com.rallaria.linkbell.sdk.R;
import com.rallaria.linkbell.sdk.opengl.CameraGLSurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Starts TestActivity, the app's launcher screen, under Robolectric with the stand-in device of
 * stubs/ (set in pom.xml), lets the clip play to its end and closes the screen. It is not a test:
 * the default test run leaves it out, and the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveViewStart {
    /** Frames that reached the decoder. */
    static final AtomicInteger decoded = new AtomicInteger();

    /**
     * Starts the screen and plays the host's parts that Robolectric lacks: an H.264 decoder that
     * passes its input on, with the input size that TestActivity asks for, and the GL surface.
     */
    static ActivityController<TestActivity> launch() {
        return launch(true);
    }

    /** With surfaceFirst false, the caller plays the GL surface later, with playSurface. */
    static ActivityController<TestActivity> launch(boolean surfaceFirst) {
        decoded.set(0);
        // Input and output buffers are both 100000 bytes, so a 100001-byte frame cannot fit in one
        // input buffer.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(100000, 100000, (in, out) -> {
                    out.put(in);
                    decoded.incrementAndGet();
                }));
        // By default the surface is played as soon as the view exists, so that it is there before
        // the link is.
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).create();
        if (surfaceFirst) {
            playSurface(controller.get());
        }
        // The remaining lifecycle steps bring the screen to resumed, visible and top; with
        // surfaceFirst false, the surface is still absent at this point.
        return controller.start().postCreate(null).resume().visible().topActivityResumed(true);
    }

    static void playSurface(TestActivity activity) {
        CameraGLSurfaceView view = activity.findViewById(R.id.gl_surfaceView);
        // Calls the renderer methods directly on the test thread with null GL objects, which these
        // methods never use; the size passed is whatever the view has at that moment.
        view.onSurfaceCreated(null, null);
        view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            // Running the main looper's pending tasks lets work that other threads posted to the
            // main thread go ahead while waiting.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Closes the screen and waits until its logout has finished. */
    static void close(ActivityController<TestActivity> controller) throws InterruptedException {
        controller.pause().stop().destroy();
        // Polls TestActivity's private mHandle until it reads -1, pumping the looper as await
        // does.
        await(() -> (int) ReflectionHelpers.getField(controller.get(), "mHandle") == -1);
    }

    @Test
    public void run() throws InterruptedException {
        ActivityController<TestActivity> controller = launch();
        // The clip has ended once a second passes with no new frame.
        for (int seen = -1; seen != decoded.get(); Thread.sleep(1000)) {
            // seen starts at -1, so the first pass always runs. If two readings a second apart are
            // both 0, the loop stops after one second; readings of 25, 50 and 50 stop it after
            // two. This loop does not pump the main looper.
            seen = decoded.get();
        }
        close(controller);
    }
}
