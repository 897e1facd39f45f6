// Stand-in for Android-PickerView 4 (com.bigkoo.pickerview, not served here): the user moved the
// date (not called for setDate).
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
