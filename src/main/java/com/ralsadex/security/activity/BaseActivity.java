/*
 * Template for scan screens: onCreate sets the subclass's layout and then calls initData before
 * initViews, so views can be bound to data that is already loaded. Every such screen gets the scan
 * menu in its toolbar.
 */
package com.ralsadex.security.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.View;

import com.zalvilor.security.R;

/** A scan screen: its layout, then its data, then its views; the toolbar's menu. */
public abstract class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        initData();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scan_menu, menu);
        return true;
    }

    /**
     * Typed shortcut for findViewById; the cast to T is unchecked, so a wrong type fails where the
     * result is used.
     */
    protected <T extends View> T findView(int id) {
        return findViewById(id);
    }

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initViews();
}
