// Stand-in for the Tencent iLive SDK (not served here): told when members of the room start or stop
// sending camera video or audio (eventid, one of ILiveConstants' TYPE_MEMBER_CHANGE_*), with their identifiers.
package com.tencent.ilivesdk;

public interface ILiveMemStatusLisenter {
    boolean onEndpointsUpdateInfo(int eventid, String[] updateList);
}
