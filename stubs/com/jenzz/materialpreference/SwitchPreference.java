// Stand-in for the material-preference library's SwitchPreference (not served by any registry here): the
// framework's own SwitchPreference, which it restyles.
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchPreference extends android.preference.SwitchPreference {

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
