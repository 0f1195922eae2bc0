/*
 * Connects to a camera peer through the EasyCam SDK and plays its H.264 video through a hardware
 * decoder that draws onto the GL view's SurfaceTexture. onCreate starts a consumer thread and the
 * connection; a successful connect result installs the stream callback, which creates the decoder
 * once the texture exists and adds each frame to a bounded queue. The consumer thread waits in the
 * queue's take(), and the queue's onTake override copies a frame into the decoder and renders
 * every output that is ready. The codec, texture, handle and init flag are shared across the SDK
 * callback thread, the consumer thread and the main thread. onDestroy logs out, detaches the
 * callback, stops the thread and only then releases the codec and surface.
 */
package com.rallaria.linkbell.sdk.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.rallaria.easycamsdk.ECPeerConnector;
import com.rallaria.easycamsdk.EasyCamApi;
import com.rallaria.easycamsdk.IVPRect;
import com.rallaria.linkbell.sdk.R;
import com.rallaria.linkbell.sdk.opengl.CameraGLSurfaceView;
import com.rallaria.linkbell.sdk.util.ECVideoFrameQueue;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;

public class TestActivity extends AppCompatActivity implements CameraGLSurfaceView.CameraGLSurfaceViewCallback {
    /**
     * Holds at most 60 frames; the stream callback treats an IllegalStateException from add as a
     * full queue.
     */
    private IECVideoFrameQueue mVideoFrameQueue = new IECVideoFrameQueue(60);
    private VideoQueueProcess mVideoQueueProcess;
    private CameraGLSurfaceView cameraGLSurfaceView;
    private EasyCamApi easyCamApi;
    private myConnector myConnector;
    private MediaCodec mMediaCodec;
    /**
     * Starts as the value returned by myConnector.start, is replaced by the handle from a
     * successful connect result, and is set to -1 once a logout finishes.
     */
    private int mHandle;
    private SurfaceTexture mtexture;
    private Surface mSurface;
    private ImageView mImageBtnFull;
    private static final int MSG_REFRESHING = 0;
    private static final int MSG_ONLOADMORE = 1;
    /**
     * Neither message code has any handling in handleMsg.
     */
    private MyHandler mHandler = new MyHandler(this);
    /**
     * Lets the back button undo landscape instead of closing the screen.
     */
    private boolean isLandScape;
    /**
     * Written on the stream callback thread, so the decoder is set up at most once per activity.
     */
    private boolean isInitMediaCode = false;

    @Override
    public void onSurfaceViewCreate(SurfaceTexture texture) {
        Log.e("tanyi", "onSurfaceViewCreate is texture");
        // Kept for the decoder, which is created later, on the first video frame after this
        // callback. Frames that arrive before it find no texture yet and are not decoded.
        this.mtexture = texture;
    }

    @Override
    public void onSurfaceViewChange(int width, int height) {

    }

    /**
     * Keeps only a weak reference, so queued messages do not keep a destroyed activity in memory.
     */
    private static class MyHandler extends Handler {
        private WeakReference<TestActivity> reference;

        MyHandler(TestActivity reference) {
            this.reference = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            reference.get().handleMsg(msg);
        }
    }

    /**
     * Does nothing if a decoder exists. The decoder renders into a Surface that wraps the GL
     * texture, so decoded pictures go to the view rather than back to this code. If creation
     * throws, the error is only logged and frames are then refused in onTake while mMediaCodec is
     * null.
     */
    private void initMediaCode(int width, int height, SurfaceTexture mSurfaceTexture) {
        if (mMediaCodec == null) {
            // The codec names are only logged; the decoder is chosen by MIME type below.
            MediaCodecInfo[] mediaCodecInfos = new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos();
            Log.d("tanyi", "Decoders: ");
            for (MediaCodecInfo mediaCodecInfo : mediaCodecInfos) {
                if (!mediaCodecInfo.isEncoder()) {
                    Log.d("tanyi", mediaCodecInfo.getName());
                }
            }
            Log.d("tanyi", "Encoders: ");
            for (MediaCodecInfo mediaCodecInfo : mediaCodecInfos) {
                if (mediaCodecInfo.isEncoder()) {
                    Log.d("tanyi", mediaCodecInfo.getName());
                }
            }
            Log.d("LinkBell", "Init hw decoder");
            MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                    width,
                    height);
            // Affects the decoder's input buffer size, which onTake compares with each frame's
            // length.
            mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 100000);
            mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            try {
                mMediaCodec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
                mSurface = new Surface(mSurfaceTexture);
                mMediaCodec.configure(mediaFormat, mSurface, null, 0);
                mMediaCodec.start();
                // Set after start(); it scales the picture to fill the surface and crops what
                // overflows.
                mMediaCodec.setVideoScalingMode(MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
                Log.e("LinkBell", "Create H264 hardware decoder success:");
            } catch (Exception e) {
                Log.e("LinkBell", "Create H264 hardware decoder fail:" + e.getMessage());
            }
        }
    }

    private void handleMsg(Message msg) {
        if (msg.what == MSG_REFRESHING) {

        } else if (msg.what == MSG_ONLOADMORE) {

        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView so the inflated views take this theme.
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        setContentView(R.layout.activity_test_layout);
        cameraGLSurfaceView = findViewById(R.id.gl_surfaceView);
        cameraGLSurfaceView.setCallback(this);
        mVideoQueueProcess = new VideoQueueProcess("LIVE_VIDEO");
        mVideoQueueProcess.start();
        easyCamApi = EasyCamApi.getInstance();
        myConnector = new myConnector();
        // Opens the peer connection; video only flows after onConnectResult reports success.
        mHandle = myConnector.start("YOUR_DEVICE_UID", "YOUR_DEVICE_PASSWORD");
        findViewById(R.id.test_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In landscape this returns to portrait; onConfigurationChanged then resets the
                // flag and the layout.
                if (isLandScape) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                } else {
                    finish();
                }
            }
        });
        WindowManager windowManager = getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cameraGLSurfaceView.getLayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Fits a 16:9 box to the screen width: a 1080-pixel-wide screen gets a height of 1080 * 9
        // / 16 = 607.5, truncated to 607.
        layoutParams.height = (int) (outMetrics.widthPixels * 9f / 16f);
        cameraGLSurfaceView.setLayoutParams(layoutParams);
        mImageBtnFull = findViewById(R.id.test_iv_full);
        mImageBtnFull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        });
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Landscape fills the height and derives a 16:9 width: a height of 1080 pixels gives 1080
        // * 16 / 9 = 1920. Portrait repeats the sizing done in onCreate.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLandScape = true;
            //横向
            mImageBtnFull.setVisibility(View.GONE);
            WindowManager windowManager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cameraGLSurfaceView.getLayoutParams();
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.width = (int) (outMetrics.heightPixels * 16f / 9f);
            cameraGLSurfaceView.setLayoutParams(layoutParams);
        } else {
            isLandScape = false;
            mImageBtnFull.setVisibility(View.VISIBLE);
            WindowManager windowManager = getWindowManager();
            DisplayMetrics outMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(outMetrics);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cameraGLSurfaceView.getLayoutParams();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = (int) (outMetrics.widthPixels * 9f / 16f);
            cameraGLSurfaceView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Receives stream data from the SDK once the connection succeeds and feeds video frames into
     * the queue.
     */
    private class AVReceivedCallback implements EasyCamApi.EasyCamAVStreamCallback {

        private boolean isNeedShowDecodeWeakDialog = true;
        /**
         * Set when the queue was full; later frames are skipped until a frame of type 1 arrives,
         * so the decoder restarts from a frame the existing comment treats as a key frame.
         */
        private boolean isAddFrameError = false;

        AVReceivedCallback() {
        }

        @Override
        public void receiveVideoStream(int focusedHandle, byte[] data, int offset, int len,
                                       long timestamp, int frame_type, int frame_width, int frame_height, int frame_rate,
                                       int bit_rate, int fec_idx, IVPRect[] vpRect) {
            // The decoder is created once, on the first video frame after the GL surface exists,
            // sized from that frame. The flag is set before the call, so a failed creation is not
            // retried on later frames.
            if (!isInitMediaCode && mtexture != null) {
                isInitMediaCode = true;
                initMediaCode(frame_width, frame_height, mtexture);
            }
            try {
                if (isAddFrameError) {
                    if (frame_type == 1) {
                        isAddFrameError = false;
                        // Frame index is always passed as 0.
                        mVideoFrameQueue.add(data, offset, len, timestamp, frame_type, frame_width, frame_height, frame_rate, 0, bit_rate, fec_idx, vpRect);
                    } // else 缺帧，且当前帧不为关键帧，不加入视频队列
                } else {
                    mVideoFrameQueue.add(data, offset, len, timestamp, frame_type, frame_width, frame_height, frame_rate, 0, bit_rate, fec_idx, vpRect);
                }
            } catch (IllegalStateException ex) {
                isAddFrameError = true;
                Log.d("LinkBell", "video queue is full");
            }

        }

        /**
         * Audio is received but discarded.
         */
        @Override
        public void receiveAudioStream(int focusedHandle, byte[] data, int offset, int len,
                                       long timestamp) {
        }
    }

    /**
     * Keeps the uid and password and passes them with fixed connection arguments to the SDK
     * connector.
     */
    private class myConnector extends ECPeerConnector {
        private String mUid = "";
        private String mPassword = "";

        public int start(String uid, String password) {
            Log.d("LinkBell", "Start station connect to peer:" + uid);
            mUid = uid;
            mPassword = password;
            return super.start(7, uid, password, "192.168.1.1", 15000, 1, 0);
        }

        @Override
        protected void onPreparedConnection(int handle, String uid) {
            super.onPreparedConnection(handle, uid);
        }

        @Override
        protected void onConnectCancelled(String uid, boolean isByUser) {
            super.onConnectCancelled(uid, isByUser);
        }

        @Override
        protected void onConnectResult(int handle, String uid, int idx, int connected_seconds, int path_info, int result) {
            super.onConnectResult(handle, uid, idx, connected_seconds, path_info, result);
            Log.e("tanyi", "onConnectResult: " + result + "--" + uid);
            // A result of 0 is success; only then is the stream callback installed, so no frames
            // reach the queue before a connection exists.
            if (result == 0) {
                //连接成功  开始拉流直播
                mHandle = handle;
                if (easyCamApi != null) {
                    easyCamApi.setAVStreamCallback(new AVReceivedCallback());
                }
            }
        }
    }


    /**
     * Logs out a session on a worker thread so the blocking SDK call stays off the main thread.
     */
    private class ECTerminateTask extends AsyncTask<Integer, Void, Void> {
        private int mLocalHandle = -1;
        private int mType = 0;

        private ECTerminateTask(int handle) {
            mLocalHandle = handle;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Integer... integers) {
            // The type argument is stored; the logout itself uses only the handle.
            mType = integers[0];
            Log.d("LinkBell", "start logout, handle:" + mLocalHandle);
            int ret = EasyCamApi.getInstance().logOut(mLocalHandle);
            Log.d("LinkBell", "logout complete, return = " + ret + ", handle = " + mLocalHandle);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after logout, marking the activity as having no session.
            mHandle = -1;
        }
    }

    /**
     * Each call builds a new cached thread pool to run the logout task.
     */
    private synchronized void terminateConnection(int handle, int type) {
        Log.d("LinkBell", "terminateConnection");
        new ECTerminateTask(handle).executeOnExecutor(Executors.newCachedThreadPool(), type);
    }

    /**
     * The order matters: detaching the callback stops new frames, clearing drops queued ones, and
     * joining the consumer thread ensures onTake is no longer using the codec before it is stopped
     * and released. The surface goes last, after the codec that renders into it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        terminateConnection(mHandle, -1);
        if (easyCamApi != null) {
            easyCamApi.setAVStreamCallback(null);
            easyCamApi = null;
        }
        mVideoFrameQueue.clear();
        // interrupt() wakes the thread if it is blocked in take(); the flag covers the case where
        // it is between calls.
        mVideoQueueProcess.interrupt();
        this.mVideoQueueProcess.interrupt = true;
        try {
            this.mVideoQueueProcess.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
    }

    private class VideoQueueProcess extends Thread {
        /**
         * run() sets this to false on start, so it stops the loop only when set after the thread
         * has begun.
         */
        boolean interrupt;

        VideoQueueProcess(String name) {
            super(name);
        }

        @Override
        public void run() {
            interrupt = false;
            // Ends on the flag, the thread's interrupt status, or an InterruptedException thrown
            // while waiting in take().
            while (!this.interrupt && !isInterrupted()) {
                try {
                    mVideoFrameQueue.take();
                } catch (InterruptedException ex) {
                    break;
                }
            }
        }
    }

    /**
     * Decodes one frame per call; returns true when the frame went to the decoder without an error
     * result, false when there is no decoder, the frame is too large or decoding failed.
     */
    private class IECVideoFrameQueue extends ECVideoFrameQueue {
        long startTime = 0;
        IECVideoFrameQueue(int capacity) {
            super(capacity);
        }

        @Override
        protected boolean onTake(byte[] data, int len, int offset, long timestamp, int frameType,
                                 int width, int height, int frameRate, int frameIndex, int bitRate, int fec_idx, IVPRect[] vpRect) {
            // Start of the timing logged after a successful decode.
            startTime = System.currentTimeMillis();
            if (mMediaCodec != null) {
                try {
                    Log.d("LinkBell", "start hw decoder");

                    ByteBuffer[] inputBuffers = mMediaCodec.getInputBuffers();
                    // A frame longer than an input buffer (they are all one size) cannot be
                    // decoded. It is dropped before a buffer is taken, so none is left unqueued.
                    if (len > inputBuffers[0].capacity()) {
                        return false;
                    }
                    // A timeout of -1 waits with no limit for a free input buffer, so a stalled
                    // decoder blocks the consumer thread here.
                    int inputIndex = mMediaCodec.dequeueInputBuffer(-1);

                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = inputBuffers[inputIndex];

                        // Resets the position to 0 so the frame is written at the start of the
                        // buffer.
                        inputBuffer.clear();
                        inputBuffer.put(data, 0, len);
                        // Presentation time and flags are both 0; the frame's timestamp is not
                        // forwarded.
                        mMediaCodec.queueInputBuffer(inputIndex, 0, len, 0, 0);
                    }

                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // A zero timeout polls without waiting; output may lag input, so pictures from
                    // earlier frames are often released on a later call.
                    int outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    if (outputIndex >= 0) {
                        while (outputIndex >= 0) {
                            // true renders the picture onto the Surface and returns the buffer to
                            // the decoder.
                            mMediaCodec.releaseOutputBuffer(outputIndex, true);
                            outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                        }
                    } else if ((outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) ||
                            (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) ||
                            (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER)) {
                        ;
                    } else {
                        Log.e("LinkBell", "HW decode H264 fail, now use software decoder");
                        return false;
                    }
                } catch (Exception ex) {
                    Log.e("LinkBell", "HW decode H264 excpetion, now use software decoder");
                    return false;
                }
                Log.e("tanyi", "解码消耗时间" + (System.currentTimeMillis() - startTime));
                return true;
            }
            // Frames taken before the decoder exists are refused here.
            return false;
        }
    }
}
