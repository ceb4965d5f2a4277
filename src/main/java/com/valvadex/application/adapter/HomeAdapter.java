/*
 * Drives a RecyclerView whose row 0 is a price header and whose other rows show a mixed list of
 * news items and native ad views, row p taking list entry p − 1. Binding the header wires its
 * listeners and starts a chain of Volley requests chosen by the market saved in SharedPreferences.
 * The callbacks fill the header's TextViews, and the main chains end in refreshPrice, which posts
 * the shared runnable on the handler so that requestPrice runs again for the coin in the static
 * tabPosition. Choosing a coin tab drops pending work, shows zero placeholders and starts a new
 * chain. The share icon snapshots the price block, stacks a coin watermark above it and hands the
 * bitmap to OnClickSharedListener.
 */
package com.valvadex.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.noveogroup.android.log.Log;
import com.valvadex.application.Constants;
import com.valvadex.application.R;
import com.valvadex.application.activity.WebViewActivity;
import com.valvadex.application.model.GeckoPrice;
import com.valvadex.application.model.News;
import com.valvadex.application.model.Price;
import com.valvadex.application.util.ApplicationController;
import com.valvadex.application.util.RequestJSONArray;
import com.valvadex.application.util.RequestJSONObject;
import com.valvadex.application.util.RequestURL;
import com.valvadex.application.util.SharedPreferencesValues;
import com.valvadex.application.util.Utils;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type ids that getItemViewType returns and that onCreateViewHolder and onBindViewHolder
     * compare against. They must stay distinct, because any value other than VIEW_HEADER or
     * VIEW_ADS falls through to the news layout and the News cast.
     */
    int VIEW_HEADER = 0;
    public  int VIEW_ADS = 1;
    int VIEW_NEWS = 2;

    /**
     * Read again on every request, tab change and refresh rather than cached, so a changed market
     * or refresh interval takes effect at the next request without rebinding.
     */
    private SharedPreferences sharedPreferences;

    /**
     * Receives the composed share image. It is called without a null check, so sharing does
     * nothing useful until a listener is set.
     */
    private OnClickSharedListener onClickSharedListener;

    /**
     * Mixed list. NativeContentAdView entries become ad rows, and every other entry is cast to
     * News at bind time, so any other type placed here fails with a ClassCastException when its
     * row binds. Adapter position p shows entry p − 1.
     */
    ArrayList<Object> newsArrayList;
    /**
     * Index of the selected coin tab, 0 to 4. Because it is static, it is shared by all
     * HomeAdapter instances and outlives any one of them. onBindViewHolder restores the tab from
     * it, the refresh runnable reads it when it runs, and the share path picks its watermark from
     * it.
     */
    static int tabPosition;
    Context context;
    /**
     * Created in the constructor with new Handler(), which binds it to the constructing thread's
     * Looper. The adapter must therefore be built on a thread that has one, normally the main
     * thread, and every refresh and its view updates run on that thread.
     */
    private Handler handler;
    /**
     * Refresh task that each header bind replaces. refreshPrice posts it and removeCallbacks
     * cancels it. It stays null until the header is bound for the first time.
     */
    private Runnable runnable;

    /**
     * Keeps the caller's list itself rather than a copy, so entries the caller adds or removes are
     * seen here once the adapter is notified.
     */
    public HomeAdapter(ArrayList<Object> items, Context context, SharedPreferences sharedPreferences) {
        this.context = context;
        this.newsArrayList = items;
        this.sharedPreferences = sharedPreferences;
        handler = new Handler();
    }

    /**
     * Holds the header's price and network views. Its constructor adds the five coin tabs and the
     * two price/network tabs once for each inflated header. The coin tab order 0–4 must match the
     * switches on tabPosition in requestPrice, the placeholder units in the tab listener and the
     * watermark choice in saveBitmapToExternalStorage.
     */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {

        LinearLayout llPrice;
        TextView tvHighTitle;
        TextView tvLowTitle;
        TextView tvChange2Title;
        TextView tvVolumeTitle;
        TextView tvLastBuyPriceTitle;
        TextView tvLastSellPriceTitle;
        TabLayout tabLayout, tabPriceNetwork;
        TextView tvDateUpdate;
        TextView tvLast, tvHigh, tvLow, tvChange, tvChange2, tvVolume, tvLastBuyPrice, tvLastSellPrice;

        LinearLayout layoutPrice, layoutNetwork;
        TextView tvTotalBlock, tvBlockPrice, tvDifficulty, tvNextRetarget, tvHashRate, tvMinutesBetweenBlocks;

        ImageView imvSharedPrice;

        public HeaderViewHolder(View v) {
            super(v);
            llPrice = v.findViewById(R.id.ll_price);

            tvHighTitle = v.findViewById(R.id.tv_high_title);
            tvLowTitle = v.findViewById(R.id.tv_low_title);
            tvChange2Title = v.findViewById(R.id.tv_change_2_title);
            tvVolumeTitle = v.findViewById(R.id.tv_volume_title);
            tvLastBuyPriceTitle = v.findViewById(R.id.tv_last_buy_price_title);
            tvLastSellPriceTitle = v.findViewById(R.id.tv_last_sell_price_title);

            tabLayout = v.findViewById(R.id.tab_layout);
            tabPriceNetwork = v.findViewById(R.id.tab_layout_price_network);

            tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.news_tab_btc)));
            tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.news_tab_eth)));
            tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.news_tab_xrp)));
            tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.news_tab_ltc)));
            tabLayout.addTab(tabLayout.newTab().setText(context.getString(R.string.news_tab_doge)));

            // The second tab, for the network layout, is removed for every coin except index 0 and
            // added back when index 0 is selected again; see onBindViewHolder and its tab
            // listener.
            tabPriceNetwork.addTab(tabPriceNetwork.newTab().setText(context.getString(R.string.tab_home_price)));
            tabPriceNetwork.addTab(tabPriceNetwork.newTab().setText(context.getString(R.string.tab_home_network)));

            tvDateUpdate = v.findViewById(R.id.tv_date_update);
            tvLast = v.findViewById(R.id.tv_last);
            tvHigh = v.findViewById(R.id.tv_high);
            tvLow = v.findViewById(R.id.tv_low);
            tvChange = v.findViewById(R.id.tv_change);
            tvChange2 = v.findViewById(R.id.tv_change_2);
            tvVolume = v.findViewById(R.id.tv_volume);
            tvLastBuyPrice = v.findViewById(R.id.tv_last_buy_price);
            tvLastSellPrice = v.findViewById(R.id.tv_last_sell_price);

            layoutPrice = v.findViewById(R.id.layoutPrice);
            layoutNetwork = v.findViewById(R.id.layoutNetwork);
            tvTotalBlock = v.findViewById(R.id.tv_total_block);
            tvBlockPrice = v.findViewById(R.id.tv_block_price);
            tvDifficulty = v.findViewById(R.id.tv_difficulty);
            tvNextRetarget = v.findViewById(R.id.tv_next_retarget);
            tvHashRate = v.findViewById(R.id.tv_has_rate);
            tvMinutesBetweenBlocks = v.findViewById(R.id.tv_minutes_between_blocks);

            imvSharedPrice = v.findViewById(R.id.imv_shared_price);
        }
    }


    /**
     * Views for one news card, filled from a News entry in onBindViewHolder.
     */
    public class NewsViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView imvNewsThumb;
        TextView tvNewsCategory;
        TextView tvNewsTitle;

        public NewsViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view);
            imvNewsThumb = v.findViewById(R.id.imv_news_thumb);
            tvNewsCategory = v.findViewById(R.id.tv_news_category);
            tvNewsTitle = v.findViewById(R.id.tv_news_title);
        }
    }

    /**
     * Ad rows have no child views of their own. onBindViewHolder casts itemView to ViewGroup and
     * puts the ad view inside it, so the root of view_rcv_ads must be a ViewGroup.
     */
    public class AdsViewHolder extends RecyclerView.ViewHolder {

        public AdsViewHolder(View v) {
            super(v);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v;
        RecyclerView.ViewHolder holder;

        // Inflates with attachToRoot false because RecyclerView attaches the row itself. Any type
        // other than header or ads gets the news layout.
        if (viewType == VIEW_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rcv_home_header, parent, false);
            holder = new HeaderViewHolder(v);
        } else if (viewType == VIEW_ADS){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rcv_ads, parent, false);
            holder = new AdsViewHolder(v);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rcv_news, parent, false);
            holder = new NewsViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        // Header row. Each bind replaces the refresh runnable, rewires both tab bars and starts a
        // new request chain, so every rebind of the header also restarts polling.
        if (getItemViewType(position) == VIEW_HEADER) {

            // The runnable is a single field, replaced on every header bind. refreshPrice, reached
            // from the request callbacks, always posts whichever runnable was assigned last. It
            // reads the static tabPosition when it runs, so after a tab change the next refresh
            // fetches the new coin. A pending run of the previous one is dropped first, since this
            // bind starts its own chain below.
            removeCallbacks();
            runnable  = new Runnable() {
                @Override
                public void run() {
                    // Uses the holder captured at this bind, so refreshes keep writing to that
                    // holder's views until the next header bind replaces the runnable.
                    requestPrice(tabPosition, (HeaderViewHolder) holder);
                }
            };

            final HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;

            // Turns the drawing cache of llPrice on only for this one read and off again straight
            // after, then passes the captured bitmap on.
            headerViewHolder.imvSharedPrice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("ONCLICK");
                    headerViewHolder.llPrice.setDrawingCacheEnabled(true);
                    Bitmap bitmap = Bitmap.createBitmap(headerViewHolder.llPrice.getDrawingCache());
                    headerViewHolder.llPrice.setDrawingCacheEnabled(false);

                    // saveBitmapToExternalStorage adds the watermark and hands the result to
                    // onClickSharedListener. No file is written by the code in this class.
                    saveBitmapToExternalStorage(bitmap);
                }
            });

            // The network tab exists only while coin 0 is selected. With coin 0 and one tab, the
            // tab is added back; with another coin and two tabs, index 1 is removed. Checking the
            // count first means repeated binds never add or remove it twice.
            if (tabPosition == 0){
                if (headerViewHolder.tabPriceNetwork.getTabCount() == 1){
                    headerViewHolder.tabPriceNetwork.addTab(headerViewHolder.tabPriceNetwork.newTab().setText(context.getString(R.string.tab_home_network)));
                }
            } else {
                if (headerViewHolder.tabPriceNetwork.getTabCount() == 2){
                    headerViewHolder.tabPriceNetwork.removeTabAt(1);
                }
            }

            // requestPrice also logs a view_price analytics event, so each header bind counts as
            // one view of the saved coin.
            requestPrice(tabPosition, headerViewHolder);

            // The saved tab is restored before this bind's listener is attached, so the restore
            // itself does not run the listener below. A holder bound again drops the listeners of
            // its earlier binds.
            headerViewHolder.tabLayout.getTabAt(tabPosition).select();
            headerViewHolder.tabLayout.clearOnTabSelectedListeners();
            headerViewHolder.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Queued requests and a pending refresh are cleared before the new coin's
                    // request chain is queued below, so only that chain keeps polling.
                    ApplicationController.getInstance().cancelAllRequests();
                    removeCallbacks();

                    int pos = tab.getPosition();

                    // Placeholders stay visible until the new chain's responses arrive. Under
                    // SATANG_PRO the baht sign trails every price field; the other markets pick a
                    // unit for each coin below.
                    if (sharedPreferences.getInt(SharedPreferencesValues.Market, 0) == Constants.SATANG_PRO) {
                        headerViewHolder.tvLast.setText("0.00 ฿");
                        headerViewHolder.tvHigh.setText("0.00 ฿");
                        headerViewHolder.tvLow.setText("0.00 ฿");
                        headerViewHolder.tvChange.setText("0.00 %");
                        headerViewHolder.tvChange.setTextColor(ContextCompat.getColor(context, R.color.text_black));
                        headerViewHolder.tvChange2.setText("0.00 %");
                        headerViewHolder.tvChange2.setTextColor(ContextCompat.getColor(context, R.color.text_black));
                        headerViewHolder.tvVolume.setText("0.00");
                        headerViewHolder.tvLastBuyPrice.setText("0.00 ฿");
                        headerViewHolder.tvLastSellPrice.setText("0.00 ฿");

                        headerViewHolder.tvTotalBlock.setText("0.00");
                        headerViewHolder.tvBlockPrice.setText("0.00 ฿");
                        headerViewHolder.tvDifficulty.setText("0.00");
                        headerViewHolder.tvNextRetarget.setText("0.00");
                        headerViewHolder.tvHashRate.setText("0.00 GH/s");
                        headerViewHolder.tvMinutesBetweenBlocks.setText("0.00 นาที");
                    } else {
                        String unit = "฿";

                        // Every coin gets ฿ except index 3, which gets ₿. The null default is
                        // reached only for positions beyond the five tabs added in
                        // HeaderViewHolder.
                        switch (pos) {
                            case 0:
                                unit = "฿";

                                break;
                            case 1:
                            case 2:
                                unit = "฿";
                                break;
                            case 3:
                                unit = "₿";
                                break;
                            case 4:
                                unit = "฿";
                                break;
                            default:
                                unit = null;
                                break;
                        }

                        // From Android O onwards the unit leads the number, as in "฿ 0.00".
                        // Earlier releases put it after the number and replace ₿ with " BTC", so
                        // index 3 shows "0.00  BTC" with two spaces.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            headerViewHolder.tvLast.setText(unit + " 0.00");
                            headerViewHolder.tvHigh.setText(unit + " 0.00");
                            headerViewHolder.tvLow.setText(unit + " 0.00");
                            headerViewHolder.tvChange.setText("0.00 %");
                            headerViewHolder.tvChange.setTextColor(ContextCompat.getColor(context, R.color.text_black));
                            headerViewHolder.tvChange2.setText("0.00 %");
                            headerViewHolder.tvChange2.setTextColor(ContextCompat.getColor(context, R.color.text_black));
                            headerViewHolder.tvVolume.setText("0.00");
                            headerViewHolder.tvLastBuyPrice.setText(unit + " 0.00");
                            headerViewHolder.tvLastSellPrice.setText(unit + " 0.00");

                            headerViewHolder.tvTotalBlock.setText("0.00");
                            headerViewHolder.tvBlockPrice.setText(unit + " 0.00");
                            headerViewHolder.tvDifficulty.setText("0.00");
                            headerViewHolder.tvNextRetarget.setText("0.00");
                            headerViewHolder.tvHashRate.setText("0.00 GH/s");
                            headerViewHolder.tvMinutesBetweenBlocks.setText("0.00 นาที");
                        } else {
                            if (unit.equals("₿")) {
                                unit = " BTC";
                            }

                            headerViewHolder.tvLast.setText("0.00 " + unit);
                            headerViewHolder.tvHigh.setText("0.00 " + unit);
                            headerViewHolder.tvLow.setText("0.00 " + unit);
                            headerViewHolder.tvChange.setText("0.00 %");
                            headerViewHolder.tvChange.setTextColor(ContextCompat.getColor(context, R.color.text_black));
                            headerViewHolder.tvChange2.setText("0.00 %");
                            headerViewHolder.tvChange2.setTextColor(ContextCompat.getColor(context, R.color.text_black));
                            headerViewHolder.tvVolume.setText("0.00");
                            headerViewHolder.tvLastBuyPrice.setText("0.00 " + unit);
                            headerViewHolder.tvLastSellPrice.setText("0.00 " + unit);

                            headerViewHolder.tvTotalBlock.setText("0.00");
                            headerViewHolder.tvBlockPrice.setText("0.00 " + unit);
                            headerViewHolder.tvDifficulty.setText("0.00");
                            headerViewHolder.tvNextRetarget.setText("0.00");
                            headerViewHolder.tvHashRate.setText("0.00 GH/s");
                            headerViewHolder.tvMinutesBetweenBlocks.setText("0.00 นาที");
                        }
                    }

                    // Passes the new position directly because tabPosition is updated only at the
                    // end of this method. The responses also use this argument for their volume
                    // suffix.
                    requestPrice(tab.getPosition(), headerViewHolder);

                    if (tab.getPosition() == 0){
                        if (headerViewHolder.tabPriceNetwork.getTabCount() == 1){
                            headerViewHolder.tabPriceNetwork.addTab(headerViewHolder.tabPriceNetwork.newTab().setText(context.getString(R.string.tab_home_network)));
                        }
                    } else {
                        if (headerViewHolder.tabPriceNetwork.getTabCount() == 2){
                            headerViewHolder.tabPriceNetwork.removeTabAt(1);
                        }
                    }

                    // Written last. The runnable runs only after a chain completes, so by then it
                    // reads the new coin, and the share watermark follows it too.
                    tabPosition = tab.getPosition();
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });

            // Only switches which of the two layouts is visible. The response handlers in
            // requestPrice repeat the same switch from the selected tab each time data arrives.
            headerViewHolder.tabPriceNetwork.clearOnTabSelectedListeners();
            headerViewHolder.tabPriceNetwork.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getPosition() == 0) {
                        headerViewHolder.layoutPrice.setVisibility(View.VISIBLE);
                        headerViewHolder.layoutNetwork.setVisibility(View.GONE);
                    } else {
                        headerViewHolder.layoutPrice.setVisibility(View.GONE);
                        headerViewHolder.layoutNetwork.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else if (getItemViewType(position) == VIEW_ADS){
            // Subtracts one from the adapter position because row 0 is the header.
            NativeContentAdView adView = (NativeContentAdView) newsArrayList.get(position - 1);
            AdsViewHolder adsViewHolder = (AdsViewHolder) holder;
            ViewGroup adCardView = (ViewGroup) adsViewHolder.itemView;
            // Keep the ad view as the only child of the card.
            if (adCardView.getChildCount() > 0) {
                adCardView.removeAllViews();
            }
            // A view can have only one parent, and addView throws IllegalStateException if the
            // child still has one. That happens when the same ad view was last shown in another,
            // recycled card.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }

            // Place the AdView into the card.
            adCardView.addView(adView);
        } else {
            // Picasso loads the thumbnail into the recycled ImageView. A later load into the same
            // view supersedes an earlier one that is still in flight.
            Picasso.with(context)
                    .load(((News) newsArrayList.get(position - 1)).getNewsThumbUrl())
                    .into(((NewsViewHolder) holder).imvNewsThumb);
            ((NewsViewHolder) holder).tvNewsCategory.setText(((News) newsArrayList.get(position - 1)).getNewsCategory());
            ((NewsViewHolder) holder).tvNewsTitle.setText(Html.fromHtml(((News) newsArrayList.get(position - 1)).getNewsTitle()));
            ((NewsViewHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Logs a click_page event carrying the article URL, then opens WebViewActivity
                    // with the URL and title as the extras URL and TITLE. The entry is read when
                    // the card is clicked, using the position captured at bind.
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", ((News) newsArrayList.get(position - 1)).getNewsUrl());
                    firebaseAnalytics.logEvent("click_page", bundle);


                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("URL", ((News) newsArrayList.get(position - 1)).getNewsUrl());
                    intent.putExtra("TITLE", ((News) newsArrayList.get(position - 1)).getNewsTitle());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty list still shows the header on its own.
        return newsArrayList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = null;

        // Position 0 is checked before indexing, so get is never called with −1.
        if (position != 0) {
            item = newsArrayList.get(position - 1);
        }

        if (position == 0) {
            return VIEW_HEADER;
        }

        // Only NativeContentAdView entries become ad rows. Anything else, including a null entry,
        // is treated as a news row.
        if (item instanceof NativeContentAdView) {
            return VIEW_ADS;
        }

        return VIEW_NEWS;
    }

    /**
     * Stops only the pending refresh. Requests already queued still run their callbacks, and those
     * can post the runnable again. Does nothing before the first header bind, while runnable is
     * null.
     */
    public void removeCallbacks(){
        if (runnable != null && handler != null){
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * With no listener set, the share click fails inside the try block of
     * saveBitmapToExternalStorage and the exception is only printed.
     */
    public void setOnClickSharedListener(OnClickSharedListener onClickSharedListener){
        this.onClickSharedListener = onClickSharedListener;
    }

    /**
     * Builds and queues the first request of a chain for one coin. The tabPosition parameter
     * shadows the static field, and the callbacks below read this parameter. The market stored
     * under SharedPreferencesValues.Market selects one of three chains: SATANG_PRO, GECKO or, for
     * any other value, the default market.
     */
    private void requestPrice(int tabPosition, final HeaderViewHolder holder) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        String url = null;
        String urlNetwork = null;
        String coin = null;

        // First coin switch. It sets the pair key that the SATANG_PRO response is searched for and
        // the analytics code, and sets the network URL for index 0 only. For the other indexes
        // urlNetwork stays null, which getLastPrice reads as having no network step.
        switch (tabPosition) {
            case 0:
                url = RequestURL.GetTDAXMarketCap;
                coin = "BTC_THB";
                urlNetwork = RequestURL.GetNetwork;
                bundle.putString("coin_type", "BTC");
                break;
            case 1:
                url = RequestURL.GetTDAXMarketCap;
                coin = "ETH_THB";
                bundle.putString("coin_type", "ETH");
                break;
            case 2:
                url = RequestURL.GetTDAXMarketCap;
                coin = "XRP_THB";
                bundle.putString("coin_type", "XRP");
                break;
            case 3:
                url = RequestURL.GetTDAXMarketCap;
                coin = "LTC_THB";
                bundle.putString("coin_type", "LTC");
                break;
            case 4:
                url = RequestURL.GetTDAXMarketCap;
                coin = "DOGE_THB";
                bundle.putString("coin_type", "DOGE");
                break;
        }

        // The event carries the short coin code set by the first switch.
        firebaseAnalytics.logEvent("view_price", bundle);

        Request requestJSONObject = null;

        // Titles for SATANG_PRO. The GECKO branch switches to the _cm strings because it shows
        // different figures in the same TextViews.
        if (sharedPreferences.getInt(SharedPreferencesValues.Market, 0) == Constants.SATANG_PRO) {
            holder.tvHighTitle.setText(context.getString(R.string.tv_home_high));
            holder.tvLowTitle.setText(context.getString(R.string.tv_home_low));
            holder.tvChange2Title.setText(context.getString(R.string.tv_home_change));
            holder.tvVolumeTitle.setText(context.getString(R.string.tv_home_volume));

            holder.tvLastBuyPriceTitle.setText(context.getString(R.string.tv_home_last_buy));
            holder.tvLastSellPriceTitle.setText(context.getString(R.string.tv_home_last_sell));

            final String finalCoin = coin;
            final String finalUrlNetwork = urlNetwork;

            requestJSONObject = new RequestJSONObject(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {

                        // Reapplies the price/network visibility from the selected tab on every
                        // response, so the visible layout follows the tab on each refresh.
                        if (holder.tabPriceNetwork.getSelectedTabPosition() == 0) {
                            holder.layoutPrice.setVisibility(View.VISIBLE);
                            holder.layoutNetwork.setVisibility(View.GONE);
                        } else {
                            holder.layoutPrice.setVisibility(View.GONE);
                            holder.layoutNetwork.setVisibility(View.VISIBLE);
                        }

                        // The timestamp is the device's local time to the minute in the default
                        // locale, followed by the short name of the default time zone.
                        TimeZone timeZone = TimeZone.getDefault();
                        DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy, HH:mm");
                        Date date = Calendar.getInstance().getTime();
                        holder.tvDateUpdate.setText(context.getString(R.string.tv_home_date_update) + " " + dateFormat.format(date) + " " + timeZone.getDisplayName(false, TimeZone.SHORT));

                        // getCoinPrice returns null when the response has no key for finalCoin; the
                        // catch below takes that as it takes a malformed field.
                        Price price = getCoinPrice(jsonObject, finalCoin);
                        // A change above zero is shown green with ▲; zero or a negative change is
                        // shown red with ▼. For example, "-1.25" is red, and so is "0".
                        if (Double.parseDouble(price.getPercentChange()) > 0) {
                            holder.tvChange.setText(Utils.decimalFormat(Double.parseDouble(price.getPercentChange())).concat("% ▲"));
                            holder.tvChange2.setText(Utils.decimalFormat(Double.parseDouble(price.getPercentChange())).concat("% ▲"));
                            holder.tvChange.setTextColor(ContextCompat.getColor(context, R.color.green));
                            holder.tvChange2.setTextColor(ContextCompat.getColor(context, R.color.green));
                        } else {
                            holder.tvChange.setText(Utils.decimalFormat(Double.parseDouble(price.getPercentChange())).concat("% ▼"));
                            holder.tvChange2.setText(Utils.decimalFormat(Double.parseDouble(price.getPercentChange())).concat("% ▼"));
                            holder.tvChange.setTextColor(ContextCompat.getColor(context, R.color.red));
                            holder.tvChange2.setTextColor(ContextCompat.getColor(context, R.color.red));
                        }

                        holder.tvVolume.setText(Utils.decimalFormat(Double.parseDouble(price.getBaseVolume())));
                        // The volume unit comes from the tabPosition parameter, so each response
                        // gets the suffix of the coin it was requested for. For example, index 2
                        // appends " XRP".
                        switch (tabPosition) {
                            case 0:
                                holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" BTC"));
                                break;
                            case 1:
                                holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" ETH"));
                                break;
                            case 2:
                                holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" XRP"));
                                break;
                            case 3:
                                holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" LTC"));
                                break;
                            case 4:
                                holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" DOGE"));
                                break;
                        }

                        if (finalCoin.equals("DOGE_THB")) {
                            holder.tvHigh.setText(Utils.decimalFormat5Digits(Double.parseDouble(price.getHigh24hr())).concat(" ฿"));
                            holder.tvLow.setText(Utils.decimalFormat5Digits(Double.parseDouble(price.getLow24hr())).concat(" ฿"));
                        } else {
                            holder.tvHigh.setText(Utils.decimalFormat(Double.parseDouble(price.getHigh24hr())).concat(" ฿"));
                            holder.tvLow.setText(Utils.decimalFormat(Double.parseDouble(price.getLow24hr())).concat(" ฿"));
                        }

                        // Next link in the chain: getLastPrice fills the last, buy and sell
                        // fields, then runs the network request or schedules the refresh.
                        getLastPrice(holder, finalCoin, finalUrlNetwork);
                    } catch (Exception e) {
                        e.printStackTrace();
                        refreshPrice();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    refreshPrice();
                    Log.e(error);
                }
            });
        } else if (sharedPreferences.getInt(SharedPreferencesValues.Market, 0) == Constants.GECKO){
            // Coin ids for the five tabs, compared with the "id" field of each market array entry.
            // An index beyond 4 gives null, which matches no entry, so the not-found path below
            // schedules the refresh.
            String coinID = "ripple";
            switch (tabPosition) {
                case 0:
                    coinID = "bitcoin";
                    bundle.putString("coin_type", "bitcoin");
                    break;
                case 1:
                    coinID = "ethereum";
                    bundle.putString("coin_type", "ethereum");
                    break;
                case 2:
                    coinID = "ripple";
                    bundle.putString("coin_type", "ripple");
                    break;
                case 3:
                    coinID = "litecoin";
                    bundle.putString("coin_type", "litecoin");
                    break;
                case 4:
                    coinID = "dogecoin";
                    bundle.putString("coin_type", "dogecoin");
                    break;
                default:
                    coinID = null;
                    break;
            }

            // These titles relabel the reused price fields for the figures this branch shows.
            holder.tvHighTitle.setText(context.getString(R.string.tv_home_high_cm));
            holder.tvLowTitle.setText(context.getString(R.string.tv_home_low_cm));
            holder.tvChange2Title.setText(context.getString(R.string.tv_home_change_cm));
            holder.tvVolumeTitle.setText(context.getString(R.string.tv_home_volume_cm));

            holder.tvLastBuyPriceTitle.setText(context.getString(R.string.tv_home_last_buy_cm));
            holder.tvLastSellPriceTitle.setText(context.getString(R.string.tv_home_last_sell_cm));

            final String finalGeckoCoinId = coinID;

            // One array request returns the whole market list in USD, and the coin is found by a
            // linear scan on "id".
            requestJSONObject = new RequestJSONArray(RequestURL.GetGeckoMarketUSD, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray jsonArray) {
                    if (holder.tabPriceNetwork.getSelectedTabPosition() == 0) {
                        holder.layoutPrice.setVisibility(View.VISIBLE);
                        holder.layoutNetwork.setVisibility(View.GONE);
                    } else {
                        holder.layoutPrice.setVisibility(View.GONE);
                        holder.layoutNetwork.setVisibility(View.VISIBLE);
                    }
                    try {
                        boolean found = false;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);

                            if (jsonObject.get("id").equals(finalGeckoCoinId)) {
                                found = true;

                                TimeZone timeZone = TimeZone.getDefault();
                                DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy, HH:mm");
                                Date date = Calendar.getInstance().getTime();
                                holder.tvDateUpdate.setText(context.getString(R.string.tv_home_date_update) + " " + dateFormat.format(date) + " " + timeZone.getDisplayName(false, TimeZone.SHORT));

                                // This market reuses the price fields for other figures: tvLast
                                // shows the current USD price, tvHigh the THB price from
                                // getGeckoLastPrice, tvLow the market cap, tvLastBuyPrice the
                                // circulating supply and tvLastSellPrice the market cap rank.
                                GeckoPrice geckoPrice = getGeckoPrice(jsonObject);
                                if (finalGeckoCoinId.equals("dogecoin")) {
                                    holder.tvLast.setText("$".concat(Utils.decimalFormat5Digits(geckoPrice.getCurrentPrice())));
                                } else {
                                    holder.tvLast.setText("$".concat(Utils.decimalFormat(geckoPrice.getCurrentPrice())));
                                }

                                // Runs beside the chain rather than in it. Its failures are
                                // ignored and it never schedules a refresh. It writes only tvHigh,
                                // which this handler leaves alone, so the order in which the two
                                // responses arrive does not matter.
                                getGeckoLastPrice(holder, finalGeckoCoinId);
                                holder.tvLow.setText("$".concat(Utils.decimalFormat(geckoPrice.getMarketCap())));

                                if (geckoPrice.getPriceChangePercentage24hr() > 0) {
                                    holder.tvChange.setText(Utils.decimalFormat(geckoPrice.getPriceChangePercentage24hr()).concat("% ▲"));
                                    holder.tvChange2.setText(Utils.decimalFormat(geckoPrice.getPriceChangePercentage24hr()).concat("% ▲"));
                                    holder.tvChange.setTextColor(ContextCompat.getColor(context, R.color.green));
                                    holder.tvChange2.setTextColor(ContextCompat.getColor(context, R.color.green));
                                } else {
                                    holder.tvChange.setText(Utils.decimalFormat(geckoPrice.getPriceChangePercentage24hr()).concat("% ▼"));
                                    holder.tvChange2.setText(Utils.decimalFormat(geckoPrice.getPriceChangePercentage24hr()).concat("% ▼"));
                                    holder.tvChange.setTextColor(ContextCompat.getColor(context, R.color.red));
                                    holder.tvChange2.setTextColor(ContextCompat.getColor(context, R.color.red));
                                }

                                holder.tvVolume.setText(Utils.decimalFormatNoFloat(geckoPrice.getTotalVolume()));
                                switch (tabPosition) {
                                    case 0:
                                        holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" BTC"));
                                        break;
                                    case 1:
                                        holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" ETH"));
                                        break;
                                    case 2:
                                        holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" XRP"));
                                        break;
                                    case 3:
                                        holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" LTC"));
                                        break;
                                    case 4:
                                        holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" DOGE"));
                                        break;
                                }

                                holder.tvLastBuyPrice.setText(Utils.decimalFormatNoFloat(geckoPrice.getCirculatingSupply()));
                                holder.tvLastSellPrice.setText(Utils.decimalFormatNoFloat(geckoPrice.getMarketCapRank()));

                                // In this market the network figures are fetched for every coin,
                                // not only index 0, and that request schedules the next refresh.
                                requestNetwork(RequestURL.GetNetwork, holder);


                            }
                        }
                        // Without the coin no network request follows, so the next refresh is
                        // scheduled here.
                        if (!found) {
                            refreshPrice();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A JSONException, such as an entry without "id", stops the scan and
                        // schedules the refresh.
                        refreshPrice();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    refreshPrice();
                    Log.e(error);
                }
            });
        } else {
            // Second coin switch for the default market. It puts the currency first, so index 1
            // gives "THB_ETH" where the first switch gave "ETH_THB". url is set again, but the
            // request below goes to GetBitkubMarket, so url is used only as the second argument of
            // addToRequestQueue.
            switch (tabPosition) {
                case 0:
                    url = RequestURL.GetTDAXMarketCap;
                    coin = "THB_BTC";
                    urlNetwork = RequestURL.GetNetwork;
                    bundle.putString("coin_type", "BTC");
                    break;
                case 1:
                    url = RequestURL.GetTDAXMarketCap;
                    coin = "THB_ETH";
                    bundle.putString("coin_type", "ETH");
                    break;
                case 2:
                    url = RequestURL.GetTDAXMarketCap;
                    coin = "THB_XRP";
                    bundle.putString("coin_type", "XRP");
                    break;
                case 3:
                    url = RequestURL.GetTDAXMarketCap;
                    coin = "THB_LTC";
                    bundle.putString("coin_type", "LTC");
                    break;
                case 4:
                    url = RequestURL.GetTDAXMarketCap;
                    coin = "THB_DOGE";
                    bundle.putString("coin_type", "DOGE");
                    break;
            }

            final String finalCoin = coin;
            // The chain is: market summary → best bid (getBitkubLastBidPrice) → best ask
            // (getBitkubLastAskPrice) → network → refreshPrice.
            requestJSONObject = new RequestJSONObject(RequestURL.GetBitkubMarket, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {

                        if (holder.tabPriceNetwork.getSelectedTabPosition() == 0) {
                            holder.layoutPrice.setVisibility(View.VISIBLE);
                            holder.layoutNetwork.setVisibility(View.GONE);
                        } else {
                            holder.layoutPrice.setVisibility(View.GONE);
                            holder.layoutNetwork.setVisibility(View.VISIBLE);
                        }

                        TimeZone timeZone = TimeZone.getDefault();
                        DateFormat dateFormat = new SimpleDateFormat("MMM d, yyyy, HH:mm");
                        Date date = Calendar.getInstance().getTime();
                        holder.tvDateUpdate.setText(context.getString(R.string.tv_home_date_update) + " " + dateFormat.format(date) + " " + timeZone.getDisplayName(false, TimeZone.SHORT));

                        // getBitkubPrice throws JSONException when the pair key or one of its
                        // fields is missing, and the catch below turns that into a refresh.
                        Price price = getBitkubPrice(jsonObject, finalCoin);
                        if (Double.parseDouble(price.getPercentChange()) > 0) {
                            holder.tvChange.setText(Utils.decimalFormat(Double.parseDouble(price.getPercentChange())).concat("% ▲"));
                            holder.tvChange2.setText(Utils.decimalFormat(Double.parseDouble(price.getPercentChange())).concat("% ▲"));
                            holder.tvChange.setTextColor(ContextCompat.getColor(context, R.color.green));
                            holder.tvChange2.setTextColor(ContextCompat.getColor(context, R.color.green));
                        } else {
                            holder.tvChange.setText(Utils.decimalFormat(Double.parseDouble(price.getPercentChange())).concat("% ▼"));
                            holder.tvChange2.setText(Utils.decimalFormat(Double.parseDouble(price.getPercentChange())).concat("% ▼"));
                            holder.tvChange.setTextColor(ContextCompat.getColor(context, R.color.red));
                            holder.tvChange2.setTextColor(ContextCompat.getColor(context, R.color.red));
                        }

                        holder.tvVolume.setText(Utils.decimalFormat(Double.parseDouble(price.getBaseVolume())));
                        switch (tabPosition) {
                            case 0:
                                holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" BTC"));
                                break;
                            case 1:
                                holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" ETH"));
                                break;
                            case 2:
                                holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" XRP"));
                                break;
                            case 3:
                                holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" LTC"));
                                break;
                            case 4:
                                holder.tvVolume.setText(holder.tvVolume.getText().toString().concat(" DOGE"));
                                break;
                        }

                        if (finalCoin.equals("THB_DOGE")) {
                            holder.tvHigh.setText(Utils.decimalFormat5Digits(Double.parseDouble(price.getHigh24hr())).concat(" ฿"));
                            holder.tvLow.setText(Utils.decimalFormat5Digits(Double.parseDouble(price.getLow24hr())).concat(" ฿"));
                        } else {
                            holder.tvHigh.setText(Utils.decimalFormat(Double.parseDouble(price.getHigh24hr())).concat(" ฿"));
                            holder.tvLow.setText(Utils.decimalFormat(Double.parseDouble(price.getLow24hr())).concat(" ฿"));
                        }

                        getBitkubLastBidPrice(holder, finalCoin);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        refreshPrice();
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    refreshPrice();
                    Log.e(error);
                }
            });
        }

        // Queues whichever request the branch built, with url as the second argument. In the GECKO
        // and default branches url holds the GetTDAXMarketCap value from the switches, not the
        // address actually requested.
        ApplicationController.getInstance().addToRequestQueue(requestJSONObject, url);
    }

    /**
     * Fetches the THB market list and writes the matching coin's current price to tvHigh with a
     * trailing ฿. Its error listener is empty and its catch only prints, so a failure leaves
     * tvHigh showing its previous text.
     */
    private void getGeckoLastPrice(final HeaderViewHolder holder, final String coin) {
        RequestJSONArray jsonArrayRequest = new RequestJSONArray(RequestURL.GetGeckoMarketTHB, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonArray) {
                try {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        if (jsonObject.get("id").equals(coin)) {
                            GeckoPrice geckoPrice = getGeckoPrice(jsonObject);

                            if (coin.equals("dogecoin")) {
                                holder.tvHigh.setText(Utils.decimalFormat5Digit(geckoPrice.getCurrentPrice()).concat(" ฿"));
                            } else {
                                holder.tvHigh.setText(Utils.decimalFormat(geckoPrice.getCurrentPrice()).concat(" ฿"));
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        ApplicationController.getInstance().addToRequestQueue(jsonArrayRequest, RequestURL.GetGeckoMarketTHB);
    }

    /**
     * Requests one order-book entry (lmt=1) for the pair, for example sym=THB_BTC. The value used
     * is the fourth element of the first entry of "result", and it is written to both tvLast and
     * tvLastSellPrice. An empty "result" throws JSONException, which schedules the refresh.
     */
    private void getBitkubLastBidPrice(final HeaderViewHolder holder, final String finalCoin) {
        final String url = "https://api.bitkub.com/api/market/bids?sym=" + finalCoin + "&lmt=" + 1;
        RequestJSONObject jsonObjectRequest = new RequestJSONObject(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("result").getJSONArray(0);

                    if (jsonArray.get(3) instanceof Double) {
                        if (finalCoin.equals("THB_DOGE")) {
                            holder.tvLast.setText(Utils.decimalFormat5Digits((Double) jsonArray.get(3)).concat(" ฿"));
                            holder.tvLastSellPrice.setText(Utils.decimalFormat5Digits((Double) jsonArray.get(3)).concat(" ฿"));
                        } else {
                            holder.tvLast.setText(Utils.decimalFormat((Double) jsonArray.get(3)).concat(" ฿"));
                            holder.tvLastSellPrice.setText(Utils.decimalFormat((Double) jsonArray.get(3)).concat(" ฿"));
                        }
                    } else if (jsonArray.get(3) instanceof Integer) {
                        holder.tvLast.setText(Utils.decimalFormat(Double.valueOf((Integer) jsonArray.get(3))).concat(" ฿"));
                        holder.tvLastSellPrice.setText(Utils.decimalFormat(Double.valueOf((Integer) jsonArray.get(3))).concat(" ฿"));
                    }

                    // The ask request is queued only after the bid response succeeds. A
                    // JSONException above skips it, and the next refresh is scheduled instead.
                    getBitkubLastAskPrice(holder, finalCoin);
                } catch (JSONException e) {
                    e.printStackTrace();
                    refreshPrice();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshPrice();
                Log.e(error);
            }
        });

        ApplicationController.getInstance().addToRequestQueue(jsonObjectRequest, url);
    }

    /**
     * Same lookup as the bid, written to tvLastBuyPrice. Unlike the bid, a JSONException here does
     * not break the chain: requestNetwork runs after the try either way, so network figures are
     * fetched for every coin in this market.
     */
    private void getBitkubLastAskPrice(final HeaderViewHolder holder, final String finalCoin) {
        String url = "https://api.bitkub.com/api/market/asks?sym=" + finalCoin + "&lmt=" + 1;
        RequestJSONObject jsonObjectRequest = new RequestJSONObject(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("result").getJSONArray(0);

                    if (jsonArray.get(3) instanceof Double) {
                        if (finalCoin.equals("THB_DOGE")) {
                            holder.tvLastBuyPrice.setText(Utils.decimalFormat5Digits((Double) jsonArray.get(3)).concat(" ฿"));
                        } else {
                            holder.tvLastBuyPrice.setText(Utils.decimalFormat((Double) jsonArray.get(3)).concat(" ฿"));
                        }

                    } else if (jsonArray.get(3) instanceof Integer) {
                        holder.tvLastBuyPrice.setText(Utils.decimalFormat(Double.valueOf((Integer) jsonArray.get(3))).concat(" ฿"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                requestNetwork(RequestURL.GetNetwork, holder);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshPrice();
                Log.e(error);
            }
        });

        ApplicationController.getInstance().addToRequestQueue(jsonObjectRequest, url);
    }

    /**
     * Reads each field with getDouble and turns it back into a String, so the response handler can
     * use the same Price type and parseDouble calls as the SATANG_PRO path. For example, 12345678
     * becomes "1.2345678E7", which parseDouble reads back unchanged. The first constructor
     * argument, which getCoinPrice fills from "avg24hr", is left empty here.
     */
    public static Price getBitkubPrice(JSONObject jsonObject, String coin) throws JSONException {
        return new Price("",
                String.valueOf(jsonObject.getJSONObject(coin).getDouble("baseVolume")),
                String.valueOf(jsonObject.getJSONObject(coin).getDouble("high24hr")),
                String.valueOf(jsonObject.getJSONObject(coin).getDouble("highestBid")),
                String.valueOf(jsonObject.getJSONObject(coin).getDouble("last")),
                String.valueOf(jsonObject.getJSONObject(coin).getDouble("low24hr")),
                String.valueOf(jsonObject.getJSONObject(coin).getDouble("lowestAsk")),
                String.valueOf(jsonObject.getJSONObject(coin).getDouble("percentChange")),
                String.valueOf(jsonObject.getJSONObject(coin).getDouble("quoteVolume")));
    }

    /**
     * Throws JSONException when a field is missing or not numeric; a JSON null is rejected too. In
     * the USD handler that leads to a refresh, while in getGeckoLastPrice it is only printed.
     */
    public static GeckoPrice getGeckoPrice(JSONObject jsonObject) throws JSONException {
        return new GeckoPrice(jsonObject.getDouble("current_price"),
                jsonObject.getDouble("market_cap"),
                jsonObject.getDouble("market_cap_rank"),
                jsonObject.getDouble("total_volume"),
                jsonObject.getDouble("price_change_percentage_24h"),
                jsonObject.getDouble("circulating_supply"));
    }

    /**
     * Reads the bid and ask prices for the pair from GetTDAXLastPrice. The bid fills both tvLast
     * and tvLastSellPrice, and the ask fills tvLastBuyPrice. A missing pair or a JSONException
     * leaves those views as they were, but the chain still continues after the try.
     */
    private void getLastPrice(final HeaderViewHolder holder, final String coin, final String urlNetwork) {
        RequestJSONObject requestJSONObject = new RequestJSONObject(RequestURL.GetTDAXLastPrice, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {

                    if (jsonObject.has(coin)) {
                        String bid = jsonObject.getJSONObject(coin).getJSONObject("bid").getString("price");
                        String ask = jsonObject.getJSONObject(coin).getJSONObject("ask").getString("price");

                        if (coin.equals("DOGE_THB")) {
                            holder.tvLastSellPrice.setText(Utils.decimalFormat5Digits(Double.parseDouble(bid)).concat(" ฿"));
                            holder.tvLastBuyPrice.setText(Utils.decimalFormat5Digits(Double.parseDouble(ask)).concat(" ฿"));
                            holder.tvLast.setText(Utils.decimalFormat5Digits(Double.parseDouble(bid)).concat(" ฿"));
                        } else {
                            holder.tvLastSellPrice.setText(Utils.decimalFormat(Double.parseDouble(bid)).concat(" ฿"));
                            holder.tvLastBuyPrice.setText(Utils.decimalFormat(Double.parseDouble(ask)).concat(" ฿"));
                            holder.tvLast.setText(Utils.decimalFormat(Double.parseDouble(bid)).concat(" ฿"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // urlNetwork is non-null only for the BTC tab; the other coins schedule their next
                // refresh here.
                if (urlNetwork != null) {
                    requestNetwork(urlNetwork, holder);
                } else {
                    refreshPrice();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshPrice();
                Log.e(error);
            }
        });
        ApplicationController.getInstance().addToRequestQueue(requestJSONObject, RequestURL.GetTDAXLastPrice);
    }

    /**
     * Keeps every field as its raw string, and callers parse them with Double.parseDouble. Returns
     * null when the coin key is absent. A present key with a missing field throws JSONException
     * instead.
     */
    public static Price getCoinPrice(JSONObject jsonObject, String coin) throws JSONException {
        Price price = null;
        if (jsonObject.has(coin)) {
            price = new Price(jsonObject.getJSONObject(coin).getString("avg24hr"),
                    jsonObject.getJSONObject(coin).getString("baseVolume"),
                    jsonObject.getJSONObject(coin).getString("high24hr"),
                    jsonObject.getJSONObject(coin).getString("highestBid"),
                    jsonObject.getJSONObject(coin).getString("last"),
                    jsonObject.getJSONObject(coin).getString("low24hr"),
                    jsonObject.getJSONObject(coin).getString("lowestAsk"),
                    jsonObject.getJSONObject(coin).getString("percentChange"),
                    jsonObject.getJSONObject(coin).getString("quoteVolume"));

        }
        return price;
    }

    /**
     * Fills the buy field from the first element of the first "bids" entry and the sell field from
     * the first "asks" entry. For ₿ it uses Utils.decimalFormat5Digit, with the symbol in front
     * from Android O onwards and "  BTC" after on older releases; other units trail the number.
     * The network request or the refresh then follows, as in getLastPrice.
     */
    private void requestBidsAsks(String url, final String unit, final String urlNetwork, final HeaderViewHolder holder) {

        RequestJSONObject requestJSONObject = new RequestJSONObject(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (unit.equals("₿")) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            holder.tvLastBuyPrice.setText(unit + " " + Utils.decimalFormat5Digit(jsonObject.getJSONArray("bids").getJSONArray(0).getDouble(0)));
                            holder.tvLastSellPrice.setText(unit + " " + Utils.decimalFormat5Digit(jsonObject.getJSONArray("asks").getJSONArray(0).getDouble(0)));
                        } else {
                            holder.tvLastBuyPrice.setText(Utils.decimalFormat5Digit(jsonObject.getJSONArray("bids").getJSONArray(0).getDouble(0)) + "  BTC");
                            holder.tvLastSellPrice.setText(Utils.decimalFormat5Digit(jsonObject.getJSONArray("asks").getJSONArray(0).getDouble(0)) + "  BTC");
                        }
                    } else {
                        holder.tvLastBuyPrice.setText(Utils.decimalFormat(jsonObject.getJSONArray("bids").getJSONArray(0).getDouble(0)) + " " + unit);
                        holder.tvLastSellPrice.setText(Utils.decimalFormat(jsonObject.getJSONArray("asks").getJSONArray(0).getDouble(0)) + " " + unit);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (urlNetwork != null) {
                    requestNetwork(urlNetwork, holder);
                } else {
                    refreshPrice();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshPrice();
                Log.e(error);
            }
        });

        ApplicationController.getInstance().addToRequestQueue(requestJSONObject, url);
    }

    /**
     * Fills the network layout from the response. tvBlockPrice gets a fixed string resource plus "
     * XBT", not a value from the response. A JSONException leaves that field and the fields after
     * it unchanged. On success and on error alike, it ends the chain by scheduling the next
     * refresh.
     */
    private void requestNetwork(String url, final HeaderViewHolder holder) {
        RequestJSONObject requestJSONObject = new RequestJSONObject(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    holder.tvTotalBlock.setText(Utils.decimalFormat(jsonObject.getDouble("n_blocks_total")));
                    holder.tvBlockPrice.setText(context.getString(R.string.block_price) + " XBT");
                    holder.tvDifficulty.setText(Utils.decimalFormat(jsonObject.getDouble("difficulty")));
                    holder.tvNextRetarget.setText(Utils.decimalFormat(jsonObject.getDouble("nextretarget")));
                    holder.tvHashRate.setText(Utils.decimalFormat(jsonObject.getDouble("hash_rate")) + " GH/s");
                    holder.tvMinutesBetweenBlocks.setText(Utils.decimalFormat(jsonObject.getDouble("minutes_between_blocks")) + " นาที");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                refreshPrice();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshPrice();
                Log.e(error);
            }
        });

        ApplicationController.getInstance().addToRequestQueue(requestJSONObject, url);
    }

    /**
     * Schedules the next run of requestPrice through the runnable field. The main request chains
     * call it on completion and on failure.
     */
    private void refreshPrice() {
        // 50 s is used for every market other than SATANG_PRO, whose interval comes from the
        // Refresh preference; when that is unset, index 1 (10 s) applies.
        long timeRefresh = 50000;
        if (sharedPreferences.getInt(SharedPreferencesValues.Market, 0) == Constants.SATANG_PRO) {
            // Refresh preference index to delay: 0 → 1 s, 1 → 10 s, 2 → 50 s, 3 → 100 s, 4 → 150
            // s, 5 → 300 s. 6 is the settings' "no refresh" entry: nothing is scheduled. An
            // unknown index gives a zero delay.
            switch (sharedPreferences.getInt(SharedPreferencesValues.Refresh, 1)) {
                case 0:
                    timeRefresh = 1000;
                    break;
                case 1:
                    timeRefresh = 10000;
                    break;
                case 2:
                    timeRefresh = 50000;
                    break;
                case 3:
                    timeRefresh = 100000;
                    break;
                case 4:
                    timeRefresh = 150000;
                    break;
                case 5:
                    timeRefresh = 300000;
                    break;
                case 6:
                    return;
                // −1 is kept as a marker, and the branch at the end posts the runnable with no
                // delay.
                case -1:
                    timeRefresh = -1;
                    break;
                default:
                    timeRefresh = 0;
                    break;
            }
        }

        // postDelayed queues another run even if one is already pending, so two chains in flight
        // at the same time would each schedule their own refresh.
        if (timeRefresh != -1) {
            handler.postDelayed(runnable, timeRefresh);
        } else {
            handler.post(runnable);
        }
    }

    /**
     * Stacks a coin watermark above the captured price block and passes the result to
     * onClickSharedListener, after logging a share_button event with the coin code.
     */
    public void saveBitmapToExternalStorage(Bitmap bitmap) {
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();

        Bitmap waterMark = null;

        try {
            // The watermark and analytics code follow the static tabPosition. An index outside 0–4
            // leaves waterMark null, so getWidth below throws a NullPointerException that the
            // catch prints, and nothing is shared.
            if (tabPosition == 0) {
                bundle.putString("coin_type", "BTC");
                waterMark = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_mark_btc);
            } else if (tabPosition == 1) {
                bundle.putString("coin_type", "eth");
                waterMark = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_mark_eth);
            } else if (tabPosition == 2) {
                bundle.putString("coin_type", "XRP");
                waterMark = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_mark_xrp);
            } else if (tabPosition == 3) {
                bundle.putString("coin_type", "LTC");
                waterMark = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_mark_ltc);
            } else if (tabPosition == 4) {
                bundle.putString("coin_type", "DOGE");
                waterMark = BitmapFactory.decodeResource(context.getResources(), R.drawable.water_mark_dog);
            }

            firebaseAnalytics.logEvent("share_button", bundle);

            // The watermark is scaled to the capture's width, keeping its aspect ratio. For
            // example, a 1080×400 capture and a 540×120 watermark give a scale of 2.0, a 1080×240
            // watermark and a 1080×640 result.
            float waterMarkScale = (float) bitmap.getWidth() / waterMark.getWidth();
            float waterMarkWidth = waterMarkScale * waterMark.getWidth();
            float waterMarkHeight = waterMarkScale * waterMark.getHeight();

            // Uses the capture's bitmap config. The fractional watermark height is truncated to an
            // int when added to the capture's height.
            Bitmap mainBitmap = Bitmap.createBitmap(bitmap.getWidth(), (int) (bitmap.getHeight() + waterMarkHeight), bitmap.getConfig());

            Canvas canvas = new Canvas(mainBitmap);

            // The identity matrix draws the scaled watermark at the top-left corner. The capture
            // is drawn beneath it starting at y = waterMarkHeight, which is 240 in the example
            // above.
            canvas.drawBitmap(Bitmap.createScaledBitmap(waterMark, (int) waterMarkWidth, (int) waterMarkHeight, false), new Matrix(), null);
            canvas.drawBitmap(bitmap, 0, waterMarkHeight, null);

            onClickSharedListener.clickShared(mainBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented outside this class and set through setOnClickSharedListener. Receives the
     * composed watermark-plus-price bitmap.
     */
    public interface OnClickSharedListener {
        void clickShared(Bitmap bitmap);
    }
}
