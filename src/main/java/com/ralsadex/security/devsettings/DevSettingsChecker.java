package com.ralsadex.security.devsettings;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public class DevSettingsChecker implements DevSettingsCallback {
    private Context context;
    private AdbCheckCallbacks.AdbCheckListener listener;

    @Override
    public void start(final Context context) {
        this.context = context;
        try {
            openDevelopmentSettings(context);
        } catch (Exception e) {
            e.printStackTrace();
            // The settings screen can't be opened: the setting is judged as it stands.
            onActivityResult(10003, Activity.RESULT_CANCELED, null);
        }
    }

    /**
     * The context must be an Activity, or the cast throws; start() then judges the setting at
     * once.
     * Request code 10003 must match the case in onActivityResult.
     */
    public void openDevelopmentSettings(final Context context) {
        Intent intent = new Intent("/");
        ComponentName cm = new ComponentName("com.android.settings","com.android.settings.Settings$DevelopmentSettingsActivity");
        intent.setComponent(cm);
        intent.setAction("android.intent.action.VIEW");
        ((Activity) context).startActivityForResult(intent, 10003);
    }

    @Override
    public void setListener(AdbCheckCallbacks.AdbCheckListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 10003:
                // This is read when the settings screen returns, so the check sees any change the
                // user made there. An absent setting counts as off.
                boolean isEnabled = Settings.Global.getInt(this.context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) != 0;
                // the check passes only while USB debugging is switched off
                AdbCheckResult result = new AdbCheckResult(!isEnabled, this);
                // With no listener set, the result is dropped.
                if (this.listener != null) {
                    this.listener.onAdbCheckResult(result);
                }
                break;
        }
    }
}
