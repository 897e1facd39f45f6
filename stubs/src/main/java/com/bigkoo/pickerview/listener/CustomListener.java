// Stand-in for Android-PickerView 4 (com.bigkoo.pickerview, not served here): receives the
// inflated custom layout so the caller can wire its own views.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
