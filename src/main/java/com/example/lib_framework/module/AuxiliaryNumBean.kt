package com.example.lib_framework.module

//副图指标数量选项: num 为数量, sel 为当前选中
class AuxiliaryNumBean(val num: String, var sel: Boolean)
