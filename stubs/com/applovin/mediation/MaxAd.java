// Stand-in for an AppLovin MAX ad: its unit id, format and placement.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String format;
    private final String placement;

    public MaxAd(String adUnitId, String format, String placement) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.placement = placement;
    }

    @Override
    public String toString() {
        return "MaxAd{adUnitId=" + adUnitId + ", format=" + format + ", placement=" + placement + "}";
    }
}
