/*
 * Builds Volley POST requests whose body is form-URL-encoded from a JSONObject, and hands them to
 * HttpRequestHandler's shared instance for sending. The three methods differ only in how the
 * target URL is formed: the first base address plus a path, the second base address plus a path,
 * or a caller-supplied URL used as is. Each reply string is parsed into a JSONObject for
 * listener.success. Transport errors and parse failures both go to listener.error as a
 * VolleyError.
 */
package com.miratix.tplmaps.HttpUtils;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RestAPI {

    /**
     * url is a path joined directly after the first base address; for example, "vehicles" gives
     * the base followed by vehicles.
     */
    public static void PostUrlEncodedRequest(String method,String url, final JSONObject params, final ServiceListener<JSONObject, VolleyError> listener) {


        StringRequest postRequest = new StringRequest(Request.Method.POST, ConfigConstants.API_BASE_URL+url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {


                            // The reply must parse as a JSON object. If parsing fails, the
                            // exception is printed and passed to listener as an error.
                            listener.success(new JSONObject(response));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Wrapping the exception in ParseError keeps a single VolleyError
                            // error type, so callers handle bad JSON the same way as a network
                            // failure.
                            listener.error(new ParseError(e));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // HTTP error statuses, timeouts and connection failures arrive here from
                        // Volley unchanged.
                        listener.error(error);
                    }
                }
        ) {

            @Override
            public String getBodyContentType() {
                // Volley encodes the getParams map as key=value pairs joined by &, which matches
                // this content type.
                return "application/x-www-form-urlencoded";
            }

            @Override
            public Map<String, String> getParams()
            {
                // Gson reads the JSONObject's text into a HashMap. Numbers become Double and
                // nested objects become maps, so the body holds only strings when every value in
                // params is a string. Volley calls this while building the body, so params is read
                // at send time, not when the request is constructed.
                return GsonUtils.fromJSON(params,HashMap.class);
            }

            @Override
            public Map getHeaders() {
                // An empty map adds no headers beyond those Volley and the HTTP stack set
                // themselves.
                return new HashMap<String, String>();
            }
        };

        // Nothing is sent until the request is queued; method is passed along with it to
        // HttpRequestHandler.
        HttpRequestHandler.getInstance().addToRequestQueue(postRequest,method);

    }

    public static void PostUrlEncodedRequest_new(String method,String url, final JSONObject params, final ServiceListener<JSONObject, VolleyError> listener) {


        // Same as PostUrlEncodedRequest except that the path is joined to the second base address.
        StringRequest postRequest = new StringRequest(Request.Method.POST, ConfigConstants.API_BASE_URL_new+url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {


                            listener.success(new JSONObject(response));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.error(new ParseError(e));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        listener.error(error);
                    }
                }
        ) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }

            @Override
            public Map<String, String> getParams()
            {
                return GsonUtils.fromJSON(params,HashMap.class);
            }

            @Override
            public Map getHeaders() {
                return new HashMap<String, String>();
            }
        };

        HttpRequestHandler.getInstance().addToRequestQueue(postRequest,method);

    }



    public static void PostUrlEncodedRequest_review(String method,String url, final JSONObject params, final ServiceListener<JSONObject, VolleyError> listener) {


        // url is used as is, with no base address prepended, so it must be absolute.
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {


                            listener.success(new JSONObject(response));

                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.error(new ParseError(e));
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        listener.error(error);
                    }
                }
        ) {

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded";
            }

            @Override
            public Map<String, String> getParams()
            {
                return GsonUtils.fromJSON(params,HashMap.class);
            }

            @Override
            public Map getHeaders() {
                return new HashMap<String, String>();
            }
        };

        HttpRequestHandler.getInstance().addToRequestQueue(postRequest,method);

    }

}
