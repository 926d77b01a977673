package com.ralsadex.security.activity;

/** The language choice. */
public class MultiLanguageActivity extends TitleScreen {
}
