package com.valvadex.application;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListPopupWindow;

import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.google.android.material.tabs.TabLayout;
import com.valvadex.application.activity.MainActivity;
import com.valvadex.application.util.SharedPreferencesValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 7 (issues 3 and 8): the graph screen's line and candle charts, per coin, market and range. */
public class GraphTest extends AppTest {

    private MainActivity activity;

    private void openGraph(int market) {
        preferences().edit().putInt(SharedPreferencesValues.Market, market).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_graph).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the coin in the toolbar spinner (0 BTC to 4 DOGE). */
    private void pick(int coin) {
        activity.findViewById(R.id.edt_spinner).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(coin);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the candle chart now on screen to get its data. */
    private CandleStickChart awaitCandles() throws Exception {
        waitUntil(() -> ((CandleStickChart) activity.findViewById(R.id.candle_stick_chart)).getCandleData() != null);
        return activity.findViewById(R.id.candle_stick_chart);
    }

    /** Waits for the line chart now on screen (a new one after a tab change) to get its data. */
    private LineChart awaitLine() throws Exception {
        waitUntil(() -> ((LineChart) activity.findViewById(R.id.lineChart)).getLineData() != null);
        return activity.findViewById(R.id.lineChart);
    }

    private TabLayout tabs(int id) {
        return activity.findViewById(id);
    }

    /** Selects a day/week/month tab and gives the request its new line chart made to host. */
    private String selectRange(int position, String host) throws Exception {
        tabs(R.id.tab_detail).getTabAt(position).select();
        awaitLine();
        return lastAsked(host);
    }

    private static String lastAsked(String host) {
        List<String> asked = server.requests();
        for (int i = asked.size() - 1; ; i--) {
            if (asked.get(i).contains(host)) {
                return asked.get(i);
            }
        }
    }

    /** Seconds between the from (Satang) or frm (Bitkub) and to parameters of a request. */
    private static long span(String request) {
        Matcher m = Pattern.compile("(?:from|frm)=(\\d+)&to=(\\d+)").matcher(request);
        assertTrue(request, m.find());
        return Long.parseLong(m.group(2)) - Long.parseLong(m.group(1));
    }

    private static void assertAxis(float max, float min, YAxis axis) {
        assertEquals(max, axis.getAxisMaximum(), 0);
        assertEquals(min, axis.getAxisMinimum(), 0);
        assertEquals(0, axis.getLabelCount() % 2);
    }

    @Test
    public void pickedCoinLineChartPlotsClosingPrices() throws Exception {
        openGraph(0);
        EditText spinner = activity.findViewById(R.id.edt_spinner);
        spinner.performClick();
        ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        assertEquals("DOGE", popup.getListView().getAdapter().getItem(4));
        popup.performItemClick(2);
        assertEquals("XRP", spinner.getText().toString());

        // XRP's day closes 100, 300, 200 THB; step 1: max (int)300+1, min (int)100-1.
        LineChart chart = awaitLine();
        assertEquals(300f, chart.getYMax(), 0);
        assertAxis(301f, 99f, chart.getAxisLeft());
        assertEquals("301 ฿", chart.getAxisLeft().getValueFormatter().getFormattedValue(301f, chart.getAxisLeft()));
    }

    @Test
    public void rangeTabsWidenTheSpanAsked() throws Exception {
        openGraph(0);
        // BTC's day closes 1,100,000, 1,300,000, 1,200,000; above 200,000 the step is 5000:
        // max (int)(1,300,000/5000)+1 = 261 → 1,305,000, min (int)(1,100,000/5000)-1 = 219 → 1,095,000.
        assertAxis(1305000f, 1095000f, awaitLine().getAxisLeft());
        assertEquals(86400, span(lastAsked("/api.satang.pro/")));

        // The week adds the 1,000,000 trade of 200,000 s ago: min 200-1 = 199 → 995,000.
        assertEquals(7 * 86400, span(selectRange(1, "/api.satang.pro/")));
        assertAxis(1305000f, 995000f, awaitLine().getAxisLeft());
        long month = span(selectRange(2, "/api.satang.pro/"));
        assertTrue(month >= 28 * 86400 && month <= 31 * 86400);
    }

    @Test
    public void candleTabAsksSatangForMarket0AndBitkubForMarket2() throws Exception {
        String[] asks = {"/api.satang.pro/api/trading-views/history?symbol=BTC_THB",
                "/api.bitkub.com/api/market/tradingview?sym=THB_BTC"};
        for (int market : new int[]{0, 2}) {
            openGraph(market);
            awaitLine();
            int before = server.requests().size();
            tabs(R.id.tab_layout).getTabAt(1).select();
            YAxis axis = awaitCandles().getAxisLeft();

            String asked = String.join(" ", server.requests().subList(before, server.requests().size()));
            assertTrue(asked, asked.contains(asks[market / 2]));
            // BTC's day candles: high 1,300,000, low 1,100,000; step 5000 as for the line; 7 labels made 8.
            assertAxis(1305000f, 1095000f, axis);
            assertEquals(8, axis.getLabelCount());
        }
    }

    @Test
    public void market1LineComesFromCoinGeckoInUsdWithoutCandleTab() throws Exception {
        openGraph(1);
        LineChart chart = awaitLine();
        assertEquals(1, tabs(R.id.tab_layout).getTabCount());
        // BTC's day trades ÷ 40: 27,500, 32,500, 30,000; step 1.
        assertEquals(32500f, chart.getYMax(), 0);
        assertAxis(32501f, 27499f, chart.getAxisLeft());
        assertEquals("$32,501", chart.getAxisLeft().getValueFormatter().getFormattedValue(32501f, chart.getAxisLeft()));
        assertTrue(server.requests().contains("/api.coingecko.com/api/v3/coins/bitcoin/market_chart?vs_currency=usd&days=1"));

        assertTrue(selectRange(1, "/market_chart").endsWith("days=7"));
        assertTrue(selectRange(2, "/market_chart").endsWith("days=30"));

        // DOGE at 4.5 / 40 = 0.1125 $ keeps the data's own range instead of whole dollars.
        pick(4);
        assertEquals(0.1125f, awaitLine().getAxisLeft().getAxisMinimum(), 0.00001);
    }

    @Test
    public void axisLabelsShowLocalTimesAndLtcInBaht() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
        try {
            long from = System.currentTimeMillis();
            openGraph(0);
            XAxis line = awaitLine().getXAxis();
            tabs(R.id.tab_layout).getTabAt(1).select();
            XAxis candles = awaitCandles().getXAxis();
            // The day's first point is the minute of BTC's trade of 80,000 s ago, in Bangkok time.
            List<String> times = new ArrayList<>();
            for (long now : new long[]{from, System.currentTimeMillis()}) {
                times.add(new SimpleDateFormat("HH:mm").format(new Date((now / 1000 - 80000) / 60 * 60000)));
            }
            for (XAxis axis : new XAxis[]{line, candles}) {
                String label = axis.getValueFormatter().getFormattedValue(0, axis);
                assertTrue(label + " " + times, times.contains(label));
            }

            pick(3);
            tabs(R.id.tab_layout).getTabAt(1).select();
            YAxis ltc = awaitCandles().getAxisLeft();
            assertEquals("3,000.000 ฿", ltc.getValueFormatter().getFormattedValue(3000f, ltc));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
