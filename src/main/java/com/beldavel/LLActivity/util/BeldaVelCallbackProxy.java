/*
 * Wraps a callback so that each call is posted to the looper of the thread that built the proxy,
 * or to the main looper when that thread has none. The wrapped callback therefore runs later on
 * that thread, never inside OnCallback itself.
 */
package com.beldavel.LLActivity.util;

import android.os.Handler;
import android.os.Looper;

import com.beldavel.LLActivity.ILLLibSetCallback;

public class BeldaVelCallbackProxy implements ILLLibSetCallback {

    public enum HandlerMode {
        SaveThread
    }

    private final ILLLibSetCallback callback;
    private final Handler handler;

    public BeldaVelCallbackProxy(ILLLibSetCallback callback, HandlerMode mode) {
        this.callback = callback;
        Looper looper = Looper.myLooper();
        // A thread without a looper, such as a plain worker thread, falls back to the main thread.
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public void OnCallback(Object... args) {
        handler.post(() -> callback.OnCallback(args));
    }
}
