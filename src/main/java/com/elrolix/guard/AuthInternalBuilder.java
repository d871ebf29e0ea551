/*
 * Collects three strings through the chained setters inherited from zzi and passes them to a new
 * AuthInternalValue in zza(). The setters may be called in any order, and any value left unset
 * stays null.
 */
package com.elrolix.guard;

import com.google.firebase.auth.internal.zzi;
import com.google.firebase.auth.internal.zzj;

public final class AuthInternalBuilder extends zzi {
    public String second;
    public String third;
    public String first;

    @Override
    public final zzi zza(String second) {
        this.second = second;
        return this;
    }

    @Override
    public final zzi zzb(String third) {
        this.third = third;
        return this;
    }

    @Override
    public final zzi zzc(String first) {
        this.first = first;
        return this;
    }

    @Override
    public final zzj zza() {
        // The constructor gets first, second and third in that order, whichever setter stored each
        // one, plus a trailing null.
        return new AuthInternalValue(first, second, third, null);
    }
}
