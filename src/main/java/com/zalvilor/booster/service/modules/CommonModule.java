/*
 * A BaseModule observer whose update only logs, ignoring both the observable and the event.
 */
package com.zalvilor.booster.service.modules;

import android.content.Context;

import java.util.Observable;

import com.ralsadex.security.utils.LogUtils.Logger;

public class CommonModule extends BaseModule {
    public CommonModule(Context context) {
        super(context);
    }

    @Override
    public void update(Observable observable, Object event) {
        Logger.i("evan boost", "CommonModule update");
    }
}
