/*
 * Starts the app's main screen against a local HTTP server and prints the loaded home values. Port
 * 0 lets the system choose a free port, and the server's real port is passed to the app through a
 * system property. The run then waits until the home screen shows data, prints the toolbar title
 * and eight price fields by resource name, and stops the server.
 */
package com.valvadex.application;

import android.widget.TextView;

import com.valvadex.application.activity.MainActivity;

import com.valvadex.stub.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Paths;

/**
 * Not a test: the README's start command runs it (mvn test -Dtest=StartApp). It launches
 * MainActivity as the launcher would, against the stand-in server serving stubs/data/sample.txt,
 * prints the home screen and stops.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start(Paths.get("stubs/data/sample.txt"), 0);
        // The property is set before the activity is built, so anything read during onCreate
        // already sees the local address.
        System.setProperty("valvadex.api", "http://127.0.0.1:" + server.port());
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A minutes-between-blocks value containing "10" is treated as the sign that the data has
        // arrived and the other fields are filled.
        AppTest.waitUntil(() -> ((TextView) activity.findViewById(R.id.tv_minutes_between_blocks)).getText().toString().contains("10"));
        StringBuilder screen = new StringBuilder("toolbar: ").append(text(activity, R.id.tv_title));
        int[] ids = {R.id.tv_last, R.id.tv_change, R.id.tv_high, R.id.tv_low, R.id.tv_volume,
                R.id.tv_last_buy_price, R.id.tv_last_sell_price, R.id.tv_date_update};
        for (int id : ids) {
            // getResourceEntryName turns an id into its name, such as tv_last, so each printed
            // line is labelled.
            screen.append('\n').append(activity.getResources().getResourceEntryName(id)).append(": ").append(text(activity, id));
        }
        System.out.println(screen);
        server.stop();
    }

    private static CharSequence text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText();
    }
}
