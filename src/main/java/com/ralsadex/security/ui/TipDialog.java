/*
 * Holds no state or behaviour; it only declares an empty listener type.
 */
package com.ralsadex.security.ui;

/** A tip shown over the settings screen; its listener is told of the user's answer. */
public class TipDialog {

    public interface TipDialogListener {
    }
}
