/*
 * Posts a live-room chat message to the server through a Gson request wrapper.
 */
package com.belvilor.android.firebull.im.task;

import android.support.v4.util.ArrayMap;

import com.belvilor.android.firebull.components.SimpleGsonRequestWrapper;
import com.belvilor.android.firebull.config.PostParams;
import com.belvilor.android.firebull.config.WaquAPI;

public class VoiceTask {

    /**
     * 提交直播间聊天信息
     * @param lsid
     * @param content
     */
    public void reportChat(String lsid,String content){
        // The anonymous wrapper supplies the URL and form fields; the response is typed as String
        // and not handled here.
        new SimpleGsonRequestWrapper<String>() {
            @Override
            public String generalUrl() {
                return WaquAPI.getInstance().LIVE_RECORD_CHAT;
            }

            @Override
            public ArrayMap<String, String> getPostParams() {
                // Starts from the shared parameters built for this URL, then adds the room id and
                // text, overwriting any keys with the same name.
                ArrayMap<String, String> params = PostParams.getPostParams(WaquAPI.getInstance().LIVE_RECORD_CHAT);
                params.put("lsid", lsid);
                params.put("content", content);
                return params;
            }
        }.start(1, String.class);
    }
}
