package com.raltafen.yunhis_patient.util;

import android.content.Context;

/**
 * dp 与像素的换算。
 */
public class DensityUtil {

    /**
     * dp 换成像素，四舍五入。例：密度 2.0 时 15dp → 30px。
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds half up for positive values, e.g. 3dp at density 1.5
        // is 4.5 → 5.
        return (int) (dpValue * scale + 0.5f);
    }
}
