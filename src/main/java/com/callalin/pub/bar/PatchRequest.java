/*
 * Builds and sends one call to the patch server. The request keeps its service, action, method,
 * body and listener. send stores the application context and then hands the request to
 * NetworkClient, which reads everything back through the getters; getUrl therefore needs send to
 * have run first. RequestBody gives the base JSON every call carries, and ReportData adds a
 * session's figures on top of it.
 */
package com.callalin.pub.bar;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One request to the patch server: its URL comes from the service and the action, its body from
 * B's fields, and the parsed answer goes to the listener, if any.
 */
class PatchRequest<R, B extends PatchRequest.RequestBody>
{
    private final ServiceType serviceType;
    private final ApiAction action;
    private final NetworkClient.HttpMethod method;
    private final B body;
    private final NetworkClient.ResponseListener<R> listener;
    private Context context;

    PatchRequest(ServiceType serviceType, ApiAction action, NetworkClient.HttpMethod method, B body, NetworkClient.ResponseListener<R> listener)
    {
        this.serviceType = serviceType;
        this.action = action;
        this.method = method;
        this.body = body;
        this.listener = listener;
    }

    void send(Context context)
    {
        // The application context is kept instead of the caller's, so an activity passed in isn't
        // held while the request is in flight.
        this.context = context.getApplicationContext();
        NetworkClient.executeRequest(this.context, this);
    }

    NetworkClient.HttpMethod getMethod()
    {
        return method;
    }

    String getUrl()
    {
        String serviceUrl = serviceType.getUrl(context);
        // A null service URL leaves the whole URL null instead of building a path on it. For
        // example, base and REPORT give base + "/report".
        return serviceUrl == null ? null : serviceUrl + "/" + action.getPath();
    }

    JSONObject getBody(Context context)
    {
        // A request without a body sends null. Otherwise the body is built fresh on each call from
        // the current config.
        return body == null ? null : body.toJson(context);
    }

    NetworkClient.ResponseListener<R> getListener()
    {
        return listener;
    }

    /**
     * What the version check sends: the app, its build, the SDK and the client config the server
     * picks the patch by.
     */
    static class RequestBody
    {
        JSONObject toJson(Context context)
        {
            JSONObject json = new JSONObject();
            try
            {
                NXPatcher.Config config = NXPatcher.getConfig();
                // An app id set in the config takes precedence; without one, the package name is
                // sent.
                json.put("app_id", config.getAppId() == null ? SdkUtils.getDefaultAppId(context) : config.getAppId());
                json.put("build_number", SdkUtils.getBuildVersion(context));
                json.put("build_version", SdkUtils.getVersionName(context));
                json.put("sdk_version", SdkUtils.getSdkVersion());
                json.put("os", "android");
                json.put("config", config.toJson());
            }
            catch (JSONException e)
            {
                // The error is printed, and the fields put before the failure are still returned.
                e.printStackTrace();
            }
            return json;
        }
    }

    /**
     * A download session's report: its result, error and the session's figures. Fields left null
     * are not sent.
     */
    static class ReportData extends RequestBody
    {
        private final String result;
        private final NXPatcher.Error error;
        /**
         * Boxed types let an unset figure stay null and be left out of the body, instead of being
         * sent as 0.
         */
        Integer prevPatchVersion;
        Long startTime;
        Long totalSize;
        Long downloadedSize;
        Integer totalCount;
        Integer downloadedCount;
        JSONArray appStates;
        String patchFileBaseUrl;
        String downloadingGroup;

        ReportData(String result, NXPatcher.Error error)
        {
            this.result = result;
            this.error = error;
        }

        @Override
        JSONObject toJson(Context context)
        {
            // Starts from the version-check fields, so every report also carries the app, build,
            // SDK and config.
            JSONObject json = super.toJson(context);
            try
            {
                // This works because JSONObject.put with a null value removes the key. For
                // example, a report with only result set sends the base fields plus result.
                json.put("result", result);
                json.put("error", error == null ? null : error.toJson());
                json.put("prev_patch_version", prevPatchVersion);
                json.put("start_time", startTime);
                json.put("total_size", totalSize);
                json.put("downloaded_size", downloadedSize);
                json.put("total_count", totalCount);
                json.put("downloaded_count", downloadedCount);
                json.put("app_states", appStates);
                json.put("patch_file_base_url", patchFileBaseUrl);
                json.put("downloading_group", downloadingGroup);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            return json;
        }
    }
}
