/*
 * Turns a one-time chart response and a daily slot schedule into the entry list the one-time chart
 * shows. Bars inside the first slot window are kept, reversed and mapped to KEntity. Empty entries
 * are then appended up to the session close, whose time is also written to the contract's
 * oneEndTimeLiveData before the list is emitted.
 */
package com.example.lib_main.view_model

import com.example.lib_framework.module.ChartBean
import com.example.lib_framework.module.DailySlotBean
import com.github.yf.stockchart.entities.IKEntity
import com.github.yf.stockchart.entities.KEntity
import kotlinx.coroutines.flow.FlowCollector

internal class OneTimeChartMerger(private val contract: ViewModelContract) {
    suspend operator fun invoke(
        collector: FlowCollector<List<IKEntity>>,
        bean: ChartBean,
        dailySlot: DailySlotBean
    ) {
        val charts = bean.charts
        val list = ArrayList<IKEntity>()
        if (!charts.isNullOrEmpty()) {
            val firstItem = charts[0].openTime
            // Window bounds come from the first and last entries of the first day's slots; an
            // empty schedule or a null bound throws here.
            val openTime = dailySlot[0].slots.first()?.toLong()!!
            val closeTime = dailySlot[0].slots.last()?.toLong()!!
            contract.oneEndTimeLiveData.value = closeTime
            charts.filter { it.openTime in openTime..closeTime }.reversed().forEach {
                list.add(
                    KEntity(
                        high = it.high,
                        low = it.low,
                        open = it.open,
                        close = it.close,
                        volume = it.qty,
                        time = it.openTime
                    )
                )
            }
            // Pad with empty entries up to the session close; the last one carries the close time
            val minutes = (closeTime - firstItem) / 60000
            if (minutes > 0) {
                // Above 50 minutes each empty entry stands for 5 minutes, so 120 minutes give 24
                // entries while 30 minutes give 30.
                val line = (minutes / (if (minutes > 50) 5 else 1)).toInt()
                for (i in 1..line) {
                    val k = KEntity.obtainEmptyKEntity()
                    if (i == line) {
                        k.time = closeTime
                    }
                    list.add(k)
                }
            }
        }
        collector.emit(list)
    }
}
