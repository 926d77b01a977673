/*
 * Ignores its receiver event, since onEvent has an empty body.
 */
package com.ralsadex.security.virusupdate;

import app.listeners.BaseReceiver;

public class LongTimeNoUpdateVirusReceiver extends BaseReceiver
{

    private final String tag = "LongTimeNoUpdateVirus";

    @Override
    public void onEvent()
    {
    }


}
