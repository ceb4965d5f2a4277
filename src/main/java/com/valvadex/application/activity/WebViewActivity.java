package com.valvadex.application.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.noveogroup.android.log.Log;
import com.valvadex.application.R;
import com.valvadex.application.base.BaseActivity;

/**
 * Shows one article: the toolbar shows the "TITLE" extra and the web view loads the "URL" extra.
 * The title arrives raw from the feed, so HTML entities in it are decoded for display.
 */
public class WebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initInstances();

        String title = getIntent().getStringExtra("TITLE");
        String url = getIntent().getStringExtra("URL");

        setToolbarTitle(title != null ? Html.fromHtml(title).toString() : "");

        Log.d("WebView " + url);
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void initInstances() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.web_view);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Links the article opens stay in this view instead of going to a browser.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();
        super.onDestroy();
    }
}
