/*
 * Shows a searchable list of news posts, fetched as a JSON array and mixed with native ad
 * placeholders, below a banner ad. onActivityCreated wires up the banner, pull to refresh, the
 * search box and its close icon. Each of these, like onResume, ends in requestNews with either the
 * feed URL or a search URL. requestNews turns the response into News items through getNews, may
 * put an ad view before every third post, installs a new NewsAdapter and then starts
 * loadNativeExpressAd on the first ad slot. Each loaded native ad starts the next slot's load, so
 * the ads fill one after another.
 */
package com.valvadex.application.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.noveogroup.android.log.Log;
import com.valvadex.application.R;
import com.valvadex.application.adapter.NewsAdapter;
import com.valvadex.application.base.BaseFragment;
import com.valvadex.application.model.News;
import com.valvadex.application.util.ApplicationController;
import com.valvadex.application.util.RequestJSONArray;
import com.valvadex.application.util.RequestURL;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends BaseFragment {

    private AdView adView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private EditText edtSearch;
    private ImageView imvClose;

    /**
     * Holds News items and NativeContentAdView placeholders in display order; requestNews replaces
     * it on every response, and loadNativeExpressAd reads ad views from it by adapter position.
     */
    private ArrayList<Object> newsArrayList;
    private NewsAdapter newsAdapter;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);

        // Logs a click_page event with page_name news each time the view is created.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("page_name", "news");
        mFirebaseAnalytics.logEvent("click_page", bundle);

        adView = view.findViewById(R.id.ad_view);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);

        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        edtSearch = view.findViewById(R.id.edt_search);
        imvClose = view.findViewById(R.id.imv_close);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The banner is made visible only once an ad has loaded into it.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // A pull to refresh toggles the close icon to match the search text and reloads the
        // search or the feed; the answer stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (edtSearch.getText().length() > 0) {
                    imvClose.setVisibility(View.VISIBLE);
                    requestNews(RequestURL.GetSearch + Uri.encode(edtSearch.getText().toString()) + RequestURL.GetSearchSub);
                } else {
                    imvClose.setVisibility(View.GONE);
                    requestNews(RequestURL.GetNews);
                }
            }
        });

        edtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Empty text loads the default feed. Otherwise the text, URL-encoded, is placed
                // between GetSearch and GetSearchSub. Returning true consumes the search action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (edtSearch.getText().length() == 0) {
                        requestNews(RequestURL.GetNews);
                    } else {
                        requestNews(RequestURL.GetSearch + Uri.encode(edtSearch.getText().toString()) + RequestURL.GetSearchSub);
                    }
                    return true;
                }

                return false;
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The close icon is shown while the box holds text and hidden when it is empty.
                if (edtSearch.getText().length() > 0) {
                    imvClose.setVisibility(View.VISIBLE);
                } else {
                    imvClose.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        imvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text also fires the watcher above; the hide and the feed request
                // then bring the list back to the unfiltered posts.
                edtSearch.setText("");
                imvClose.setVisibility(View.GONE);
                requestNews(RequestURL.GetNews);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every resume fetches again, keeping any search in effect. The spinner is started only
        // for the feed and only before the first adapter exists, so later reloads replace the list
        // without it.
        if (edtSearch.getText().length() == 0) {
            if (newsAdapter == null) {
                swipeRefreshLayout.setRefreshing(true);
            }
            requestNews(RequestURL.GetNews);
        } else {
            requestNews(RequestURL.GetSearch + Uri.encode(edtSearch.getText().toString()) + RequestURL.GetSearchSub);
        }
    }

    private void requestNews(String url) {
        RequestJSONArray requestJSONArray = new RequestJSONArray(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // Stops the spinner whichever trigger started this request.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // Posts are parsed into a separate list first; a post whose fields getNews cannot
                // read throws JSONException and is skipped, so this list may be shorter than the
                // response.
                ArrayList<Object> list = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    try {
                        list.add(getNews(response.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                newsArrayList = new ArrayList<>();
                // Before the post at each i = 3, 6, 9 and so on, a coin flip (nextInt(2) == 0, one
                // chance in two) may insert an ad view. With seven posts and both flips passing,
                // the order is post0 to post2, ad, post3 to post5, ad, post6: nine entries. The
                // isAdded check keeps getLayoutInflater from running on a detached fragment.
                for (int i = 0; i < list.size(); i++) {
                    if (i != 0 && i % 3 == 0) {
                        if (new Random().nextInt(2) == 0 && isAdded()) {
                            NativeContentAdView adView = (NativeContentAdView) getLayoutInflater().inflate(R.layout.layout_ad_content, null);
                            newsArrayList.add(adView);
                        }
                    }

                    newsArrayList.add(list.get(i));
                }

                // Posted so that it runs after this callback returns, when newsAdapter already
                // points at the adapter created below. The loop only looks for the first ad
                // position and then ends by setting i to the count, leaving the later slots to the
                // chain in loadNativeExpressAd.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < newsAdapter.getItemCount(); i++) {
                            if (newsAdapter.getItemViewType(i) == newsAdapter.VIEW_ADS) {
                                // Show ads
                                int count = newsAdapter.getItemCount();
                                loadNativeExpressAd(i);
                                i = count;
                            }
                        }

                    }
                });

                newsAdapter = new NewsAdapter(newsArrayList, getActivity());
                recyclerView.setAdapter(newsAdapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(error);
                swipeRefreshLayout.setRefreshing(false);
            }
        });

        ApplicationController.getInstance().addToRequestQueue(requestJSONArray, url);
    }

    /**
     * Reads one post of the feed; HomeFragment reads its posts with it too.
     */
    public static News getNews(JSONObject jsonObject) throws JSONException {
        News news = new News();
        news.setNewsUrl(jsonObject.getString("link"));

        // The title arrives as HTML, and Html.fromHtml turns its markup and entities into plain
        // text before it is stored.
        String title = jsonObject.getJSONObject("title").getString("rendered");
        CharSequence titleChar = Html.fromHtml(title);
        news.setNewsTitle(titleChar.toString());

        // The thumbnail is the full-size source of the first embedded featured media entry; a post
        // without one throws JSONException here.
        JSONArray mediaArray = jsonObject.getJSONObject("_embedded").getJSONArray("wp:featuredmedia");
        JSONObject featuredMediaObject = mediaArray.getJSONObject(0);
        JSONObject sizesObject = featuredMediaObject.getJSONObject("media_details").getJSONObject("sizes");
        JSONObject fullObject = sizesObject.getJSONObject("full");
        news.setNewsThumbUrl(fullObject.getString("source_url"));

        // The category is the name of the first term in the first term group under _embedded.
        JSONArray termArray = jsonObject.getJSONObject("_embedded").getJSONArray("wp:term");
        JSONArray termsObject = termArray.getJSONArray(0);
        JSONObject catObject = termsObject.getJSONObject(0);
        news.setNewsCategory(catObject.getString("name"));
        return news;
    }

    private void loadNativeExpressAd(final int i) {
        // An index past the end returns quietly, and an index holding anything but an ad view
        // throws, so callers pass only positions the adapter reports as VIEW_ADS.
        if (i >= newsArrayList.size()) {
            return;
        }

        Object item = newsArrayList.get(i);
        if (!(item instanceof NativeContentAdView)) {
            throw new ClassCastException("Expected item at index " + i + " to be a Native Express ad.");
        }

        final NativeContentAdView adView = (NativeContentAdView) item;
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getString(R.string.native_ads_id));
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd contentAd) {

                // The asset views are attached to the ad view and filled, and setNativeAd is
                // called only after that, once the assets are bound.
                adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
                adView.setImageView(adView.findViewById(R.id.contentad_image));
                adView.setBodyView(adView.findViewById(R.id.contentad_body));

                ((TextView) adView.getHeadlineView()).setText(contentAd.getHeadline());
                ((TextView) adView.getBodyView()).setText(contentAd.getBody());

                List<NativeAd.Image> images = contentAd.getImages();
                // The image is optional: with no images, the image view is left unchanged.
                if (images.size() > 0) {
                    ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                }

                adView.setNativeAd(contentAd);

                // Load the next ad slot after this one
                for (int j = i + 2; j < newsAdapter.getItemCount(); j++) {
                    // Scanning starts at i + 2 because each ad is inserted directly before a post,
                    // so i + 1 is never an ad. The first later ad slot is loaded, and j = count
                    // ends the scan; with ads at 3 and 7, slot 7 is requested only once slot 3 has
                    // loaded.
                    if (newsAdapter.getItemViewType(j) == newsAdapter.VIEW_ADS) {
                        int count = newsAdapter.getItemCount();
                        loadNativeExpressAd(j);
                        j = count;
                    }
                }
            }
        });

        // Video ads start muted.
        VideoOptions videoOptions =
                new VideoOptions.Builder().setStartMuted(true).build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);

        // A failed load only logs, so that slot stays unfilled and the slots after it are never
        // requested.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                Log.e("Failed to load native ad: ");
            }
        }).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Leaves the RecyclerView holding an adapter over a new empty list instead of the one
        // filled with posts and ad views.
        newsArrayList = new ArrayList<>();
        newsAdapter = new NewsAdapter(newsArrayList, getActivity());
        recyclerView.setAdapter(newsAdapter);
    }
}
