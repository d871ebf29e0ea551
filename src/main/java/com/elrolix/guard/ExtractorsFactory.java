/*
 * Supplies extractor arrays. The no-argument call returns com.applovin.impl.j0.c(), and the URI
 * overload delegates to ExtractorsFactoryDefaults, passing this factory along.
 */
package com.elrolix.guard;

import android.net.Uri;

import com.applovin.impl.k8;

import java.util.Map;

public final class ExtractorsFactory implements com.applovin.impl.o8 {
    @Override
    public final k8[] a() {
        return com.applovin.impl.j0.c();
    }

    @Override
    public k8[] a(Uri uri, Map map) {
        return ExtractorsFactoryDefaults.createExtractors(this, uri, map);
    }
}
