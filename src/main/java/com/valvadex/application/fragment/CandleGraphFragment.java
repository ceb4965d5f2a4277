/*
 * Fetches price history for one coin over a day, week or month and draws it as a candlestick
 * chart. newInstance packs the coin and range into arguments, onCreateView unpacks them and reads
 * the saved market setting, and onActivityCreated styles the chart and then calls requestGraph.
 * requestGraph builds one of two request URLs from the market and queues it with Volley, and each
 * success listener pulls the parallel t, l, h, o and c arrays and hands them to setChart. setChart
 * turns those arrays into candles, installs axis formatters that read the captured timestamps and
 * coinType, and then rounds the left-axis bounds.
 */
package com.valvadex.application.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.CandleStickChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleDataSet;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.noveogroup.android.log.Log;
import com.valvadex.application.Constants;
import com.valvadex.application.R;
import com.valvadex.application.base.BaseFragment;
import com.valvadex.application.util.ApplicationController;
import com.valvadex.application.util.RequestJSONObject;
import com.valvadex.application.util.RequestURL;
import com.valvadex.application.util.SharedPreferencesValues;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances should come from newInstance, because onCreateView reads COIN_TYPE and DAY_TYPE from
 * the arguments bundle that newInstance sets.
 */
public class CandleGraphFragment extends BaseFragment {

    private CandleStickChart candleStickChart;

    /**
     * Index 0 to 4 that picks the coin pair in requestGraph; the value 3 also gives three-decimal
     * price labels and skips the bound rounding in setChart.
     */
    private int coinType;
    /**
     * 0 is a day, 1 a week and 2 a month; it sets how far back fromTime reaches and whether the x
     * labels show a clock time or a date.
     */
    private int dayType;
    private SharedPreferences sharedPreferences;

    public static CandleGraphFragment newInstance(int coinType, int dayType) {
        CandleGraphFragment fragment = new CandleGraphFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("COIN_TYPE", coinType);
        bundle.putInt("DAY_TYPE", dayType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graph_candle, container, false);

        // Read here so that requestGraph, run later from onActivityCreated, can check which market
        // is selected.
        sharedPreferences = getActivity().getSharedPreferences(SharedPreferencesValues.MainKey,Context.MODE_PRIVATE);

        candleStickChart = view.findViewById(R.id.candle_stick_chart);
        candleStickChart.setNoDataText(getString(R.string.loading));
        candleStickChart.setNoDataTextColor(ContextCompat.getColor(getContext(), R.color.black));
        // Both values must be set before onActivityCreated, because requestGraph and the
        // formatters built in setChart read them.
        coinType = getArguments().getInt("COIN_TYPE");
        dayType = getArguments().getInt("DAY_TYPE");


        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        // The chart draws value text only while fewer than 60 entries are visible.
        candleStickChart.setMaxVisibleValueCount(60);

        candleStickChart.setPinchZoom(false);
        candleStickChart.setDrawGridBackground(false);

        XAxis xAxis = candleStickChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);

        YAxis yAxis = candleStickChart.getAxisLeft();
        // Forces exactly seven labels; setChart later raises this odd count to eight.
        yAxis.setLabelCount(7, true);
        yAxis.setDrawGridLines(true);
        yAxis.setDrawAxisLine(true);

        YAxis rightAxis = candleStickChart.getAxisRight();
        rightAxis.setEnabled(false);

        Legend legend = candleStickChart.getLegend();
        legend.setEnabled(false);

        // The request runs only after the axes are styled, so the chart is fully configured when
        // the asynchronous response reaches setChart.
        requestGraph();
    }

    private void requestGraph() {
        // Both bounds start as the current time in epoch seconds, and the switch moves only
        // fromTime back; any other dayType leaves the two equal.
        Long fromTime = Calendar.getInstance().getTime().getTime() / 1000;
        Long toTime = Calendar.getInstance().getTime().getTime() / 1000;
        Calendar calendar = Calendar.getInstance();
        switch (dayType) {
            case 0:
                calendar.add(Calendar.DATE, -1);
                fromTime = calendar.getTime().getTime() / 1000;
                break;
            case 1:
                calendar.add(Calendar.DATE, -7);
                fromTime = calendar.getTime().getTime() / 1000;
                break;
            case 2:
                // A calendar month back, so the span is 28 to 31 days depending on the current
                // date.
                calendar.add(Calendar.MONTH, -1);
                fromTime = calendar.getTime().getTime() / 1000;
                break;
        }
        // Stays empty if coinType is outside 0 to 4, and the empty symbol then goes into the URL.
        String sym = "";
        // Market 0 (Satang) uses the templated RequestURL.GetGraph and top-level arrays. Any other
        // market (Bitkub) uses a direct URL whose arrays sit under "result".
        if(sharedPreferences.getInt(SharedPreferencesValues.Market,0) == Constants.SATANG_PRO) {
            switch (coinType) {
                case 0:
                    sym = "BTC_THB";
                    break;
                case 1:
                    sym = "ETH_THB";
                    break;
                case 2:
                    sym = "XRP_THB";
                    break;
                case 3:
                    sym = "LTC_THB";
                    break;
                case 4:
                    sym = "DOGE_THB";
                    break;
            }
            // Fills the three placeholders of the shared URL template with the pair and the two
            // second-based bounds.
            String URL = RequestURL.GetGraph.replace("{symbol}",sym)
                    .replace("{fromTime}",fromTime+"")
                    .replace("{toTime}",toTime+"");
            Log.e("URL " + URL);
            RequestJSONObject requestJSONObject = new RequestJSONObject(URL, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("onResponse");
                    try {
                        // The five arrays are parallel, so setChart reads index i from each to
                        // build one candle.
                        JSONArray timeList = response.getJSONArray("t");
                        JSONArray lowList = response.getJSONArray("l");
                        JSONArray highList = response.getJSONArray("h");
                        JSONArray openList = response.getJSONArray("o");
                        JSONArray closeList = response.getJSONArray("c");
                        setChart(timeList, lowList, highList, openList, closeList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e(error);
                }
            });
            // The URL doubles as the request tag in the shared queue.
            ApplicationController.getInstance().addToRequestQueue(requestJSONObject,URL);
        } else {
            // Pairs in this branch put THB first, the reverse of the order used in the branch
            // above.
            switch (coinType) {
                case 0:
                    sym = "THB_BTC";
                    break;
                case 1:
                    sym = "THB_ETH";
                    break;
                case 2:
                    sym = "THB_XRP";
                    break;
                case 3:
                    sym = "THB_LTC";
                    break;
                case 4:
                    sym = "THB_DOGE";
                    break;
            }
            // Takes the same second-based from and to bounds as the templated request.
            String URL = "https://api.bitkub.com/api/market/tradingview?sym="+sym+"&int=60&frm="+fromTime+"&to="+toTime;
            Log.e("URL " + URL);
            RequestJSONObject requestJSONObject = new RequestJSONObject(URL, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("onResponse");
                    try {
                        // In this response the arrays sit one level down, inside the result
                        // object.
                        JSONObject resultObject = response.getJSONObject("result");
                        JSONArray timeList = resultObject.getJSONArray("t");
                        JSONArray lowList = resultObject.getJSONArray("l");
                        JSONArray highList = resultObject.getJSONArray("h");
                        JSONArray openList = resultObject.getJSONArray("o");
                        JSONArray closeList = resultObject.getJSONArray("c");
                        setChart(timeList, lowList, highList, openList, closeList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            });
            ApplicationController.getInstance().addToRequestQueue(requestJSONObject,URL);
        }


    }

    /**
     * Converts the parallel arrays into chart entries and then sets the data, formatters, viewport
     * and axis bounds in that order; the viewport and bound steps read the Y range of data already
     * set.
     */
    private void setChart(JSONArray dateList, JSONArray lowList, JSONArray highList, JSONArray openList, JSONArray closeList) {
        ArrayList<CandleEntry> entries = new ArrayList<>();
        int count = 0;
        int i = 0;
        final List<Long> dateListF = new ArrayList<>();
        for (i = 0; i < dateList.length(); i++) {

            try {
                // The x value is the running position rather than the timestamp, so candles are
                // evenly spaced; the entry takes high, low, open, close in that order, and
                // getString lets both numeric and string JSON values parse.
                entries.add(new CandleEntry(count, Float.parseFloat(highList.getString(i)), Float.parseFloat(lowList.getString(i)),
                        Float.parseFloat(openList.getString(i)), Float.parseFloat(closeList.getString(i))));
                // Timestamps arrive in seconds and are multiplied by 1000 because Date expects
                // milliseconds; the list is captured by the x formatter below.
                dateListF.add(Long.parseLong(dateList.getString(i)) * 1000L);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            count++;
        }
        Log.e("Count " + count);
        // Clears any touch or fling tracking left from earlier data before new data is set.
        candleStickChart.resetTracking();
        // The response can arrive after the fragment is detached, when getContext would return
        // null and the color lookups below would fail.
        if(!CandleGraphFragment.this.isAdded()) return;
        CandleDataSet set1 = new CandleDataSet(entries, "Data Set");
        set1.setDrawIcons(false);
        set1.setAxisDependency(YAxis.AxisDependency.LEFT);
        set1.setShadowColorSameAsCandle(true);
        set1.setShadowWidth(0.7f);
        // Rising candles are blue and falling ones red, both filled; candles with equal open and
        // close use the neutral color.
        set1.setIncreasingColor(ContextCompat.getColor(getContext(), R.color.blue));
        set1.setDecreasingColor(ContextCompat.getColor(getActivity(), R.color.red));
        set1.setDecreasingPaintStyle(Paint.Style.FILL);
        set1.setIncreasingPaintStyle(Paint.Style.FILL);
        set1.setDrawValues(false);

        set1.setNeutralColor(ContextCompat.getColor(getContext(), R.color.blue));

        set1.setVisible(true);

        CandleData data = new CandleData(set1);

        // setData followed by invalidate redraws the chart with the new candles.
        candleStickChart.setData(data);

        candleStickChart.invalidate();

        XAxis xAxis = candleStickChart.getXAxis();
        // Maps an x position back to its timestamp: position 5 reads the sixth captured time in
        // milliseconds.
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {

                // The one-day range labels by clock time in the device time zone; the week and
                // month ranges fall through to day and month.
                if (dayType == 0) {
                    Date tempDate = new Date(dateListF.get((int) value));
                    SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
                    timeFormat.setTimeZone(TimeZone.getDefault());
                    return timeFormat.format(tempDate);
                }
                Date tempDate = new Date(dateListF.get((int) value));
                SimpleDateFormat dateFormat = new SimpleDateFormat("d MMM");
                dateFormat.setTimeZone(TimeZone.getDefault());
                return dateFormat.format(tempDate);
            }
        });


        IAxisValueFormatter custom = new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Every pair is quoted in baht. coinType 3 gets three decimals; other coins show
                // whole numbers.
                if (coinType == 3) {
                    // For example, 1234.5 becomes "1,234.500 ฿".
                    DecimalFormat decimalFormat = new DecimalFormat("###,###,###,###,##0.000");
                    return decimalFormat.format(value) + " ฿";
                }
                // The pattern keeps no decimals, so 1234567.8 becomes "1234568 ฿".
                DecimalFormat decimalFormat = new DecimalFormat("0");
                return decimalFormat.format(value) + " ฿";
            }
        };

        YAxis yAxis = candleStickChart.getAxisLeft();
        yAxis.setValueFormatter(custom);

        candleStickChart.getDescription().setText("");
        // A minimum x scale of 10 keeps at most a tenth of the candles on screen at once.
        candleStickChart.setScaleMinima(10f, 1f);
        candleStickChart.zoomToCenter(1f, 1f);
        // Scrolls over two seconds to the last candle, so the newest prices are visible first.
        candleStickChart.moveViewToAnimated(candleStickChart.getCandleData().getXMax(), 0f, YAxis.AxisDependency.RIGHT, 2000);

        // coinType 3 keeps the automatic bounds, matching its three-decimal labels.
        if (coinType != 3) {
            int factor = 1;

            // Round the left axis bounds to a step that depends on the price range
            if(candleStickChart.getYMax() > 200000) {
                factor = 5000;
            } else if (candleStickChart.getYMax() > 100000) {
                factor = 1000;
            }
            float ymax = candleStickChart.getYMax();
            float roundymax = ymax / factor;
            // Truncating and adding one rounds the top up: 250000 / 5000 = 50, giving 51, so the
            // maximum is 255000.
            roundymax = ((int) roundymax) + 1;
            float roundymin = candleStickChart.getYMin() / factor;
            // The bottom is truncated and then lowered one more step: 240100 / 5000 = 48.02
            // becomes 48, so the minimum is (48 - 1) * 5000 = 235000.
            roundymin = ((int) roundymin);
            Log.e(roundymax + " " + factor);

            candleStickChart.getAxisLeft().setAxisMaximum(roundymax * factor);
            candleStickChart.getAxisLeft().setAxisMinimum((roundymin-1) * factor);
            // Scaling is turned off once the bounds are fixed to the rounded range.
            candleStickChart.setScaleEnabled(false);
        }

        // An odd label count gets one more label, so the seven set in onActivityCreated becomes
        // eight.
        if (candleStickChart.getAxisLeft().getLabelCount() % 2 == 1) {
            candleStickChart.getAxisLeft().setLabelCount(candleStickChart.getAxisLeft().getLabelCount() + 1);
        }
    }


}
