package ru.welrarix.fogsofttimemanagement.helpers;

import android.content.Context;

/**
 * Converts density-independent pixels to the screen's pixels.
 */
public class DimensionsHelper {
    public static int dpToPix(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
