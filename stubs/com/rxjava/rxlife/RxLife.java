// Stand-in for RxLife (rxjava3): binds an Observable to a LifecycleOwner.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

public final class RxLife {

    private RxLife() {
    }

    /**
     * Observes on the main thread and disposes when the owner is destroyed.
     */
    public static <T> RxConverter<T> toMain(LifecycleOwner owner) {
        return upstream -> new ObservableLife<>(upstream.observeOn(AndroidSchedulers.mainThread()), owner);
    }
}
