/*
 * Sets the main layout, records the first-entry time once, then starts ScanService every time the
 * screen is created.
 */
package com.ralsadex.security;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralsadex.security.service.ScanService;
import com.ralsadex.security.utils.SharedPrefsUtil;
import com.zalvilor.security.R;

/** The launcher: shows the app's name and sets the app's parts going. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SharedPrefsUtil prefs = SharedPrefsUtil.getInstance();
        if (prefs.isFirstEnterApp()) {
            // The time is written only while the flag is still set, and before the flag is
            // cleared, so later launches keep the first time.
            prefs.updateFirstEnterAppTime();
            prefs.setFirstEnterApp(false);
        }
        // Runs again on each recreation, such as a rotation; startService on a running service
        // delivers another start rather than a second instance.
        startService(new Intent(this, ScanService.class));
    }
}
