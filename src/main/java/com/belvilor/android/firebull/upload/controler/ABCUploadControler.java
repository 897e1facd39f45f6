/*
 * Declares the controller contract for a queue of upload items: fill or clear the list, start,
 * stop, and attach a Handler.
 */
package com.belvilor.android.firebull.upload.controler;

import android.os.Handler;

import java.util.List;

/**
 * upload controler abstract
 */
public abstract class ABCUploadControler<T> {
	public abstract void stop();
	public abstract void start();
	public abstract void setHandler(Handler handler);
	public abstract void releaseHandler();
	public abstract void clear();
	public abstract void setList(List<T> list);
}
