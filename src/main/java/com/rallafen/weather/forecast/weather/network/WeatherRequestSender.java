/*
 * Builds Volley GET requests whose raw bodies are read as UTF-8 strings, adds them to the shared
 * queue from BaseApplication under a tag, and reports results through either a ResultCallback or a
 * WeatherRequestListener. Each of the four methods follows the same path: build the request with
 * its listeners, turn off caching, optionally cancel every queued request with the same tag, then
 * enqueue. Three of them decode the body with WeatherUtils.decodeResponse and set a 5 second
 * timeout with no retries. The two listener variants also map Volley error classes to numeric
 * codes. The sender keeps no state, so one instance can serve any number of calls.
 */
package com.rallafen.weather.forecast.weather.network;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.rallafen.weather.forecast.weather.util.WeatherUtils;
import com.utility.DebugLog;
import com.utility.UtilsLib;

public class WeatherRequestSender {
    public WeatherRequestSender() {
    }

    /**
     * Delivers the body undecoded: true with the raw string on success, false with the error's
     * string form on failure. It keeps Volley's default retry policy, unlike the other three
     * methods.
     */
    public void enqueueRequest(final Context context, final String url, final String tag, final boolean cancelPrevious, final ResultCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                if (callback != null) {
                    callback.onResult(true, response);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onResult(false, String.valueOf(error));
                }

            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String body = new String(response.data, "UTF-8");
                    return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // Responses are neither read from nor written to Volley's cache, so every call goes to the
        // network.
        request.setShouldCache(false);

        try {
            // With cancelPrevious, every queued or running request carrying the same tag is
            // cancelled first, so its listeners no longer fire and only this newest request
            // reports back.
            if (cancelPrevious) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }

            // If reaching the queue throws, the exception is dropped and the callback is never
            // called.
            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {
        }

    }

    /**
     * Decodes the body before passing it on. A null decode becomes an empty string, so on success
     * the callback gets a non-null value.
     */
    public void enqueueRequestWithLog(final String url, final String tag, final boolean cancelPrevious, final ResultCallback callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String decoded = WeatherUtils.decodeResponse(response);
                DebugLog.logd("response: " + decoded);
                if (callback != null) {
                    if (decoded == null) {
                        decoded = "";
                    }

                    callback.onResult(true, decoded);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.loge("TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" + error);
                if (callback != null) {
                    callback.onResult(true, error);
                }

            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String body = new String(response.data, "UTF-8");
                    return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        // A 5000 ms timeout, zero retries and a zero backoff multiplier mean one attempt, which
        // ends in a TimeoutError after about five seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        request.setShouldCache(false);

        try {
            if (cancelPrevious) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }

            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {
        }

        // This timestamp marks when the request was queued, not when it finished; the response
        // arrives later on a listener.
        DebugLog.loge("getResponseFromRequestGet TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss"));
    }

    /**
     * Works like enqueueRequestWithLog but reports through a WeatherRequestListener tagged with
     * requestType. The success extra is always an empty string, and the decoded body is passed as
     * is, null included.
     */
    public void enqueueTypedRequest(final String url, final String tag, final boolean cancelPrevious, final WeatherRequestListener listener, final RequestType requestType) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String decoded = WeatherUtils.decodeResponse(response);
                DebugLog.logd("response: " + decoded);
                if (listener != null) {
                    listener.onSuccess(requestType, decoded, "");
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                if (listener != null) {
                    // Order matters: in Volley NoConnectionError is a subclass of NetworkError, so
                    // it must be tested first to get 201 rather than 102. Error types that match
                    // none of these branches produce no listener call.
                    if (error instanceof TimeoutError) {
                        listener.onError(requestType, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        listener.onError(requestType, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        listener.onError(requestType, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        listener.onError(requestType, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        listener.onError(requestType, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        listener.onError(requestType, 103, "Network Error");
                    }
                }

            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String body = new String(response.data, "UTF-8");
                    return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        request.setShouldCache(false);

        try {
            if (cancelPrevious) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }

            BaseApplication.getInstance().addToRequestQueue(request, tag);
        } catch (Exception e) {
        }

    }

    /**
     * Same as enqueueTypedRequest, except that the caller's extra string comes back unchanged in
     * onSuccess, so one listener can tell apart several requests of the same type.
     */
    public void enqueueTypedRequestWithExtra(final String url, final String tag, final boolean cancelPrevious, final WeatherRequestListener listener, final RequestType requestType, final String extra) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DebugLog.logd("response: " + WeatherUtils.decodeResponse(response));
                if (listener != null) {
                    listener.onSuccess(requestType, WeatherUtils.decodeResponse(response), extra);
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("VolleyError", error.toString());
                DebugLog.loge("TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss") + "\n" + error);
                if (listener != null) {
                    if (error instanceof TimeoutError) {
                        listener.onError(requestType, 408, "Network Error");
                    } else if (error instanceof NoConnectionError) {
                        listener.onError(requestType, 201, "Network Error");
                    } else if (error instanceof AuthFailureError) {
                        listener.onError(requestType, 401, "Network Error");
                    } else if (error instanceof ServerError) {
                        listener.onError(requestType, 100, "Network Error");
                    } else if (error instanceof NetworkError) {
                        listener.onError(requestType, 102, "Network Error");
                    } else if (error instanceof ParseError) {
                        listener.onError(requestType, 103, "Network Error");
                    }
                }

            }
        }) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String body = new String(response.data, "UTF-8");
                    return Response.success(body, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 0.0F));
        request.setShouldCache(false);

        try {
            if (cancelPrevious) {
                BaseApplication.getInstance().getRequestQueue().cancelAll(tag);
            }

            BaseApplication.getInstance().addToRequestQueue(request, tag);
            // Logged only if enqueueing did not throw.
            DebugLog.loge("getResponseFromRequestGet TIME: " + UtilsLib.getDateTime(System.currentTimeMillis(), "HH:mm:ss"));
        } catch (Exception e) {
        }

    }
}
