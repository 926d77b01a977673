package com.ralsadex.security.activity;

/** The notification settings. */
public class NotifyManagerActivity extends TitleScreen {
}
