/*
 * Stand-in for the camera's device SDK (com.rallaria.easycamsdk), which cannot be had here: a plain
 * in-process device, no network. Its one device is set by the system properties easycam.uid,
 * easycam.password and easycam.video (a raw H.264 file that is the camera's picture).
 */
package com.rallaria.easycamsdk;

public class ECPeerConnector {
    /** onConnectResult's result when the uid is not the device's. */
    private static final int ERROR_UNKNOWN_UID = -1;
    /** onConnectResult's result when the password is wrong. */
    private static final int ERROR_WRONG_PASSWORD = -2;
    /** A real link takes a moment. */
    private static final long LINK_DELAY_MS = 300;

    /**
     * Returns a new handle at once, then reports the connection from its own thread and, once
     * connected, streams the device's video. The address and port are not called.
     * A handle logged out before the link is made is cancelled instead.
     */
    public int start(int type, String uid, String password, String ip, int port, int arg5, int arg6) {
        EasyCamApi api = EasyCamApi.getInstance();
        int handle = api.open();
        new Thread(() -> {
            try {
                Thread.sleep(LINK_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
            if (!api.isLive(handle)) {
                // Logged out while the link was being made.
                onConnectCancelled(uid, true);
                return;
            }
            onPreparedConnection(handle, uid);
            int result = !uid.equals(System.getProperty("easycam.uid")) ? ERROR_UNKNOWN_UID
                    : !password.equals(System.getProperty("easycam.password")) ? ERROR_WRONG_PASSWORD : 0;
            onConnectResult(handle, uid, 0, 0, 0, result);
            if (result == 0) {
                api.stream(handle);
            } else {
                api.logOut(handle);
            }
        }, "ECPeerConnector-" + handle).start();
        return handle;
    }

    protected void onPreparedConnection(int handle, String uid) {
    }

    protected void onConnectCancelled(String uid, boolean isByUser) {
    }

    protected void onConnectResult(int handle, String uid, int idx, int connected_seconds, int path_info, int result) {
    }
}
