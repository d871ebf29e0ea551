/*
 * Finds the third-party object behind a TradPlus banner adapter and pushes the fields of one inner
 * object as Gson JSON. getNetworkObject prefers the banner's network object and falls back to its
 * render view. parsePangleClass then looks for a field named "d", copies every field declared on
 * its value into a map, and sends the first non-empty map to pushSourceData.
 */
package com.elrolix.guard.sdk.ad.pangle.banner;

import a.a.a.a.b.a_2;

import android.util.Log;

import com.google.gson.Gson;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.adapter.banner.TPBannerAdImpl;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class Banner_Pangle_5_4_0_8 extends a_2 {

    @Override
    public Object getNetworkObject(TPBaseAdapter adapter) {
        // getBannerAd is inherited; a null banner, or one with neither object, gives null, which
        // makes parsePangleClass throw and print.
        TPBannerAdImpl bannerAdImpl = getBannerAd(adapter);
        if (bannerAdImpl != null) {
            Object obj = bannerAdImpl.getNetworkObj();
            if (obj != null) {
                return obj;
            }
            obj = bannerAdImpl.getRenderView();
            if (obj != null) {
                return obj;
            }
        }
        return null;
    }

    @Override
    public void parse(Object adapter, TPAdInfo tpAdInfo, String sdkVersion) {
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
        parsePangleClass(getNetworkObject((TPBaseAdapter) adapter));

    }

    private void parsePangleClass(Object networkObject) {
        try {
            Field[] declaredFields = networkObject.getClass().getDeclaredFields();
            if (declaredFields.length == 0) {
                // Only one superclass level is tried, and only when the class itself declares no
                // fields.
                declaredFields = networkObject.getClass().getSuperclass().getDeclaredFields();
            }
            if (declaredFields.length == 0) {
                return;
            }
            Log.i("PushSourceRequest", declaredFields.length + "");
            for (Field field : declaredFields) {
                field.setAccessible(true);
                Map<String, Object> map = new HashMap<>();
                // Only the field named "d" goes on to be read; all others are skipped here.
                if (!field.getName().equals("d")) {
                    continue;
                }
                try {
                    // A null value throws on getClass, and like any read failure it drops this
                    // field's map.
                    Object pangleAd = field.get(networkObject);
                    Field[] adFields = pangleAd.getClass().getDeclaredFields();
                    for (Field field2 : adFields) {
                        field2.setAccessible(true);
                        String fieldName = field2.getName();
                        Log.i("pushsource", "fname = " + fieldName);
                        map.put(fieldName, field2.get(pangleAd));
                    }
                } catch (Throwable e) {
                    // An entry that can't be read is skipped silently
                    continue;
                }
                // A non-empty map is pushed once and ends the loop; an empty one lets the scan
                // continue.
                if (map.size() > 0) {
                    String data = new Gson().toJson(map);
                    pushSourceData(data);
                    break;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
