// Stand-in for the Tencent GDT ad SDK (not served here): when an app download asks to confirm.
package com.qq.e.ads.cfg;

public enum DownAPPConfirmPolicy {
    Default
}
