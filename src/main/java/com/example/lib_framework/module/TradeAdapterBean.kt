package com.example.lib_framework.module

//交易页的页签: toggle 为可在明细与汇总间切换, isSel 为选中
class TradeAdapterBean(var name: String, var toggle: Boolean, var isSel: Boolean)
