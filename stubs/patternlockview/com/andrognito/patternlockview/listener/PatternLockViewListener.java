// Stand-in for PatternLockView's listener (com.andrognito.patternlockview.listener.PatternLockViewListener).
package com.andrognito.patternlockview.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternLockViewListener {

    /** The first dot of a new pattern is reached. */
    void onStarted();

    /** A dot is added; the list holds the dots so far. */
    void onProgress(List<PatternLockView.Dot> progressPattern);

    /** The finger is lifted with at least one dot drawn. */
    void onComplete(List<PatternLockView.Dot> pattern);

    /** The pattern is cleared. */
    void onCleared();
}
