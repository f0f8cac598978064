package com.callalin.pub.bar;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.a.a.a.n;
import com.a.a.o;
import com.a.a.u;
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

    private static o requestQueue = null;
    private static Handler networkHandler = null;

    // request method codes: 0 GET, 1 POST, 2 PUT, 3 DELETE
    private static int httpMethodCode(HttpMethod method)
    {
        int methodCode = 0;
        switch (method)
        {
            case POST:
            {
                methodCode = 1;
                break;
            }
            case PUT:
            {
                methodCode = 2;
                break;
            }
            case DELETE:
            {
                methodCode = 3;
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

    private static JSONObject awaitResponse(Context context, n<JSONObject> future)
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
                if (e.getCause() instanceof u)
                {
                    if (e.getCause() instanceof com.a.a.l)
                    {
                        putError(response, 80002, "Connection Error");
                        return response;
                    }

                    com.a.a.k volleyError = ((u) e.getCause()).a;
                    if (volleyError != null)
                    {
                        try
                        {
                            response.put("status", volleyError.a);
                            if (volleyError.a == 400 || volleyError.a == 403 || volleyError.a == 401)
                            {
                                String errorBodyString = new String(volleyError.b, "UTF-8");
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

    private static o getRequestQueue(Context context)
    {
        if (requestQueue == null)
        {
            requestQueue = com.a.a.a.o.a(context);
        }

        return requestQueue;
    }


    private static JSONObject performRequest(Context context, HttpMethod method, String url, JSONObject body)
    {
        NXDebugLog.debug("Request : " + url + (body == null ? "" : body.toString()));

        n<JSONObject> future = n.a();
        com.a.a.a.k request = new com.a.a.a.k(httpMethodCode(method), url, body, future, future);
        request.a(new com.a.a.e(3000, 3, 1.5f));

        getRequestQueue(context).a(request);

        JSONObject response = awaitResponse(context, future);

        NXDebugLog.debug("Response : " + response.toString());

        return response;
    }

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
