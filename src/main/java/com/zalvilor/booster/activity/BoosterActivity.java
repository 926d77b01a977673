package com.zalvilor.booster.activity;

import com.ralsadex.security.activity.TitleScreen;

/** The booster's screen, opened from a boost notification with its "entrance". */
public class BoosterActivity extends TitleScreen {
}
