/*
 * Predicate over ClipData that hands each test to IntentSanitizer.Builder.q and returns its answer
 * unchanged.
 */
package com.elrolix.guard;

import android.content.ClipData;

import androidx.core.content.IntentSanitizer;
import androidx.core.util.Predicate;

public final class ClipDataPredicate implements Predicate<ClipData> {
    @Override
    public final boolean test(ClipData clipData) {
        return IntentSanitizer.Builder.q(clipData);
    }
}
