/*
 * Looks the label up in the app's resources through MyApplication.context, which must be set
 * before the first call.
 */
package com.ralsadex.security.utils;

import com.ralsadex.security.MyApplication;
import com.zalvilor.security.R;

/** The label of a finding's kind: risk type 1 is a virus, others a risk. */
public class RiskLabelFormatter {

    public static String format(int riskType) {
        return MyApplication.context.getString(riskType == 1 ? R.string.risk_type_virus : R.string.risk_type_risk);
    }
}
