package com.valvadex.application.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.noveogroup.android.log.Log;
import com.valvadex.application.Constants;
import com.valvadex.application.R;
import com.valvadex.application.adapter.HomeAdapter;
import com.valvadex.application.base.BaseFragment;
import com.valvadex.application.model.Price;
import com.valvadex.application.util.ApplicationController;
import com.valvadex.application.util.RequestJSONArray;
import com.valvadex.application.util.RequestJSONObject;
import com.valvadex.application.util.RequestURL;
import com.valvadex.application.util.SharedPreferencesValues;
import com.valvadex.application.util.Utils;
import com.valvadex.application.view.CalculatorTextView;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts an amount of the selected coin into the chosen market's currency: amount × the coin's
 * current price, typed on an on-screen keypad.
 */
public class CalculatorFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Coin keys per market, indexed by tab position (BTC, ETH, XRP, LTC, DOGE), as HomeAdapter
     * uses them.
     */
    private static final String[] TDAX_COINS = {"BTC_THB", "ETH_THB", "XRP_THB", "LTC_THB", "DOGE_THB"};
    private static final String[] GECKO_COINS = {"bitcoin", "ethereum", "ripple", "litecoin", "dogecoin"};
    private static final String[] BITKUB_COINS = {"THB_BTC", "THB_ETH", "THB_XRP", "THB_LTC", "THB_DOGE"};

    private static final int[] KEY_IDS = {R.id.btn_0, R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4,
            R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9, R.id.btn_dot,
            R.id.btn_delete, R.id.btn_clear};

    private SharedPreferences sharedPreferences;

    private TabLayout tabLayout;
    private TextView tvPrice;
    private CalculatorTextView tvAmount, tvResult;

    /**
     * Price of the selected tab's coin; null until its request has answered.
     */
    private Double price;

    public static CalculatorFragment newInstance() {
        return new CalculatorFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_calculator, container, false);

        sharedPreferences = getActivity().getSharedPreferences(SharedPreferencesValues.MainKey, Context.MODE_PRIVATE);

        tabLayout = view.findViewById(R.id.tab_layout);
        tvPrice = view.findViewById(R.id.tv_price);
        tvAmount = view.findViewById(R.id.tv_amount);
        tvResult = view.findViewById(R.id.tv_result);

        for (int id : KEY_IDS) {
            view.findViewById(id).setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Tab index = coin index 0..4; the first tab added is selected.
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.news_tab_btc)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.news_tab_eth)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.news_tab_xrp)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.news_tab_ltc)));
        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.news_tab_doge)));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The amount stays; the result waits for the new coin's price.
                price = null;
                tvPrice.setText(getString(R.string.loading));
                updateResult();

                requestPrice(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {}

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}
        });

        requestPrice(tabLayout.getSelectedTabPosition());
    }

    @Override
    public void onClick(View view) {
        String amount = tvAmount.getString();

        switch (view.getId()) {
            case R.id.btn_delete:
                if (amount.length() > 0) {
                    tvAmount.setString(amount.substring(0, amount.length() - 1));
                }
                break;
            case R.id.btn_clear:
                tvAmount.setString("");
                break;
            default:
                // Digits and "." carry their key in the view's tag.
                String key = (String) view.getTag();
                if (key.equals(".") && amount.contains(".")) {
                    return;
                }
                // A leading "." becomes "0." (CalculatorTextView cannot group a bare ".").
                if (key.equals(".") && amount.length() == 0) {
                    amount = "0";
                }
                tvAmount.setString(amount + key);
                break;
        }

        updateResult();
    }

    /**
     * Shows amount × price, or nothing while the amount is empty or the price has not come.
     */
    private void updateResult() {
        String amount = tvAmount.getString();

        if (price == null || amount.length() == 0 || amount.equals(".")) {
            tvResult.setText("");
            return;
        }

        BigDecimal result = new BigDecimal(amount).multiply(BigDecimal.valueOf(price));
        tvResult.setText(Utils.decimalFormatCalculator(result));
    }

    /**
     * Fetches the coin's price as AlarmFragment fetches BTC's: TDAX marketcap for market 0,
     * CoinGecko USD for market 1, Bitkub ticker for any other value.
     */
    private void requestPrice(final int position) {
        final int market = sharedPreferences.getInt(SharedPreferencesValues.Market, 0);

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(error);
            }
        };

        Request request;
        String url;
        if (market == Constants.GECKO) {
            url = RequestURL.GetGeckoMarketUSD;
            request = new RequestJSONArray(url, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    try {
                        for (int i = 0; i < response.length(); i++) {
                            JSONObject json = response.getJSONObject(i);
                            if (json.get("id").equals(GECKO_COINS[position])) {
                                showPrice(position, market, HomeAdapter.getGeckoPrice(json).getCurrentPrice());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, errorListener);
        } else {
            url = market == Constants.SATANG_PRO ? RequestURL.GetTDAXMarketCap : RequestURL.GetBitkubMarket;
            request = new RequestJSONObject(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Price coinPrice = market == Constants.SATANG_PRO
                                ? HomeAdapter.getCoinPrice(response, TDAX_COINS[position])
                                : HomeAdapter.getBitkubPrice(response, BITKUB_COINS[position]);

                        showPrice(position, market, Double.parseDouble(coinPrice.getLast()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, errorListener);
        }

        ApplicationController.getInstance().addToRequestQueue(request, url);
    }

    private void showPrice(int position, int market, double currentPrice) {
        // An answer for a tab that is no longer selected, or for a screen that has gone, is
        // dropped.
        if (!isAdded() || position != tabLayout.getSelectedTabPosition()) {
            return;
        }

        price = currentPrice;
        tvPrice.setText(market == Constants.GECKO ? "$" + Utils.decimalFormat(currentPrice) : Utils.decimalFormat(currentPrice) + " ฿");

        updateResult();
    }
}
