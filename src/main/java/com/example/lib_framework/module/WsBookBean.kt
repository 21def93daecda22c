package com.example.lib_framework.module

import com.example.lib_framework.helper.ContractListProvide
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.annotations.JsonAdapter
import java.lang.reflect.Type

//ws 盘口的 depth 格式: 合约代码 + 买卖档位
@JsonAdapter(WsBookBean.Reader::class)
class WsBookBean(val data: Data?) {

    class Data(val contractId: String = "", val depth: Depth?)

    /**
     * Reads data in its depth form, or as the BOOK channel sends it (a list of best prices under
     * the channel's symbol), naming the contract as the catalogue does.
     */
    class Reader : JsonDeserializer<WsBookBean> {
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): WsBookBean {
            val frame = json.asJsonObject
            val data = frame["data"]
            // Missing or null data gives an empty bean rather than an error.
            if (data == null || data.isJsonNull) return WsBookBean(null)
            if (data.isJsonObject) {
                val obj = data.asJsonObject
                return WsBookBean(Data(obj["contractId"]?.asString ?: "", context.deserialize(obj["depth"], Depth::class.java)))
            }
            // Only the first array entry is read; an empty array gives an empty bean.
            val best = data.asJsonArray.firstOrNull()?.asJsonObject ?: return WsBookBean(null)
            val symbol = frame["symbol"]?.asString ?: ""
            // Symbol is matched as instrumentNo+exchangeNo+"_"+contractNo; with no match the raw
            // symbol becomes contractId.
            val name = ContractListProvide.getList().values.flatten()
                .find { "${it.instrumentNo}${it.exchangeNo}_${it.contractNo}" == symbol }?.name ?: symbol
            // A missing price leaves that side's list empty.
            val asks = listOfNotNull(best["ask1_price"]?.asString?.let { Depth.Ask(it) })
            val bids = listOfNotNull(best["bid1_price"]?.asString?.let { Depth.Bid(it) })
            return WsBookBean(Data(name, Depth(asks, bids)))
        }
    }
}
