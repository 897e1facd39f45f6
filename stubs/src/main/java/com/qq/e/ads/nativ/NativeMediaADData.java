// Stand-in for the Tencent GDT ad SDK (not served here): an ad of the old native-media API, as the
// news ad card reads it. Nothing here loads one.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeMediaADData {
    String getTitle();

    String getDesc();

    String getImgUrl();

    void onExposured(View view);

    void onClicked(View view);
}
