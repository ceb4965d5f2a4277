package com.valvadex.application.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.noveogroup.android.log.Log;
import com.valvadex.application.R;
import com.valvadex.application.activity.SettingActivity;
import com.valvadex.application.adapter.HomeAdapter;
import com.valvadex.application.base.BaseFragment;
import com.valvadex.application.util.ApplicationController;
import com.valvadex.application.util.RequestJSONArray;
import com.valvadex.application.util.RequestURL;
import com.valvadex.application.util.SharedPreferencesValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Home screen: the price header of HomeAdapter at the top and the latest posts under it. The
 * header's share icon comes back here through OnClickSharedListener, and the options menu opens
 * the settings.
 */
public class HomeFragment extends BaseFragment implements HomeAdapter.OnClickSharedListener {

    /**
     * Must match the FileProvider authority declared in the manifest.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.valvadex.application.fileprovider";

    private RecyclerView recyclerView;

    private SharedPreferences sharedPreferences;

    /**
     * The adapter holds this same list, so posts added here show under the header.
     */
    private ArrayList<Object> newsArrayList;
    private HomeAdapter homeAdapter;

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // BaseFragment turns the options menu off; the home screen has the settings item.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        sharedPreferences = getActivity().getSharedPreferences(SharedPreferencesValues.MainKey, Context.MODE_PRIVATE);

        recyclerView = view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The header is position 0 of the adapter, so it shows (and starts polling) at once,
        // before any post has come.
        newsArrayList = new ArrayList<>();
        homeAdapter = new HomeAdapter(newsArrayList, getActivity(), sharedPreferences);
        homeAdapter.setOnClickSharedListener(this);
        recyclerView.setAdapter(homeAdapter);

        requestNews(RequestURL.GetNewsHome);
    }

    private void requestNews(String url) {
        RequestJSONArray requestJSONArray = new RequestJSONArray(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // A post missing any field is left out. Only the rows under the header are
                // notified, so the header is not bound again and its polling not started twice.
                for (int i = 0; i < response.length(); i++) {
                    try {
                        newsArrayList.add(NewsFragment.getNews(response.getJSONObject(i)));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                homeAdapter.notifyItemRangeInserted(1, newsArrayList.size());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(error);
            }
        });

        ApplicationController.getInstance().addToRequestQueue(requestJSONArray, url);
    }

    /**
     * Writes the watermarked price picture to files/share/price.png and offers it to a share
     * chooser through the FileProvider.
     */
    @Override
    public void clickShared(Bitmap bitmap) {
        File folder = new File(getActivity().getFilesDir(), "share");
        folder.mkdirs();
        File file = new File(folder, "price.png");

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Uri uri = FileProvider.getUriForFile(getActivity(), FILE_PROVIDER_AUTHORITY, file);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(intent, getString(R.string.share_price)));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_setting) {
            startActivity(new Intent(getActivity(), SettingActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the header's price polling when the home screen goes.
        homeAdapter.removeCallbacks();
    }
}
