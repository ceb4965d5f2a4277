package com.valvadex.application.util;

import android.app.Application;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * The application class. It keeps the running instance and owns the one Volley request queue that
 * every screen and the alarm service send their requests through.
 */
public class ApplicationController extends Application {

    /**
     * Tag given to a request queued without one.
     */
    public static final String TAG = ApplicationController.class.getSimpleName();

    /**
     * System property naming a base URL (e.g. http://127.0.0.1:8123) that every request is sent
     * to instead of its own host. Unset, requests go out unchanged.
     */
    private static final String API_PROPERTY = "valvadex.api";

    private static ApplicationController instance;

    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static synchronized ApplicationController getInstance() {
        return instance;
    }

    /**
     * The queue is built on first use, so nothing is started until a request is made.
     */
    private RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext(), new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return rewrite(originalUrl);
                }
            }));
        }
        return requestQueue;
    }

    /**
     * With the property set, https://HOST/PATH?QUERY becomes BASE/HOST/PATH?QUERY. The property is
     * read on every request, so it may be set after the queue is built.
     */
    private static String rewrite(String url) {
        String base = System.getProperty(API_PROPERTY);
        if (TextUtils.isEmpty(base)) {
            return url;
        }
        return base + "/" + url.substring(url.indexOf("://") + 3);
    }

    /**
     * Tags the request (TAG when the tag is empty) and queues it.
     */
    public <T> void addToRequestQueue(Request<T> req, String tag) {
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }

    /**
     * Cancels every queued request, whatever its tag. Cancelled requests deliver no response.
     */
    public void cancelAllRequests() {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }
}
