/*
 * Covers room entry with an id and a front-camera choice, room exit, and a network-type setter.
 */
package com.belvilor.android.firebull.live.control;

public interface LiveRoomAction {

    /**
     * 进入房间
     */
    void enterRoom(int roomId, boolean isFront);

    /**
     * 离开房间
     */
    void exitRoom();

    void setNetType(int netType);


}
