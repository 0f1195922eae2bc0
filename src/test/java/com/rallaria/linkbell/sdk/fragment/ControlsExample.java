/*
 * Builds a host activity whose onCreate adds the PTZ fragment and the control bar to one vertical
 * container. It wires both fragments' listeners to print, which writes each line to standard
 * output and records it in received. run drives the host through setup and clicks the record
 * control, which produces the PTZ line, the control bar's creation line and one click line, in
 * that order.
 */
package com.rallaria.linkbell.sdk.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Example: a plain host screen that embeds both control fragments, as an app using them would,
 * and prints what their listeners receive. It is not a test: the default test run leaves it out,
 * and the README's example command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlsExample {

    /**
     * Public and static so that Robolectric can create it as an activity.
     */
    public static class HostActivity extends AppCompatActivity {
        final List<String> received = new ArrayList<>();
        VideoControlOneFragment controls;

        private void print(String line) {
            System.out.println(line);
            received.add(line);
        }

        private String name(View view) {
            // Gives the id's resource name, such as btn_record; an id without a resource name
            // makes Resources throw.
            return getResources().getResourceEntryName(view.getId());
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            // The container needs an id because the fragment transaction adds fragments by
            // container id.
            root.setId(View.generateViewId());
            setContentView(root);

            DevicePtzControlFragment ptz = DevicePtzControlFragment.newInstance(null, null);
            ptz.setDevicePtzControlListener((left, up, right, down) -> print("ptz arrows: "
                    + name(left) + " " + name(up) + " " + name(right) + " " + name(down)));
            controls = VideoControlOneFragment.newInstance(null, null);
            controls.setmOnClickListener(new VideoControlOneFragment.OnClickListener() {
                @Override
                public void VideoControlOnCreateView() {
                    print("controls created, record control: "
                            + name(controls.getControlView(VideoControlOneFragment.CLICK_TAG_RECORD)));
                }

                @Override
                public void VideoControlOnClick(View view, int clickTag) {
                    print("click: tag " + clickTag + " on " + name(view));
                }
            });
            // commitNow creates both fragments' views before onCreate returns, so callers can use
            // controls at once.
            getSupportFragmentManager().beginTransaction()
                    .add(root.getId(), ptz)
                    .add(root.getId(), controls)
                    .commitNow();
        }
    }

    @Test
    public void run() {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.controls.getControlView(VideoControlOneFragment.CLICK_TAG_RECORD).performClick();
    }
}
