/*
 * Immutable holder for one coin's market figures: the constructor takes all six values at once,
 * and each getter returns its field unchanged. The fields are boxed Double, so any of them can be
 * null, and callers that unbox them must allow for that.
 */
package com.valvadex.application.model;

public class GeckoPrice {

    Double currentPrice;
    Double marketCap;
    Double marketCapRank;
    Double totalVolume;
    Double priceChangePercentage24hr;
    Double circulatingSupply;

    /**
     * All six parameters share the type Double, so swapping two arguments still compiles; the
     * argument order is the only guard.
     */
    public GeckoPrice(Double currentPrice, Double marketCap, Double marketCapRank, Double totalVolume, Double priceChangePercentage24hr, Double circulatingSupply) {
        this.currentPrice = currentPrice;
        this.marketCap = marketCap;
        this.marketCapRank = marketCapRank;
        this.totalVolume = totalVolume;
        this.priceChangePercentage24hr = priceChangePercentage24hr;
        this.circulatingSupply = circulatingSupply;
    }

    public Double getCurrentPrice() {
        return currentPrice;
    }

    public Double getMarketCap() {
        return marketCap;
    }

    public Double getMarketCapRank() {
        return marketCapRank;
    }

    public Double getTotalVolume() {
        return totalVolume;
    }

    public Double getPriceChangePercentage24hr() {
        return priceChangePercentage24hr;
    }

    public Double getCirculatingSupply() {
        return circulatingSupply;
    }
}
