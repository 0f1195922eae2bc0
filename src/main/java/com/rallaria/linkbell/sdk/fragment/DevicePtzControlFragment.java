/*
 * Shows a panel of four directional image views inflated from a layout and drawn at 60% size, then
 * hands those views to a host-supplied listener as soon as they exist. The host must call
 * setDevicePtzControlListener before onCreateView runs, because the listener is read only there; a
 * listener set later never receives the views. newInstance stores two strings in the argument
 * bundle, and onCreate reads them back into fields.
 */
package com.rallaria.linkbell.sdk.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.rallaria.linkbell.sdk.R;

public class DevicePtzControlFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public DevicePtzControlFragment() {
        // Required empty public constructor
    }

    /**
     * Callback to the host. The views arrive in left, up, right, down order, which differs from
     * the order the fields are declared and looked up.
     */
    public interface DevicePtzControlListener{
        void DevicePtzControlOnCreateView(ImageView ptzLeft,ImageView ptzUp, ImageView ptzRight,ImageView ptzDown);
    }

    /**
     * A null value means no host is registered, and onCreateView then skips the hand-off.
     */
    private DevicePtzControlListener mDevicePtzControlListener;
    public void setDevicePtzControlListener(DevicePtzControlListener listener){
        this.mDevicePtzControlListener = listener;
    }

    /**
     * Assigned in onCreateView from the inflated layout, so these fields are null before the view
     * exists.
     */
    private ImageView mPtzRight;
    private ImageView mPtzLeft;
    private ImageView mPtzUp;
    private ImageView mPtzDown;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment DevicePtzControlFragment.
     */
    public static DevicePtzControlFragment newInstance(String param1, String param2) {
        Log.e("devtag", "DevicePtzControlFragment is newInstance");
        DevicePtzControlFragment fragment = new DevicePtzControlFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Arguments set through setArguments are kept when the framework recreates the fragment,
        // unlike constructor parameters, which is why the empty public constructor is enough.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor instead of
        // newInstance, and both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("devtag", "DevicePtzControlFragment is onCreateView");
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_device_ptz_control, container, false);
        ConstraintLayout constraintLayout = view.findViewById(R.id.ptz_constrainLayout);
        // Scaling changes only how the panel is drawn, around its pivot. Its measured layout size
        // stays the same, so the panel still takes its full space.
        constraintLayout.setScaleY(0.6f);
        constraintLayout.setScaleX(0.6f);
        mPtzRight = view.findViewById(R.id.ptz_right);
        mPtzLeft = view.findViewById(R.id.ptz_left);
        mPtzUp = view.findViewById(R.id.ptz_up);
        mPtzDown = view.findViewById(R.id.ptz_down);
        // The views are handed over only here, once per view creation, so a host that registers
        // late gets nothing until the view is created again.
        if(mDevicePtzControlListener != null){
            mDevicePtzControlListener.DevicePtzControlOnCreateView(mPtzLeft,mPtzUp,mPtzRight,mPtzDown);
        }
        return view;
    }
}
