// Stand-in for RxLife's ObservableLife: subscribes so that the owner's destruction disposes
// the subscription.
package com.rxjava.rxlife;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Offers only two of the subscribe overloads; each subscription is disposed on the owner's
 * ON_DESTROY, or at once if the owner is already destroyed, and the lifecycle observer is added on
 * the main thread.
 */
public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public void subscribe(Observer<? super T> observer) {
        upstream.doOnSubscribe(this::bind).subscribe(observer);
    }

    public Disposable subscribe(Consumer<? super T> onNext, Consumer<? super Throwable> onError) {
        return upstream.doOnSubscribe(this::bind).subscribe(onNext, onError);
    }

    /**
     * Disposes the subscription, without further events, once the owner is destroyed.
     */
    private void bind(Disposable subscription) {
        Runnable action = () -> {
            if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                subscription.dispose();
                return;
            }
            owner.getLifecycle().addObserver(new LifecycleEventObserver() {
                @Override
                public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                    if (event == Lifecycle.Event.ON_DESTROY) {
                        subscription.dispose();
                        source.getLifecycle().removeObserver(this);
                    }
                }
            });
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            AndroidSchedulers.mainThread().scheduleDirect(action);
        }
    }
}
