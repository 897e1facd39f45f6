// Stand-in for the Tencent iLive SDK (not served here): the member events ILiveMemStatusLisenter reports.
package com.tencent.ilivesdk;

public class ILiveConstants {
    public static final int TYPE_MEMBER_CHANGE_HAS_CAMERA_VIDEO = 3;
    public static final int TYPE_MEMBER_CHANGE_NO_CAMERA_VIDEO = 4;
    public static final int TYPE_MEMBER_CHANGE_HAS_AUDIO = 5;
    public static final int TYPE_MEMBER_CHANGE_NO_AUDIO = 6;
}
