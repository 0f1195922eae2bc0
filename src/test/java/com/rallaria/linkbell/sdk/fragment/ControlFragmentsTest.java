/*
 * Checks the two control fragments inside ControlsExample's host screen. The PTZ fragment must
 * report its four arrow views and scale its pad to 0.6. The control bar must map each click tag to
 * its view and report clicks.
 */
package com.rallaria.linkbell.sdk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.rallaria.linkbell.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ControlFragmentsTest {
    // The view of each CLICK_TAG_ value, from 1 to 24.
    private static final int[] CONTROL_IDS = {R.id.btn_record, R.id.layout_talk, R.id.btn_talk,
            R.id.btn_talk_CircleProgressView, R.id.layout_human_detection, R.id.btn_human, R.id.btn_snap,
            R.id.layout_audio_yieye, R.id.btn_audio_yieye, R.id.layout_end_call, R.id.btn_end_call,
            R.id.layout_audio, R.id.btn_audio, R.id.tv_record_time, R.id.ll_btn_vga_layout, R.id.ll_vga_layout,
            R.id.tx_vga_one, R.id.tx_vga_two, R.id.layout_open_lamp, R.id.image_open_lamp,
            R.id.image_open_alert, R.id.layout_open_lock, R.id.btn_open_lock1, R.id.btn_open_lock2};

    /**
     * JUnit makes a new instance for every test, so a fresh host is built and set up each time and
     * received starts empty.
     */
    private final ControlsExample.HostActivity host =
            Robolectric.buildActivity(ControlsExample.HostActivity.class).setup().get();

    @Test
    public void ptzPadHandsItsArrowsLeftUpRightDownAtSixtyPercent() {
        // The PTZ listener has already fired during setup, before anything else was received.
        assertEquals("ptz arrows: ptz_left ptz_up ptz_right ptz_down", host.received.get(0));
        View pad = host.findViewById(R.id.ptz_constrainLayout);
        assertEquals(0.6f, pad.getScaleX(), 0f);
        assertEquals(0.6f, pad.getScaleY(), 0f);
    }

    @Test
    public void controlBarGivesEachTagsViewAndReportsTheRecordClick() {
        // A fragment that was never attached has no views, so even CLICK_TAG_RECORD gives null.
        assertNull(VideoControlOneFragment.newInstance(null, null)
                .getControlView(VideoControlOneFragment.CLICK_TAG_RECORD));
        for (int tag = 1; tag <= CONTROL_IDS.length; tag++) {
            // Tags start at 1, so tag t maps to index t - 1: tag 1 is btn_record and tag 24 is
            // btn_open_lock2.
            assertEquals("tag " + tag, CONTROL_IDS[tag - 1], host.controls.getControlView(tag).getId());
        }
        assertNull(host.controls.getControlView(0));
        // 0 and 25, just outside the range, give null.
        assertNull(host.controls.getControlView(CONTROL_IDS.length + 1));

        host.controls.getControlView(VideoControlOneFragment.CLICK_TAG_RECORD).performClick();
        assertEquals(Arrays.asList("ptz arrows: ptz_left ptz_up ptz_right ptz_down",
                "controls created, record control: btn_record", "click: tag 1 on btn_record"), host.received);
    }
}
