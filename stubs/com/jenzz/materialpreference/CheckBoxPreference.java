// Stand-in for the material-preference library's CheckBoxPreference (not served by any registry here): the
// framework's own CheckBoxPreference, which it restyles.
package com.jenzz.materialpreference;

import android.content.Context;
import android.util.AttributeSet;

public class CheckBoxPreference extends android.preference.CheckBoxPreference {

    public CheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
