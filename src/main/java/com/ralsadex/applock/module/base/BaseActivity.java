package com.ralsadex.applock.module.base;

import android.support.v7.app.AppCompatActivity;

/** The app lock's screens. */
public class BaseActivity extends AppCompatActivity {
}
