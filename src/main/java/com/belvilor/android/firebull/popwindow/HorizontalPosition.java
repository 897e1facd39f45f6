/*
 * Source-only annotation whose int constants name horizontal placement options, from CENTER at 0
 * to ALIGN_RIGHT at 4.
 */
package com.belvilor.android.firebull.popwindow;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface HorizontalPosition {
    int CENTER = 0;
    int LEFT = 1;
    int RIGHT = 2;
    int ALIGN_LEFT = 3;
    int ALIGN_RIGHT = 4;
}
