// Stand-in for the Pangle ad SDK (not served here): the "dislike" choice on an express ad.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}
