/*
 * Static endpoint strings used to build network requests. They cover exchange tickers and order
 * books chosen by a pairing number, market-data tickers priced in THB or USD, and posts with
 * embedded resources. They also cover search, network statistics and a chart-history template. The
 * fields are plain public static strings that callers read directly.
 */
package com.valvadex.application.util;

public class RequestURL {

    public static String GetPriceBTCBX = "https://bx.in.th/api/price/?pairing=1";
    public static String GetPriceCMBTC = "https://api.coinmarketcap.com/v1/ticker/bitcoin/?convert=THB";
    public static String GetPriceETH = "https://bx.in.th/api/price/?pairing=21";
    public static String GetPriceCMETH = "https://api.coinmarketcap.com/v1/ticker/ethereum/?convert=THB";
    public static String GetPriceLTC = "https://bx.in.th/api/price/?pairing=2";
    public static String GetPriceCMLTC = "https://api.coinmarketcap.com/v1/ticker/litecoin/?convert=THB";
    public static String GetPriceXRP = "https://bx.in.th/api/price/?pairing=25";
    public static String GetPriceCMXRP = "https://api.coinmarketcap.com/v1/ticker/ripple/?convert=THB";
    public static String GetPriceOMG = "https://bx.in.th/api/price/?pairing=26";
    public static String GetPriceCMOMG = "https://api.coinmarketcap.com/v1/ticker/omisego/?convert=THB";
    public static String GetTDAXMarketCap = "https://api.tdax.com/api/marketcap/?fbclid=IwAR1IY3xHjvaPOt1Y57rBx5mvlLhQYbcmotCxDv2wVtkb4aRUgXbi7WGbhJ4";
    public static String GetTDAXLastPrice = "https://api.tdax.com/api/orderbook-tickers/?fbclid=IwAR3D8IqtknLrnfG3VuzAh_JAXKtTUG_GgzyVw4u-tGEnVFQw8iUnXgr_igg";
    public static String GetBitkubMarket = "https://api.bitkub.com/api/market/ticker";
    public static String GetGeckoMarketTHB = "https://api.coingecko.com/api/v3/coins/markets?vs_currency=thb";
    public static String GetGeckoMarketUSD = "https://api.coingecko.com/api/v3/coins/markets?vs_currency=usd";

    /**
     * The order-book URLs reuse the pairing values of the price URLs for the same coin, so a new
     * coin needs both entries with the same number.
     */
    public static String GetBidsAsksBTC = "https://bx.in.th/api/orderbook/?pairing=1";
    public static String GetBidsAsksLTC = "https://bx.in.th/api/orderbook/?pairing=2";
    public static String GetBidsAsksETH = "https://bx.in.th/api/orderbook/?pairing=21";
    public static String GetBidsAsksXRP = "https://bx.in.th/api/orderbook/?pairing=25";
    public static String GetBidsAsksOMG = "https://bx.in.th/api/orderbook/?pairing=26";

    /**
     * WordPress REST posts query: _embed asks for linked resources inline, and per_page caps the
     * list at 20 here and at 10 in GetNewsHome.
     */
    public static String GetNews = "https://valvadex.com/wp-json/wp/v2/posts?per_page=20&_embed";

    public static String GetNewsHome= "https://valvadex.com/wp-json/wp/v2/posts?per_page=10&_embed";
    /**
     * A search URL is GetSearch, then the search term, then GetSearchSub; the term is appended as
     * given, and this class does no encoding.
     */
    public static String GetSearch = "https://valvadex.com/wp-json/wp/v2/posts?search=";
    public static String GetSearchSub = "&_embed";

    public static String GetNetwork ="https://api.blockchain.info/stats";

    /**
     * {symbol}, {fromTime} and {toTime} are literal placeholders that must be replaced before the
     * request is sent.
     */
    public static String GetGraph = "https://api.satang.pro/api/trading-views/history?symbol={symbol}&resolution=1&from={fromTime}&to={toTime}&fbclid=IwAR3NH6SP2Bive7-PyMUHPfYG06hqpNcOoc601EFUluHbrnPNK4fjzq5aBC4";
}
