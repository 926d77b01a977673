/*
 * Builds its whole UI in code: one TextView holding getTitle(), the activity's label unless set
 * otherwise, becomes the content view.
 */
package com.ralsadex.security.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

/** A plain screen that shows its label from the manifest: the screens the app only opens. */
public class TitleScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView title = new TextView(this);
        title.setText(getTitle());
        setContentView(title);
    }
}
