/*
 * Enables or disables a button and sets its opacity to match: full when enabled, half when
 * disabled.
 */
package ru.welrarix.fogsofttimemanagement.helpers;

import android.widget.Button;

public class ButtonHelper {
    public static void enableButton(Button btn) {
        btn.setAlpha(1F);
        btn.setEnabled(true);
    }

    public static void disableButton(Button btn) {
        btn.setAlpha(0.5F);
        btn.setEnabled(false);
    }
}
