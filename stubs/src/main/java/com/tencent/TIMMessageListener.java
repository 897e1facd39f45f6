// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): new-message listener.
package com.tencent;

import java.util.List;

/**
 * Returning true consumes the messages, so listeners registered after this one do not see them.
 */
public interface TIMMessageListener {

    boolean onNewMessages(List<TIMMessage> msgs);
}
