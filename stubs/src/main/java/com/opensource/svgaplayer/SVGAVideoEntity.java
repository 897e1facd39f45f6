// Stand-in for SVGAPlayer (com.opensource.svgaplayer, not served here): the parsed animation the
// parser hands to ParseCompletion.onComplete. This stand-in keeps the source bytes; it does not
// decode frames.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    private final String mSource;
    private final byte[] mData;

    SVGAVideoEntity(String source, byte[] data) {
        mSource = source;
        mData = data;
    }
}
