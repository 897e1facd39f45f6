// Stand-in for the Tencent GDT ad SDK (not served here): an ad in the old content-feed API, only
// held as a card field. Nothing here loads one.
package com.qq.e.ads.contentad;

public interface ContentAdData {
}
