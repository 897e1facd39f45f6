// Stand-in for the Tencent GDT ad SDK (not served here): one express ad, itself a plain view.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {

    NativeExpressADView(Context context) {
        super(context);
    }
}
