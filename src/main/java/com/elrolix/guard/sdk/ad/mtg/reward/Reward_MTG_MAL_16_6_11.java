/*
 * Reads the first ad campaign out of the network object behind a TradPlus reward adapter, using
 * reflection, and passes it as Gson JSON to pushSourceData. parse stores the ad info and version,
 * then the walk goes three levels down: the field "controller" on the network object, the field
 * "n" on that controller, then every field declared on the object found there. The first field
 * holding a non-empty List of CampaignEx or a CampaignUnit ends the walk. Errors are printed,
 * never thrown to the caller.
 */
package com.elrolix.guard.sdk.ad.mtg.reward;

import a.a.a.a.b.a_2;

import android.util.Log;

import com.google.gson.Gson;
import com.mbridge.msdk.foundation.entity.CampaignEx;
import com.mbridge.msdk.foundation.entity.CampaignUnit;
import com.tradplus.ads.base.adapter.TPBaseAdapter;
import com.tradplus.ads.base.bean.TPAdInfo;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reward_MTG_MAL_16_6_11 extends a_2 {

    @Override
    public Object getNetworkObject(TPBaseAdapter adapter) {
        // The adapter's network object is returned as is; if it is null, the first
        // getDeclaredField call throws and the outer catch prints it.
        return adapter.getNetworkObjectAd();
    }

    @Override
    public void parse(Object adapter, TPAdInfo tpAdInfo, String sdkVersion) {
        // Both are assigned before the walk, so they are already set for every pushSourceData call
        // the walk makes.
        this.tpAdInfo = tpAdInfo;
        this.sdkVersion = sdkVersion;
        // If the network object's class does not declare "controller", or the controller's class
        // does not declare "n", getDeclaredField throws NoSuchFieldException and nothing is
        // pushed.
        parseNewInterstitialMTGClass("controller", "n", getNetworkObject((TPBaseAdapter) adapter));
    }

    private void parseNewInterstitialMTGClass(String controllerFieldName, String campaignsFieldName, Object networkObject) {
        try {
            Field controllerField = networkObject.getClass().getDeclaredField(controllerFieldName);
            controllerField.setAccessible(true);

            // Filled at most once, because each branch that fills it breaks out of the loop right
            // after.
            Map<String, Object> newMap = new HashMap<>();
            Object controller = controllerField.get(networkObject);
            Field campaignsField = controller.getClass().getDeclaredField(campaignsFieldName);
            if (campaignsField == null) {
                return;
            }
            campaignsField.setAccessible(true);
            Object campaigns = campaignsField.get(controller);

            // Only the campaigns object's own class is scanned, not its superclasses, and
            // reflection returns fields in no guaranteed order, so with several candidate fields
            // the one picked can differ.
            Field[] declaredFields = campaigns.getClass().getDeclaredFields();
            for (Field field : declaredFields) {
                field.setAccessible(true);
                // A field that fails to be read is logged and the next one is tried
                try {
                    String type = field.getType().getName();
                    // A List field that is null or empty falls through, and because its type name
                    // lacks "CampaignUnit" the next field is tried.
                    if (type.contains("java.util.List")) {
                        List campaignList = (List) field.get(campaigns);
                        if (campaignList != null && campaignList.size() > 0) {
                            // Only the first element is read; if it is not a CampaignEx the cast
                            // throws and the per-field catch moves on.
                            CampaignEx adSource = (CampaignEx) campaignList.get(0);
                            Field[] declaredFields2 = adSource.getClass().getDeclaredFields();
                            for (Field field2 : declaredFields2) {
                                field2.setAccessible(true);
                                try {
                                    String name = field2.getName();
                                    // Names containing "jump" are left out: for example, jumpType
                                    // is dropped while title is kept.
                                    if (!name.contains("jump")) newMap.put(name, field2.get(adSource));
                                } catch (Throwable e) {
                                    e.printStackTrace();
                                }
                            }
                            // If no field could be read the map stays empty and nothing is pushed,
                            // but the loop still ends at the break.
                            if (newMap.size() > 0) {
                                String data = new Gson().toJson(newMap);
                                pushSourceData(data);
                            }
                            break;
                        }
                    }
                    if (type.contains("CampaignUnit")) {
                        CampaignUnit campaignUnit = (CampaignUnit) field.get(campaigns);
                        if (campaignUnit == null) {
                            // A null unit is passed over so a later field can still match.
                            continue;
                        }
                        List adSourceList = campaignUnit.ads;
                        if (adSourceList == null || adSourceList.size() <= 0) {
                            // With no ads in the unit, the whole unit is serialized instead of one
                            // campaign.
                            String data = new Gson().toJson(campaignUnit);
                            pushSourceData(data);
                            break;
                        }
                        CampaignEx adSource = (CampaignEx) adSourceList.get(0);
                        Field[] declaredFields2 = adSource.getClass().getDeclaredFields();
                        for (Field field2 : declaredFields2) {
                            field2.setAccessible(true);
                            try {
                                String name = field2.getName();
                                if (!name.contains("jump")) newMap.put(name, field2.get(adSource));
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        if (newMap.size() > 0) {
                            String data = new Gson().toJson(newMap);
                            pushSourceData(data);
                        }
                        break;
                    }
                } catch (Throwable e) {
                    Log.i("PushSourceRequest", "campaignExes3 = " + networkObject);
                    e.printStackTrace();
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
