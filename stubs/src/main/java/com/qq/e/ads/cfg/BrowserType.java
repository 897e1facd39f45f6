// Stand-in for the Tencent GDT ad SDK (not served here): where landing pages open.
package com.qq.e.ads.cfg;

public enum BrowserType {
    Inner
}
