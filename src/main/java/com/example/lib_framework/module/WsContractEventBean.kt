package com.example.lib_framework.module

//ws 合约, data 为 null 时该交易所的列表结束
class WsContractEventBean(val data: Data?) {

    /**
     * Field names are the JSON keys as sent; renaming one breaks parsing.
     */
    class Data(
        val commodity_type: Int,
        val commodity_no: String,
        val exchange_no: String,
        val contract_no1: String,
        val contract_size: String
    )
}
