package com.valvadex.application;

import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.valvadex.application.activity.MainActivity;
import com.valvadex.application.util.SharedPreferencesValues;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** Job 8 (issue 6): the calculator converts a typed amount of a coin into the market's currency. */
public class CalculatorTest extends AppTest {

    private MainActivity activity;

    /** Opens the calculator from the drawer and waits until the price label shows the price. */
    private void openCalculator(int market, String price) throws Exception {
        preferences().edit().putInt(SharedPreferencesValues.Market, market).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_calculator).performClick();
        awaitPrice(price);
    }

    private void awaitPrice(String price) throws Exception {
        waitUntil(() -> text(R.id.tv_price).equals(price));
    }

    private void press(int... keys) {
        for (int key : keys) {
            activity.findViewById(key).performClick();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertShows(String amount, String result) {
        assertEquals(amount, text(R.id.tv_amount));
        assertEquals(result, text(R.id.tv_result));
    }

    @Test
    public void convertsTypedAmountAtTheTabsCoinPrice() throws Exception {
        // TDAX marketcap last = newest trade: BTC 1,200,000, ETH 60,000.
        openCalculator(0, "1,200,000.00 ฿");
        press(R.id.btn_1, R.id.btn_dot, R.id.btn_5);
        assertShows("1.5", "1,800,000");

        // The amount stays and the result follows the new price: 1.5 × 60,000.
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        awaitPrice("60,000.00 ฿");
        assertShows("1.5", "90,000");
    }

    @Test
    public void keypadRules() throws Exception {
        // A device whose locale groups with "." still reads "," grouping and "." decimals.
        Locale.setDefault(Locale.GERMANY);
        openCalculator(0, "1,200,000.00 ฿");
        press(R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4);
        assertShows("1,234", "1,480,800,000");
        press(R.id.btn_clear);
        // A leading "." becomes "0."; a second "." changes nothing.
        press(R.id.btn_dot, R.id.btn_5, R.id.btn_dot);
        assertShows("0.5", "600,000");
        press(R.id.btn_delete);
        assertShows("0.", "0");
        press(R.id.btn_clear);
        assertShows("", "");
        press(R.id.btn_delete);
        assertShows("", "");
    }

    @Test
    public void otherMarketsPriceTheCoinFromTheirOwnSource() throws Exception {
        // CoinGecko USD: 1,200,000 / 40 = 30,000, with "$" before.
        openCalculator(1, "$30,000.00");
        press(R.id.btn_2);
        assertShows("2", "60,000");

        // Bitkub's ticker has the same last price, so it is told by the requests: the home
        // screen's and the calculator's.
        final int before = server.requests().size();
        openCalculator(2, "1,200,000.00 ฿");
        waitUntil(() -> server.requests().subList(before, server.requests().size()).stream()
                .filter(r -> r.startsWith("/api.bitkub.com/api/market/ticker")).count() == 2);
    }
}
