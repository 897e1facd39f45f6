/*
 * Holds a guest user profile for Gson: id, nickname and picture address, a long payAmount, a long
 * wadiamond, an int wacoin and a tlsSig string. All fields are marked Expose.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class GuestInfo implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String id;

	@Expose
	public String nickName;

	@Expose
	public String picAddress;

	@Expose
	public long payAmount;

	@Expose
	public long wadiamond;

	@Expose
	public int wacoin;

	@Expose
	public String tlsSig;

}
