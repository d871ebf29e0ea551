/*
 * Immutable pair of an int event type and a long timestamp that fills in the abstract accessors
 * a() and b() of f; equality and hashing use only those two values.
 */
package com.elrolix.guard;

import com.google.android.play.integrity.internal.f;

public final class EventRecord extends f {
    public final int eventType;
    public final long eventTimestamp;

    public EventRecord(int eventType, long eventTimestamp) {
        this.eventType = eventType;
        this.eventTimestamp = eventTimestamp;
    }

    @Override
    public final int a() {
        return this.eventType;
    }

    @Override
    public final long b() {
        return this.eventTimestamp;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // Any f is accepted, not only EventRecord, so another subclass with the same a() and b()
        // compares equal.
        if (obj instanceof f) {
            f other = (f) obj;
            if (this.eventType == other.a() && this.eventTimestamp == other.b()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        int i = this.eventType;
        long j = this.eventTimestamp;
        // The type is XORed and multiplied by 1000003 with int overflow wrapping, then XORed with
        // the timestamp folded to 32 bits; e.g. timestamp 4294967301 (2^32 + 5) folds to 5 XOR 1 =
        // 4.
        return ((i ^ 1000003) * 1000003) ^ ((int) (j ^ (j >>> 32)));
    }

    @Override
    public final String toString() {
        return "EventRecord{eventType=" + this.eventType + ", eventTimestamp=" + this.eventTimestamp + "}";
    }
}
