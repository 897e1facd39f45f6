// Stand-in for the WeChat OpenSDK (this API level not served here): web page content of a shared message.
package com.tencent.mm.opensdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
