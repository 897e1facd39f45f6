// Stand-in for the QQ Connect SDK (not served here): result listener of login, API calls and shares.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
