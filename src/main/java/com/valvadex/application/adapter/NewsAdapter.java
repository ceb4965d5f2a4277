/*
 * Feeds a RecyclerView from one list that mixes News items and NativeContentAdView objects.
 * getItemViewType picks each row's kind from the element's runtime type, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder either fills a news card or moves the ad view
 * into the row. Tapping a news card logs a click_page analytics event with the item's URL and
 * opens WebViewActivity with URL and TITLE extras.
 */
package com.valvadex.application.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.formats.NativeContentAdView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.valvadex.application.R;
import com.valvadex.application.activity.WebViewActivity;
import com.valvadex.application.model.News;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Held by reference, not copied. Every element must be a News or a NativeContentAdView,
     * because anything else is treated as News and cast to it when bound.
     */
    ArrayList<Object> newsArrayList;
    /**
     * View-type ids returned by getItemViewType. onCreateViewHolder gives the ad layout to any
     * type other than VIEW_NEWS.
     */
    public int VIEW_ADS = 0;
    int VIEW_NEWS = 1;

    public NewsAdapter(ArrayList<Object> newsArrayList, Context context) {
        this.context = context;
        this.newsArrayList = newsArrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_NEWS) {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_rcv_news, parent, false);

            return new NewsViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_rcv_ads, parent, false);

            return new AdsViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (getItemViewType(position) == VIEW_NEWS) {
            // Each field is read from the list at bind time, and Picasso loads the thumbnail into
            // the image view. The title is rendered from HTML, so markup in it is shown as
            // formatting.
            Picasso.with(context).load(((News) newsArrayList.get(position)).getNewsThumbUrl()).into(((NewsViewHolder) holder).imvNewsThumb);
            ((NewsViewHolder) holder).tvNewsCategory.setText(((News) newsArrayList.get(position)).getNewsCategory());
            ((NewsViewHolder) holder).tvNewsTitle.setText(Html.fromHtml(((News) newsArrayList.get(position)).getNewsTitle()));

            ((NewsViewHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position was captured as final when the row was bound, so the click reads
                    // whatever item is at that index in the list now.
                    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", ((News) newsArrayList.get(position)).getNewsUrl());
                    firebaseAnalytics.logEvent("click_page", bundle);
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("URL", ((News) newsArrayList.get(position)).getNewsUrl());
                    intent.putExtra("TITLE", ((News) newsArrayList.get(position)).getNewsTitle());
                    context.startActivity(intent);
                }
            });
        } else {
            // The list element is itself the ad view, so showing it means reparenting it into the
            // row rather than copying data.
            NativeContentAdView nativeAds = (NativeContentAdView) newsArrayList.get(position);
            ViewGroup viewGroup = (ViewGroup) holder.itemView;

            // A recycled ad row may still hold an earlier ad view, and clearing it keeps one ad
            // per row.
            if (viewGroup.getChildCount() > 0) {
                viewGroup.removeAllViews();
            }

            // A View can have only one parent, and addView throws IllegalStateException if the ad
            // is still attached elsewhere, such as a row it was bound to before.
            if (nativeAds.getParent() != null) {
                ((ViewGroup) nativeAds.getParent()).removeView(nativeAds);
            }

            viewGroup.addView(nativeAds);
        }
    }

    @Override
    public int getItemCount() {
        return newsArrayList.size();
    }


    @Override
    public int getItemViewType(int position) {


        // The kind is decided per element, so ads can sit at any position. For example, [News, Ad,
        // News] gives 1, 0, 1.
        if (newsArrayList.get(position) instanceof NativeContentAdView) {
            return VIEW_ADS;
        }

        return VIEW_NEWS;
    }


    /**
     * Looks up the card's views once per inflated row, and every later rebind reuses them.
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
     * Holds no views of its own. onBindViewHolder casts itemView to ViewGroup and adds the ad view
     * into it.
     */
    public class AdsViewHolder extends RecyclerView.ViewHolder {


        public AdsViewHolder(View v) {
            super(v);
        }


    }


}
