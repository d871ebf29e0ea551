// Stand-in for AppLovin MAX (not served): a plain ad service whose answers follow from its input and state.
package com.applovin.mediation;

/** A served ad: its unit, format, placement, network and revenue (USD). */
public final class MaxAd {
    private final MaxAdFormat format;
    private final String adUnitId;
    private final String placement;
    private final double revenue;
    private final MaxAdWaterfallInfo waterfall;

    public MaxAd(MaxAdFormat format, String adUnitId, String placement, double revenue, MaxAdWaterfallInfo waterfall) {
        this.format = format;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.revenue = revenue;
        this.waterfall = waterfall;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public double getRevenue() {
        return revenue;
    }

    public String getNetworkName() {
        // Always this fixed name; the SDK names the network that actually served the ad.
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getCreativeId() {
        return adUnitId + "-creative";
    }

    public String getAdReviewCreativeId() {
        return null;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return waterfall;
    }
}
