/*
 * Loads the ignored rows from IgnoredAppDao once, in onCreate, and shows them in a vertical list.
 * The empty placeholder appears either when the list starts empty or when the adapter reports
 * through OnEmptyListener that it has become empty.
 */
package com.ralsadex.security.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralsadex.security.adapter.IgnoredAppAdapter;
import com.ralsadex.security.sqlite.dao.IgnoredAppDao;
import com.zalvilor.security.R;

/** The ignore list: the items the user chose to ignore; deleting one makes it count again. */
public class IgnoreListActivity extends AppCompatActivity implements IgnoredAppAdapter.OnEmptyListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ignore_list_activity);
        RecyclerView list = findViewById(R.id.ignore_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        // The activity fills both remaining arguments, serving as the adapter's Context and as its
        // OnEmptyListener.
        IgnoredAppAdapter adapter = new IgnoredAppAdapter(new IgnoredAppDao(this).queryAll(true), this, this);
        list.setAdapter(adapter);
        // An initially empty list gets the placeholder here, because nothing else has called
        // onEmpty yet.
        if (adapter.getItemCount() == 0) {
            onEmpty();
        }
    }

    @Override
    public void onEmpty() {
        // Only ever makes the placeholder visible; nothing here hides it again.
        findViewById(R.id.ignore_empty).setVisibility(View.VISIBLE);
    }
}
