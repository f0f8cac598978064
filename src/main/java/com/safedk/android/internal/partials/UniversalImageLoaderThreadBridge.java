/*
 * Reports thread starts and executor submissions made by the "com.nostra13.universalimageloader"
 * package through ThreadBridge.sendThreadReport, then performs them unchanged. There is no gate,
 * and because the report comes before the call, a launch that is rejected or fails is still
 * reported.
 */
package com.safedk.android.internal.partials;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

/**
 * SafeDK Thread partial for: com.nostra13.universalimageloader
 *
 */
public class UniversalImageLoaderThreadBridge {

    public static void threadStart(Thread targetInstance) {
        Logger.d("UniversalImageLoaderThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/UniversalImageLoaderThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        ThreadBridge.sendThreadReport("com.nostra13.universalimageloader");
        targetInstance.start();
    }

    public static void executorExecute(Executor targetInstance, final Runnable runnable) {
        Logger.d("UniversalImageLoaderThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/UniversalImageLoaderThreadBridge;->executorExecute(Ljava/util/concurrent/Executor;Ljava/lang/Runnable;)V");
        // One report is sent per submitted runnable, whichever executor receives it.
        ThreadBridge.sendThreadReport("com.nostra13.universalimageloader");
        targetInstance.execute(runnable);
    }

}
