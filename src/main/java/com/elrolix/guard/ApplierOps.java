/*
 * Empty begin and end hooks for a Compose Applier, with onBegin and onEnd forwarding to them, so
 * every call has no effect.
 */
package com.elrolix.guard;

import androidx.compose.runtime.Applier;

// Default hooks that do nothing.
public abstract class ApplierOps {
    public static void begin(Applier $this) {
    }

    public static void end(Applier $this) {
    }

    public static void onBegin(Applier $this) {
        begin($this);
    }

    public static void onEnd(Applier $this) {
        end($this);
    }
}
