/*
 * Keeps one process-wide map from package name to that package's latest finding. Every method
 * takes the instance lock, so scan threads and screens can share the map.
 */
package com.ralsadex.security.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import bean.AppInfoBean;

/**
 * The last scan's findings, one per package: state 0 when a danger is among them, 1 when a risk
 * is, 4 when all is safe.
 */
public class RiskStateHolder {

    public static final String EXTRA_STATE = "risk_state";
    public static final int STATE_FROM_NOTIFICATION = 1;
    public static final int STATE_DANGER = 0;
    public static final int STATE_RISK = 1;
    public static final int STATE_SAFE = 4;

    private static final RiskStateHolder instance = new RiskStateHolder();
    /**
     * A LinkedHashMap keeps packages in the order they were first added; a package that is put
     * again keeps its original place.
     */
    private final Map<String, AppInfoBean> risks = new LinkedHashMap<>();

    public static RiskStateHolder getInstance() {
        return instance;
    }

    public synchronized void reset() {
        risks.clear();
    }

    /** Keeps a dangerous or risky finding; a safe one clears what was held for its package. */
    public synchronized void add(AppInfoBean bean) {
        if (bean.isDanger() || bean.isRisk()) {
            // A later finding for the same package replaces the earlier one.
            risks.put(bean.getPackageName(), bean);
        } else {
            risks.remove(bean.getPackageName());
        }
    }

    public synchronized void remove(String packageName) {
        risks.remove(packageName);
    }

    public synchronized boolean contains(String packageName) {
        return risks.containsKey(packageName);
    }

    public synchronized int getRiskCount() {
        return risks.size();
    }

    /**
     * The first danger ends the loop, and otherwise any entry makes the state risk; for example,
     * {risk, danger} gives 0, {risk} gives 1 and an empty map gives 4.
     */
    public synchronized int getRiskState() {
        int state = STATE_SAFE;
        for (AppInfoBean bean : risks.values()) {
            if (bean.isDanger()) {
                return STATE_DANGER;
            }
            state = STATE_RISK;
        }
        return state;
    }
}
