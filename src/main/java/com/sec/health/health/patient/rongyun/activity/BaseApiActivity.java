/*
 * Request callbacks are reposted to the UI thread through runOnUiThread before they reach the
 * subclass's two abstract handlers, so those handlers can safely touch views.
 */
package com.sec.health.health.patient.rongyun.activity;

import me.add1.exception.BaseException;
import me.add1.network.AbstractHttpRequest;
import me.add1.network.ApiCallback;

public abstract class BaseApiActivity extends BaseActivity implements ApiCallback {

    @Override
    public void onComplete(final AbstractHttpRequest request, final Object obj) {
        // The final parameters let the anonymous runnable capture them for the later call on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCallApiSuccess(request, obj);
            }
        });
    }

    @Override
    public void onFailure(final AbstractHttpRequest request, final BaseException error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCallApiFailure(request, error);
            }
        });
    }

    public abstract void onCallApiSuccess(AbstractHttpRequest request, Object obj);

    public abstract void onCallApiFailure(AbstractHttpRequest request, BaseException error);
}
