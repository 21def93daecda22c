package com.example.lib_main.ui.fragment

import android.widget.TextView
import com.alibaba.fastjson.JSONObject
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.utils.UiUtil
import com.example.lib_keyboard.KeyType
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTimeLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.ChartTargetPopWindow
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.kchart.KChartConfig
import com.github.yf.stockchart.childchart.kchart.KChartFactory
import com.github.yf.stockchart.childchart.timebar.TimeBarFactory
import com.github.yf.stockchart.util.NumberFormatUtil
import com.github.yf.stockchart.util.TargetUtil
import com.lxj.xpopup.XPopup
import java.math.BigDecimal
import java.math.RoundingMode

// This file holds one portion of the TimeLineChartFragment class. This portion covers the
// trade hint popups, creating, modifying and cancelling orders, the order form's price and
// quantity text, selecting master and auxiliary chart targets, and counting positions.
// Members used here and declared in other portions of the class:
//   private val myMasterChartTargetPopWindow: ChartTargetPopWindow
//   private val myAuxiliaryChartTargetPopWindow: ChartTargetPopWindow
//   private val tradeHintPopWindow: TradeHintPopWindow
//   private val tradeCancelPopWindow: TradeHintPopWindow
//   private val tradeModifyPopWindow: TradeHintPopWindow
class TimeLineChartFragment : BaseMvvmFragment<FragmentTimeLineBinding, ViewModelContract>() {

    internal lateinit var contractInfoBean: ContractInfoBean
    private lateinit var chartConfig: StockChartConfig
    private var kChartFactory: KChartFactory? = null
    private var timeBarFactory: TimeBarFactory? = null
    private var auxiliaryTitleXOffset: Float = 0.0f
    private lateinit var kChartConfig: KChartConfig

    private lateinit var orderType: OrderType
    private lateinit var priceType: PriceType
    private var expireType: Int = 0
    private lateinit var tradeType: TradeType
    private lateinit var clickSideType: SideType
    private lateinit var orderPrice: String
    private lateinit var orderLot: String
    private lateinit var bidPrice: String
    private lateinit var askPrice: String
    internal lateinit var lastPrice: String
    private lateinit var tickSize: String

    private lateinit var mChildChartFactories: MutableMap<Int, AbsChildChartFactory<*>>
    private lateinit var auxiliaryChartTargetList: MutableMap<Int, AbsChildChartFactory<*>>
    private var auxiliaryTypeIndex: Int = 0
    private var auxiliaryNum: Int = 0
    private lateinit var operateOrderId: String
    private lateinit var risesAndFallsMode: String
    private var showTradeHintPop: Boolean = false
    private lateinit var masterAllTypeList: List<ChartTargetBean>
    private lateinit var auxiliaryAllList: List<ChartTargetBean>
    private lateinit var positionDetailList: List<PositionDetail>
    private var positionBuyNum: Int = 0
    private var positionSellNum: Int = 0

    
    private fun showTradeHint() {
        // A limit order priced "0" has no quote behind it, so no order is sent and no hint popup
        // is shown.
        if (orderType == OrderType.LIMIT && orderPrice == "0") {
            toast(UiUtil.getResString(requireContext(), R.string.s_no_offer_at_present))
            return
        }
        // With hints turned off the order goes straight out; with them on, the popup is expected
        // to trigger createOrder itself.
        if (showTradeHintPop) {
            XPopup.Builder(context).hasShadowBg(false).isTouchThrough(true).isCenterHorizontal(true)
                .asCustom(tradeHintPopWindow)
                .show()
        } else {
            createOrder()
        }
    }

    private fun showTradeModifyHint() {
        if (showTradeHintPop) {
            XPopup.Builder(context).hasShadowBg(false).isTouchThrough(true).isCenterHorizontal(true)
                .asCustom(tradeModifyPopWindow)
                .show()
        } else {
            modifyOrder()
        }
    }

    private fun showTradeCancelHint() {
        if (showTradeHintPop) {
            XPopup.Builder(context).hasShadowBg(false).isTouchThrough(true).isCenterHorizontal(true)
                .asCustom(tradeCancelPopWindow)
                .show()
        } else {
            cancelOrder()
        }
    }

    private fun resetDrawLineView() {
        // Clears the order binding of the draw line, so a later save is not applied to the old
        // order, and restores the default button backgrounds.
        bindView.chart.goneDrawLineView()
        bindView.chart.drawLineInfo.orderId = ""
        bindView.chart.drawLineInfo.orderSide = 0
        bindView.chart.drawLineInfo.isChange = false
        bindView.includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_6162_4)
        bindView.includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
        bindView.includeDrawLine.tvDel.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
        bindView.includeDrawLine.tvSave.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
        bindView.includeDrawLine.tvAdd.setBackgroundResource(R.drawable.bg_rect_6162_4)
    }

    private fun formatOrderPrice() {
        // "0" means no quote is available and is left untouched; an empty price would make
        // BigDecimal throw.
        if (orderType == OrderType.LIMIT && orderPrice != "0") {
            val curPrice = BigDecimal(orderPrice)
            val tick = BigDecimal(tickSize)
            // Snaps the limit price to the nearest tick multiple, e.g. price 10.07 with tick 0.05
            // gives 10.07/0.05 = 201.4, rounded to 201, so 10.05; a price at or below one tick
            // becomes exactly one tick.
            orderPrice = if (curPrice > tick) {
                val devide = curPrice.divide(tick, 0, RoundingMode.HALF_UP)
                NumberFormatUtil.format0((devide * tick).toDouble())
            } else {
                tickSize
            }
        }
    }

    private fun calculateOrderPrice(type: Int): String {
        var calculatePrice = ""
        when (priceType) {
            PriceType.MARKET_PRICE, PriceType.NEWEST_PRICE, PriceType.SPEEDINESS_PRICE -> {
                calculatePrice = lastPrice
            }
            PriceType.BUY_ONE_PRICE -> {
                calculatePrice = bidPrice
            }
            PriceType.SELL_ONE_PRICE -> {
                calculatePrice = askPrice
            }
            // Opponent price takes the far side of the book: buy-open and sell-close use the ask,
            // sell-open and buy-close use the bid.
            PriceType.OPPONENT_PRICE -> {
                if (type == SideType.BUY.type) {
                    calculatePrice = if (tradeType == TradeType.OPEN) askPrice else bidPrice
                } else {
                    calculatePrice = if (tradeType == TradeType.OPEN) bidPrice else askPrice
                }
            }
            // Over-price moves away from the book by orderDefaultSup ticks, e.g. ask 100, tick
            // 0.5, sup 2 gives a buy-open price of 101; if either side of the book is "0" the
            // result is "0", which showTradeHint then rejects for limit orders.
            PriceType.SUR_PRICE -> {
                if (askPrice != "0" && bidPrice != "0") {
                    val veryAskPrice = BigDecimal(askPrice)
                    val veryBidPrice = BigDecimal(bidPrice)
                    val veryTickSize = BigDecimal(tickSize)
                    val orderSup = BigDecimal(contractInfoBean.orderDefaultSup)
                    if (type == SideType.BUY.type) {
                        calculatePrice = if (tradeType == TradeType.OPEN) {
                            (veryAskPrice + (veryTickSize * orderSup)).toString()
                        } else {
                            (veryBidPrice + (veryTickSize * orderSup)).toString()
                        }
                    } else {
                        calculatePrice = if (tradeType == TradeType.OPEN) {
                            (veryBidPrice - (veryTickSize * orderSup)).toString()
                        } else {
                            (veryAskPrice - (veryTickSize * orderSup)).toString()
                        }
                    }
                } else {
                    calculatePrice = "0"
                }
            }
            else -> {
                calculatePrice = orderPrice
            }
        }
        return calculatePrice
    }

    private fun createOrder() {
        val createParam = JSONObject()
        createParam["exchange_no"] = contractInfoBean.exchangeNo
        createParam["commodity_type"] = contractInfoBean.instrumentType
        createParam["commodity_no"] = contractInfoBean.instrumentNo
        createParam["contract_no"] = contractInfoBean.contractNo

        createParam["volume"] = orderLot
        createParam["flag"] = tradeType.type
        // Only limit orders carry a price; market orders leave "price" out of the request
        // entirely.
        if (orderType == OrderType.LIMIT) {//限价
            createParam["price"] = orderPrice
            // The clicked side is turned into a combined side-and-order-type code, since the
            // request sends one "type" field.
            createParam["type"] = if (clickSideType.type == SideType.BUY.type) {  // 限价买
                SideType.BUY_LIMIT.type
            } else {//限价卖
                SideType.SELL_LIMIT.type
            }

        } else {//市价
            createParam["type"] = if (clickSideType.type == SideType.BUY.type) {  // 市价买
                SideType.BUY_MARKET.type
            } else {//市价卖
                SideType.SELL_MARKET.type
            }
        }

        viewModel.createOrder(createParam, { })
    }

    private fun cancelOrder() {
        viewModel.cancelOrder(operateOrderId) { }
    }

    private fun modifyOrder() {
        var param = JSONObject()
        param["order_sys_id"] = operateOrderId
        param["volume"] = orderLot
        param["price"] = orderPrice
        viewModel.modifyOrder(param) { }
    }

    /**
     * Returns the form to market, IOC, with an empty price, so the buy and sell buttons show the
     * market-price label instead of a number.
     */
    private fun resetOrderInfo() {
        orderType = OrderType.MARKET
        priceType = PriceType.MARKET_PRICE
        expireType = ExpireType.IOC.type
        orderPrice = ""
        bindView.includeOrder.etPrice.setHint(
            UiUtil.getResString(requireContext(), R.string.s_market_price)
        )
        setTradeText(UiUtil.getResString(requireContext(), R.string.s_market_price))
    }

    /**
     * Clearing orderPrice together with the field keeps a stale number from being sent when the
     * form switches to a named price type.
     */
    private fun setEditHint(str: String) {
        orderPrice = ""
        bindView.includeOrder.etPrice.setText("")
        bindView.includeOrder.etPrice.setHint(str)
        setTradeText(str)
    }

    private fun setEditPriceText(price: String) {
        bindView.includeOrder.etPrice.setText(price)
        // Moves the cursor to the end so that further typing appends to the new value.
        bindView.includeOrder.etPrice.setSelection(price.length)
    }

    private fun setNumPriceText(price: String) {
        bindView.includeOrder.etNum.setText(price)
        bindView.includeOrder.etNum.setSelection(price.length)
    }

    private fun setTradeText(price: String) {
        bindView.includeOrder.tvBuyTx.text = price + UiUtil.getResString(requireContext(),R.string.s_market_buy)
        bindView.includeOrder.tvSellTx.text = price + UiUtil.getResString(requireContext(),R.string.s_market_sell)
    }

    private fun updatePrice(newPrice: String, type: Int) {
        // Price keys update both the field and the button labels; quantity keys only touch the
        // count field.
        if (type == KeyType.PricePlus.type || type == KeyType.PriceMinus.type) {
            setEditPriceText(newPrice)
            setTradeText(newPrice)
        } else if (type == KeyType.NumPlus.type || type == KeyType.NumMinus.type) {
            setNumPriceText(newPrice)
        }
    }

    private fun initChartTargetPopWindow() {
        myMasterChartTargetPopWindow.setClickListener(object : ChartTargetPopWindow.OnClickListener {
            override fun click(targetName: String, targetType: Int) {
                for (bean in masterAllTypeList) {
                    bean.isSel = bean.chartType == targetType
                }
                bindView.tvMasterType.text = targetName
                // The label offset is copied onto each newly built index, because the new object
                // does not keep the previous setting.
                kChartConfig.index = TargetUtil.getMasterChartTarget(targetType)
                kChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
                bindView.chart.notifyChanged()

                myMasterChartTargetPopWindow.dismiss()
            }
        })
        myAuxiliaryChartTargetPopWindow.setClickListener(object : ChartTargetPopWindow.OnClickListener {
            override fun click(targetName: String, targetType: Int) {
                for (bean in auxiliaryAllList) {
                    bean.isSel = bean.chartType == targetType
                }
                bindView.tvAuxiliaryType.text = targetName
                // Throws if the clicked type has no factory in auxiliaryChartTargetList, so the
                // popup must only offer types present in that map.
                resetAuxiliaryChart(auxiliaryChartTargetList[targetType]!!)
                bindView.chart.notifyChanged()

                myAuxiliaryChartTargetPopWindow.dismiss()
            }
        })
    }

    private fun resetAuxiliaryChart(fac: AbsChildChartFactory<*>) {
        //刷新副图态勾选
        mChildChartFactories[auxiliaryTypeIndex] = fac
        clearAuxiliaryChart()
        //重新添加副图
        val map = mChildChartFactories
        val it = map.entries.iterator()
        while (it.hasNext()) {
            val entry = it.next()
            val key = entry.key
            val value = entry.value
            // Only keys 0 through auxiliaryNum are added again, so slots beyond the visible count
            // stay in the map but are not drawn.
            if (key < auxiliaryNum + 1) {
                chartConfig.addChildCharts(value)
            }
        }
    }

    private fun clearAuxiliaryChart() {
        val it = chartConfig.childChartFactories.iterator()
        while (it.hasNext()) {
            val value = it.next()
            // The K-line and time bar factories are kept and every other child chart is removed;
            // both factories must be non-null here or this throws.
            if (value != kChartFactory!! && value != timeBarFactory!!) {
                it.remove()
            }
        }
    }

    private fun setTxColorByPrice(price: String, view: TextView){
        var preClosingPrice = contractInfoBean.preClosingPrice
        if (preClosingPrice.isNotEmpty()){
            if (price.toDouble() > preClosingPrice.toDouble()){
                // In the red-rises mode a price above the previous close gets up_color, otherwise
                // the two colours swap; an equal price always gets equal_color.
                if (risesAndFallsMode == "red_rises_and_green_falls"){
                    view.setTextColor(UiUtil.getResColor(R.color.up_color))
                }else{
                    view.setTextColor(UiUtil.getResColor(R.color.down_color))
                }
            }else if (price.toDouble() < preClosingPrice.toDouble()){
                if (risesAndFallsMode == "red_rises_and_green_falls"){
                    view.setTextColor(UiUtil.getResColor(R.color.down_color))
                }else{
                    view.setTextColor(UiUtil.getResColor(R.color.up_color))
                }
            }else{
                view.setTextColor(UiUtil.getResColor(R.color.equal_color))
            }
        }
    }

    private fun initPositionCount() {
        // Positions match only when exchange, instrument and contract numbers concatenate to the
        // same string; both counters are zeroed first, so an empty list leaves 0 and 0.
        val instrumentCode = contractInfoBean.exchangeNo + contractInfoBean.instrumentNo + contractInfoBean.contractNo
        positionBuyNum = 0
        positionSellNum = 0
        positionDetailList.forEach {
            if (instrumentCode == it.exchangeNo + it.instrumentNo + it.contractNo) {
                // openLot is parsed as BigDecimal and truncated by toInt, so a fractional lot such
                // as 2.7 counts as 2.
                val veryTradeNum = BigDecimal(it.openLot)
                // A SELL_MARKET or SELL_LIMIT side is added to positionBuyNum and every other side
                // to positionSellNum, so the two counters are crossed relative to the side names;
                // callers read them with that mapping.
                if (it.side == SideType.SELL_MARKET.type || it.side == SideType.SELL_LIMIT.type) {
                    positionBuyNum += veryTradeNum.toInt()
                } else {
                    positionSellNum += veryTradeNum.toInt()
                }
            }
        }
    }
}
