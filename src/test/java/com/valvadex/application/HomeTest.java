package com.valvadex.application;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.valvadex.application.activity.MainActivity;
import com.valvadex.application.activity.WebViewActivity;
import com.valvadex.application.util.SharedPreferencesValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen (HomeFragment, HomeAdapter) from MainActivity. BTC's 24 h trades (80000, 40000,
 * 600 s old): last 1,200,000, high 1,300,000, low 1,100,000, volume 0.5 + 0.25 + 0.25 = 1, change
 * (1.2M - 1.1M) / 1.1M = +9.09 %; best bid 1,199,000.5, ask 1,201,000.5.
 */
public class HomeTest extends AppTest {

    private static final int[] HEADER = {R.id.tv_last, R.id.tv_high, R.id.tv_low, R.id.tv_change,
            R.id.tv_change_2, R.id.tv_volume, R.id.tv_last_buy_price, R.id.tv_last_sell_price};

    /** Markets 0 (TDAX) and 2 (Bitkub): last and sell = best bid, buy = best ask. */
    private static final List<String> BTC_THB = Arrays.asList("1,199,000.50 ฿", "1,300,000.00 ฿",
            "1,100,000.00 ฿", "9.09% ▲", "9.09% ▲", "1.00 BTC", "1,201,000.50 ฿", "1,199,000.50 ฿");

    private static final String MARKETCAP = "/api.tdax.com/api/marketcap/";

    private MainActivity activity;

    @Test
    public void market0HeaderShowsBtcFromTdaxGreenUp() throws Exception {
        home(0);
        assertEquals(BTC_THB, texts(HEADER));
        assertColor(R.color.green);
        assertTrue(text(R.id.tv_date_update).startsWith(activity.getString(R.string.tv_home_date_update) + " "));
    }

    @Test
    public void market1HeaderShowsBtcFromCoinGecko() throws Exception {
        home(1);
        await(R.id.tv_high, "1,200,000.00 ฿");
        // At 40 ฿ a dollar: price 30,000, market cap x 20,000,000 supply, volume 1,175,000 ฿ / 40;
        // BTC's market cap (2.4e13 ฿) is the largest: rank 1.
        assertEquals(Arrays.asList("$30,000.00", "1,200,000.00 ฿", "$600,000,000,000.00", "9.09% ▲", "9.09% ▲",
                "29,375 BTC", "20,000,000", "1"), texts(HEADER));
        assertEquals(activity.getString(R.string.tv_home_high_cm), text(R.id.tv_high_title));
        assertColor(R.color.green);
    }

    @Test
    public void market2HeaderShowsBtcFromBitkub() throws Exception {
        int before = server.requests().size();
        home(2);
        assertEquals(BTC_THB, texts(HEADER));
        assertEquals(activity.getString(R.string.tv_home_last_sell), text(R.id.tv_last_sell_price_title));
        // The figures equal TDAX's, so the log shows they came from Bitkub's ticker, bids and asks.
        String asked = server.requests().subList(before, server.requests().size()).toString();
        assertTrue(asked, asked.contains("/api.bitkub.com/api/market/ticker") && !asked.contains("tdax")
                && asked.contains("bids?sym=THB_BTC&lmt=1") && asked.contains("asks?sym=THB_BTC&lmt=1"));
    }

    @Test
    public void ethTabShowsEthFallingInRed() throws Exception {
        home(0);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        await(R.id.tv_last, "60,000.00 ฿");
        // ETH: 80,000 (2) then 60,000 (1): change -25 %, volume 3; no book, so bid = ask = last.
        assertEquals(Arrays.asList("60,000.00 ฿", "80,000.00 ฿", "60,000.00 ฿", "-25.00% ▼", "-25.00% ▼",
                "3.00 ETH", "60,000.00 ฿", "60,000.00 ฿"), texts(HEADER));
        assertColor(R.color.red);
        // Coins without the network step still poll: each 10 s period asks the price again.
        for (int period = 0; period < 2; period++) {
            ((TextView) activity.findViewById(R.id.tv_last)).setText("");
            advance(Duration.ofSeconds(10));
            await(R.id.tv_last, "60,000.00 ฿");
        }
    }

    @Test
    public void networkTabShowsBtcNetworkOnlyForBtc() throws Exception {
        home(0);
        TabLayout coins = activity.findViewById(R.id.tab_layout);
        TabLayout priceNetwork = activity.findViewById(R.id.tab_layout_price_network);
        priceNetwork.getTabAt(1).select();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutNetwork).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPrice).getVisibility());
        // Next multiple of 2016 above 840,002 = 417 x 2016; 1e14 x 2^32 / 600 / 1e9 GH/s; 20 min / 2 gaps.
        assertEquals(Arrays.asList("840,002.00", "100,000,000,000,000.00", "840,672.00", "715,827,882,666.67 GH/s",
                "10.00 นาที"), texts(R.id.tv_total_block, R.id.tv_difficulty, R.id.tv_next_retarget,
                R.id.tv_has_rate, R.id.tv_minutes_between_blocks));
        coins.getTabAt(1).select();
        assertEquals(1, priceNetwork.getTabCount());
        coins.getTabAt(0).select();
        assertEquals(2, priceNetwork.getTabCount());
    }

    @Test
    public void pollsEveryTenSecondsUntilHomeIsLeft() throws Exception {
        home(0);
        int asked = count(MARKETCAP);
        advance(Duration.ofMillis(9900));
        assertEquals(asked, count(MARKETCAP));
        ((TextView) activity.findViewById(R.id.tv_minutes_between_blocks)).setText("");
        advance(Duration.ofMillis(100));
        await(R.id.tv_minutes_between_blocks, "10.00 นาที"); // the whole chain ran again
        assertEquals(asked + 1, count(MARKETCAP));

        activity.findViewById(R.id.navigation_news).performClick();
        advance(Duration.ofSeconds(60));
        assertEquals(asked + 1, count(MARKETCAP));
    }

    @Test
    public void missingCoinOrFailedRequestKeepsPolling() throws Exception {
        // Market 0 without DOGE in the answer: the DOGE tab gets no price, and the next poll does.
        serve(without("DOGE"));
        home(0);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(4).select();
        advance(Duration.ZERO);
        serveData();
        advance(Duration.ofSeconds(10));
        await(R.id.tv_last, "4.50000 ฿");

        // Market 2 (on BTC) with no server: the failed ticker request still schedules the 50 s poll.
        resetCoinTab();
        serve(null);
        preferences().edit().putInt(SharedPreferencesValues.Market, 2).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        advance(Duration.ZERO);
        serveData();
        advance(Duration.ofSeconds(50));
        await(R.id.tv_last, "1,199,000.50 ฿");
    }

    @Test
    public void tabChangeAndRebindKeepOnePollPerPeriod() throws Exception {
        home(0);
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        await(R.id.tv_last, "60,000.00 ฿");
        // The BTC poll that was pending goes with the tab change.
        pollOnceIn(Duration.ofSeconds(10));

        // The header bound again starts its own chain in place of the pending one.
        ((TextView) activity.findViewById(R.id.tv_last)).setText("");
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().notifyDataSetChanged();
        layout();
        await(R.id.tv_last, "60,000.00 ฿");
        pollOnceIn(Duration.ofSeconds(10));
    }

    @Test
    public void noRefreshSettingStopsPolling() throws Exception {
        preferences().edit().putInt(SharedPreferencesValues.Refresh, 6).commit(); // "ไม่ต้อง Refresh"
        home(0);
        int asked = count(MARKETCAP);
        advance(Duration.ofSeconds(60));
        assertEquals(asked, count(MARKETCAP));
    }

    @Test
    public void newsRowsListTenNewestAndOpenInWebView() throws Exception {
        home(0);
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        waitUntil(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(1); // the header fills the screen
        layout();
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Post 1", ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString());
        row.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Arrays.asList(WebViewActivity.class.getName(), "https://valvadex.com/post-1", "Post 1"), Arrays.asList(
                intent.getComponent().getClassName(), intent.getStringExtra("URL"), intent.getStringExtra("TITLE")));

        // Job 13: the article screen shows the title and loads the post's URL.
        WebViewActivity article = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Post 1", ((TextView) article.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://valvadex.com/post-1", shadowOf((WebView) article.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareStartsChooserWithWatermarkAbovePricePanel() throws Exception {
        home(0);
        layout();
        activity.findViewById(R.id.imv_shared_price).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Arrays.asList(Intent.ACTION_CHOOSER, Intent.ACTION_SEND, "image/png", "content"), Arrays.asList(chooser.getAction(),
                send.getAction(), send.getType(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme()));

        byte[] bytes = Files.readAllBytes(new File(activity.getFilesDir(), "share/price.png").toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        View panel = activity.findViewById(R.id.ll_price);
        int width = panel.getWidth();
        int mark = width * 48 / 240; // water_mark_btc.png (240 x 48) at the panel's width
        assertEquals(Arrays.asList(width, panel.getHeight() + mark), Arrays.asList(png.getWidth(), png.getHeight()));
        for (int x : new int[]{0, width / 2, width - 1}) {
            assertEquals(Color.rgb(247, 147, 26), png.getPixel(x, 0));
            assertEquals(Color.rgb(247, 147, 26), png.getPixel(x, mark - 1));
        }
        Bitmap drawn = Bitmap.createBitmap(width, panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(drawn));
        assertTrue(Bitmap.createBitmap(png, 0, mark, width, panel.getHeight()).sameAs(drawn));
    }

    /** Opens the app on the market and waits for the header's BTC chain to end (network figures). */
    private void home(int market) throws Exception {
        preferences().edit().putInt(SharedPreferencesValues.Market, market).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(R.id.tv_minutes_between_blocks, "10.00 นาที");
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private List<String> texts(int... ids) {
        return Arrays.stream(ids).mapToObj(this::text).collect(Collectors.toList());
    }

    /** Waits for the text; on time-out reports the text shown. */
    private void await(int id, String expected) throws Exception {
        try {
            waitUntil(() -> expected.equals(text(id)));
        } catch (AssertionError e) {
            assertEquals(expected, text(id));
        }
    }

    private void assertColor(int color) {
        for (int id : new int[]{R.id.tv_change, R.id.tv_change_2}) {
            assertEquals(ContextCompat.getColor(activity, color), ((TextView) activity.findViewById(id)).getCurrentTextColor());
        }
    }

    /** Advances one period and checks that the ETH header asked its price once and showed it. */
    private void pollOnceIn(Duration period) throws Exception {
        int asked = count(MARKETCAP);
        ((TextView) activity.findViewById(R.id.tv_last)).setText("");
        advance(period);
        await(R.id.tv_last, "60,000.00 ฿");
        assertEquals(asked + 1, count(MARKETCAP));
    }

    private static int count(String prefix) {
        return (int) server.requests().stream().filter(path -> path.startsWith(prefix)).count();
    }

    /** Advances the main looper's clock, then lets a request it queued reach the server. */
    private static void advance(Duration duration) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void layout() {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }
}
