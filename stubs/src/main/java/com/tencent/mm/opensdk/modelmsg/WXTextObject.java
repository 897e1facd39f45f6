// Stand-in for the WeChat OpenSDK (this API level not served here): text content of a shared message.
package com.tencent.mm.opensdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

    public String text;
}
