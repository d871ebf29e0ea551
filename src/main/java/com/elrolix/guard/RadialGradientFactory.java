package com.elrolix.guard;

import android.graphics.RadialGradient;

public abstract class RadialGradientFactory {
    /**
     * All nine arguments pass through unchanged and in order to the RadialGradient constructor
     * that takes a long[] color array.
     */
    public static RadialGradient createRadialGradient(float centerX, float centerY, float radius, float centerColor, float edgeColor, float centerX1, long[] radius1, float[] centerColor1, android.graphics.Shader.TileMode edgeColor1) {
        return new RadialGradient(centerX, centerY, radius, centerColor, edgeColor, centerX1, radius1, centerColor1, edgeColor1);

    }
}
