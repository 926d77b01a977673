// Stand-in for the antivirus engine's device-info helper (the engine is outside code that can't
// be had here): it reads the same facts from the platform's Build values.
package com.ralsadex.security.virusengine.device;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

    /** androidSdk: the release name; sdkVersion: the API level; model: the device model. */
    public static Map<String, String> getInfo(Context context) {
        Map<String, String> info = new HashMap<>();
        info.put("androidSdk", Build.VERSION.RELEASE);
        info.put("sdkVersion", String.valueOf(Build.VERSION.SDK_INT));
        info.put("model", Build.MODEL);
        return info;
    }
}
