// Stand-in for com.google.android.gms.common.api.PendingResult (Google Play services): the result
// of a Play services call. The stand-ins work out the result at once; a callback set on the main
// thread gets it posted to the main looper, as the real SDK delivers it. A callback set on any
// other thread (an IntentService worker) gets it at once on that thread, since the main looper
// need not run meanwhile.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(result);
                }
            });
        } else {
            callback.onResult(result);
        }
    }

    public R await(long time, TimeUnit unit) {
        return result;
    }
}
