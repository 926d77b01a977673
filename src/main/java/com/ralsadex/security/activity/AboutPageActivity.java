package com.ralsadex.security.activity;

/** The about page. */
public class AboutPageActivity extends TitleScreen {
}
