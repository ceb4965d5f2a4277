/*
 * Hosts the price charts for one coin, with a row of chart-type tabs, a row of range tabs and a
 * banner ad. onActivityCreated loads the ad, builds both tab rows and attaches listeners that swap
 * a line or candlestick child fragment into the frame layout. Each swap passes the coin and the
 * selected range position, which the child fragments read as their day type.
 */
package com.valvadex.application.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valvadex.application.Constants;
import com.valvadex.application.R;
import com.valvadex.application.base.BaseFragment;
import com.valvadex.application.util.SharedPreferencesValues;

public class GraphFragment extends BaseFragment {

    private int coinType;
    private AdView adView;
    private SharedPreferences sharedPreferences;

    private TabLayout tabLayout;
    private TabLayout tabDetail;

    public static GraphFragment newInstance(int coinType) {
        GraphFragment fragment = new GraphFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("COIN_TYPE", coinType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graph, container, false);

        // One click_page event with page_name chart is logged each time the view is created.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("page_name","chart");
        mFirebaseAnalytics.logEvent("click_page",bundle);


        adView = view.findViewById(R.id.ad_view);
        tabLayout = view.findViewById(R.id.tab_layout);
        tabDetail = view.findViewById(R.id.tab_detail);
        // Passed unchanged to every child chart fragment this class creates.
        coinType = getArguments().getInt("COIN_TYPE");
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sharedPreferences = getActivity().getSharedPreferences(SharedPreferencesValues.MainKey,Context.MODE_PRIVATE);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // The ad view is set visible only once an ad has loaded.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.graph_closing_price)));

        // The candlestick tab is added only when the saved market is not GECKO, leaving the line
        // chart as the only choice there.
        if(sharedPreferences.getInt(SharedPreferencesValues.Market,0) != Constants.GECKO)
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.graph_ohlc)));

        // Tab positions 0, 1 and 2 are passed as the day type, matching a day, week and month in
        // the child fragments.
        tabDetail.addTab(tabDetail.newTab().setText(getString(R.string.graph_day)));
        tabDetail.addTab(tabDetail.newTab().setText(getString(R.string.graph_week)));
        tabDetail.addTab(tabDetail.newTab().setText(getString(R.string.graph_month)));

        // Position 0 shows the line chart and any other position the candlestick chart, each built
        // with the currently selected range.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tab.getPosition() == 0) {
                    getChildFragmentManager().beginTransaction().replace(R.id.frame_layout,
                            LineGraphFragment.newInstance(coinType,tabDetail.getSelectedTabPosition())).commit();
                } else {
                    getChildFragmentManager().beginTransaction().replace(R.id.frame_layout,
                            CandleGraphFragment.newInstance(coinType,tabDetail.getSelectedTabPosition())).commit();
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Changing the range rebuilds whichever chart type is selected, so the child fragment
        // always reflects both tab rows.
        tabDetail.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if(tabLayout.getSelectedTabPosition() == 0) {
                    getChildFragmentManager().beginTransaction().replace(R.id.frame_layout,
                            LineGraphFragment.newInstance(coinType,tabDetail.getSelectedTabPosition())).commit();
                } else {
                    getChildFragmentManager().beginTransaction().replace(R.id.frame_layout,
                            CandleGraphFragment.newInstance(coinType,tabDetail.getSelectedTabPosition())).commit();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Both listeners are attached after the tabs are added, so the automatic selection of each
        // first tab fires no callback; without this call the frame would stay empty until a tab is
        // tapped.
        getChildFragmentManager().beginTransaction().replace(R.id.frame_layout,
                LineGraphFragment.newInstance(coinType,tabDetail.getSelectedTabPosition())).commit();


    }
}
