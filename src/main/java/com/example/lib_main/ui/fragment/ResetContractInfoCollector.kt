/*
 * Applies a newly chosen contract to the trade screen. It renames the title and the search button,
 * resets the order to a market order with IOC expiry, and copies the contract's prices onto the
 * fragment. It then derives the tick size and the shared number scale. Finally it refreshes the
 * price labels, position count and close-out quantities.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.github.yf.stockchart.util.NumberFormatUtil
import kotlinx.coroutines.flow.FlowCollector
import java.math.BigDecimal

internal class ResetContractInfoCollector(private val tradeFragment: TradeFragment) :
    FlowCollector<ContractInfoBean> {
    override suspend fun emit(value: ContractInfoBean) {
        tradeFragment.bindView.tvSearchTx.text = value.name //更新按鈕名字
        tradeFragment.bindView.tvTitle.text = value.name //更新標題名字
        // Together with the hint and the three assignments below, clearing the field drops any
        // typed limit price for the new contract.
        tradeFragment.bindView.etPrice.setText("")
        tradeFragment.bindView.etPrice.hint = UiUtil.getResString(tradeFragment.requireContext(),
            R.string.s_market_price
        )
        tradeFragment.priceType = PriceType.MARKET_PRICE
        tradeFragment.orderType = OrderType.MARKET
        tradeFragment.expireType = ExpireType.IOC.type
        tradeFragment.contractChartFragment.setData(value)
        tradeFragment.contractInfoBean = value
        // Reads contractInfoBean, so it must come after the assignment above. The parts are
        // instrument number, exchange number, "_" and contract number, so instrument A, exchange B
        // and contract 1 give "AB_1".
        tradeFragment.contractSubId =
            tradeFragment.contractInfoBean.instrumentNo + tradeFragment.contractInfoBean.exchangeNo + "_" + tradeFragment.contractInfoBean.contractNo
        tradeFragment.lastPrice = value.lastPrice
        tradeFragment.askPrice = value.askPrice
        tradeFragment.bidPrice = value.bidPrice
        tradeFragment.positionOrderPrice = "0"
        tradeFragment.orderPrice = "0"
        // A null or empty tickSize falls back to 1 before format0 is applied.
        tradeFragment.tickSize =
            NumberFormatUtil.format0(
                tradeFragment.contractInfoBean.tickSize?.ifEmpty { "1" }?.toDouble()
                    ?: 1.0
            )
        // The scale counts the decimal places of the tick size string, so "0.01" gives 2 and "1"
        // gives 0.
        NumberFormatUtil.contractScale = BigDecimal(tradeFragment.tickSize).scale()
        tradeFragment.safeKeyboard.tickSize = tradeFragment.tickSize

        // Runs after the tick size and scale are set, because they come before the price labels
        // are written below.
        tradeFragment.initPriceTx()
        tradeFragment.bindView.tvLastPrice.text = tradeFragment.lastPrice
        tradeFragment.bindView.tvSellPrice.text = tradeFragment.askPrice
        tradeFragment.bindView.tvBuyPrice.text = tradeFragment.bidPrice

        /**切合約幣就要讓數量變成可以吃數據模式*/
        tradeFragment.initPositionCount()
        /**合約動態幣也要更新多倉空餘開倉數量*/
        tradeFragment.updateCloseOutPositionNum()

    }
}
