/*
 * Lets the user set upper and lower Bitcoin price limits for an alarm. It fetches the current
 * price from the market chosen in SharedPreferences, then initMaxMin sets up two drag sliders
 * around that price. The upper slider runs from the current price to twice that, and the lower one
 * runs from zero to the current price. Each slider move rewrites the shown limit and saves it
 * under MaxPrice or MinPrice. Turning the switch on saves both limits and the on state, then
 * schedules a broadcast to AlarmReceiver one second later.
 */
package com.valvadex.application.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.noveogroup.android.log.Log;
import com.valvadex.application.Constants;
import com.valvadex.application.R;
import com.valvadex.application.adapter.HomeAdapter;
import com.valvadex.application.alarm.AlarmReceiver;
import com.valvadex.application.base.BaseFragment;
import com.valvadex.application.model.GeckoPrice;
import com.valvadex.application.util.ApplicationController;
import com.valvadex.application.util.RequestJSONArray;
import com.valvadex.application.util.RequestJSONObject;
import com.valvadex.application.util.RequestURL;
import com.valvadex.application.util.SharedPreferencesValues;
import com.valvadex.application.util.Utils;
import com.valvadex.application.view.DragViewListener;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlarmFragment extends BaseFragment {

    private AdView adView;

    private SharedPreferences sharedPreferences;

    public static AlarmFragment newInstance() {
        return new AlarmFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_alarm, container, false);

        // Logs one "click_page" analytics event with page_name "alarm" each time the view is
        // created.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params = new Bundle();
        params.putString("page_name", "alarm");
        firebaseAnalytics.logEvent("click_page", params);

        adView = view.findViewById(R.id.ad_view);

        // One preference file holds the market choice, the alarm flags and the saved limits. The
        // methods below all read it, so it must be set here before onActivityCreated runs.
        sharedPreferences = getActivity().getSharedPreferences(SharedPreferencesValues.MainKey, Context.MODE_PRIVATE);

        rlMax = view.findViewById(R.id.rl_max);
        rlMin = view.findViewById(R.id.rl_min);

        llMax = view.findViewById(R.id.ll_max);
        llMin = view.findViewById(R.id.ll_min);

        tvCurrentPrice = view.findViewById(R.id.tv_current_price);
        tvMaxPrice = view.findViewById(R.id.tv_max_price);
        tvMinPrice = view.findViewById(R.id.tv_min_price);

        switchCompat = view.findViewById(R.id.switch_compat);

        return view;
    }

    /**
     * Raw current price, set by initMaxMin.
     */
    private double lastPrice;

    /**
     * Touch listeners go on the ll views; each ll view is paired with its rl view when its
     * DragViewListener is built.
     */
    private RelativeLayout rlMax, rlMin, llMax, llMin;

    private TextView tvCurrentPrice, tvMaxPrice, tvMinPrice;

    private SwitchCompat switchCompat;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The ad view is made visible only after an ad has loaded.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // Runs asynchronously: the price texts and sliders are filled in only when a response
        // reaches initMaxMin.
        requestPrice();

        switchCompat.setTextOff("OFF");
        switchCompat.setTextOn("ON");

        // The switch starts on only while SetAlarm is true and IsAlarm is false. It is set before
        // the listener below is attached, so this first state writes nothing.
        if (sharedPreferences.getBoolean(SharedPreferencesValues.SetAlarm, false) && !sharedPreferences.getBoolean(SharedPreferencesValues.IsAlarm, false))
            switchCompat.setChecked(true);
        else
            switchCompat.setChecked(false);

        switchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every toggle, on or off, clears IsAlarm. commit writes synchronously, so the
                // flags are stored before any alarm is scheduled.
                sharedPreferences.edit().putBoolean(SharedPreferencesValues.SetAlarm, isChecked).commit();
                sharedPreferences.edit().putBoolean(SharedPreferencesValues.IsAlarm, false).commit();

                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                Bundle params = new Bundle();
                if (isChecked)
                    params.putString("status", "ON");
                else
                    params.putString("status", "OFF");
                firebaseAnalytics.logEvent("alarm", params);

                if (isChecked) {
                    // Limits are saved from the shown text, with the baht suffix, the thousands
                    // commas and the dollar sign removed. For example, a text such as
                    // "1,500,000.01 ฿" is stored as "1500000.01".
                    sharedPreferences.edit().putString(SharedPreferencesValues.MaxPrice, tvMaxPrice.getText().toString().replace(" ฿", "").replace(",", "").replace("$", "")).commit();
                    sharedPreferences.edit().putString(SharedPreferencesValues.MinPrice, tvMinPrice.getText().toString().replace(" ฿", "").replace(",", "").replace("$", "")).commit();

                    Log.e(sharedPreferences.getString(SharedPreferencesValues.MaxPrice, null) + " " + sharedPreferences.getString(SharedPreferencesValues.MinPrice, null));

                    Calendar firingCal = Calendar.getInstance();
                    // The request code is the current time cut to an int, so each toggle makes a
                    // separate PendingIntent instead of reusing an earlier one.
                    int id = (int) System.currentTimeMillis();
                    Intent myIntent = new Intent(getActivity(), AlarmReceiver.class);
                    PendingIntent appIntent = PendingIntent.getBroadcast(getActivity(), id, myIntent, 0);
                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    // Sets a one-shot wakeup alarm one second from now, which fires AlarmReceiver.
                    firingCal.add(Calendar.SECOND, 1);
                    alarmManager.set(AlarmManager.RTC_WAKEUP, firingCal.getTimeInMillis(), appIntent);
                }
            }
        });
    }

    /**
     * Picks the price source from the Market preference, which is 0 when unset. SATANG_PRO reads
     * the "BTC_THB" entry, GECKO scans an array for the object with id "bitcoin", and any other
     * value reads Bitkub's "THB_BTC". A successful read hands the price to initMaxMin. A parse
     * failure is only printed, so the sliders stay unset.
     */
    private void requestPrice() {
        Request jsonObject;
        String url = RequestURL.GetTDAXMarketCap;
        if (sharedPreferences.getInt(SharedPreferencesValues.Market, 0) == Constants.SATANG_PRO)
            jsonObject = new RequestJSONObject(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        double thbPrice = Double.parseDouble(HomeAdapter.getCoinPrice(response, "BTC_THB").getLast());

                        initMaxMin(thbPrice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(error);
                }
            });
        else if (sharedPreferences.getInt(SharedPreferencesValues.Market, 0) == Constants.GECKO)
            jsonObject = new RequestJSONArray(RequestURL.GetGeckoMarketUSD, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        // initMaxMin runs once for each element with id "bitcoin"; the loop does
                        // not stop at the first match.
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject json = response.getJSONObject(i);
                            if (json.get("id").equals("bitcoin")) {
                                GeckoPrice geckoPrice = HomeAdapter.getGeckoPrice(json);
                                initMaxMin(geckoPrice.getCurrentPrice());
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(error);
                }
            });
        else {
            jsonObject = new RequestJSONObject(RequestURL.GetBitkubMarket, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        double thbPrice = Double.parseDouble(HomeAdapter.getBitkubPrice(response, "THB_BTC").getLast());

                        initMaxMin(thbPrice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(error);
                }
            });
        }
        // The request is queued with the TDAX URL as its tag, whichever market was picked.
        ApplicationController.getInstance().addToRequestQueue(jsonObject, url);
    }

    /**
     * The upper slider's listener, built again on each initMaxMin call.
     */
    DragViewListener dragMaxListener;

    DragViewListener dragMinListener;

    /**
     * The progress listeners below capture currentPrice, so slider math uses this price until the
     * next call.
     */
    private void initMaxMin(double currentPrice) {
        lastPrice = currentPrice;

        // Prices are in baht for markets 0 and 2, in dollars for CoinGecko (1).
        tvCurrentPrice.setText(sharedPreferences.getInt(SharedPreferencesValues.Market, 0) != Constants.GECKO ? Utils.decimalFormat(currentPrice) + " ฿" : "$" + Utils.decimalFormat(currentPrice));

        dragMaxListener = new DragViewListener(rlMax, llMax);
        dragMinListener = new DragViewListener(rlMin, llMin);

        llMax.setOnTouchListener(dragMaxListener);
        llMin.setOnTouchListener(dragMinListener);

        // Both sliders use 10000 steps, so one step is currentPrice / 10000; for a price of
        // 1,000,000 that is 100.
        dragMaxListener.setMaxProgress(10000);
        dragMinListener.setMaxProgress(10000);

        // Price change per progress step
        double priceStep = currentPrice / 10000;

        Log.e("Price " + priceStep);

        // Saved limits set the slider positions. Upper progress is (oldMax − currentPrice) / step,
        // capped at 10000 once oldMax reaches twice the price. Lower progress is oldMin / step, or
        // 10000 when oldMin is not below the price. With a price of 1,000,000 and a step of 100,
        // an oldMax of 1,250,000 gives 2500 and an oldMin of 400,000 gives 4000.
        if (sharedPreferences.getString(SharedPreferencesValues.MaxPrice, null) != null
                && sharedPreferences.getString(SharedPreferencesValues.MinPrice, null) != null) {
            tvMaxPrice.setText(sharedPreferences.getInt(SharedPreferencesValues.Market, 0) != Constants.GECKO ? Utils.decimalFormat(Double.valueOf(sharedPreferences.getString(SharedPreferencesValues.MaxPrice, null))) + " ฿" : "$" + Utils.decimalFormat(Double.valueOf(sharedPreferences.getString(SharedPreferencesValues.MaxPrice, null))));
            tvMinPrice.setText(sharedPreferences.getInt(SharedPreferencesValues.Market, 0) != Constants.GECKO ? Utils.decimalFormat(Double.valueOf(sharedPreferences.getString(SharedPreferencesValues.MinPrice, null))) + " ฿" : "$" + Utils.decimalFormat(Double.valueOf(sharedPreferences.getString(SharedPreferencesValues.MinPrice, null))));

            // These are parsed as float only to find the slider positions; the texts above use the
            // double values.
            float oldMax = Float.parseFloat(sharedPreferences.getString(SharedPreferencesValues.MaxPrice, null));
            float oldMin = Float.parseFloat(sharedPreferences.getString(SharedPreferencesValues.MinPrice, null));

            if (oldMax >= (currentPrice * 2))
                dragMaxListener.setCurrentProgress(10000);
            else
                dragMaxListener.setCurrentProgress((int) ((oldMax - currentPrice) / priceStep));
            if (oldMin < currentPrice)
                dragMinListener.setCurrentProgress((int) (oldMin / priceStep));
            else
                dragMinListener.setCurrentProgress(10000);
        } else {
            // With no saved limits, both sliders start at the midpoint. A price of 1,000,000 then
            // gives an upper limit of 1,500,000.01 and a lower one of 499,999.99.
            dragMaxListener.setCurrentProgress(5000);
            dragMinListener.setCurrentProgress(5000);

            double maxPriceD = currentPrice + (priceStep * 5000) + 0.01;
            tvMaxPrice.setText(sharedPreferences.getInt(SharedPreferencesValues.Market, 0) != Constants.GECKO ? Utils.decimalFormat(maxPriceD) + " ฿" : "$" + Utils.decimalFormat(maxPriceD));
            double minPriceD = (priceStep * 5000) - 0.01;
            tvMinPrice.setText(sharedPreferences.getInt(SharedPreferencesValues.Market, 0) != Constants.GECKO ? Utils.decimalFormat(minPriceD) + " ฿" : "$" + Utils.decimalFormat(minPriceD));
        }

        dragMaxListener.setOnProgressChangeListener(new DragViewListener.OnProgressChangeListener() {
            @Override
            public void OnProgressChange(final int progress, final int maxProgress) {
                // The upper limit runs from currentPrice + 0.01 at progress 0 to exactly twice
                // currentPrice at full scale. The 0.01 keeps it above the current price at the low
                // end.
                double maxPrice = currentPrice + ((currentPrice / maxProgress) * progress) + (progress == maxProgress ? 0 : 0.01);
                tvMaxPrice.setText(sharedPreferences.getInt(SharedPreferencesValues.Market, 0) != Constants.GECKO ? Utils.decimalFormat(maxPrice) + " ฿" : "$" + Utils.decimalFormat(maxPrice));

                // Each move saves the stripped shown text, so the stored value carries whatever
                // rounding decimalFormat applied for display.
                sharedPreferences.edit().putString(SharedPreferencesValues.MaxPrice, tvMaxPrice.getText().toString().replace(" ฿", "").replace(",", "").replace("$", "")).commit();
            }
        });

        dragMinListener.setOnProgressChangeListener(new DragViewListener.OnProgressChangeListener() {
            @Override
            public void OnProgressChange(int progress, int maxProgress) {
                // The lower limit runs from exactly 0 at progress 0 to currentPrice − 0.01 at full
                // scale. For example, progress 4000 of 10000 at a price of 1,000,000 gives
                // 399,999.99.
                double minPrice = (currentPrice / maxProgress) * progress - (progress == 0 ? 0 : 0.01);
                tvMinPrice.setText(sharedPreferences.getInt(SharedPreferencesValues.Market, 0) != Constants.GECKO ? Utils.decimalFormat(minPrice) + " ฿" : "$" + Utils.decimalFormat(minPrice));

                sharedPreferences.edit().putString(SharedPreferencesValues.MinPrice, tvMinPrice.getText().toString().replace(" ฿", "").replace(",", "").replace("$", "")).commit();
            }
        });
    }
}
