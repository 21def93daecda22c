package com.example.lib_framework.module

//结算币种: title 为币种组, enName 为币种, name 为显示名, sel 为选中, isTitle 为组的标题行
class CurrencyBean(var title: String, var enName: String, var name: String, var sel: Boolean, var isTitle: Boolean)
