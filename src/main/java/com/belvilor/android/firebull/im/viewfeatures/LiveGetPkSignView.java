/*
 * Callback contract for a PK sign request: it delivers either the sign details (intro flag,
 * status, text, face URL and name) or an error text.
 */
package com.belvilor.android.firebull.im.viewfeatures;

public interface LiveGetPkSignView extends MvpView {

    void getPkSignSuccess(boolean pkIntro, int signStatus, String signText, String faceUrl, String faceName);

    void getPkSignFail(String errinfo);

}
