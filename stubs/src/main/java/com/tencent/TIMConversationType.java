// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): conversation kinds.
package com.tencent;

public enum TIMConversationType {
    C2C,
    Group,
    System
}
