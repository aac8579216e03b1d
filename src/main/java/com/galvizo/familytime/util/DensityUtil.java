package com.galvizo.familytime.util;

import android.content.Context;

public class DensityUtil {

    /**
     * dp to whole pixels for the context's screen density, rounded to nearest.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
