// Stand-in for the antivirus engine's "security enabled" check (outside code that can't be had
// here): protection counts as on while the app's real-time protection is on.
package com.ralsadex.security.virusengine.util;

import android.content.Context;

import com.ralsadex.security.utils.SharedPrefsUtil;

public class SecurityEnabledChecker {

    public static boolean check(Context context) {
        return SharedPrefsUtil.getInstance().isTimeProtectOpen();
    }
}
