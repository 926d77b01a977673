package com.zalvilor.booster.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalvilor.booster.R;

/** The booster's screen, opened from a boost notification with its "entrance". */
public class BoosterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(R.string.btn_boost_txt);
        setContentView(title);
    }
}
