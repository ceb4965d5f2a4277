package com.valvadex.application;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valvadex.application.activity.AboutUsActivity;
import com.valvadex.application.activity.MainActivity;
import com.valvadex.application.activity.SettingActivity;
import com.valvadex.application.alarm.AlarmReceiver;
import com.valvadex.application.util.SharedPreferencesValues;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowListPopupWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class SettingActivityTest extends AppTest {

    private static SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private static String text(SettingActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the spinner's drop-down and picks the row. */
    private static void pick(SettingActivity activity, int spinner, int row) {
        activity.findViewById(spinner).performClick();
        ShadowListPopupWindow.getLatestListPopupWindow().performItemClick(row);
    }

    /** Picks a refresh row and checks that an alarm for AlarmReceiver was set that many seconds ahead. */
    private static void pickRefreshExpectingAlarmIn(SettingActivity activity, int row, int seconds) {
        long before = System.currentTimeMillis();
        pick(activity, R.id.edt_refresh, row);
        long after = System.currentTimeMillis();
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (alarm.triggerAtTime >= before + seconds * 1000L && alarm.triggerAtTime <= after + seconds * 1000L
                    && AlarmReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                return;
            }
        }
        fail("no alarm " + seconds + " s ahead");
    }

    /**
     * Job 11: the home menu opens settings, which show the stored market by id (id 1 is row 2);
     * picking "Bitkub.com" (row 1) stores id 2 and clears the other keys, so the refresh falls back to row 2.
     */
    @Test
    public void homeMenuOpensSettingsAndBitkubStoresMarket2() {
        preferences().edit().putInt(SharedPreferencesValues.Market, 1).putInt(SharedPreferencesValues.Refresh, 4).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView setting = main.findViewById(R.id.action_setting);
        assertEquals(main.getString(R.string.setting), setting.getText().toString());
        setting.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());

        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        assertEquals("Coingecko.com", text(activity, R.id.edt_market));
        assertEquals("15 นาที", text(activity, R.id.edt_refresh));

        pick(activity, R.id.edt_market, 1);
        assertEquals("Bitkub.com", text(activity, R.id.edt_market));
        assertEquals(2, preferences().getInt(SharedPreferencesValues.Market, -1));
        assertFalse(preferences().contains(SharedPreferencesValues.Refresh));
        assertFalse(preferences().contains("1.0.0"));
        assertEquals("5 นาที", text(activity, R.id.edt_refresh));
    }

    /** Job 11: with Market 0, "10 นาที" (row 3) stores 3 and sets the alarm 600 s ahead, no notice. */
    @Test
    public void refreshPickStoresPositionAndSchedulesAlarm() {
        SettingActivity activity = open();
        pickRefreshExpectingAlarmIn(activity, 3, 600);
        assertEquals("10 นาที", text(activity, R.id.edt_refresh));
        assertEquals(3, preferences().getInt(SharedPreferencesValues.Refresh, -1));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_refresh_notice).getVisibility());
    }

    /**
     * Markets other than 0 take the second switch: row 0 is 300 s, any other row 0 s (now).
     * The notice shows for rows 0/1 unless the market is 1 (CoinGecko).
     */
    @Test
    public void otherMarketsUseTheirOwnDelaysAndNotice() {
        SettingActivity activity = open();
        pick(activity, R.id.edt_market, 2);
        assertEquals(1, preferences().getInt(SharedPreferencesValues.Market, -1));
        pickRefreshExpectingAlarmIn(activity, 0, 300);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_refresh_notice).getVisibility());

        pick(activity, R.id.edt_market, 1);
        pickRefreshExpectingAlarmIn(activity, 1, 0);
        assertEquals(1, preferences().getInt(SharedPreferencesValues.Refresh, -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_refresh_notice).getVisibility());
    }

    /** Job 12: the settings' about-us button opens AboutUsActivity. */
    @Test
    public void aboutUsButtonOpensAboutUs() {
        SettingActivity activity = open();
        activity.findViewById(R.id.btnAboutUs).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), intent.getComponent().getClassName());
    }
}
