/*
 * RxJava observer for calls that return HttpLibResultModel, routing each answer to abstract hooks:
 * onResult for code 200, onError with code and message otherwise, and onOver when the stream
 * completes or fails. It holds its own Disposable so callers can cancel it. It can be bound to an
 * Activity or Dialog so that answers arriving after that screen is gone are dropped.
 */
package com.tm.face.http.base;

import android.app.Activity;
import android.app.Dialog;

import com.tm.face.root.AppConfig;
import com.tm.face.utils.LogUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.util.EndConsumerHelper;

import java.util.concurrent.atomic.AtomicReference;

public abstract class HttpLibObserver<T> implements
        Observer<HttpLibResultModel<T>>, Disposable {
    public static boolean isToastErr = true;

    /**
     * Holds the upstream subscription; it is set once in onSubscribe and swapped for DISPOSED by
     * dispose.
     */
    final AtomicReference<Disposable> disposable = new AtomicReference<>();
    private Activity activity;
    private Dialog dialog;

    protected HttpLibObserver() {
    }

    /**
     * Any other type, including null, binds nothing, so every answer is delivered.
     */
    public HttpLibObserver(Object activity) {
        if (activity instanceof Activity) {
            this.activity = (Activity) activity;
        } else if (activity instanceof Dialog) {
            this.dialog = (Dialog) activity;
        }
    }


    @Override
    public final void onSubscribe(Disposable disposable) {
        // setOnce accepts only the first subscription; a second one is disposed and reported, and
        // onStart does not run again.
        if (EndConsumerHelper.setOnce(this.disposable, disposable,
                getClass())) {
            onStart();
        }
    }

    @Override
    public void onNext(HttpLibResultModel<T> t) {
        if (activity != null) {
            // A dropped answer skips onError and onResult, but onOver still runs later from
            // onComplete.
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        } else if (dialog != null) {
            if (!dialog.isShowing()) {
                return;
            }
        }

        // Only 200 counts as success. For example, code 401 with message m calls onError("401", m)
        // and skips onResult.
        if (t.getCode() != 200) {

            onError(t.getCode() + "", t.getMessage());

        } else {
            onResult(t.getData());
        }

    }

    /**
     * A failed request (network, timeout, unreadable answer) reaches the same hooks as an error
     * code: onError with the app's network message, then onOver.
     */
    @Override
    public void onError(Throwable e) {
        if (e != null && e.getMessage() != null) {
            LogUtils.e("HttpError:" + e.getMessage());
        }
        onError("-1", AppConfig.http_err_other);
        onOver();
    }

    @Override
    public void onComplete() {
        onOver();
    }

    protected void onStart() {
    }

    @Override
    public final boolean isDisposed() {
        return disposable.get() == DisposableHelper.DISPOSED;
    }

    @Override
    public final void dispose() {
        DisposableHelper.dispose(disposable);
    }

    protected abstract void onError(String code, String err);

    protected abstract void onResult(T t);

    protected abstract void onOver();
}
