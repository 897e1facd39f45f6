/*
 * Holds one entry tied to a live session id and a user. It carries a nickname, picture, rank,
 * declaration, a current flag and the int counters markup and wadiamond. Every field is marked
 * Expose for Gson.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Guardianship implements Serializable {

	public static final long serialVersionUID = -1227939717518142102L;

	@Expose
	public String lsid;

	@Expose
	public String uid;

	@Expose
	public String nickName;

	@Expose
	public String picAddress;

	@Expose
	public boolean current;

	@Expose
	public int rank;

	@Expose
	public String declaration;

	@Expose
	public int markup;

	@Expose
	public int wadiamond;
}
