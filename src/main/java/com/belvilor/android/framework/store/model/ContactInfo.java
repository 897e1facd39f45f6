/*
 * Phone contact whose identity is its phone number alone. displayName plays no part in equals or
 * hashCode, so a HashSet keeps one entry per number.
 */
package com.belvilor.android.framework.store.model;

import com.belvilor.android.framework.utils.StringUtil;

public class ContactInfo {
	public static final long serialVersionUID = -1227939717518142102L;

	public String phone;
	public String displayName;
	
	public ContactInfo(){};
	public ContactInfo(String phone) {
		super();
		this.phone = phone;
	}
	public ContactInfo(String phone, String displayName) {
		super();
		this.phone = phone;
		this.displayName = displayName;
	}
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o instanceof ContactInfo) {
			// Two contacts whose phones are both null are equal.
			String otherPhone = ((ContactInfo) o).phone;
			return this.phone == null ? otherPhone == null : this.phone.equals(otherPhone);
		} else {
			return false;
		}
	}
	@Override
	public int hashCode() {
		// The result is 527, which is 17 * 31, plus phone.hashCode(), or plus 0 when
		// StringUtil.isNull(phone) holds. The same phone always gives the same hash, whatever the
		// names.
		return 17 * 31 + (StringUtil.isNull(phone) ? 0 : phone.hashCode());
	}
}
