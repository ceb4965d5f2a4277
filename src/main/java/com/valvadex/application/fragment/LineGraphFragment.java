/*
 * Draws a price line chart for one coin over a time window, fetching the series from one of three
 * market sources chosen by the Market value in shared preferences. newInstance stores the coin and
 * window indexes as arguments, onCreateView configures the chart and reads them back, and
 * onActivityCreated starts requestGraph once the view exists. Each source's response is reduced to
 * a price array and an index-aligned array of epoch seconds, and both go to setChart. setChart
 * plots prices against their list index and maps indexes back to times on the X axis. The Y axis
 * label format and the rounded Y bounds also depend on the market and the coin.
 */
package com.valvadex.application.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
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
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineGraphFragment extends BaseFragment {

    private LineChart lineChart;
    private Date dateTimestamp;
    private SharedPreferences sharedPreferences;
    /**
     * coinType picks the coin (0 to 4, in the order of the switches in requestGraph) and dayType
     * the window (0 one day, 1 seven days, 2 one month); both are read from the arguments in
     * onCreateView.
     */
    private int coinType, dayType;
    private JSONArray jsonArray;

    /**
     * Both indexes travel in the arguments Bundle rather than in fields, so the framework restores
     * them when it recreates the fragment; onCreateView reads them back with the same keys.
     */
    public static LineGraphFragment newInstance(int coinType, int dayType) {
        LineGraphFragment fragment = new LineGraphFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("COIN_TYPE", coinType);
        bundle.putInt("DAY_TYPE", dayType);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graph_line, container, false);

        sharedPreferences = getActivity().getSharedPreferences(SharedPreferencesValues.MainKey, Context.MODE_PRIVATE);

        lineChart = view.findViewById(R.id.lineChart);
        // With the description and the right Y axis turned off, only the left axis carries price
        // labels; until setChart supplies data, the chart shows the loading string as its no-data
        // text.
        lineChart.getDescription().setEnabled(false);
        lineChart.getAxisRight().setEnabled(false);
        lineChart.setNoDataText(getString(R.string.loading));
        lineChart.setNoDataTextColor(ContextCompat.getColor(getActivity(), R.color.black));
        lineChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);

        coinType = getArguments().getInt("COIN_TYPE");
        dayType = getArguments().getInt("DAY_TYPE");

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so sharedPreferences, lineChart and both indexes are already
        // set when the request is built.
        requestGraph();
    }

    private void requestGraph() {
        // Both bounds start at the current time in whole epoch seconds; toTime stays there while
        // the switch below moves fromTime back, and a dayType outside 0 to 2 leaves fromTime at
        // its starting value.
        Long fromTime = (Calendar.getInstance().getTime().getTime() / 1000), toTime = Calendar.getInstance().getTime().getTime() / 1000;

        // Get Time
        Calendar calendar = Calendar.getInstance();
        // Calendar arithmetic follows the calendar: dayType 1 moves seven days back, about 604800
        // seconds, while dayType 2 moves one calendar month back, so that window spans 28 to 31
        // days.
        switch (dayType) {
            case 0:
                calendar.add(Calendar.DAY_OF_MONTH, -1);
                fromTime = calendar.getTime().getTime() / 1000;
                break;
            case 1:
                calendar.add(Calendar.DAY_OF_MONTH, -7);
                fromTime = calendar.getTime().getTime() / 1000;
                break;
            case 2:
                calendar.add(Calendar.MONTH, -1);
                fromTime = calendar.getTime().getTime() / 1000;
                break;
        }

        // An unset Market reads as 0. BITKUB and SATANG_PRO each get their own request shape, and
        // every other value falls through to the day-count request in the last branch.
        if (sharedPreferences.getInt(SharedPreferencesValues.Market, 0) == Constants.BITKUB) {
            // Choose coin
            String coinName = "";
            // This source puts the quote currency first (THB_BTC), the reverse of the SATANG_PRO
            // symbols below; a coinType outside 0 to 4 leaves the name empty.
            switch (coinType) {
                case 0:
                    coinName = "THB_BTC";
                    break;
                case 1:
                    coinName = "THB_ETH";
                    break;
                case 2:
                    coinName = "THB_XRP";
                    break;
                case 3:
                    coinName = "THB_LTC";
                    break;
                case 4:
                    coinName = "THB_DOGE";
                    break;
            }

            // The window bounds go into frm and to as epoch seconds.
            String url = "https://api.bitkub.com/api/market/tradingview?sym="+coinName+"&int=60&frm="+fromTime+"&to="+toTime;
            Log.e("URL " + url);
            RequestJSONObject requestJSONObject = new RequestJSONObject(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.e("onResponse");

                    try {
                        // This source nests the series under result. t holds the timestamps and c
                        // the closing prices, and only those two reach setChart; if any key is
                        // missing, parsing stops and the chart keeps its loading text.
                        JSONObject result = response.getJSONObject("result");

                        JSONArray timeList = result.getJSONArray("t");
                        JSONArray lowList = result.getJSONArray("l");
                        JSONArray highList = result.getJSONArray("h");
                        JSONArray openList = result.getJSONArray("o");
                        JSONArray closeList = result.getJSONArray("c");

                        setChart(closeList, timeList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });

            ApplicationController.getInstance().addToRequestQueue(requestJSONObject, url);
        } else {
            if (sharedPreferences.getInt(SharedPreferencesValues.Market, 0) == Constants.SATANG_PRO) {
                // Choose coin
                String coinName = "";
                switch (coinType) {
                    case 0:
                        coinName = "BTC_THB";
                        break;
                    case 1:
                        coinName = "ETH_THB";
                        break;
                    case 2:
                        coinName = "XRP_THB";
                        break;
                    case 3:
                        coinName = "LTC_THB";
                        break;
                    case 4:
                        coinName = "DOGE_THB";
                        break;
                }

                // The URL comes from a template whose {symbol}, {fromTime} and {toTime}
                // placeholders are filled with the symbol and the epoch-second bounds.
                String url = RequestURL.GetGraph.replace("{symbol}", coinName).replace("{fromTime}", fromTime.toString()).replace("{toTime}", toTime.toString());
                Log.e("URL " + url);
                RequestJSONObject requestJSONObject = new RequestJSONObject(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e("onResponse");

                        try {

                            // Here the arrays sit at the top level of the response rather than
                            // under result.
                            JSONArray timeList = response.getJSONArray("t");
                            JSONArray lowList = response.getJSONArray("l");
                            JSONArray highList = response.getJSONArray("h");
                            JSONArray openList = response.getJSONArray("o");
                            JSONArray closeList = response.getJSONArray("c");

                            setChart(closeList, timeList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("onErrorResponse");
                    }
                });

                ApplicationController.getInstance().addToRequestQueue(requestJSONObject, url);
            } else {
                // Choose coin
                String coinId = "";
                switch (coinType) {
                    case 0:
                        coinId = "bitcoin";
                        break;
                    case 1:
                        coinId = "ethereum";
                        break;
                    case 2:
                        coinId = "ripple";
                        break;
                    case 3:
                        coinId = "litecoin";
                        break;
                    case 4:
                        coinId = "dogecoin";
                        break;
                }

                // Day
                String daysUSDString = "";
                // This source takes a day count instead of from/to bounds, so fromTime and toTime
                // go unused on this path, and dayType 2 maps to a fixed 30 days rather than one
                // calendar month.
                switch (dayType) {
                    case 0:
                        daysUSDString = "1";
                        break;
                    case 1:
                        daysUSDString = "7";
                        break;
                    case 2:
                        daysUSDString = "30";
                        break;
                }

                String url = "https://api.coingecko.com/api/v3/coins/" + coinId + "/market_chart?vs_currency=usd&days=" + daysUSDString;
                RequestJSONObject jsonObject = new RequestJSONObject(url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // prices holds pairs of millisecond timestamp and price. Each pair is
                            // split to match the other sources: the price becomes a string, and
                            // the time is divided by 1000 into seconds, so a pair [5000, 42.5]
                            // yields "42.5" and "5".
                            JSONArray jsonArray = response.getJSONArray("prices");

                            JSONArray array = new JSONArray();
                            JSONArray timeList = new JSONArray();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONArray tempArray = jsonArray.getJSONArray(i);
                                array.put(String.valueOf(tempArray.get(1)));

                                timeList.put(String.valueOf(tempArray.getLong(0) / 1000));
                            }

                            setChart(array, timeList);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.e("error " + error);
                            }
                        });

                ApplicationController.getInstance().addToRequestQueue(jsonObject, url);
            }
        }
    }

    /**
     * Places each price at x equal to its position in jsonArray rather than at its time, so the
     * points are evenly spaced. timeList must line up index for index with jsonArray, because the
     * X axis formatter looks times up by that same index. An entry whose read throws is left out,
     * while later entries keep their own index.
     */
    private void setChart(JSONArray jsonArray, final JSONArray timeList) {
        ArrayList<Entry> entryArrayList = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                entryArrayList.add(new Entry(i, Float.parseFloat(jsonArray.getString(i))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The response can arrive after the fragment has left its activity; in that case drawing
        // is skipped, since the colors below need getActivity().
        if (isAdded()) {
            LineDataSet lineDataSet = new LineDataSet(entryArrayList, "DataSet");
            lineDataSet.setColor(ContextCompat.getColor(getActivity(), R.color.blue));
            lineDataSet.setFillColor(ContextCompat.getColor(getActivity(), R.color.blue));
            lineDataSet.setDrawValues(false);
            lineDataSet.setDrawCircles(false);
            lineDataSet.setDrawFilled(true);

            LineData lineData = new LineData(lineDataSet);
            lineChart.setData(lineData);
            lineChart.animateX(0);
            lineChart.getLegend().setEnabled(false);
            lineChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // The axis value is an entry index truncated to int: 12.8 reads timeList[12],
                    // and its seconds are multiplied by 1000 into the milliseconds Date expects.
                    int index = (int) value;
                    Log.e("value " + index);
                    Date date = null;
                    try {
                        date = new Date(Long.parseLong(timeList.getString(index)) * 1000);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The one-day window labels hours and minutes, and the longer windows label
                    // day and month, all in the device's default time zone.
                    String dateFormat = "d MMM";
                    if (dayType == 0) {
                        dateFormat = "HH:mm";
                    }

                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
                    simpleDateFormat.setTimeZone(TimeZone.getDefault());

                    return simpleDateFormat.format(date);
                }
            });
            lineChart.getAxisLeft().setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float value, AxisBase axis) {
                    // Prints whole numbers with grouping and no decimals, so 1234567.8 shows as
                    // 1,234,568. Only the GECKO market gets a leading dollar sign; every other
                    // market gets a trailing baht sign.
                    DecimalFormat decimalFormat = new DecimalFormat("###,###,###,###,##0");

                    if (sharedPreferences.getInt(SharedPreferencesValues.Market, 0) == Constants.GECKO) {
                        return "$" + decimalFormat.format(value);
                    } else {
                        return decimalFormat.format(value) + " ฿";
                    }
                }
            });
            // A minimum X scale of 10 keeps the chart zoomed in, so about a tenth of the points
            // fit on screen, and the view then slides over two seconds to the largest x, the
            // newest price.
            lineChart.setScaleMinima(10f, 1f);
            lineChart.zoomToCenter(1f, 1f);
            lineChart.moveViewToAnimated(lineChart.getLineData().getXMax(), 0f, YAxis.AxisDependency.RIGHT, 2000);

            // LTC keeps the chart's automatic Y range, and so do prices below one unit (such as
            // XRP or DOGE in dollars), which whole-unit bounds would flatten and take below zero.
            if (coinType != 3 && lineChart.getYMin() >= 1) {
                int addUp = 1;
                // addUp is the rounding step for both bounds: 1 up to 100000, 1000 above that,
                // 5000 above 200000.
                if (lineChart.getYMax() > 200000) {
                    addUp = 5000;
                } else if (lineChart.getYMax() > 100000) {
                    addUp = 1000;
                }

                // Move minimum value 1
                int min = (int) (lineChart.getYMin() / addUp) - 1;

                // Round the max up to the next step
                int max = (int) (lineChart.getYMax() / addUp) + 1;

                // For example, YMin 230400 and YMax 251700 give addUp 5000, min 46 - 1 = 45 and
                // max 50 + 1 = 51, so the axis spans 225000 to 255000. The bounds always fall on
                // whole steps, with at least one full step below the lowest price and up to one
                // step above the highest.
                lineChart.getAxisLeft().setAxisMaximum(max * addUp);
                lineChart.getAxisLeft().setAxisMinimum(min * addUp);
                // An odd label count is raised by one; 5 becomes 6, for example.
                if (lineChart.getAxisLeft().getLabelCount() % 2 == 1) {
                    lineChart.getAxisLeft().setLabelCount(lineChart.getAxisLeft().getLabelCount()+1);
                }
            }
        }
    }

}
