// Stand-in for the stock chart library's NumberFormatUtil (com.github.yf.stockchart, not served):
// the price formatting the app relies on, done for real.
package com.github.yf.stockchart.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class NumberFormatUtil {
    //合约价格的小数位数
    public static int contractScale = 2;

    public static void setContractScale(int scale) {
        contractScale = scale;
    }

    //去掉末尾的 0, 不用科学计数法, 如 0.25 为 "0.25", 1.0 为 "1", 100.50 为 "100.5"
    public static String format0(double value) {
        return BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
    }

    //最小变动价位等: 同 format0, 所以 0.01 的 scale 为 2
    public static String formatPrice(double price) {
        return format0(price);
    }

    //显示的价格: 按 contractScale 位小数四舍五入, 不分组, 可再交给 BigDecimal 解析
    public static String formatPrice(float price) {
        return new BigDecimal(Float.toString(price)).setScale(contractScale, RoundingMode.HALF_UP).toPlainString();
    }
}
