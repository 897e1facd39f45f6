/*
 * Source-only annotation whose int constants name vertical placement options, from CENTER at 0 to
 * ALIGN_BOTTOM at 4.
 */
package com.belvilor.android.firebull.popwindow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface VerticalPosition {
    int CENTER = 0;
    int ABOVE = 1;
    int BELOW = 2;
    int ALIGN_TOP = 3;
    int ALIGN_BOTTOM = 4;
}
