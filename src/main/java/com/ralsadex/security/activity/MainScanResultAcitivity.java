package com.ralsadex.security.activity;

/** The scan result screen a notification click opens. */
public class MainScanResultAcitivity extends TitleScreen {
}
