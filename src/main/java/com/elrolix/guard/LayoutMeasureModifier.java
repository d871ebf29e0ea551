/*
 * Compose layout modifier contract with an enabled flag and a measure step that takes constraints
 * as a long and returns a long.
 */
package com.elrolix.guard;

import androidx.compose.ui.layout.LayoutModifier;
import androidx.compose.ui.layout.Measurable;
import androidx.compose.ui.layout.MeasureScope;

public interface LayoutMeasureModifier extends LayoutModifier {
    boolean isEnabled();
    long measure(MeasureScope scope, Measurable measurable, long constraints);
}
