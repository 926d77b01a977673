/*
 * Forwards event names, with or without string parameters, to EventTracker, and reads the audio
 * mode to tell whether a call is in progress.
 */
package app;

import android.content.Context;
import android.media.AudioManager;

import com.ralsadex.security.utils.EventTracker;

import java.util.Map;

/** Reports a screen's event, and tells whether a call is going on. */
public class EventReporter {

    public static void report(Context context, String event) {
        EventTracker.logEvent(event, null);
    }

    public static void report(Context context, String event, Map<String, String> params) {
        EventTracker.logEvent(event, params);
    }

    public static boolean isInCall(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audio.getMode();
        // MODE_IN_COMMUNICATION covers voice and video calls made through apps and MODE_IN_CALL
        // ordinary phone calls; a phone that is only ringing counts as neither.
        return mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION;
    }
}
