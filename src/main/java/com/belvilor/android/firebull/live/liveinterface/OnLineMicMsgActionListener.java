/*
 * Callbacks for mic actions triggered by incoming messages, each receiving the OnLineMic that the
 * message concerns.
 */
package com.belvilor.android.firebull.live.liveinterface;

import com.belvilor.android.firebull.live.model.OnLineMic;

public interface OnLineMicMsgActionListener{
    //抢麦
    public void grapMicByMsg(OnLineMic mOnLineMic);
    //更新嘉宾信息
    public void updateMicByMsg(OnLineMic mOnLineMic);
    //强制下麦
    public void forceOffMicByMsg(OnLineMic mOnLineMic);
    //禁麦用户
    public void forbidMicByMsg(OnLineMic mOnLineMic);
}
