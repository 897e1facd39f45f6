/*
 * Declares the life cycle of one detection state: enter and exit bracket its time as the current
 * state, and processMessage returns whether the state consumed an Android Message.
 */
package com.alibaba.security.biometrics.service.build;

import android.os.Message;

/*******************************************************************************************************************
 *
 *                                  检测状态
 *
 ******************************************************************************************************************/
public interface DetectState {
    public static final boolean ENABLED = true;
    public static final boolean DISABLED = false;

    public void enter();

    public void exit();

    public String getName();

    public boolean processMessage(Message m);
}
