/*
 * Stateless helpers used across the SDK: device and network identifiers, quiet closing of streams,
 * random ids and a map emptiness check. Failures inside them are logged through NxLogcat and
 * become null or a no-op instead of being thrown.
 */
package com.callalin.nexonanalyticssdk.util;

import android.content.Context;
import android.provider.Settings;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

/**
 * Helpers shared by the SDK's classes.
 */
public class NxUtils
{
    /**
     * Machine Id of this device (Android id).
     * @param context
     * @return android id, or null when the device gives none
     */
    public static String loadMachineId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * First IPv4 address of an interface that is up and not the loopback.
     * @return address, or null when there is none
     */
    public static String getLocalIpV4Address()
    {
        try
        {
            // Interfaces are visited in the order the system lists them. The first interface that
            // is up, is not loopback and holds an IPv4 address decides the result.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces()))
            {
                if (!networkInterface.isUp() || networkInterface.isLoopback())
                {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses()))
                {
                    // A four-byte raw address is IPv4. IPv6 addresses have 16 bytes and are
                    // skipped, so an interface with only IPv6 addresses yields nothing.
                    if (address.getAddress().length == 4)
                    {
                        return address.getHostAddress();
                    }
                }
            }
        }
        catch (SocketException e)
        {
            NxLogcat.e("getLocalIpV4Address, " + e.toString());
        }
        return null;
    }

    /**
     * Closes quietly. Null is allowed.
     */
    public static void close(Closeable closeable)
    {
        if (closeable == null)
        {
            return;
        }
        try
        {
            closeable.close();
        }
        catch (IOException e)
        {
            NxLogcat.e("close, " + e.toString());
        }
    }

    /**
     * Returns a random version 4 UUID in its 36-character hyphenated form, a new value on every
     * call.
     */
    public static String generateUUID()
    {
        return UUID.randomUUID().toString();
    }

    public static boolean isNullOrEmpty(Map<?, ?> map)
    {
        return map == null || map.isEmpty();
    }
}
