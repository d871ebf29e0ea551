/*
 * Builds an Android RadialGradient between two circles from long colors, stops and a tile mode,
 * passing every argument straight through.
 */
package com.elrolix.guard;

import android.graphics.RadialGradient;

public abstract class RadialGradientFactory {
    public static RadialGradient createRadialGradient(float startX, float startY, float startRadius, float endX, float endY, float endRadius, long[] colors, float[] stops, android.graphics.Shader.TileMode tileMode) {
        return new RadialGradient(startX, startY, startRadius, endX, endY, endRadius, colors, stops, tileMode);

    }
}
