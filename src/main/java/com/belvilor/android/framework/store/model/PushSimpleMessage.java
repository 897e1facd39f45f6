/*
 * Records a push by its id, an int source code and a time, all set through the single constructor.
 */
package com.belvilor.android.framework.store.model;

import java.io.Serializable;

public class PushSimpleMessage implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;
	
	public String pushId;
	public int pushSource;    
	public long time;

	public PushSimpleMessage(String pushId, int pushSource, long time) {
		super();
		this.pushId = pushId;
		this.pushSource = pushSource;
		this.time = time;
	}
}
