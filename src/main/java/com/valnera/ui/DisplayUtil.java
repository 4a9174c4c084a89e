package com.valnera.ui;

import android.content.Context;

public class DisplayUtil {

    /** Rounds to the nearest pixel. */
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
