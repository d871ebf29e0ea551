/*
 * Task implementing j whose onRun hands the view fixed at construction to UiUtils.c, on each run.
 */
package com.elrolix.guard;

import android.view.View;

import io.bidmachine.rendering.internal.j;
import io.bidmachine.rendering.utils.UiUtils;

public final class ViewUpdateTask implements j {

    public final View view;

    public ViewUpdateTask(View view) {
        this.view = view;
    }

    @Override
    public final void onRun() {
        UiUtils.c(view);
    }
}
