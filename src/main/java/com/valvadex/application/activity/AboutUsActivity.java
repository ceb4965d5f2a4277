package com.valvadex.application.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.noveogroup.android.log.Log;
import com.valvadex.application.R;
import com.valvadex.application.base.BaseActivity;

/**
 * Shows the app's name and its version name, read from the package as MainActivity reads it.
 */
public class AboutUsActivity extends BaseActivity {

    private TextView tvAbout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initInstances();

        String version = "";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
        }

        tvAbout.setText(getString(R.string.about_us_text, getString(R.string.app_name), version));
    }

    private void initInstances() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setToolbarTitle(getString(R.string.about_us));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvAbout = findViewById(R.id.tv_about);
    }
}
