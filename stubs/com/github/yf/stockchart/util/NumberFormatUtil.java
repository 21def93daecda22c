// Stand-in for the stock chart library's NumberFormatUtil (com.github.yf.stockchart, not served):
// the price formatting the app relies on, done for real.
package com.github.yf.stockchart.util;

import java.math.BigDecimal;

public class NumberFormatUtil {
    //合约价格的小数位数
    public static int contractScale = 2;

    public static void setContractScale(int scale) {
        contractScale = scale;
    }

    //最小变动价位等: 去掉末尾的 0, 不用科学计数法, 如 0.25 为 "0.25", 1.0 为 "1"
    public static String formatPrice(double price) {
        return BigDecimal.valueOf(price).stripTrailingZeros().toPlainString();
    }
}
