package com.valvadex.application;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.valvadex.application.activity.MainActivity;
import com.valvadex.application.activity.WebViewActivity;
import com.valvadex.application.adapter.NewsAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job 6: the news list, its search and its close icon, and opening a post. */
public class NewsTest extends AppTest {

    private MainActivity activity;

    /** Opens the news section from the drawer and waits for the feed. */
    private void openNews() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_news).performClick();
        waitUntil(() -> list().getAdapter() instanceof NewsAdapter);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recycler_view);
    }

    /** Rows that are posts; the ad placeholders mixed in at random are left out. */
    private int posts() {
        NewsAdapter adapter = (NewsAdapter) list().getAdapter();
        int count = 0;
        for (int i = 0; i < adapter.getItemCount(); i++) {
            count += adapter.getItemViewType(i) == adapter.VIEW_ADS ? 0 : 1;
        }
        return count;
    }

    /** Types the term, presses the keyboard's search action and waits for the new list. */
    private void search(String term) throws Exception {
        final RecyclerView.Adapter<?> old = list().getAdapter();
        EditText edtSearch = activity.findViewById(R.id.edt_search);
        edtSearch.setText(term);
        edtSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> list().getAdapter() != old);
    }

    @Test
    public void listsTwentyPostsSearchesAndOpensOne() throws Exception {
        openNews();
        // DATA has 22 posts; the feed asks per_page=20.
        assertEquals(20, posts());

        // Only post 3's text ("A new wallet") holds the term; its spaces go out encoded.
        search("a new wallet");
        assertEquals(1, list().getAdapter().getItemCount());
        list().measure(0, 0);
        list().layout(0, 0, 1080, 1920);
        View row = list().findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Post 3", ((TextView) row.findViewById(R.id.tv_news_title)).getText().toString());

        row.findViewById(R.id.card_view).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("https://valvadex.com/post-3", intent.getStringExtra("URL"));
        assertEquals("Post 3", intent.getStringExtra("TITLE"));
    }

    @Test
    public void pullDownReloadsTheFeedAndStopsTheSpinner() throws Exception {
        openNews();
        final RecyclerView.Adapter<?> old = list().getAdapter();
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipe_refresh_layout);
        // What the layout does when a pull is let go: the spinner turns and its listener is told.
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        waitUntil(() -> !layout.isRefreshing() && list().getAdapter() != old);
        assertEquals(20, posts());
    }

    @Test
    public void termNoPostHoldsGivesEmptyListAndCloseReloadsFeed() throws Exception {
        openNews();
        search("zebra");
        assertEquals(0, list().getAdapter().getItemCount());
        View imvClose = activity.findViewById(R.id.imv_close);
        assertEquals(View.VISIBLE, imvClose.getVisibility());

        final RecyclerView.Adapter<?> empty = list().getAdapter();
        imvClose.performClick();
        waitUntil(() -> list().getAdapter() != empty);
        assertEquals("", ((EditText) activity.findViewById(R.id.edt_search)).getText().toString());
        assertEquals(View.GONE, imvClose.getVisibility());
        assertEquals(20, posts());
    }
}
