/*
 * Reports each thread or AsyncTask launch by the "com.naver" package through
 * ThreadBridge.sendThreadReport, then performs the launch. Nothing is gated, so every call goes
 * through.
 */
package com.safedk.android.internal.partials;

import android.os.AsyncTask;

import com.safedk.android.utils.Logger;

import java.util.concurrent.Executor;

/**
 * SafeDK Thread partial for: com.naver
 *
 */
public class NaverThreadBridge {

    public static void threadStart(Thread targetInstance) {
        Logger.d("NaverThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/NaverThreadBridge;->threadStart(Ljava/lang/Thread;)V");
        // The report is sent before start, so starting a thread a second time still produces a
        // report before Thread.start throws IllegalThreadStateException.
        ThreadBridge.sendThreadReport("com.naver");
        targetInstance.start();
    }

    public static AsyncTask<Object, Object, Object> asyncTaskExecute(AsyncTask targetInstance, Object... object) {
        Logger.d("NaverThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/NaverThreadBridge;->asyncTaskExecute(Landroid/os/AsyncTask;[Ljava/lang/Object;)Landroid/os/AsyncTask;");
        ThreadBridge.sendThreadReport("com.naver");
        // As with threads, the report comes first, so executing a task that is running or finished
        // still reports before AsyncTask throws IllegalStateException.
        return targetInstance.execute(object);
    }

    public static AsyncTask<Object, Object, Object> asyncTaskExecuteOnExecutor(AsyncTask targetInstance, Executor executor, Object... object) {
        Logger.d("NaverThread|SafeDK: Partial-Thread> Lcom/safedk/android/internal/partials/NaverThreadBridge;->asyncTaskExecuteOnExecutor(Landroid/os/AsyncTask;Ljava/util/concurrent/Executor;[Ljava/lang/Object;)Landroid/os/AsyncTask;");
        ThreadBridge.sendThreadReport("com.naver");
        return targetInstance.executeOnExecutor(executor, object);
    }

}
