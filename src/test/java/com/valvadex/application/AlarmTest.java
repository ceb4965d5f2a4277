/*
 * Tests the alarm screen's price sliders and switch, and the background price alarm. The screen
 * tests open MainActivity on its alarm tab, drag the handles with touch events, and read the
 * labels, the saved preferences and the scheduled alarms. The service tests save bounds and a
 * market with alarmSet, then start AlarmService through runService. runService waits for the
 * service's Volley request to finish before the test checks the notifications, the IsAlarm flag
 * and any next check on the AlarmManager shadow.
 */
package com.valvadex.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.RequestQueue;
import com.valvadex.application.activity.MainActivity;
import com.valvadex.application.alarm.AlarmReceiver;
import com.valvadex.application.alarm.AlarmService;
import com.valvadex.application.util.ApplicationController;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9 and 10: the alarm screen and the price alarm in the background. BTC's last price is its
 * newest trade, 1,200,000 ฿ (CoinGecko USD: 1,200,000 / 40 = 30,000 $); a slider step is price / 10000.
 */
public class AlarmTest extends AppTest {

    @Test
    public void alarmScreenShowsPriceDragsMaxToDoubleAndSwitchSetsAlarm() throws Exception {
        // Returns only once the current price shows and the max track has a width, so drags and
        // handle positions are measured on a laid-out screen.
        MainActivity activity = openAlarmScreen("1,200,000.00 ฿");
        // 10000 pixels overshoots the track, so the handle stops at its far end: 1,200,000 + 10000
        // steps × 120 = 2,400,000.
        drag(activity.findViewById(R.id.ll_max), 10000);
        assertEquals("2,400,000.00 ฿", text(activity, R.id.tv_max_price));
        // The bound is saved as plain digits with two decimals, without grouping or currency sign.
        assertEquals("2400000.00", preferences().getString("MaxPrice", null));

        ShadowAlarmManager alarms = shadowOf(alarmManager());
        // The alarm is removed here, so the size check below counts only the alarm the switch
        // sets.
        alarms.getNextScheduledAlarm(); // takes off MainActivity's own start-up alarm
        // Read before the switch flips, so the first check's trigger is about one second after
        // this time, within 500 ms.
        long now = Calendar.getInstance().getTimeInMillis();
        ((SwitchCompat) activity.findViewById(R.id.switch_compat)).setChecked(true);
        // Turning the switch on arms the alarm and clears any earlier alert.
        assertTrue(preferences().getBoolean("SetAlarm", false));
        assertFalse(preferences().getBoolean("IsAlarm", true));
        // the untouched min label (halfway: 600,000 − 0.01) is saved as the min bound
        assertEquals("599999.99", preferences().getString("MinPrice", null));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(now + 1000, alarm.getTriggerAtMs(), 500);
        assertReceiver(alarm);
    }

    @Test
    public void slidersStartHalfwayMinDragsToZeroAndSwitchOffSaves() throws Exception {
        // Bitkub (market 2) prices are baht too.
        preferences().edit().putBoolean("SetAlarm", true).putInt("Market", 2).commit();
        MainActivity activity = openAlarmScreen("1,200,000.00 ฿");
        // halfway: max = 1,200,000 + 120 × 5000 + 0.01, min = 120 × 5000 − 0.01
        assertEquals("1,800,000.01 ฿", text(activity, R.id.tv_max_price));
        assertEquals("599,999.99 ฿", text(activity, R.id.tv_min_price));
        // With nothing saved for the bounds, both handles sit at the middle of their tracks.
        assertHandlesAt(activity, 0.5f, 0.5f);

        // A 10000 pixel drag to the left stops at the track's start, and the bound floors at 0.00.
        drag(activity.findViewById(R.id.ll_min), -10000);
        assertEquals("0.00 ฿", text(activity, R.id.tv_min_price));
        assertEquals("0.00", preferences().getString("MinPrice", null));

        SwitchCompat switchCompat = activity.findViewById(R.id.switch_compat);
        assertTrue(switchCompat.isChecked()); // SetAlarm on, IsAlarm off: the switch starts on
        switchCompat.setChecked(false);
        // Turning the switch off is saved at once.
        assertFalse(preferences().getBoolean("SetAlarm", true));
    }

    @Test
    public void savedBoundsPlaceTheHandlesInDollarsForCoinGecko() throws Exception {
        // step 30,000 / 10000 = 3: max (37,500 − 30,000) / 3 = 2500, a quarter; min 22,500 / 3 = 7500
        preferences().edit().putInt("Market", 1).putString("MaxPrice", "37500").putString("MinPrice", "22500").commit();
        MainActivity activity = openAlarmScreen("$30,000.00");
        assertEquals("$37,500.00", text(activity, R.id.tv_max_price));
        assertEquals("$22,500.00", text(activity, R.id.tv_min_price));
        // The max handle sits 2500 of 10000 steps along its track, and the min handle 7500.
        assertHandlesAt(activity, 0.25f, 0.75f);
        // No SetAlarm is saved in this test, so the switch opens off.
        assertFalse(((SwitchCompat) activity.findViewById(R.id.switch_compat)).isChecked());
    }

    @Test
    public void firedAlarmStartsServiceWhichNotifiesAtMaxPrice() throws Exception {
        // TDAX's last price is 1,200,000, equal to the saved max, so the max alert must fire.
        alarmSet(0, "1200000", "0"); // the price is at the max
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf(alarmManager());
        // Firing the alarm sends its broadcast to AlarmReceiver, and idling the looper lets the
        // receiver start the service.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()); // MainActivity's start-up alarm
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AlarmService.class.getName(), started.getComponent().getClassName());

        // Counted before the service runs. The equal count after it shows that a max alert
        // schedules no further check.
        int scheduled = alarms.getScheduledAlarms().size();
        runService(started);
        waitUntil(() -> notification(1337) != null); // the home screen's requests may finish first
        Notification notification = notification(1337);
        assertEquals("1337", notification.getChannelId());
        assertTrue(notification.extras.getString(Notification.EXTRA_TEXT).contains("1,200,000.00"));
        // AlarmService hard-codes the sounds by id: 0x7f0e0001 (max) and 0x7f0e0000 (min)
        assertEquals("com.valvadex.application:raw/alarm_max", app().getResources().getResourceName(2131623937));
        assertEquals("com.valvadex.application:raw/alarm_min", app().getResources().getResourceName(2131623936));
        assertTrue(preferences().getBoolean("IsAlarm", false));
        assertEquals(scheduled, alarms.getScheduledAlarms().size());
    }

    @Test
    public void serviceNotifiesAtMinPriceFromCoinGecko() throws Exception {
        // 30,000 $ is exactly the min, so the min bound counts as reached when the price equals
        // it.
        alarmSet(1, "30000.01", "30000"); // 30,000 $: below the max, at the min
        ServiceController<AlarmService> service = runService(new Intent(app(), AlarmService.class));
        assertNull(notification(1337));
        // the min alert replaces the foreground notification (also id 1)
        assertEquals("my_channel_id_01", notification(1).getChannelId());
        assertTrue(notification(1).extras.getString(Notification.EXTRA_TEXT).contains("$30,000.00"));
        assertTrue(preferences().getBoolean("IsAlarm", false));
        // After the min alert, no next check is scheduled.
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
        // The service stops itself, and the alert outlives it.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertEquals("my_channel_id_01", notification(1).getChannelId());
    }

    @Test
    public void unsetMaxLeavesTheMinAlert() throws Exception {
        // putString with null removes MaxPrice, so only the min bound is checked.
        alarmSet(2, null, "1300000"); // Bitkub 1,200,000 ฿ is below the min; no max is saved
        runService(new Intent(app(), AlarmService.class));
        assertNull(notification(1337));
        assertTrue(notification(1).extras.getString(Notification.EXTRA_TEXT).contains("1,300,000.00"));
    }

    @Test
    public void checkWithoutPriceSchedulesTheNextAndStops() throws Exception {
        // These bounds lie just around 1,200,000, so no alert would fire even if a price arrived.
        alarmSet(0, "1200000.01", "1199999.99");
        serve(null); // no server
        ServiceController<AlarmService> service = runService(new Intent(app(), AlarmService.class));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // A failed request still schedules the next check.
        assertEquals(1, shadowOf(alarmManager()).getScheduledAlarms().size());
        // answers without BTC, from TDAX (market 0) and CoinGecko (market 1)
        serve(without("BTC"));
        runService(new Intent(app(), AlarmService.class));
        preferences().edit().putInt("Market", 1).commit();
        runService(new Intent(app(), AlarmService.class));
        // The check without a server and the two checks whose answers lack BTC each add one alarm,
        // three in all.
        assertEquals(3, shadowOf(alarmManager()).getScheduledAlarms().size());
    }

    @Test
    public void serviceBetweenBoundsSchedulesNextCheckAfterRefreshDelay() throws Exception {
        // 1,200,000 lies strictly between the bounds, so neither alert fires.
        alarmSet(2, "1200000.01", "1199999.99"); // Bitkub 1,200,000 ฿: strictly between
        long now = Calendar.getInstance().getTimeInMillis();
        runService(new Intent(app(), AlarmService.class));
        assertNull(notification(1337));
        // The two channel ids tell the notifications with id 1 apart: my_channel_01 is the
        // service's own, my_channel_id_01 the min alert.
        assertEquals("my_channel_01", notification(1).getChannelId()); // still the foreground one
        assertFalse(preferences().getBoolean("IsAlarm", true));
        List<ScheduledAlarm> scheduled = shadowOf(alarmManager()).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(now + 300 * 1000, scheduled.get(0).getTriggerAtMs(), 1000); // default Refresh 2
        assertReceiver(scheduled.get(0));
    }

    @Test
    public void serviceDoesNothingWhenAlarmIsOff() throws Exception {
        alarmSet(0, "0", "0"); // would notify if the alarm were on
        // Overrides the SetAlarm true that alarmSet just saved.
        preferences().edit().putBoolean("SetAlarm", false).commit();
        runService(new Intent(app(), AlarmService.class));
        assertNull(notification(1337));
        assertEquals("my_channel_01", notification(1).getChannelId()); // still the foreground one
        assertFalse(preferences().getBoolean("IsAlarm", true));
        // With the alarm off, the service schedules no next check.
        assertTrue(shadowOf(alarmManager()).getScheduledAlarms().isEmpty());
    }

    private static MainActivity openAlarmScreen(final String price) throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_alarm).performClick();
        // The label does not exist until the alarm fragment is shown, so the null check comes
        // first.
        waitUntil(() -> activity.findViewById(R.id.tv_current_price) != null && price.equals(text(activity, R.id.tv_current_price)));
        // Widths stay zero until layout, and handle positions are divided by this range.
        waitUntil(() -> range(activity, R.id.rl_max, R.id.ll_max) > 0);
        return activity;
    }

    /** Presses the handle and moves the finger dx pixels, as a finger on the screen does. */
    private static void drag(View handle, float dx) {
        // A press at x 0, time 0, then a move to x dx at time 10 ms, so the handle's listener sees
        // a drag of dx pixels.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, dx, 0, 0));
    }

    private static float range(MainActivity activity, int track, int handle) {
        // The distance a handle can travel: track width minus handle width.
        return activity.findViewById(track).getWidth() - activity.findViewById(handle).getWidth();
    }

    /** Each handle's x as a share of how far it can travel on its track. */
    private static void assertHandlesAt(MainActivity activity, float max, float min) {
        // The handle's x divided by its travel gives a share from 0 at the start to 1 at the end.
        assertEquals(max, activity.findViewById(R.id.ll_max).getX() / range(activity, R.id.rl_max, R.id.ll_max), 0.0001);
        assertEquals(min, activity.findViewById(R.id.ll_min).getX() / range(activity, R.id.rl_min, R.id.ll_min), 0.0001);
    }

    private static void assertReceiver(ScheduledAlarm alarm) {
        // The PendingIntent's saved intent must target AlarmReceiver, so a fired alarm reaches the
        // receiver and not some other component.
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void alarmSet(int market, String max, String min) {
        // IsAlarm false means no alert has fired yet, so the service is free to raise one.
        preferences().edit().putInt("Market", market).putBoolean("SetAlarm", true).putBoolean("IsAlarm", false)
                .putString("MaxPrice", max).putString("MinPrice", min).commit();
    }

    /** Starts AlarmService and waits until Volley has delivered its price request. */
    private static ServiceController<AlarmService> runService(Intent intent) throws Exception {
        // getRequestQueue is reached by reflection, which it needs to be reached from here.
        Method queue = ApplicationController.class.getDeclaredMethod("getRequestQueue");
        queue.setAccessible(true);
        // A one-element array lets the listener lambda set a flag that the waiting lambda reads.
        final boolean[] finished = {false};
        ((RequestQueue) queue.invoke(ApplicationController.getInstance())).addRequestFinishedListener(request -> finished[0] = true);
        // Runs onCreate, then onStartCommand with flags 0 and start id 1.
        ServiceController<AlarmService> service = Robolectric.buildService(AlarmService.class, intent).create().startCommand(0, 1);
        waitUntil(() -> finished[0]);
        return service;
    }

    private static Notification notification(int id) {
        // Returns null when no notification with that id is posted, which the tests use to show
        // that no alert fired.
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static AlarmManager alarmManager() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }
}
