/*
 * Plain mutable record for one device entry, with public fields that other code reads and writes
 * directly, and no behavior of its own. Two sets of int constants give meaning to mOnlineStatus
 * and mNewFWCheckStatus. In both, 0 and 1 are settled no/yes answers, and negative values mark a
 * lookup that is pending or could not get an answer.
 */
package com.rallaria.linkbell.sdk.model;

import android.graphics.Bitmap;

public class DeviceItemInfo {
    public String mUid;
    /**
     * Holds one of the DEV_ONLINE_STATUS constants. A new instance starts at 0, which reads as
     * offline rather than checking.
     */
    public int mOnlineStatus;
    public int mVerCode;
    public int mDevType;
    public String mUserName;
    public String mPassword;
    public String mDevName;
    /**
     * The Bitmap is held directly, so its pixel data stays reachable as long as this object is.
     */
    public Bitmap mImg;
    public int mNotficationToken;
    public String mMsgToken;
    public String mPairedDevList;
    public boolean isStationOnlineQueryGoing;
    public int mIsVthreeDevice;
    public int mHasSetupDone;

    public static final int DEV_ONLINE_STATUS_CHECKING = -1;        /* 设备在线状态查询 */
    public static final int DEV_ONLINE_STATUS_UNKNOWN = -2;         /* 获取不到在线状态*/
    public static final int DEV_ONLINE_STATUS_NETWORK_ERR = -3;     /* 网络错误，获取不到在线状态*/
    public static final int DEV_ONLINE_STATUS_OFFLINE = 0;          /*表示离线 */
    public static final int DEV_ONLINE_STATUS_ONLINE = 1;           /* 表示在线*/

    public static final int NEW_FW_CHECK_STATUS_CHECKING = -1;      /* 表示正在查询最新固件版本 */
    public static final int NEW_FW_CHECK_STATUS_UNKOWN = -2;        /* 表示不知道是否有新固件版本 */
    public static final int NEW_FW_CHECK_STATUS_NO = 0;             /* 表示没有可升级固件版本 */
    public static final int NEW_FW_CHECK_STATUS_YES = 1;            /* 有可升级固件版本 */

    /**
     * Holds a NEW_FW_CHECK_STATUS constant. It defaults to 0, the no-upgrade value, until
     * something assigns it.
     */
    public int mNewFWCheckStatus;
    public String mSubscriptionTime;
    public String mModelName;
    public boolean mIsSubscribingMsg;
    public int SupportPtz;
    public String mProductName;
    public String mLockId;
}
