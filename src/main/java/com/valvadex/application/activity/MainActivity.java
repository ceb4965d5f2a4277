/*
 * Runs the app's main screen: a toolbar with a drawer toggle, a navigation drawer of image
 * buttons, and a content_container into which each section's fragment is swapped. onCreate enables
 * the AlarmReceiver component, records the launched version name in shared preferences, builds the
 * views through initInstances, registers the receiver for system broadcasts and schedules one
 * alarm broadcast a second ahead. Every drawer button click reaches onClick, which calls
 * replaceFragment with a title. The graph section passes null instead, so the toolbar shows a coin
 * spinner.
 */
package com.valvadex.application.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.noveogroup.android.log.Log;
import com.valvadex.application.R;
import com.valvadex.application.adapter.GraphToolbarAdapter;
import com.valvadex.application.alarm.AlarmReceiver;
import com.valvadex.application.base.BaseActivity;
import com.valvadex.application.fragment.AlarmFragment;
import com.valvadex.application.fragment.CalculatorFragment;
import com.valvadex.application.fragment.GraphFragment;
import com.valvadex.application.fragment.HomeFragment;
import com.valvadex.application.fragment.NewsFragment;
import com.valvadex.application.util.SharedPreferencesValues;
import com.valvadex.application.view.EditTextSpinner;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Hosts the drawer's navigation and swaps its sections into content_container. It also sets a new
 * AlarmReceiver broadcast each time it is created.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    /**
     * Links the drawer to the action bar home button; it is kept in step in onPostCreate,
     * onConfigurationChanged and onOptionsItemSelected.
     */
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Drawer buttons, looked up in initInstances and all routed to onClick; they are null until
     * initInstances runs, so onCreate calls it before attaching listeners.
     */
    private ImageView buttonLogo;
    private ImageView buttonHome;
    private ImageView buttonNews;
    private ImageView buttonGraph;
    private ImageView buttonCalculator;
    private ImageView buttonAlarm;

    /**
     * Toolbar spinner, fetched only when replaceFragment gets a null title; it stays null until
     * the graph section is first opened.
     */
    private EditTextSpinner editTextSpinner;

    /**
     * The same instance is registered in onCreate and unregistered in onDestroy.
     */
    private AlarmReceiver alarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        //enable alarmreceiver so it also runs after reboot
        ComponentName receiver = new ComponentName(MainActivity.this, AlarmReceiver.class);
        PackageManager pm = getPackageManager();
        // Marks the manifest receiver enabled at the package level, a setting that persists across
        // restarts; DONT_KILL_APP keeps the running process alive while the state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);

        SharedPreferences sharedPreferences = getSharedPreferences(SharedPreferencesValues.MainKey, Context.MODE_PRIVATE);

        try {

            // The versionName string itself is the preference key, so each version gets its own
            // boolean; the catch only prints the stack trace, so a failed lookup skips the flag
            // and startup continues.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            Log.e("version " + sharedPreferences.getBoolean(version, false));

            // remember that this version has been launched
            if (!sharedPreferences.getBoolean(version, false)) {

                // commit writes synchronously, and the guard means a version already marked true
                // is not rewritten.
                sharedPreferences.edit().putBoolean(version, true).commit();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        //view
        initInstances();

        //register alarm receiver for system broadcasts, until onDestroy
        alarm = new AlarmReceiver();
        // These actions arrive at this registration only while the activity is alive; SCREEN_ON is
        // delivered only to receivers registered in code, not to manifest entries.
        IntentFilter mIntentFilter = new IntentFilter(Intent.ACTION_BOOT_COMPLETED);
        mIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        mIntentFilter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        mIntentFilter.addAction("android.intent.action.SCREEN_ON");
        registerReceiver(alarm, mIntentFilter);

        Calendar calendar = Calendar.getInstance();

        // Create a PendingIntent to be triggered when the alarm goes off
        final PendingIntent pIntent = PendingIntent.getBroadcast(this, (int) System.currentTimeMillis(),
                new Intent(this, AlarmReceiver.class), 0);
        final AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        // Example: created at 10:00:00.400, the broadcast is due at 10:00:01.400; RTC_WAKEUP wakes
        // the device if it is asleep by then.
        calendar.add(Calendar.SECOND, 1);

        alarmManager.set(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                pIntent);

        buttonLogo.setOnClickListener(this);
        buttonHome.setOnClickListener(this);
        buttonNews.setOnClickListener(this);
        buttonGraph.setOnClickListener(this);
        buttonCalculator.setOnClickListener(this);
        buttonAlarm.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(alarm);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs after state restoration so the toggle icon matches whether the drawer was restored
        // open or closed.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button tap, opens or closes the drawer and returns true; other
        // items fall through to the superclass.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //ini value references
    public void initInstances() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The title passed here is the calculator string, but the next line sets the home title,
        // so the toolbar shows the home title once both run.
        replaceFragment(HomeFragment.newInstance(), getString(R.string.bottom_navigation_calculator));
        setToolbarTitle(getString(R.string.bottom_navigation_home));


        buttonLogo = findViewById(R.id.navigation_logo);
        buttonHome = findViewById(R.id.navigation_home);
        buttonNews = findViewById(R.id.navigation_news);
        buttonGraph = findViewById(R.id.navigation_graph);
        buttonCalculator = findViewById(R.id.navigation_calculator);
        buttonAlarm = findViewById(R.id.navigation_alarm);

    }


    /**
     * Shows a fragment in content_container and sets the toolbar header: a non-null title becomes
     * the toolbar title, while null swaps in a spinner of five coin names. If the fragment is
     * already added, nothing changes, not even the title. The transaction commits asynchronously
     * and is not added to the back stack.
     */
    private void replaceFragment(Fragment fragment, String title) {
        //Checking do you have Old Fragment on current FragmentManager?
        if (!fragment.isAdded()) {

            if (title != null) {
                setToolbarTitle(title);
            } else {
                // no title: show the coin spinner in the toolbar instead
                setToolbarSpinner();
                editTextSpinner = getToolbarSpinner();
                // List order sets the position handed to GraphFragment.newInstance: picking the
                // third name, for example, loads GraphFragment.newInstance(2).
                final ArrayList<String> titleArrayList = new ArrayList<>();
                titleArrayList.add(getString(R.string.news_tab_btc));
                titleArrayList.add(getString(R.string.news_tab_eth));
                titleArrayList.add(getString(R.string.news_tab_xrp));
                titleArrayList.add(getString(R.string.news_tab_ltc));
                titleArrayList.add(getString(R.string.news_tab_doge));

                editTextSpinner.setAdapter(new GraphToolbarAdapter(titleArrayList));
                // Starts on the first name to match GraphFragment.newInstance(0), which the drawer
                // passes for the graph section.
                editTextSpinner.setText(titleArrayList.get(0));
                editTextSpinner.setOnItemClickListener(new EditTextSpinner.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        editTextSpinner.setText(titleArrayList.get(position));

                        // Spinner picks replace the content directly, not through replaceFragment,
                        // so the spinner stays and no title is set.
                        getSupportFragmentManager().beginTransaction().
                                replace(R.id.content_container, GraphFragment.newInstance(position))
                                .commit();
                    }
                });
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content_container, fragment)
                    .commit();
        }
    }

    @Override
    public void onClick(View view) {
        // Each case swaps a section in, except the logo, which opens AboutUsActivity on top; an
        // unmatched view id does nothing here.
        switch (view.getId()) {
            case R.id.navigation_logo:
                startActivity(new Intent(MainActivity.this, AboutUsActivity.class));
                break;
            case R.id.navigation_home:
                replaceFragment(HomeFragment.newInstance(), getString(R.string.bottom_navigation_home));
                break;
            case R.id.navigation_news:
                replaceFragment(NewsFragment.newInstance(), getString(R.string.bottom_navigation_news));
                break;
            case R.id.navigation_graph:
                replaceFragment(GraphFragment.newInstance(0), null);
                break;
            case R.id.navigation_calculator:
                replaceFragment(CalculatorFragment.newInstance(), getString(R.string.bottom_navigation_calculator));
                break;
            case R.id.navigation_alarm:
                replaceFragment(AlarmFragment.newInstance(), getString(R.string.bottom_navigation_alarm));
                break;
        }
        // Runs after every branch, so the drawer closes even when a new activity starts.
        drawerLayout.closeDrawer(Gravity.START);
    }
}
