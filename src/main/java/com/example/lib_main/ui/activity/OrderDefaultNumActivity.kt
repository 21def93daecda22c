package com.example.lib_main.ui.activity

import com.example.lib_main.R
import com.example.lib_main.adapter.OrderDefaultNumAdapter
import com.example.lib_main.databinding.ActivityOrderDefaultNumBinding

/**
 * 默认下单手数: 每个合约的 orderDefaultNum
 */
class OrderDefaultNumActivity : OrderDefaultActivity<ActivityOrderDefaultNumBinding>(
    R.layout.activity_order_default_num, OrderDefaultNumAdapter(),
    { row, contract -> contract.orderDefaultNum = row.num }
)
