// Stand-in for the antivirus engine's threat information (outside code that can't be had here):
// every threat this stand-in finds is a signature match, so each gets the signature reasons.
package com.ralsadex.security.virusengine.info;

import android.content.Context;

import com.zalvilor.security.R;

import java.util.ArrayList;
import java.util.List;

public class ThreatReasonLookup {

    /** The string resources that explain the threat; none for an unknown one. */
    public static List<Integer> getReasonResIds(Context context, String threatId) {
        List<Integer> reasons = new ArrayList<>();
        if (threatId != null && !threatId.isEmpty()) {
            reasons.add(R.string.threat_reason_signature);
            reasons.add(R.string.threat_reason_delete);
        }
        return reasons;
    }
}
