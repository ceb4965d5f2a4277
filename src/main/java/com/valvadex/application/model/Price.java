/*
 * Immutable ticker snapshot whose nine figures are kept as strings exactly as passed in. Turning
 * them into numbers is left to callers, for instance through Utils.getDouble, which drops commas
 * and spaces before parsing.
 */
package com.valvadex.application.model;

public class Price {

    String avg24hr;
    String baseVolume;
    String high24hr;
    String highestBid;
    String last;
    String low24hr;
    String lowestAsk;
    String percentChange;
    String quoteVolume;

    /**
     * The nine String parameters come in a fixed order: passing high24hr where highestBid belongs
     * still compiles, and it only shows up as swapped values from the getters.
     */
    public Price(String avg24hr, String baseVolume, String high24hr, String highestBid, String last, String low24hr, String lowestAsk, String percentChange, String quoteVolume) {
        this.avg24hr = avg24hr;
        this.baseVolume = baseVolume;
        this.high24hr = high24hr;
        this.highestBid = highestBid;
        this.last = last;
        this.low24hr = low24hr;
        this.lowestAsk = lowestAsk;
        this.percentChange = percentChange;
        this.quoteVolume = quoteVolume;
    }

    public String getAvg24hr() {
        return avg24hr;
    }

    public String getBaseVolume() {
        return baseVolume;
    }

    public String getHigh24hr() {
        return high24hr;
    }

    public String getHighestBid() {
        return highestBid;
    }

    public String getLast() {
        return last;
    }

    public String getLow24hr() {
        return low24hr;
    }

    public String getLowestAsk() {
        return lowestAsk;
    }

    public String getPercentChange() {
        return percentChange;
    }

    public String getQuoteVolume() {
        return quoteVolume;
    }

}
