// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): voice element. The sound data the
// real SDK downloads from the IM server is held in the element itself here.
package com.tencent;

public class TIMSoundElem extends TIMElem {

    private String path;
    private byte[] data;

    /** Local file of the sound, if the sender's side has one. */
    public String getPath() {
        return path;
    }

    /** The uploaded sound data that getSound hands back. */
    public void setData(byte[] data) {
        this.data = data;
    }

    /** Answers on the main thread with the sound data, or an error when the element carries none. */
    public void getSound(final TIMValueCallBack<byte[]> callBack) {
        if (callBack == null) {
            return;
        }
        final byte[] sound = data;
        TIMManager.post(new Runnable() {
            @Override
            public void run() {
                if (sound == null) {
                    callBack.onError(6004, "sound data not available");
                } else {
                    callBack.onSuccess(sound);
                }
            }
        });
    }

    @Override
    public TIMElemType getType() {
        return TIMElemType.Sound;
    }
}
