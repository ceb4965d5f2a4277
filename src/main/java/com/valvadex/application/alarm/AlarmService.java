/*
 * Runs one price check per start. onStartCommand reloads the preferences and calls requestPrice,
 * which builds a Volley request for the market stored under Market and queues it on the
 * ApplicationController queue. Each response or error path ends in showNotification,
 * scheduleNextCheck or both, and then stopSelf. The preferences are the shared state: SetAlarm and
 * IsAlarm gate both alerting and rescheduling, MaxPrice and MinPrice hold the thresholds, and
 * Refresh picks the delay before AlarmReceiver fires again.
 */
package com.valvadex.application.alarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.noveogroup.android.log.Log;
import com.valvadex.application.Constants;
import com.valvadex.application.R;
import com.valvadex.application.activity.MainActivity;
import com.valvadex.application.adapter.HomeAdapter;
import com.valvadex.application.model.GeckoPrice;
import com.valvadex.application.util.ApplicationController;
import com.valvadex.application.util.RequestJSONArray;
import com.valvadex.application.util.RequestJSONObject;
import com.valvadex.application.util.RequestURL;
import com.valvadex.application.util.SharedPreferencesValues;
import com.valvadex.application.util.Utils;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the BTC price from the market chosen in preferences. It posts an alert when MaxPrice or
 * MinPrice is crossed; otherwise, or when no price came, it schedules the next AlarmReceiver
 * broadcast. Each run stops the service once its request has answered.
 */
public class AlarmService extends Service {

    /**
     * Assigned in onStartCommand, not onCreate. requestPrice, its callbacks and the helpers all
     * read it, so they rely on a start having happened first.
     */
    private SharedPreferences sharedPreferences;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding yields no interface, and onStartCommand is the only way work begins.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // On Android O and later the service goes to the foreground at once, with a blank
        // notification under id 1 on its own channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "my_channel_01";
            String channelName = "Channel human readable title";
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder.setContentTitle("")
                    .setContentText("").build();
            startForeground(1,notification);

        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reloaded on every start so that each check sees the latest thresholds and flags.
        sharedPreferences = getSharedPreferences(SharedPreferencesValues.MainKey, Activity.MODE_PRIVATE);
        requestPrice();
        // Returns before the price arrives. The rest of the work runs later in the Volley
        // callbacks, which also stop the service.
        return super.onStartCommand(intent, flags, startId);

    }

    private void requestPrice() {

        // Every market's request is queued under this one tag.
        String tag_json_obj = RequestURL.GetTDAXMarketCap;

        Request jsonObjectRequest = null;
        // Market reads as 0 when unset. Any value other than SATANG_PRO or GECKO falls through to
        // the Bitkub branch.
        if (sharedPreferences.getInt(SharedPreferencesValues.Market, 0) == Constants.SATANG_PRO) {
            jsonObjectRequest = new RequestJSONObject(
                    RequestURL.GetTDAXMarketCap,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("GetPrice " + response);

                            double buyPrice;
                            try {
                                // A parse failure or missing pair posts nothing; the next check is
                                // still scheduled, as it is after a network error.
                                buyPrice = Double.parseDouble(HomeAdapter.getCoinPrice(response, "BTC_THB").getLast());
                                showNotification(buyPrice);
                            } catch (Exception e) {
                                e.printStackTrace();
                                scheduleNextCheck();
                            }
                            // Runs after both the success and the failure path, so every response
                            // ends this start of the service.
                            stopSelf();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(error);
                    // A network error still reschedules, so one failed request does not end the
                    // checking cycle.
                    scheduleNextCheck();
                    stopSelf();
                }
            }
            );
        } else if (sharedPreferences.getInt(SharedPreferencesValues.Market, 0) == Constants.GECKO) {
            // CoinGecko answers with a JSON array of coins, so this market uses the array request
            // and searches it for the bitcoin entry.
            jsonObjectRequest = new RequestJSONArray(
                    RequestURL.GetGeckoMarketUSD,
                    new Response.Listener<JSONArray>() {
                        @Override
                        public void onResponse(JSONArray response) {
                            Log.e("GetPrice " + response);
                            try {
                                // Every entry whose id is "bitcoin" calls showNotification, not
                                // only the first one. With none, the next check is scheduled.
                                boolean found = false;
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject jsonObject = response.getJSONObject(i);
                                    // get throws JSONException when an entry has no id. That
                                    // aborts the loop, and the catch reschedules.
                                    if (jsonObject.get("id").equals("bitcoin")) {
                                        found = true;
                                        GeckoPrice geckoPrice = HomeAdapter.getGeckoPrice(jsonObject);
                                        showNotification(geckoPrice.getCurrentPrice());
                                    }
                                }
                                if (!found) {
                                    scheduleNextCheck();
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                scheduleNextCheck();
                            }
                            stopSelf();
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(error);
                    scheduleNextCheck();
                    stopSelf();
                }
            }
            );
        } else {
            // Bitkub's pair key is ordered THB_BTC, the reverse of the BTC_THB key used for the
            // first market.
            jsonObjectRequest = new RequestJSONObject(
                    RequestURL.GetBitkubMarket,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            Log.e("GetPrice " + response);

                            double buyPrice;
                            try {
                                buyPrice = Double.parseDouble(HomeAdapter.getBitkubPrice(response, "THB_BTC").getLast());
                                showNotification(buyPrice);

                            } catch (Exception e) {
                                e.printStackTrace();
                                scheduleNextCheck();
                            }
                            stopSelf();

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(error);
                    scheduleNextCheck();
                    stopSelf();
                }
            }
            );


        }
        // Adding request to request queue
        ApplicationController.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
    }


    /**
     * Does nothing at all, not even reschedule, once IsAlarm is set or while SetAlarm is off.
     * Otherwise it sends at most one alert and then calls scheduleNextCheck.
     */
    private void showNotification(double currentPrice) {
        // For example, with SetAlarm true, IsAlarm false, MaxPrice "1000000" and a price of
        // 1050000, the max alert fires and IsAlarm becomes true, so the following
        // scheduleNextCheck schedules nothing.
        if (!sharedPreferences.getBoolean(SharedPreferencesValues.IsAlarm, false) && sharedPreferences.getBoolean(SharedPreferencesValues.SetAlarm, false)){

        // Thresholds are stored as strings. An unset MaxPrice reads as infinity and an unset
        // MinPrice as 0, so neither is crossed. A non-numeric value throws, and the caller's catch
        // handles it.
        if (Double.parseDouble(sharedPreferences.getString(SharedPreferencesValues.MaxPrice, "Infinity")) <= currentPrice) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("status", "max_price");
            firebaseAnalytics.logEvent("notification", bundle);
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Both alerts use request code 0. Their flags make the tap bring an existing
            // MainActivity to the top instead of stacking a new one.
            final PendingIntent resultIntent = PendingIntent.getActivity(this, 0, intent, 0);
            Uri uri = Uri.parse("android.resource://com.valvadex.application/" + R.raw.alarm_max);

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Max alerts use channel "1337" and notification id 1337. That keeps them apart from
            // the foreground notification, which has id 1.
            String CHANNEL_ID = "1337";
            // Calling createNotificationChannel again with an existing id does not create a second
            // channel, so repeating it on every alert is harmless.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "My Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT);

// Configure the notification channel.
                channel.setDescription("Channel description");

                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                // Timings in milliseconds: wait 0, vibrate 1000, pause 500, vibrate 1000.
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.enableVibration(true);

                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID);

            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentTitle(getString(R.string.app_name));
            // Shows the stored threshold, not the fetched price. The baht markets (0 and 2) put "฿"
            // after the amount; CoinGecko (1) prefixes "$".
            mBuilder.setContentText(sharedPreferences.getInt(SharedPreferencesValues.Market, 0) != Constants.GECKO ?
                    "ราคาของ Bitcoin ขึ้นมาถึง " + Utils.decimalFormat(Double.valueOf(sharedPreferences.getString(SharedPreferencesValues.MaxPrice, null))) + " ฿ แล้ว!" :
                        "ราคาของ Bitcoin ขึ้นมาถึง $" + Utils.decimalFormat(Double.valueOf(sharedPreferences.getString(SharedPreferencesValues.MaxPrice, null))) + " แล้ว!");
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(resultIntent);
            mBuilder.setSound(uri);

            notificationManager.notify(1337, mBuilder.build());


            // Setting IsAlarm ends the cycle: scheduleNextCheck below schedules nothing, and later
            // runs stop at the top check.
            sharedPreferences.edit().putBoolean(SharedPreferencesValues.IsAlarm, true).commit();
            sharedPreferences.edit().putBoolean(SharedPreferencesValues.IsAlarm, true).commit();
        } else if (Double.parseDouble(sharedPreferences.getString(SharedPreferencesValues.MinPrice, "0")) >= currentPrice) {
            // Reached only when MaxPrice was not crossed. With both crossed, such as max 900 and
            // min 1000 at a price of 950, only the max alert is sent.
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            Bundle bundle = new Bundle();
            bundle.putString("status", "min_price");
            firebaseAnalytics.logEvent("notification", bundle);

            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            final PendingIntent resultIntent = PendingIntent.getActivity(this, 0, intent, 0);
            Uri uri = Uri.parse("android.resource://com.valvadex.application/" + R.raw.alarm_min);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The min alert has a channel of its own, distinct from the max alert's "1337".
            String CHANNEL_ID = "my_channel_id_01";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        "My Notifications",
                        NotificationManager.IMPORTANCE_DEFAULT);

// Configure the notification channel.
                channel.setDescription("Channel description");

                channel.enableLights(true);
                channel.setLightColor(Color.RED);
                channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
                channel.enableVibration(true);

                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this, CHANNEL_ID);

            mBuilder.setSmallIcon(R.mipmap.ic_launcher);
            mBuilder.setContentTitle(getString(R.string.app_name));
            // The "0" default means an unset MinPrice never gives valueOf a null here.
            mBuilder.setContentText(sharedPreferences.getInt(SharedPreferencesValues.Market, 0) != Constants.GECKO ?
                    "ราคาของ Bitcoin ลงมาถึง " + Utils.decimalFormat(Double.valueOf(sharedPreferences.getString(SharedPreferencesValues.MinPrice, "0"))) + " ฿ แล้ว!" :
                        "ราคาของ Bitcoin ลงมาถึง $" + Utils.decimalFormat(Double.valueOf(sharedPreferences.getString(SharedPreferencesValues.MinPrice, "0"))) + " แล้ว!");
            mBuilder.setAutoCancel(true);
            mBuilder.setContentIntent(resultIntent);
            mBuilder.setSound(uri);

            // Id 1 is also the id of the foreground notification from onCreate, so this alert
            // takes its place. The service leaves the foreground first, so stopping it does not
            // take the alert down with the foreground notification.
            stopForeground(true);
            notificationManager.notify(1, mBuilder.build());

            // As with the max alert, this stops further alerts and rescheduling until something
            // clears the flag.
            sharedPreferences.edit().putBoolean(SharedPreferencesValues.IsAlarm, true).commit();
        }

        // With no threshold crossed, this queues the next check. After an alert IsAlarm is already
        // true, so it schedules nothing.
        scheduleNextCheck();
        }
    }

    /**
     * Schedules the next AlarmReceiver broadcast while the alarm is set and has not fired.
     */
    private void scheduleNextCheck() {
        // Both flags are read again here because showNotification may have just set IsAlarm.
        if (sharedPreferences.getBoolean(SharedPreferencesValues.SetAlarm, false) && !sharedPreferences.getBoolean(SharedPreferencesValues.IsAlarm, false)){
            Calendar calendar = Calendar.getInstance();

            Intent mAlarmSendIntent = new Intent(this, AlarmReceiver.class);
            // The request code comes from the current time cast to int, so each scheduled check
            // gets its own PendingIntent instead of reusing an earlier one.
            PendingIntent alarmSentIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(), mAlarmSendIntent, 0);
            AlarmManager mAlarmManagerSent = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Log.e("DATA " + sharedPreferences.getInt(SharedPreferencesValues.Refresh, 2));
            int time = 0;
            // Refresh holds an option index that defaults to 2, and each index maps to a delay in
            // seconds. For example, 2 gives 300 s and 4 gives 900 s; indexes 5 and 6 both give
            // 1800 s. Any other index leaves time at 0, so the next check is set for the current
            // moment.
            switch (sharedPreferences.getInt(SharedPreferencesValues.Refresh, 2)) {
                case 0:
                    time = 1;
                    break;
                case 1:
                    time = 60;
                    break;
                case 2:
                    time = 300;
                    break;
                case 3:
                    time = 600;
                    break;
                case 4:
                    time = 900;
                    break;
                case 5:
                    time = 1800;
                case 6:
                    time = 1800;
                    break;
            }
            Log.e("Delay " + time);

            if (!(time == -1)) {
                // For example, Refresh 1 sets the broadcast 60 s from now in wall-clock time, and
                // RTC_WAKEUP wakes the device if it is asleep.
                calendar.add(Calendar.SECOND, time);
                mAlarmManagerSent.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmSentIntent);
            }
        }
    }
}
