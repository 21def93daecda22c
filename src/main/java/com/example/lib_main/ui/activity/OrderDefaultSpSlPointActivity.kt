/*
 * Gives OrderDefaultActivity its layout, adapter and copier. Saving runs the copier to write a
 * row's sp, sl and openSpSl onto each contract that shares the row's id.
 */
package com.example.lib_main.ui.activity

import com.example.lib_main.R
import com.example.lib_main.adapter.OrderDefaultSpSlAdapter
import com.example.lib_main.databinding.ActivityOrderDefaultSpslPointBinding

/**
 * 默认止盈止损点数: 每个合约的 orderDefaultSp / orderDefaultSl 与开关 isOpenSpSlPoint
 */
class OrderDefaultSpSlPointActivity : OrderDefaultActivity<ActivityOrderDefaultSpslPointBinding>(
    R.layout.activity_order_default_spsl_point, OrderDefaultSpSlAdapter(),
    { row, contract ->
        contract.orderDefaultSp = row.sp
        contract.orderDefaultSl = row.sl
        contract.isOpenSpSlPoint = row.openSpSl
    }
)
