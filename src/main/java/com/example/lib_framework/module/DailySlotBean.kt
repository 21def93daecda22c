/*
 * The bean is itself the list; each Item holds nullable slot strings.
 */
package com.example.lib_framework.module

/**
 * 交易时段: slots 为开收盘时间(毫秒)
 */
class DailySlotBean : ArrayList<DailySlotBean.Item>() {

    class Item(val slots: List<String?>)
}
