// Stand-in for PatternLocker (com.github.ihsg.patternlocker, not served here): drawing progress of
// a PatternLockerView; cells are numbered 0..8 row by row.
package com.github.ihsg.patternlocker;

import java.util.List;

public interface PatternChangedListener {
    void onStart(PatternLockerView view);

    void onChange(PatternLockerView view, List<Integer> hitIndexList);

    void onComplete(PatternLockerView view, List<Integer> hitIndexList);

    void onClear(PatternLockerView view);
}
