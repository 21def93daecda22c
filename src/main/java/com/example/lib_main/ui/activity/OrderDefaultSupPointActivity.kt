package com.example.lib_main.ui.activity

import com.example.lib_main.R
import com.example.lib_main.adapter.OrderDefaultSupAdapter
import com.example.lib_main.databinding.ActivityOrderDefaultSupPointBinding

/**
 * 默认超价点数: 每个合约的 orderDefaultSup
 */
class OrderDefaultSupPointActivity : OrderDefaultActivity<ActivityOrderDefaultSupPointBinding>(
    R.layout.activity_order_default_sup_point, OrderDefaultSupAdapter(),
    { row, contract -> contract.orderDefaultSup = row.sup }
)
