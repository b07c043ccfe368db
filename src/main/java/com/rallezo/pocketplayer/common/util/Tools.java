package com.rallezo.pocketplayer.common.util;

import android.content.Context;

public class Tools {

    /**
     * dp to pixels at the display's density: 110 at density 2 gives 220.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
