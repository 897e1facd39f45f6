/*
 * Describes one sticker through JSON-mapped fields, plus a state and a local path that lack
 * @Expose. Equality and hashing use only id, so two instances with the same id match in sets and
 * maps whatever their other fields hold.
 */
package com.belvilor.android.firebull.live.model;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.Serializable;

/**
 * 贴纸
 */
public class BeautySticker implements Serializable {

	public static final int NORMAL_STATE = 0;
	public static final int LOADING_STATE = 1;
	public static final int DONE_STATE = 2;
	@Expose
	public String id;
	@Expose
	public String name;
	@Expose
	public String pic;
	@Expose
	public String resource;

	/**
	 * Starts at NORMAL_STATE; the three constants above give 0, 1 and 2.
	 */
	public int state = NORMAL_STATE;

	public String localPath;

	public static final long serialVersionUID = -1227939717518142102L;

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}

		// Two null ids count as equal, and subclasses pass the instanceof test too.
		return (o instanceof BeautySticker) && (id != null ? id.equals(((BeautySticker) o).id) : ((BeautySticker) o).id == null);
	}

	@Override
	public int hashCode() {
		int hashCode = 17;
		// When StringUtil.isNull reports the id, 0 is added, so a null id hashes to 31 * 17 = 527
		// every time, as equals requires.
		hashCode = 31 * hashCode + (StringUtil.isNull(id) ? 0 : id.hashCode());

		return hashCode;
	}
}
