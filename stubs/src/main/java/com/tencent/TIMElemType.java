// Stand-in for the Tencent IM SDK (old com.tencent API, not served here): message element kinds.
package com.tencent;

public enum TIMElemType {
    Text,
    Custom,
    Sound,
    GroupSystem
}
