/*
 * Builds a call-control panel from a layout, caches its child views in fields, and lets the host
 * fetch any of them by an integer tag through getControlView. The host registers with
 * setmOnClickListener before the view is created. VideoControlOnCreateView then tells it that
 * every field is assigned, so getControlView returns real views from that point on. Only the
 * record button has this fragment as its click handler, and its clicks are forwarded as
 * VideoControlOnClick with CLICK_TAG_RECORD.
 */
package com.rallaria.linkbell.sdk.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.rallaria.linkbell.sdk.R;
import com.rallaria.linkbell.sdk.util.CircleProgressView;

/**
 * Implementing View.OnClickListener lets the fragment itself act as the click handler for views in
 * its layout, and onClick dispatches by view id.
 */
public class VideoControlOneFragment extends Fragment implements View.OnClickListener{
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Container for the talk controls, returned for CLICK_TAG_LAYOUT_TALK. Like every view field
     * here, it is null until onCreateView runs.
     */
    private RelativeLayout mLayoutTalk;
    //全双工的中心按钮
    private Button mBtnTalk;
    //半双工的中心按钮
    private CircleProgressView mTalkCircleProgressView;
    //一体机头显时的按钮
    private LinearLayout mLayoutAudioYieye;
    private Button mBtnAudioYieye;
    private LinearLayout mLayoutEndCall;
    private Button mBtnEndCall;
    private LinearLayout mLayoutAudio;
    private ImageView mBtnAudio;
    private TextView mTvRecordTime;
    private LinearLayout mVgaLayout;
    private LinearLayout mVgaLayoutParent;
    private TextView mTxVgaOne;
    private TextView mTxVgaTwo;

    //基本功能按钮
    private Button mBtnRecord;
    private LinearLayout mLayoutHuman;
    private Button mBtnHuman;
    private LinearLayout mLayoutOpenLamp;
    private ImageView mIvOpenLamp;
    private ImageView mIvOpenAlert;
    private Button mBtnSnap;
    private LinearLayout mLayoutOpenLock;
    private Button mBtnOpenLock1;
    private Button mBtnOpenLock2;

    /**
     * These values are the keys getControlView switches on and the second argument of
     * VideoControlOnClick. They run from 1 to 24 and are distinct, so each tag picks exactly one
     * field.
     */
    public static final int CLICK_TAG_RECORD = 1;
    public static final int CLICK_TAG_LAYOUT_TALK = 2;
    public static final int CLICK_TAG_BTN_TALK = 3;
    public static final int CLICK_TAG_BTN_TALK_CIRCLEVIEW = 4;
    public static final int CLICK_TAG_HUMAN_LAYOUT = 5;
    public static final int CLICK_TAG_HUMAN_BUTTON = 6;
    public static final int CLICK_TAG_BUTTON_SNAP = 7;
    public static final int CLICK_TAG_LAYOUT_AUDIO_YIEYE = 8;
    public static final int CLICK_TAG_BUTTON_AUDIO_YIEYE = 9;
    public static final int CLICK_TAG_LAYOUT_END_CALL = 10;
    public static final int CLICK_TAG_BUTTON_END_CALL = 11;
    public static final int CLICK_TAG_LAYOUT_AUDIO = 12;
    public static final int CLICK_TAG_BUTTON_AUDIO = 13;
    public static final int CLICK_TAG_TX_RECORD_TIME = 14;
    public static final int CLICK_TAG_layout_VGA = 15;
    public static final int CLICK_TAG_LAYOUT_VGA_PARENT = 16;
    public static final int CLICK_TAG_TX_VGA_ONE = 17;
    public static final int CLICK_TAG_TX_VGA_TWO = 18;
    public static final int CLICK_TAG_LAYOUT_OPEN_LAMP = 19;
    public static final int CLICK_TAG_IMAGE_OPEN_LAMP = 20;
    public static final int CLICK_TAG_IMAGE_OPEN_ALERT = 21;
    public static final int CLICK_TAG_LAYOUT_OPEN_LOCK = 22;
    public static final int CLICK_TAG_BUTTON_OPEN_LOCK_1 = 23;
    public static final int CLICK_TAG_BUTTON_OPEN_LOCK_2 = 24;

    public VideoControlOneFragment() {
        // Required empty public constructor
    }

    /**
     * VideoControlOnCreateView fires after all view fields are assigned. VideoControlOnClick
     * passes the clicked view with its tag, so the host needn't compare ids.
     */
    public interface OnClickListener{
        void VideoControlOnCreateView();
        void VideoControlOnClick(View view, int clickTag);
    }

    private OnClickListener mOnClickListener;
    /**
     * The listener is read during onCreateView and at each click. Setting it after view creation
     * misses the creation callback but still receives later clicks.
     */
    public void setmOnClickListener(OnClickListener mOnClickListener){
        this.mOnClickListener = mOnClickListener;
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment VideoControlOneFragment.
     */
    public static VideoControlOneFragment newInstance(String param1, String param2) {
        Log.e("devtag", "VideoControlOneFragment is newInstance");
        VideoControlOneFragment fragment = new VideoControlOneFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        // Same argument-bundle pattern as the other fragments: the strings survive recreation
        // because they travel in the arguments, not the constructor.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment was built with the bare constructor, leaving both
        // fields null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e("devtag", "VideoControlOneFragment is onCreateView");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_video_control_one, container, false);

        mBtnRecord = view.findViewById(R.id.btn_record);
        // This is the only view given this fragment as its click listener. The others below are
        // only looked up and stored for the host to wire through getControlView.
        mBtnRecord.setOnClickListener(this);

        // Each id below must exist in this layout. A missing id makes findViewById return null,
        // and getControlView then returns null for that tag.
        mLayoutTalk = view.findViewById(R.id.layout_talk);
        mBtnTalk = view.findViewById(R.id.btn_talk);
        mTalkCircleProgressView = view.findViewById(R.id.btn_talk_CircleProgressView);

        mLayoutHuman = view.findViewById(R.id.layout_human_detection);
        mBtnHuman = view.findViewById(R.id.btn_human);

        mBtnSnap = view.findViewById(R.id.btn_snap);
        mLayoutAudioYieye = view.findViewById(R.id.layout_audio_yieye);
        mBtnAudioYieye = view.findViewById(R.id.btn_audio_yieye);
        mLayoutEndCall = view.findViewById(R.id.layout_end_call);
        mBtnEndCall = view.findViewById(R.id.btn_end_call);
        mLayoutAudio = view.findViewById(R.id.layout_audio);
        mBtnAudio = view.findViewById(R.id.btn_audio);
        mTvRecordTime = view.findViewById(R.id.tv_record_time);
        mVgaLayout = view.findViewById(R.id.ll_btn_vga_layout);
        mVgaLayoutParent =  view.findViewById(R.id.ll_vga_layout);
        mTxVgaOne = view.findViewById(R.id.tx_vga_one);
        mTxVgaTwo = view.findViewById(R.id.tx_vga_two);

        mLayoutOpenLamp = view.findViewById(R.id.layout_open_lamp);
        mIvOpenLamp = view.findViewById(R.id.image_open_lamp);
        mIvOpenAlert = view.findViewById(R.id.image_open_alert);
        mLayoutOpenLock = view.findViewById(R.id.layout_open_lock);
        mBtnOpenLock1 = view.findViewById(R.id.btn_open_lock1);
        mBtnOpenLock2 = view.findViewById(R.id.btn_open_lock2);

        // Called after every field is assigned, so getControlView works from inside this callback.
        if(mOnClickListener != null){
            mOnClickListener.VideoControlOnCreateView();
        }
        return view;
    }
    @Override
    public void onClick(View v) {
        // With no listener registered, clicks are dropped.
        if(mOnClickListener != null) {
            // The match is by id, yet the view passed on is always the mBtnRecord field, not v.
            if (v.getId() == R.id.btn_record) {
                mOnClickListener.VideoControlOnClick(mBtnRecord, CLICK_TAG_RECORD);
            } else if (v.getId() == R.id.layout_talk) {
            }
        }
    }

    /**
     * Maps a CLICK_TAG constant to its cached view. For example, getControlView(7) returns
     * mBtnSnap and getControlView(16) returns mVgaLayoutParent. The result is typed View, so
     * callers cast it to the concrete type they expect.
     */
    public View getControlView(int tag){
        // This null is what comes back for a tag that matches no case, such as 0, 25 or a negative
        // number. Every tag also returns null before onCreateView has run.
        View control = null;
        switch (tag){
            case CLICK_TAG_RECORD:
                control = mBtnRecord;
                break;
            case CLICK_TAG_LAYOUT_TALK:
                control = mLayoutTalk;
                break;
            case CLICK_TAG_BTN_TALK:
                control = mBtnTalk;
                break;
            case CLICK_TAG_BTN_TALK_CIRCLEVIEW:
                control = mTalkCircleProgressView;
                break;
            case CLICK_TAG_HUMAN_LAYOUT:
                control = mLayoutHuman;
                break;
            case CLICK_TAG_HUMAN_BUTTON:
                control = mBtnHuman;
                break;
            case CLICK_TAG_BUTTON_SNAP:
                control = mBtnSnap;
                break;
            case CLICK_TAG_LAYOUT_AUDIO_YIEYE:
                control = mLayoutAudioYieye;
                break;
            case CLICK_TAG_BUTTON_AUDIO_YIEYE:
                control = mBtnAudioYieye;
                break;
            case CLICK_TAG_LAYOUT_END_CALL:
                control = mLayoutEndCall;
                break;
            case CLICK_TAG_BUTTON_END_CALL:
                control = mBtnEndCall;
                break;
            case CLICK_TAG_LAYOUT_AUDIO:
                control = mLayoutAudio;
                break;
            case CLICK_TAG_BUTTON_AUDIO:
                control = mBtnAudio;
                break;
            case CLICK_TAG_TX_RECORD_TIME:
                control = mTvRecordTime;
                break;
            case CLICK_TAG_layout_VGA:
                control = mVgaLayout;
                break;
            case CLICK_TAG_LAYOUT_VGA_PARENT:
                control = mVgaLayoutParent;
                break;
            case CLICK_TAG_TX_VGA_ONE:
                control = mTxVgaOne;
                break;
            case CLICK_TAG_TX_VGA_TWO:
                control = mTxVgaTwo;
                break;
            case CLICK_TAG_LAYOUT_OPEN_LAMP:
                control = mLayoutOpenLamp;
                break;
            case CLICK_TAG_IMAGE_OPEN_LAMP:
                control = mIvOpenLamp;
                break;
            case CLICK_TAG_IMAGE_OPEN_ALERT:
                control = mIvOpenAlert;
                break;
            case CLICK_TAG_LAYOUT_OPEN_LOCK:
                control = mLayoutOpenLock;
                break;
            case CLICK_TAG_BUTTON_OPEN_LOCK_1:
                control = mBtnOpenLock1;
                break;
            case CLICK_TAG_BUTTON_OPEN_LOCK_2:
                control = mBtnOpenLock2;
                break;

        }
        return control;
    }
}
