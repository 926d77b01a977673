package com.ralsadex.applock.module.launch.activity;

import com.ralsadex.security.activity.TitleScreen;

/** A plain screen that the guide opens next. */
public class AppListActivity extends TitleScreen {
}
