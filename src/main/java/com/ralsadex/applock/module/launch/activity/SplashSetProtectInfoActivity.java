package com.ralsadex.applock.module.launch.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ralsadex.applock.R;
import com.ralsadex.applock.module.base.BaseActivity;

/** A plain screen that the guide opens next. */
public class SplashSetProtectInfoActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.protect_info_title);
        setContentView(title);
    }
}
