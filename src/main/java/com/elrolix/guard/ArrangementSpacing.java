/*
 * Gives a horizontal Compose arrangement a spacing value; spacingOf forwards to zeroSpacingOf,
 * which ignores the arrangement it is given.
 */
package com.elrolix.guard;

import androidx.compose.foundation.layout.Arrangement;
import androidx.compose.ui.unit.Dp;

public abstract class ArrangementSpacing {
    /**
     * Spacing of zero dp.
     */
    public static float zeroSpacingOf(Arrangement.Horizontal $this) {
        return Dp.constructor_impl(0);
    }

    public static float spacingOf(Arrangement.Horizontal $this) {
        // The receiver is passed on but never read, so every arrangement reports the same spacing.
        return zeroSpacingOf($this);
    }
}
