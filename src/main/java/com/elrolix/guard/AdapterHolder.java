/*
 * Turns a pb adapters repository into an x7 through the companion object x7.a.
 */
package com.elrolix.guard;

import com.ironsource.pb;
import com.ironsource.x7;

public abstract class AdapterHolder {
    static {
        // Reads the companion once when the class loads; the local is then dropped.
        x7.c companion = x7.a;
    }

    public static x7 resolve(pb adaptersRepository) {
        return x7.a.a(adaptersRepository);
    }
}
