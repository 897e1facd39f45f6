package com.belvilor.android.firebull.im.helper;

import com.tencent.TIMElem;
import com.tencent.TIMElemType;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.belvilor.android.firebull.im.ImUserInfoManager;
import com.belvilor.android.firebull.im.model.ImExtUserInfo;
import com.belvilor.android.framework.utils.StringUtil;

/**
 * Message helpers for the conversation list.
 */
public class ImMessageUtil {

    /**
     * The one-line summary of a message: its text, "[语音]" for a voice message, else the text a
     * custom element carries (for example "你们已互相关注了"); "" when there is none.
     */
    public static String getMsgContent(TIMMessage message) {
        if (message == null) {
            return "";
        }
        String customText = null;
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem == null) {
                continue;
            }
            if (TIMElemType.Text == elem.getType()) {
                return ((TIMTextElem) elem).getText();
            } else if (TIMElemType.Sound == elem.getType()) {
                return "[语音]";
            } else if (customText == null && (TIMElemType.Custom == elem.getType() || TIMElemType.GroupSystem == elem.getType())) {
                // Custom elements mostly carry only the sender's data, so their text is used only
                // when the message has no text of its own.
                ImExtUserInfo info = ImUserInfoManager.getInstance().getImExtUserInfo(elem);
                if (StringUtil.isNotNull(info.data)) {
                    customText = info.data;
                }
            }
        }
        return customText == null ? "" : customText;
    }
}
