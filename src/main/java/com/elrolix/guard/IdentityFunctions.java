/*
 * Provides a function that returns its argument unchanged, null included.
 */
package com.elrolix.guard;

import com.smaato.sdk.core.util.fi.NullableFunction;

public abstract class IdentityFunctions {
    public static NullableFunction identity() {
        return o -> o;
    }
}
