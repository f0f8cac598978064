/*
 * Maps each patch server action to its path. PatchRequest appends the path after the service URL
 * and a slash.
 */
package com.callalin.pub.bar;

/**
 * Action of a request, the last part of its URL.
 */
enum ApiAction
{
    VERSION_CHECK("version"),
    REPORT("report");

    private final String path;

    ApiAction(String path)
    {
        this.path = path;
    }

    String getPath()
    {
        return path;
    }
}
