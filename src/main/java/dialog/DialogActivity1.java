/*
 * Shows a dialog-styled screen whose title and button label come from the intent built by
 * createIntent. The button starts BoosterActivity with entrance "battery_dialog" and closes the
 * dialog. While the screen lives it listens for the close broadcast: the receiver is registered in
 * onCreate and removed in onDestroy, so other code can dismiss it at any time.
 */
package dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvilor.booster.activity.BoosterActivity;
import com.zalvilor.security.R;

/**
 * A dialog-styled screen with the title and button text it is given; the button opens the
 * booster. The broadcast "action_for_close_battery_tip_dialog" closes it.
 */
public class DialogActivity1 extends Activity {

    /**
     * One receiver instance per activity, so the register and unregister calls refer to the same
     * object.
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Sets the extras that onCreate reads back. The title and button text may be null, in which
     * case the views show empty text.
     */
    public static Intent createIntent(Context context, String title, int type, String buttonText) {
        return new Intent(context, DialogActivity1.class)
                .putExtra("title", title)
                .putExtra("type", type)
                .putExtra("button_text", buttonText);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_activity);
        ((TextView) findViewById(R.id.dialog_title)).setText(getIntent().getStringExtra("title"));
        Button button = findViewById(R.id.dialog_button);
        button.setText(getIntent().getStringExtra("button_text"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entrance extra marks this dialog as the booster's opener. Finishing
                // afterwards keeps the dialog from remaining behind the booster screen.
                startActivity(new Intent(DialogActivity1.this, BoosterActivity.class).putExtra("entrance", "battery_dialog"));
                finish();
            }
        });
        // Registered after the views are set up. unregisterReceiver throws for a receiver that was
        // never registered, so this call must stay paired with the one in onDestroy.
        registerReceiver(closeReceiver, new IntentFilter("action_for_close_battery_tip_dialog"));
    }

    @Override
    protected void onDestroy() {
        // Removed before the superclass teardown so the receiver does not outlive the screen.
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
