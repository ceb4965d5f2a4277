/*
 * Lets the user choose the price market and refresh interval, both stored as ints in the MainKey
 * shared preferences, and schedules an AlarmReceiver broadcast matching the chosen interval.
 * onCreate binds the views through initInstances, builds the three market entries and fills the
 * refresh list with setRefreshData. It also restores the saved market in edtMarket. Picking a
 * market rewrites preferences and rebuilds the refresh list; picking an interval saves its
 * position and sets one alarm from a delay table that differs by market. On destroy the current
 * selections are logged to Firebase Analytics as a settings event.
 */
package com.valvadex.application.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valvadex.application.Constants;
import com.valvadex.application.R;
import com.valvadex.application.adapter.MarketAdapter;
import com.valvadex.application.adapter.RefreshAdapter;
import com.valvadex.application.alarm.AlarmReceiver;
import com.valvadex.application.base.BaseActivity;
import com.valvadex.application.util.SharedPreferencesValues;
import com.valvadex.application.view.EditTextSpinner;

import java.util.ArrayList;
import java.util.Calendar;

public class SettingActivity extends BaseActivity {

    private EditTextSpinner edtMarket;
    private EditTextSpinner edtRefresh;
    private TextView tvRefreshNotice;

    /**
     * Spinners report list positions: marketArrayList maps a position to the market id saved under
     * Market, and refreshArrayList holds the refresh entries in position order 0 to 6.
     */
    private ArrayList<MarketAdapter.Market> marketArrayList;
    private ArrayList<RefreshAdapter.Refresh> refreshArrayList;

    private SharedPreferences sharedPreferences;

    private Button btnAboutUs;

    private AdView adView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        sharedPreferences = getSharedPreferences(SharedPreferencesValues.MainKey, MODE_PRIVATE);
        // Must run before setRefreshData and the spinner setup below, since it assigns edtMarket,
        // edtRefresh and tvRefreshNotice.
        initInstances();

        marketArrayList = new ArrayList<>();

        MarketAdapter.Market satangMarket = new MarketAdapter.Market();
        satangMarket.setMarketID(Constants.SATANG_PRO);
        satangMarket.setMarketName("Satang.pro");
        marketArrayList.add(satangMarket);

        MarketAdapter.Market bitkubMarket = new MarketAdapter.Market();
        bitkubMarket.setMarketID(Constants.BITKUB);
        bitkubMarket.setMarketName("Bitkub.com");
        marketArrayList.add(bitkubMarket);

        MarketAdapter.Market geckoMarket = new MarketAdapter.Market();
        geckoMarket.setMarketID(Constants.GECKO);
        geckoMarket.setMarketName("Coingecko.com");
        marketArrayList.add(geckoMarket);

        setRefreshData();

        edtMarket.setAdapter(new MarketAdapter(marketArrayList));

        // find the list position of the saved market id
        int savedPosition = 0;
        // If the stored id matches no entry, savedPosition stays 0 and the first entry is shown.
        // With nothing stored, the default id 0 also selects position 0.
        for (int i = 0; i < marketArrayList.size(); i++) {
            // getInt is read again on every pass; if two entries shared an id, the later one would
            // win.
            if (marketArrayList.get(i).getMarketID() == sharedPreferences.getInt(SharedPreferencesValues.Market, 0)) {
                savedPosition = i;
            }
        }
        edtMarket.setText(marketArrayList.get(savedPosition).getMarketName());
        edtMarket.setOnItemClickListener(new EditTextSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                edtMarket.setText(marketArrayList.get(position).getMarketName());
                // clear wipes every key in this preferences file before the new market id is
                // stored, including the saved Refresh position and the per-version flags
                // MainActivity writes. Refresh then reads back its default of 2, so setRefreshData
                // shows the entry at position 2 and hides the notice. Changing market schedules no
                // alarm; only a refresh pick does.
                sharedPreferences.edit().clear().apply();
                sharedPreferences.edit().putInt(SharedPreferencesValues.Market, marketArrayList.get(position).getMarketID()).apply();
                setRefreshData();
            }
        });

        edtRefresh.setOnItemClickListener(new EditTextSpinner.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                edtRefresh.setText(refreshArrayList.get(position).getRefreshTitle());
                int second = 0;
                // For the Gecko market the notice is always hidden; for the others it shows only
                // for the two fastest entries, positions 0 and 1.
                if (sharedPreferences.getInt(SharedPreferencesValues.Market, 0) == Constants.GECKO) {
                    tvRefreshNotice.setVisibility(View.GONE);
                } else if (position == 0 || position == 1) {
                    tvRefreshNotice.setVisibility(View.VISIBLE);
                } else {
                    tvRefreshNotice.setVisibility(View.GONE);
                }

                // Committed synchronously, so the getInt reads below return this position rather
                // than the default of 2.
                sharedPreferences.edit().putInt(SharedPreferencesValues.Refresh, position).commit();

                Calendar calendar = Calendar.getInstance();
                // The truncated clock value gives each pick its own PendingIntent, so an alarm set
                // earlier is not replaced and may still fire.
                final PendingIntent pIntent = PendingIntent.getBroadcast(SettingActivity.this, (int) System.currentTimeMillis(),
                        new Intent(SettingActivity.this, AlarmReceiver.class), 0);
                final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

                // delay in seconds until the next alarm, -1 (the last entry, 6) means no alarm
                if (sharedPreferences.getInt(SharedPreferencesValues.Market, 0) == Constants.SATANG_PRO) {
                    switch (sharedPreferences.getInt(SharedPreferencesValues.Refresh, 2)) {
                        case 0:
                            second = 1;
                            break;
                        case 1:
                            second = 60;
                            break;
                        case 2:
                            second = 300;
                            break;
                        case 3:
                            second = 600;
                            break;
                        case 4:
                            second = 900;
                            break;
                        case 5:
                            second = 1800;
                            break;
                        case 6:
                        case -1:
                            second = -1;
                    }
                } else {
                    // Other markets handle only positions 0 and 6: positions 1 to 5 leave second
                    // at 0, so the alarm is due at the current moment. Example: Bitkub with
                    // position 3 gives an immediate broadcast, while position 0 waits 300 seconds.
                    switch (sharedPreferences.getInt(SharedPreferencesValues.Refresh, 2)) {
                        case 0:
                            second = 300;
                            break;
                        case 6:
                        case -1:
                            second = -1;
                            break;
                    }
                }

                // Example: Satang.pro with position 2 adds 300 seconds, so a pick at 12:00:00 is
                // due at 12:05:00; for -1 nothing is scheduled.
                if (second != -1) {
                    calendar.add(Calendar.SECOND, second);
                    alarmManager.set(AlarmManager.RTC_WAKEUP,
                            calendar.getTimeInMillis(),
                            pIntent);
                }
            }
        });

        btnAboutUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingActivity.this, AboutUsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Logs the spinners' current positions, not the saved preferences, mapped to analytics
        // strings.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        // Market position 0 is logged as Bx and every other position as coinmarketcap.
        if(edtMarket.getSelectedItemPosition() == 0){
            bundle.putString("market", "Bx");
        }else{
            bundle.putString("market", "coinmarketcap");
        }

        // Refresh positions map to minute strings: 0 gives 0, 2 gives 5, 3 gives 10, 4 gives 15, 5
        // gives 30 and 6 gives -1. Position 1 logs 1 only when the market position is 0, otherwise
        // -1. Any other position adds no refresh key.
        if(edtRefresh.getSelectedItemPosition() == 0){
            bundle.putString(SharedPreferencesValues.Refresh, "0");
        }else if(edtRefresh.getSelectedItemPosition() == 1){
            if(edtMarket.getSelectedItemPosition() == 0){
                bundle.putString(SharedPreferencesValues.Refresh, "1");
            }else{
                bundle.putString(SharedPreferencesValues.Refresh, "-1");
            }
        }else if(edtRefresh.getSelectedItemPosition() == 2){
            bundle.putString(SharedPreferencesValues.Refresh, "5");
        }else if(edtRefresh.getSelectedItemPosition() == 3){
            bundle.putString(SharedPreferencesValues.Refresh, "10");
        }else if(edtRefresh.getSelectedItemPosition() == 4){
            bundle.putString(SharedPreferencesValues.Refresh, "15");
        }else if(edtRefresh.getSelectedItemPosition() == 5){
            bundle.putString(SharedPreferencesValues.Refresh, "30");
        }else if(edtRefresh.getSelectedItemPosition() == 6) {
            bundle.putString(SharedPreferencesValues.Refresh, "-1");
        }
        mFirebaseAnalytics.logEvent("settings", bundle);
    }

    /**
     * Rebuilds the seven refresh entries with ids equal to their positions, sets edtRefresh's text
     * from the saved position and toggles the notice. The saved position is used directly as a
     * list index, so it must lie within 0 to 6.
     */
    private void setRefreshData() {
        refreshArrayList = new ArrayList<>();

        RefreshAdapter.Refresh refreshNow = new RefreshAdapter.Refresh();
        refreshNow.setRefreshID(0);
        refreshNow.setRefreshTitle("ทันที");
        refreshArrayList.add(refreshNow);

        RefreshAdapter.Refresh refreshMin1 = new RefreshAdapter.Refresh();
        refreshMin1.setRefreshID(1);
        refreshMin1.setRefreshTitle("1 นาที");
        refreshArrayList.add(refreshMin1);

        RefreshAdapter.Refresh refreshMin5 = new RefreshAdapter.Refresh();
        refreshMin5.setRefreshID(2);
        refreshMin5.setRefreshTitle("5 นาที");
        refreshArrayList.add(refreshMin5);

        RefreshAdapter.Refresh refreshMin10 = new RefreshAdapter.Refresh();
        refreshMin10.setRefreshID(3);
        refreshMin10.setRefreshTitle("10 นาที");
        refreshArrayList.add(refreshMin10);

        RefreshAdapter.Refresh refreshMin15 = new RefreshAdapter.Refresh();
        refreshMin15.setRefreshID(4);
        refreshMin15.setRefreshTitle("15 นาที");
        refreshArrayList.add(refreshMin15);

        RefreshAdapter.Refresh refreshMin30 = new RefreshAdapter.Refresh();
        refreshMin30.setRefreshID(5);
        refreshMin30.setRefreshTitle("30 นาที");
        refreshArrayList.add(refreshMin30);

        RefreshAdapter.Refresh refreshOff = new RefreshAdapter.Refresh();
        refreshOff.setRefreshID(6);
        refreshOff.setRefreshTitle("ไม่ต้อง Refresh");
        refreshArrayList.add(refreshOff);

        edtRefresh.setText(refreshArrayList.get(sharedPreferences.getInt(SharedPreferencesValues.Refresh, 2)).getRefreshTitle());

        // This check defaults to 1 while the text above defaults to 2; with nothing stored, both
        // leave the notice hidden, and only a saved 0 shows it.
        if (sharedPreferences.getInt(SharedPreferencesValues.Refresh, 1) == 0) {
            tvRefreshNotice.setVisibility(View.VISIBLE);
        } else {
            tvRefreshNotice.setVisibility(View.GONE);
        }

        // A fresh adapter is set on every call, so the list is rebuilt after each market change.
        edtRefresh.setAdapter(new RefreshAdapter(refreshArrayList));
    }

    private void initInstances() {

        // The banner is made visible only in onAdLoaded, so a failed request leaves it at the
        // visibility the layout gives it.
        adView = findViewById(R.id.ad_view);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });
        // getSupportActionBar returns this toolbar only after this call, so the up-arrow setting
        // below depends on it.
        setSupportActionBar(findViewById(R.id.toolbar));
        setToolbarTitle(getString(R.string.setting));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        edtMarket = findViewById(R.id.edt_market);
        edtRefresh = findViewById(R.id.edt_refresh);
        tvRefreshNotice = findViewById(R.id.tv_refresh_notice);
        btnAboutUs = findViewById(R.id.btnAboutUs);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the call still falls through to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
