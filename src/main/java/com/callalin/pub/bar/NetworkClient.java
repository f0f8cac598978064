/*
 * Runs JSON HTTP requests through a shared Volley queue on one background looper thread and hands
 * each outcome to a listener as a PatchResponse. sendRequest and executeRequest post work to that
 * thread, where performRequest enqueues a JsonObjectRequest and blocks on its future through
 * awaitResponse. Failures never reach callers as exceptions: they are folded into the returned
 * JSON as an "error" object, sometimes with the HTTP "status". One thread runs the posted tasks in
 * order and each task blocks until a response or timeout, so requests are handled one after
 * another and listeners are called on that thread, not the main thread.
 */
package com.callalin.pub.bar;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONException;
import org.json.JSONObject;

class NetworkClient
{
    enum HttpMethod
    {
        GET,
        POST,
        PUT,
        DELETE
    }

    interface ResponseListener<T>
    {
        public void onResponse(T response);
    }

    private static RequestQueue requestQueue = null;
    private static Handler networkHandler = null;

    /**
     * Any value without a case keeps the initial GET, which is also GET's own mapping.
     */
    private static int httpMethodCode(HttpMethod method)
    {
        int methodCode = Request.Method.GET;
        switch (method)
        {
            case POST:
            {
                methodCode = Request.Method.POST;
                break;
            }
            case PUT:
            {
                methodCode = Request.Method.PUT;
                break;
            }
            case DELETE:
            {
                methodCode = Request.Method.DELETE;
                break;
            }
        }

        return methodCode;
    }

    static String resolveHostAddress(String baseUrl)
    {
        String hostname = baseUrl;

        if (hostname.contains("://"))
            hostname = hostname.substring(hostname.lastIndexOf("://") + 3);

        if (hostname.contains("/"))
            hostname = hostname.substring(0, hostname.indexOf("/"));

        try
        {
            InetAddress address = InetAddress.getByName(hostname);

            if (address != null)
                return address.getHostAddress();
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Waits at most ten seconds and turns every failure into a JSON object instead of an
     * exception. A timeout gives error code 80001 and a NoConnectionError cause gives 80002. Any
     * other Volley error that carries a response records its status, and for 400, 401 and 403 an
     * "error" object in the server body is copied unchanged. All remaining cases, including error
     * bodies that cannot be parsed, end with the exception's message as an error with no code.
     */
    private static JSONObject awaitResponse(Context context, RequestFuture<JSONObject> future)
    {
        JSONObject response = null;
        try
        {
            response = future.get(10, TimeUnit.SECONDS);
        }
        catch (InterruptedException | ExecutionException | TimeoutException e)
        {
            response = new JSONObject();

            if (e instanceof TimeoutException)
            {
                putError(response, 80001, "Timeout");
            }
            else
            {
                if (e.getCause() instanceof VolleyError)
                {
                    if (e.getCause() instanceof NoConnectionError)
                    {
                        putError(response, 80002, "Connection Error");
                        return response;
                    }

                    NetworkResponse networkResponse = ((VolleyError) e.getCause()).networkResponse;
                    if (networkResponse != null)
                    {
                        try
                        {
                            // The status is stored before the body is parsed, so it stays in the
                            // result when the generic exception error is added afterwards, because
                            // that step replaces only the "error" key.
                            response.put("status", networkResponse.statusCode);
                            if (networkResponse.statusCode == 400 || networkResponse.statusCode == 403 || networkResponse.statusCode == 401)
                            {
                                String errorBodyString = new String(networkResponse.data, "UTF-8");
                                JSONObject obj = new JSONObject(errorBodyString);

                                if (obj.has("error"))
                                {
                                    response.put("error", obj.getJSONObject("error"));
                                    return response;
                                }
                            }
                        }
                        catch (JSONException | UnsupportedEncodingException e1)
                        {
                            e1.printStackTrace();
                        }
                    }
                }
                putExceptionError(response, e);
            }
        }

        return response;
    }

    /**
     * Runs the request on the network thread and always calls the listener, wrapping error JSON in
     * a PatchResponse too, so the listener must not be null.
     */
    static void sendRequest(final Context context, final HttpMethod method, final String url, final JSONObject body,
            final ResponseListener listener)
    {
        Handler handler = getNetworkHandler(context);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject response = performRequest(context, method, url, body);
                listener.onResponse(new PatchResponse(context, response));
            }
        });
    }

    /**
     * Follows the same flow as sendRequest but takes the method, URL and body from the
     * PatchRequest, building the body on the network thread. The callback is skipped when the
     * request has no listener.
     */
    static void executeRequest(final Context context, final PatchRequest request)
    {
        Handler handler = NetworkClient.getNetworkHandler(context);
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                JSONObject result = performRequest(context, request.getMethod(), request.getUrl(), request.getBody(context));
                if (request.getListener() != null)
                {
                    PatchResponse response = new PatchResponse(context, result);
                    request.getListener().onResponse(response);
                }
            }
        });

    }

    /**
     * Produces {"error": {"code", "message"}}; a code of zero or less is left out, which is how
     * exception-based errors end up without a code.
     */
    private static void putError(JSONObject response, int code, String message)
    {
        try
        {
            JSONObject error = new JSONObject();
            if (code > 0)
                error.put("code", code);
            error.put("message", message);

            response.put("error", error);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private static void putExceptionError(JSONObject response, Exception e)
    {
        putError(response, 0, e.getLocalizedMessage());
    }

    /**
     * Created on first use with the first caller's context and then shared by every request.
     */
    private static RequestQueue getRequestQueue(Context context)
    {
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(context);
        }

        return requestQueue;
    }


    /**
     * Logs the request, then enqueues it with a 3000 ms initial timeout, up to three retries and a
     * 1.5 backoff multiplier, and blocks in awaitResponse. The outer ten-second wait caps the
     * caller even while Volley is still retrying, and in that case the caller sees the Timeout
     * error.
     */
    private static JSONObject performRequest(Context context, HttpMethod method, String url, JSONObject body)
    {
        NXDebugLog.debug("Request : " + url + (body == null ? "" : body.toString()));

        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonObjectRequest request = new JsonObjectRequest(httpMethodCode(method), url, body, future, future);
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 3, 1.5f));

        getRequestQueue(context).add(request);

        JSONObject response = awaitResponse(context, future);

        NXDebugLog.debug("Response : " + response.toString());

        return response;
    }

    /**
     * Starts the looper thread on first use and queues a Google Play services security-provider
     * update as its very first task. Because the looper runs tasks in order, the update runs
     * before any request posted afterwards. Its failures are only logged, and requests still
     * proceed.
     */
    private static Handler getNetworkHandler(final Context context)
    {
        if (networkHandler == null)
        {
            HandlerThread handlerThread = new HandlerThread("com.callalin.pub.bar.network");
            handlerThread.start();
            networkHandler = new Handler(handlerThread.getLooper());
            networkHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    installProviderIfNeeded(context);
                }
            });
        }

        return networkHandler;
    }


    private static void installProviderIfNeeded(Context context)
    {
        try
        {
            ProviderInstaller.installIfNeeded(context);
        }
        catch (GooglePlayServicesRepairableException e)
        {
            e.printStackTrace();
        }
        catch (GooglePlayServicesNotAvailableException e)
        {
            e.printStackTrace();
        }
    }
}
