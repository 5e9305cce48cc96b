/*
 * Binds the launcher's splash container by finding R.id.splash_container in the source view as a
 * FrameLayout and storing it on the activity; unbind does nothing.
 */
package com.dordabex.weightt.qrcode.activity;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dordabex.weightt.qrcode.R;

public class LauncherActivity_ViewBinding implements Unbinder {


    public LauncherActivity_ViewBinding(final LauncherActivity target, View source) {

        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field 'mSplashContainer'", FrameLayout.class);

    }

    @Override
    public void unbind() {
    }

}
