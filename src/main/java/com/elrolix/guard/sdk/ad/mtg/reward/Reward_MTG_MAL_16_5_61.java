/*
 * Reports the first ad campaign held by a TradPlus adapter's network object as JSON. parse stores
 * the ad info and SDK version, gets the network object, and walks by reflection from its
 * "controller" field to that object's "p" field. It then scans the declared fields of that inner
 * object. The first non-empty list or non-null CampaignUnit field decides the report: the fields
 * of the first CampaignEx, or the whole unit when it has no ads, are serialized with Gson and sent
 * through pushSourceData. The scan then ends.
 */
package com.elrolix.guard.sdk.ad.mtg.reward;

import ad.source.data.report.base.AdSourceParser;

import android.util.Log;

import com.google.gson.Gson;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.mbridge.msdk.foundation.entity.b;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

//com.elrolix.guard.sdk.ad.mtg.reward.Reward_MTG_MAL_16_5_61
public class Reward_MTG_MAL_16_5_61 extends AdSourceParser {

    @Override
    public void parse(Object adapter, TPAdInfo tpAdInfo, String sdkVersion) {
        // Stored before the reflective walk, so they are set even when nothing is found.
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;

        TPBaseAdapter baseAdapterClass = (TPBaseAdapter) adapter;
        Object obj = getNetworkObject(baseAdapterClass);
        // Both field names must match the network object's internal layout. A missing field makes
        // the lookup throw, and the method returns without reporting.
        parseNewInterstitialMTGClass("controller", "p", obj);
    }

    /**
     * A failure while reaching the inner object, such as a missing field or a null value, is
     * logged and ends the call without a report.
     */
    private void parseNewInterstitialMTGClass(String controllerFieldName, String campaignsFieldName, Object obj) {
        HashMap<String, Object> dataMap;
        Object childClassObject;
        Field[] childClassFields;
        try {
            Class<?> parentClass = obj.getClass();
            Field parentClassField = parentClass.getDeclaredField(controllerFieldName);
            parentClassField.setAccessible(true);
            dataMap = new HashMap<>();

            Object fatherClassObject = parentClassField.get(obj);
            Class<?> fatherClass = fatherClassObject.getClass();
            Field fatherClassField = fatherClass.getDeclaredField(campaignsFieldName);
            if (fatherClassField == null) {
                return;
            } else {
                fatherClassField.setAccessible(true);
            }


            childClassObject = fatherClassField.get(fatherClassObject);
            Class<?> childClass = childClassObject.getClass();
            childClassFields = childClass.getDeclaredFields();
        } catch (Throwable th) {
            th.printStackTrace();
            return;
        }
        // Fields are visited in the order getDeclaredFields returns, which the platform does not
        // specify. The first field that yields data decides the report.
        for (Field childClassField : childClassFields) {
            try {
                childClassField.setAccessible(true);
            } catch (Throwable th) {
                th.printStackTrace();
                // If any field cannot be made accessible, the scan stops with no report.
                return;
            }
            // A failure while reading one field is logged and the next field is tried
            try {
                String typeName = childClassField.getType().getName();
                // Matched by type-name substring, and the first element is cast to CampaignEx.
                // Another element type throws, the catch below logs it, and the next field is
                // tried.
                if (typeName.contains("java.util.List")) {
                    List campaignList = (List) childClassField.get(childClassObject);
                    if (campaignList != null && campaignList.size() > 0) {
                        CampaignEx campaign = (CampaignEx) campaignList.get(0);
                        Field[] campaignFields = campaign.getClass().getDeclaredFields();
                        for (Field field1 : campaignFields) {
                            field1.setAccessible(true);
                            try {
                                String key = field1.getName();
                                // Field names containing "jump" are excluded. A field that cannot
                                // be read is logged and skipped.
                                if (!key.contains("jump")) {
                                    dataMap.put(key, field1.get(campaign));
                                }
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }

                        }
                        if (dataMap.size() > 0) {
                            String result = new Gson().toJson(dataMap);
                            this.pushSourceData(result);
                        }
                        // A non-empty list ends the scan here, even if no field could be read into
                        // the map.
                        return;
                    }
                }
                // A null or empty list also falls through to here. Its type name lacks
                // "CampaignUnit", so the loop goes on to the next field.
                if (typeName.contains("CampaignUnit")) {
                    b baseCampaignUnit = (CampaignUnit) childClassField.get(childClassObject);
                    if (baseCampaignUnit == null) continue;

                    List<CampaignEx> ads = baseCampaignUnit.ads;
                    if (ads != null && ads.size() > 0) {
                        CampaignEx ad = ads.get(0);

                        Field[] adFields = ad.getClass().getDeclaredFields();
                        for (Field field1 : adFields) {
                            field1.setAccessible(true);
                            try {
                                String key = field1.getName();
                                if (!key.contains("jump")) {
                                    dataMap.put(key, field1.get(ad));
                                }
                            } catch (Throwable th) {
                                th.printStackTrace();
                            }
                        }
                        if (dataMap.size() > 0) {
                            Gson gson = new Gson();
                            String json = gson.toJson(dataMap);
                            this.pushSourceData(json);
                        }
                    } else {
                        // When the unit has no ads, Gson serializes the whole unit instead of a
                        // field map.
                        Gson gson = new Gson();
                        String json = gson.toJson(baseCampaignUnit);
                        this.pushSourceData(json);
                    }
                    // A non-null CampaignUnit ends the scan whether or not anything was pushed.
                    return;
                }
            } catch (Throwable th) {
                // The log line includes the network object's string form.
                Log.i("PushSourceRequest", "campaignExes3 = " + obj);
                th.printStackTrace();
            }
        }
    }

    /**
     * The adapter's getNetworkObjectAd() result is the root of the reflective walk.
     */
    @Override
    public Object getNetworkObject(TPBaseAdapter adapter) {
        return adapter.getNetworkObjectAd();
    }
}
