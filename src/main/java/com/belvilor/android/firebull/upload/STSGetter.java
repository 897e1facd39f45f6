/*
 * Supplies OSS credentials from an STSData: each getFederationToken call builds a fresh token from
 * its access id, secret, signature and expiry.
 */
package com.belvilor.android.firebull.upload;

import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.belvilor.android.framework.store.model.STSData;

/**
 * stsdata getter (获取oss相关操作)
 */
public class STSGetter extends OSSFederationCredentialProvider {
	public STSData stsData;

	public STSGetter(STSData stsData) {
		this.stsData = stsData;
	}

	@Override
	public OSSFederationToken getFederationToken() {
		OSSFederationToken token = new OSSFederationToken(stsData.accessid, stsData.secret, stsData.signature, stsData.expire);
		return token;
	}
}
