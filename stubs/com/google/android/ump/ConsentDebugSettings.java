// Stand-in for Google's User Messaging Platform (not served): consent is required only in the debug
// geography EEA, and the form, having no user to ask, records consent as obtained.
package com.google.android.ump;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ConsentDebugSettings {
    public static final class DebugGeography {
        public static final int DEBUG_GEOGRAPHY_DISABLED = 0;
        public static final int DEBUG_GEOGRAPHY_EEA = 1;
        public static final int DEBUG_GEOGRAPHY_NOT_EEA = 2;
        public static final int DEBUG_GEOGRAPHY_REGULATED_US_STATE = 3;
        public static final int DEBUG_GEOGRAPHY_OTHER = 4;
    }

    private final int debugGeography;
    /**
     * The list is kept but never read, so the debug geography applies on any device. In Google's
     * UMP, debug settings take effect only on listed test devices.
     */
    private final List<String> testDeviceHashedIds;

    private ConsentDebugSettings(int debugGeography, List<String> testDeviceHashedIds) {
        this.debugGeography = debugGeography;
        this.testDeviceHashedIds = testDeviceHashedIds;
    }

    public int getDebugGeography() {
        return debugGeography;
    }

    public static final class Builder {
        private int debugGeography = DebugGeography.DEBUG_GEOGRAPHY_DISABLED;
        private final List<String> testDeviceHashedIds = new ArrayList<>();

        public Builder(Context context) {
        }

        public Builder setDebugGeography(int debugGeography) {
            if (debugGeography < DebugGeography.DEBUG_GEOGRAPHY_DISABLED || debugGeography > DebugGeography.DEBUG_GEOGRAPHY_OTHER) {
                throw new IllegalArgumentException("Unknown debug geography: " + debugGeography);
            }
            this.debugGeography = debugGeography;
            return this;
        }

        public Builder addTestDeviceHashedId(String hashedId) {
            testDeviceHashedIds.add(hashedId);
            return this;
        }

        public ConsentDebugSettings build() {
            return new ConsentDebugSettings(debugGeography, testDeviceHashedIds);
        }
    }
}
