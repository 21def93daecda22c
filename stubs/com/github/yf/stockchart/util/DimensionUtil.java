// Stand-in for the stock chart library's DimensionUtil (com.github.yf.stockchart, not served):
// dp and sp to whole pixels from the display density.
package com.github.yf.stockchart.util;

import android.content.Context;

public class DimensionUtil {
    public static int dp2px(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int sp2px(Context context, float sp) {
        return Math.round(sp * context.getResources().getDisplayMetrics().scaledDensity);
    }
}
