/*
 * Activity base that logs page visibility: onResume sends "rss" and a "ps" page-start event,
 * onPause sends "rse", each tagged with the subclass's getRefer(), unless enableAnalytics(false)
 * was called.
 */
package com.belvilor.android.framework.analytics;

import android.support.v7.app.AppCompatActivity;

public abstract class AnalyticsActivity extends AppCompatActivity {
	public long mReferSeq;
	public String mSourceRefer;
	public boolean mEnable = true;

	public void enableAnalytics(boolean enable) {
		mEnable = enable;		
	}
	
	public abstract String getRefer();

	public long getReferSeq() {
		// Created on first read from the current time and kept until resetReferSeq, so one
		// activity's resumes share a sequence.
		if (mReferSeq == 0l) {
			mReferSeq = System.currentTimeMillis();
		}
		return mReferSeq;
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mEnable) {
			Analytics.getInstance().event("rse", "refer:" + getRefer());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mEnable) {
			Analytics.getInstance().event("rss", "refer:" + getRefer());
			// A null source is sent as "source:" with an empty value.
			Analytics.getInstance().onPageStart("refer:" + getRefer(), "rseq:"+getReferSeq(), "source:" + (mSourceRefer == null ? "" : mSourceRefer));
		}
	}

	/**
	 * 恢复报表Seq，把seq重新生成唯一值
	 */
	public void resetReferSeq() {
		mReferSeq = System.currentTimeMillis();
	}
}
