/*
 * Drives MainActivity through Robolectric and checks what a user sees and what the system is left
 * holding after start-up. Each test builds a fresh, fully set-up activity through start(), clicks
 * drawer buttons and idles the main looper so posted work runs before asserting. Start-up checks
 * cover the home title and list, a version flag in preferences, and the alarm receiver being
 * enabled, registered and scheduled. Other tests cover the graph coin picker swapping the graph
 * fragment, section titles replacing the picker, and the logo opening an about screen that closes
 * from its home arrow.
 */
package com.valvadex.application;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.valvadex.application.activity.AboutUsActivity;
import com.valvadex.application.activity.MainActivity;
import com.valvadex.application.adapter.HomeAdapter;
import com.valvadex.application.alarm.AlarmReceiver;
import com.valvadex.application.fragment.GraphFragment;
import com.valvadex.application.view.CustomNavigationView;
import com.valvadex.application.view.EditTextSpinner;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowListPopupWindow;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {

    /**
     * setup() runs create, start, resume and makes the window visible, so views, fragments and the
     * alarm set up during onCreate exist once this returns.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException if the
     * activity has no view with that id.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads the alarm manager shadow from the application context, which is where the activity's
     * scheduled alarm is recorded.
     */
    private static ShadowAlarmManager.ScheduledAlarm alarm() {
        Application app = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    /** Job 1: home title, drawer with its six buttons, home list, version flag, receiver enabled, registered, scheduled. */
    @Test
    public void startShowsHomeAndSetsUpAlarm() {
        Application app = RuntimeEnvironment.getApplication();
        // These two timestamps bracket start-up, so the alarm time can be checked without knowing
        // exactly when onCreate ran.
        long before = System.currentTimeMillis();
        MainActivity activity = start();
        long after = System.currentTimeMillis();

        assertEquals(app.getString(R.string.bottom_navigation_home), text(activity, R.id.tv_title));
        int[] buttons = {R.id.navigation_logo, R.id.navigation_home, R.id.navigation_news,
                R.id.navigation_graph, R.id.navigation_calculator, R.id.navigation_alarm};
        for (int id : buttons) {
            // Only the direct parent is checked, so a button nested one level deeper inside the
            // navigation view would fail.
            assertTrue(activity.findViewById(id).getParent() instanceof CustomNavigationView);
        }
        // The lookup is scoped to content_container so that any other recycler view in the layout
        // cannot match.
        RecyclerView list = activity.findViewById(R.id.content_container).findViewById(R.id.recycler_view);
        assertTrue(list.getAdapter() instanceof HomeAdapter);
        // The default of false makes a missing key fail the assertion, so the flag must have been
        // written during start-up.
        assertTrue(preferences().getBoolean("1.0.0", false));

        ComponentName receiver = new ComponentName(app, AlarmReceiver.class);
        // A component reports ENABLED only after its state has been set explicitly; a receiver
        // left in its manifest default reports COMPONENT_ENABLED_STATE_DEFAULT instead.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(receiver));
        boolean registered = false;
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // SCREEN_ON is only in MainActivity's own filter, not the manifest's.
            registered |= wrapper.broadcastReceiver instanceof AlarmReceiver
                    && wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_ON);
        }
        assertTrue(registered);
        ShadowAlarmManager.ScheduledAlarm alarm = alarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // one second after onCreate, which ran between before and after
        assertTrue(alarm.triggerAtTime >= before + 1000 && alarm.triggerAtTime <= after + 1000);
        assertEquals(receiver, shadowOf(alarm.operation).getSavedIntent().getComponent());
        // The manifest must declare exactly one BOOT_COMPLETED receiver, and it must be
        // AlarmReceiver.
        List<ResolveInfo> boot = app.getPackageManager()
                .queryBroadcastReceivers(new Intent(Intent.ACTION_BOOT_COMPLETED), 0);
        assertEquals(1, boot.size());
        assertEquals(AlarmReceiver.class.getName(), boot.get(0).activityInfo.name);
    }

    /** Job 7 / issues 4, 8: the graph button's coin picker lists five coins ending in DOGE; ETH swaps in coin 1's graph. */
    @Test
    public void graphCoinPickerReplacesGraph() {
        MainActivity activity = start();
        activity.findViewById(R.id.navigation_graph).performClick();
        // Idling runs the fragment transaction and view updates posted by the click; without it
        // the spinner and title may still be in their old state.
        shadowOf(activity.getMainLooper()).idle();

        EditTextSpinner spinner = activity.findViewById(R.id.edt_spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_title).getVisibility());
        assertEquals("BTC", spinner.getText().toString());
        spinner.performClick();
        // This is the drop-down opened by the spinner click just before, the most recently shown
        // list popup.
        android.widget.ListPopupWindow popup = ShadowListPopupWindow.getLatestListPopupWindow();
        android.widget.ListView rows = popup.getListView();
        assertEquals(5, rows.getAdapter().getCount());
        // Index 4 is the last of the five rows.
        assertEquals("DOGE", ((TextView) rows.getAdapter().getView(4, null, rows)).getText().toString());

        // Row index 1 is ETH, and the assertions below expect that same index as both the
        // spinner's selection and the fragment's COIN_TYPE argument.
        popup.performItemClick(1);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("ETH", spinner.getText().toString());
        assertEquals(1, spinner.getSelectedItemPosition());
        Fragment graph = activity.getSupportFragmentManager().findFragmentById(R.id.content_container);
        assertTrue(graph instanceof GraphFragment);
        assertEquals(1, graph.getArguments().getInt("COIN_TYPE"));
    }

    /**
     * Each other section button shows its title (and puts the title back in place of the picker);
     * the ad service never fills, so a screen's ad view stays hidden.
     */
    @Test
    public void sectionButtonsShowTheirTitles() {
        MainActivity activity = start();
        // Each pair is a button id and the title it should show; 0 marks the graph button, which
        // shows the picker instead, so the title checks are skipped for it. Home comes after graph
        // so that the last step checks that the title replaces the picker.
        int[][] sections = {{R.id.navigation_news, R.string.bottom_navigation_news},
                {R.id.navigation_calculator, R.string.bottom_navigation_calculator},
                {R.id.navigation_alarm, R.string.bottom_navigation_alarm},
                {R.id.navigation_graph, 0},
                {R.id.navigation_home, R.string.bottom_navigation_home}};
        for (int[] section : sections) {
            activity.findViewById(section[0]).performClick();
            shadowOf(activity.getMainLooper()).idle();
            View adView = activity.findViewById(R.id.ad_view);
            // A screen may have no ad view at all, so null passes too.
            assertTrue(adView == null || adView.getVisibility() == View.GONE);
            if (section[1] != 0) {
                assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_title).getVisibility());
                assertEquals(View.GONE, activity.findViewById(R.id.edt_spinner).getVisibility());
                assertEquals(activity.getString(section[1]), text(activity, R.id.tv_title));
            }
        }
    }

    /** Job 12: the drawer's logo opens AboutUsActivity, which shows the version; its home arrow finishes it. */
    @Test
    public void logoOpensAboutUsWithVersion() {
        MainActivity activity = start();
        activity.findViewById(R.id.navigation_logo).performClick();
        // getNextStartedActivity consumes the recorded intent, so it can be read only once per
        // start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());

        // The activity is built from the captured intent, so it sees the same extras the logo
        // click supplied.
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        assertEquals(about.getString(R.string.about_us), text(about, R.id.tv_title));
        // The shown version text is checked against the same string that start-up uses as the
        // preferences flag key.
        assertTrue(text(about, R.id.tv_about).contains("1.0.0"));
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());
    }
}
