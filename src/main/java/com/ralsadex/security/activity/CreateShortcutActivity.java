package com.ralsadex.security.activity;

/** Creating a home-screen shortcut. */
public class CreateShortcutActivity extends TitleScreen {
}
