package com.example.lib_framework.module

//主力合约, code 为 品种+"main("+合约+")"
class MainContractBean(val code: String)
