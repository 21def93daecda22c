package com.example.lib_framework.helper

/**
 * Type codes do not follow period length (S15 is 12, M3 is 11, MN1 is 16). Use subscribeType as
 * the string key.
 */
enum class ChartType(val type: Int, val subscribeType: String){
    S15(12,"s15"),   //15秒
    M1(1,"m1"),   //1 分钟
    M3(11,"m3"),  //3 分钟
    M5(2,"m5"), //5 分钟
    M10(3,"m10"), //10 分钟
    M15(4,"m15"), //15 分钟
    M30(5,"m30"), //30 分钟
    H1(6,"h1"), //1 小时
    H2(7,"h2"), //2 小时
    H4(8,"h4"), //4 小时
    D1(9,"d1"), //1 日
    W1(10,"w1"), //1 周
    MN1(16,"mn") //1 月
}
