package com.valvadex.application;

import android.content.SharedPreferences;
import android.os.Looper;

import com.valvadex.application.adapter.HomeAdapter;
import com.valvadex.application.util.SharedPreferencesValues;
import com.valvadex.stub.ApiServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric against the stand-in server (stubs/server), which serves DATA, a
 * data file that differs from the sample, so every figure a test expects follows from it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** BTC rises 1,100,000 → 1,200,000 (high 1,300,000) in 24 h; ETH falls 80,000 → 60,000. */
    static final String DATA = "rate|40\n"
            + "coin|BTC|bitcoin|20000000\n"
            + "trade|BTC|200000|1000000|1\n"
            + "trade|BTC|80000|1100000|0.5\n"
            + "trade|BTC|40000|1300000|0.25\n"
            + "trade|BTC|600|1200000|0.25\n"
            + "book|BTC|bid|1199000.5|1\n"
            + "book|BTC|ask|1201000.5|1\n"
            + "coin|ETH|ethereum|100000000\n"
            + "trade|ETH|50000|80000|2\n"
            + "trade|ETH|100|60000|1\n"
            + "coin|XRP|ripple|50000000000\n"
            + "trade|XRP|70000|100|10\n"
            + "trade|XRP|30000|300|10\n"
            + "trade|XRP|500|200|10\n"
            + "coin|LTC|litecoin|70000000\n"
            + "trade|LTC|100|3000|1\n"
            + "coin|DOGE|dogecoin|100000000000\n"
            + "trade|DOGE|100|4.5|100\n"
            + "block|1200|840000|100000000000000\n"
            + "block|600|840001|100000000000000\n"
            + "block|0|840002|100000000000000\n"
            + posts(22);

    static ApiServer server;

    /** A second server that serve(data) started, stopped after each test. */
    private static ApiServer other;

    /** Posts "Post 1" (newest) to "Post n"; only post 3 speaks of a wallet. */
    private static String posts(int n) {
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            builder.append("post|Post ").append(i).append("|https://valvadex.com/post-").append(i)
                    .append("|News|https://valvadex.com/thumb.png|")
                    .append(i == 3 ? "A new wallet" : "Market update").append('|').append(i * 60).append('\n');
        }
        return builder.toString();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        Path data = Files.createTempFile("valvadex", ".txt");
        Files.write(data, DATA.getBytes(StandardCharsets.UTF_8));
        server = ApiServer.start(data, 0);
        System.setProperty("valvadex.api", "http://127.0.0.1:" + server.port());
    }

    /** HomeAdapter keeps the chosen coin tab in a static field; each test starts on BTC. */
    @Before
    public void resetCoinTab() throws Exception {
        Field tabPosition = HomeAdapter.class.getDeclaredField("tabPosition");
        tabPosition.setAccessible(true);
        tabPosition.setInt(null, 0);
    }

    /** Points the app at a server with other data, or at a closed port when data is null. */
    static void serve(String data) throws Exception {
        String base = "http://127.0.0.1:1";
        if (data != null) {
            Path file = Files.createTempFile("valvadex", ".txt");
            Files.write(file, data.getBytes(StandardCharsets.UTF_8));
            other = ApiServer.start(file, 0);
            base = "http://127.0.0.1:" + other.port();
        }
        System.setProperty("valvadex.api", base);
    }

    /** DATA without one coin's lines. */
    static String without(String symbol) {
        return DATA.replaceAll("(?m)^(coin|trade|book)\\|" + symbol + "\\|.*\n", "");
    }

    @After
    public void serveData() {
        System.setProperty("valvadex.api", "http://127.0.0.1:" + server.port());
        if (other != null) {
            other.stop();
            other = null;
        }
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(SharedPreferencesValues.MainKey, 0);
    }

    /** Runs the main looper, where Volley delivers, until the condition holds (10 s at most). */
    static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(10);
        }
    }
}
