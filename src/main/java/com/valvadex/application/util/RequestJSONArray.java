/*
 * Volley request whose response body must be a JSON array. The constructor picks POST with form
 * parameters or plain GET, and parseNetworkResponse turns the raw bytes into a JSONArray.
 * deliverResponse then hands that array to the listener, while any parse failure goes to the error
 * listener as a ParseError instead.
 */
package com.valvadex.application.util;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

import org.json.JSONArray;

public class RequestJSONArray extends Request<JSONArray> {

    private Response.Listener<JSONArray> listener;
    private Map<String, String> params;

    public RequestJSONArray(String url, Map<String, String> params, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = responseListener;
        this.params = params;

        // Each attempt has a 40-second timeout, with Volley's default retry count and backoff
        // multiplier.
        setRetryPolicy(new DefaultRetryPolicy(
                40000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    public RequestJSONArray(String url, Response.Listener<JSONArray> responseListener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        this.listener = responseListener;

        setRetryPolicy(new DefaultRetryPolicy(
                40000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

    }

    /**
     * Volley encodes this map as the POST body; the GET constructor leaves it null, so no body is
     * built.
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        return params;
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {

        try {

            // The body is decoded as UTF-8 whatever charset the headers name. A body that is a
            // JSON object rather than an array fails on the next line and ends up as a ParseError.
            String jsonString = new String(response.data, "UTF-8");
            JSONArray jsonResponse = new JSONArray(jsonString);

            return Response.success(jsonResponse, HttpHeaderParser.parseCacheHeaders(response));

        } catch (Exception e) {

            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONArray response) {

        listener.onResponse(response);
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        return super.setRetryPolicy(retryPolicy);
    }
}
