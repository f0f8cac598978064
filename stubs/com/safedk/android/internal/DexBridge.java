package com.safedk.android.internal;

import com.safedk.android.analytics.StartTimeStats;

/**
 * Stand-in for SafeDK's SDK gate (outside code): every SDK it gates is enabled, measures go to
 * StartTimeStats.
 */
public class DexBridge {

    public static boolean isSDKEnabled(String sdkPackage) {
        return true;
    }

    /** Takes "sdkPackage|method", starts measuring the method when the SDK is enabled. */
    public static boolean startMeasureIfSDKEnabled(String sdkAndMethod) {
        int split = sdkAndMethod.indexOf('|');
        String sdk = split < 0 ? sdkAndMethod : sdkAndMethod.substring(0, split);
        if (!isSDKEnabled(sdk)) {
            return false;
        }
        StartTimeStats.getInstance().startMeasure(sdk, sdkAndMethod.substring(split + 1));
        return true;
    }

    /** Makes an instance of the class named by its type descriptor ("Lpkg/Name;") without constructing it. */
    public static Object generateEmptyObject(String descriptor) {
        String name = descriptor.substring(1, descriptor.length() - 1).replace('/', '.');
        try {
            Class<?> type = Class.forName(name);
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            java.lang.reflect.Field field = unsafeClass.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return unsafeClass.getMethod("allocateInstance", Class.class).invoke(field.get(null), type);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot make an empty " + name, e);
        }
    }
}
