/*
 * Mutable record for one news entry, built empty and filled through setters; each getter returns
 * what its setter last stored.
 */
package com.valvadex.application.model;

public class News {

    /**
     * Defaults to false, and the four strings default to null, until their setters run, so a
     * half-filled entry reads as a non-ad with null text.
     */
    boolean ads;
    String newsUrl;
    String newsThumbUrl;
    String newsTitle;
    String newsCategory;

    public boolean isAds() {
        return ads;
    }

    public void setAds(boolean ads) {
        this.ads = ads;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }

    public void setNewsThumbUrl(String newsThumbUrl) {
        this.newsThumbUrl = newsThumbUrl;
    }

    public void setNewsTitle(String newsTitle) {
        this.newsTitle = newsTitle;
    }

    public void setNewsCategory(String newsCategory) {
        this.newsCategory = newsCategory;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public String getNewsThumbUrl() {
        return newsThumbUrl;
    }

    public String getNewsTitle() {
        return newsTitle;
    }

    public String getNewsCategory() {
        return newsCategory;
    }

}
