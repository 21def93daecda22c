package com.example.lib_main.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.formatPrice2
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_keyboard.KeyType
import com.example.lib_keyboard.KeyboardType
import com.example.lib_main.databinding.FragmentKLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.github.yf.stockchart.childchart.base.HighlightLabelConfig
import com.github.yf.stockchart.childchart.kdjchart.KdjChartConfig
import com.github.yf.stockchart.childchart.kdjchart.KdjChartFactory
import com.github.yf.stockchart.childchart.macdchart.MacdChartConfig
import com.github.yf.stockchart.childchart.macdchart.MacdChartFactory
import com.github.yf.stockchart.childchart.rskchart.RsiChartConfig
import com.github.yf.stockchart.childchart.rskchart.RsiChartFactory
import com.github.yf.stockchart.childchart.timebar.TimeBarConfig
import com.github.yf.stockchart.util.DimensionUtil
import java.math.BigDecimal

class KLineChartFragment : BaseMvvmFragment<FragmentKLineBinding, ViewModelContract>() {
    private lateinit var chartType: ChartType

    private val timeBarConfig: TimeBarConfig = TimeBarConfig()
    private val macdChartConfig: MacdChartConfig = MacdChartConfig()
    private val kdjChartConfig: KdjChartConfig = KdjChartConfig()
    private val rsiChartConfig: RsiChartConfig = RsiChartConfig()
    private var macdChartFactory: MacdChartFactory? = null
    private var kdjChartFactory: KdjChartFactory? = null
    private var rsiChartFactory: RsiChartFactory? = null

    lateinit var contractInfoBean: ContractInfoBean
    private var tickSize: String? = null
    private lateinit var orderType: OrderType
    private var priceType: PriceType? = null
    private var expireType: Int = 0
    private var auxiliaryMarginTop: Int = 0
    private val auxiliaryTitleXOffset: Float = 0f

    private var orderPrice: String = ""
    private var orderLot: String = ""

    private fun initTimeBarTypeByChartType() {
        // Time axis granularity follows the selected candle period
        when (chartType) {
            ChartType.M1, ChartType.M3, ChartType.M5, ChartType.M10, ChartType.M15, ChartType.M30 ->
                timeBarConfig.type = TimeBarConfig.Type.OneMinute()

            ChartType.H1, ChartType.H2, ChartType.H4 ->
                timeBarConfig.type = TimeBarConfig.Type.Hour()

            ChartType.S15 ->
                timeBarConfig.type = TimeBarConfig.Type.OneMinuteSec()

            else ->
                timeBarConfig.type = TimeBarConfig.Type.Year()
        }
    }

    private fun initMacdChart() {
        // The factory is built before the margin and label fields are set on the config, so it
        // must read them after construction for them to take effect.
        macdChartFactory = MacdChartFactory(bindView.chart, macdChartConfig)
        macdChartConfig.marginTop = auxiliaryMarginTop
        // With no index config on the chart, the title offset is skipped rather than created.
        macdChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
        val macdHighlightLabelLeftColor = UiUtil.getResColor(com.example.lib_main.R.color.color_a3a3)
        macdChartConfig.highlightLabelLeft =
            HighlightLabelConfig(
                macdHighlightLabelLeftColor,
                padding = DimensionUtil.dp2px(requireContext(), 5f),
                textSize = DimensionUtil.sp2px(requireContext(), 10f)
            )
    }

    private fun initKdjChart() {
        kdjChartFactory = KdjChartFactory(bindView.chart, kdjChartConfig)
        kdjChartConfig.marginTop = auxiliaryMarginTop
        kdjChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
        val kdjHighlightLabelLeftColor =
            UiUtil.getResColor(com.example.lib_main.R.color.color_a3a3)
        kdjChartConfig.highlightLabelLeft =
            HighlightLabelConfig(
                kdjHighlightLabelLeftColor,
                padding = DimensionUtil.dp2px(requireContext(), 5f),
                textSize = DimensionUtil.sp2px(requireContext(), 10f)
            )
    }

    private fun initRsiChart() {
        rsiChartFactory = RsiChartFactory(bindView.chart, rsiChartConfig)
        rsiChartConfig.marginTop = auxiliaryMarginTop
        rsiChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
        val rsiHighlightLabelLeftColor =
            UiUtil.getResColor(com.example.lib_main.R.color.color_a3a3)
        rsiChartConfig.highlightLabelLeft =
            HighlightLabelConfig(
                rsiHighlightLabelLeftColor,
                padding = DimensionUtil.dp2px(requireContext(), 5f),
                textSize = DimensionUtil.sp2px(requireContext(), 10f)
            )
    }

    private fun initPriceInfo(lastPrice: String, changeValue: String, changeRate: String) {
        // Both the last price and the change text are coloured from lastPrice, not from the change
        // values.
        setTxColorByPrice(lastPrice, bindView.includePrice.tvLastPrice)
        setTxColorByPrice(lastPrice, bindView.includePrice.tvChange)
        bindView.includePrice.tvLastPrice.text = lastPrice.formatPrice()
        // changeValue is not shown; only the rate is displayed, with a percent sign.
        bindView.includePrice.tvChange.text = changeRate.formatPrice2() + "%"
    }

    private fun initKeyBoard() {
        // The tag tells the custom keyboard which layout to show: number fields get the quantity
        // keys and the price field gets the price keys.
        bindView.includeOrder.etNum.setTag(com.example.lib_main.R.id.edit_keyboard_type, KeyboardType.NUM)
        bindView.includeOrder.etPrice.setTag(com.example.lib_main.R.id.edit_keyboard_type, KeyboardType.PRICE)
        bindView.includeDrawLine.etNum.setTag(com.example.lib_main.R.id.edit_keyboard_type, KeyboardType.NUM)

        // Each field is registered both for input and for key vibration; a field left out of
        // either call gets neither the keyboard nor the feedback.
        safeKeyboard.putEditText(bindView.includeOrder.etNum)
        safeKeyboard.putVibrateEdit(bindView.includeOrder.etNum)
        safeKeyboard.putEditText(bindView.includeOrder.etPrice)
        safeKeyboard.putVibrateEdit(bindView.includeOrder.etPrice)
        safeKeyboard.putEditText(bindView.includeDrawLine.etNum)
        safeKeyboard.putVibrateEdit(bindView.includeDrawLine.etNum)

        // Each quote shortcut sets order type, expiry and price type together and shows the choice
        // as the price field's hint instead of a typed number.
        safeKeyboard.setOnKeyClickListener { key, primaryCode ->
            when (key) {
                KeyType.Opponent.type -> { // 对手价
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.OPPONENT_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_opponent)) // 对手价
                }

                KeyType.BuyOne.type -> { // 买一价
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.BUY_ONE_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_buy_one))
                }

                KeyType.SellOne.type -> { // 卖一价
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SELL_ONE_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_sell_one))
                }

                KeyType.SurPrice.type -> { // 排队价
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SUR_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_sur_price))
                }

                // Market orders are the only case here that switches to IOC expiry; every other
                // quote shortcut keeps a limit order good for the day.
                KeyType.MarketPrice.type -> { // 市价
                    orderType = OrderType.MARKET
                    expireType = ExpireType.IOC.type
                    priceType = PriceType.MARKET_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_market_price))
                }

                KeyType.Newest.type -> { // 最新价
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.NEWEST_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_newest))
                }

                KeyType.Speediness.type -> { // 即时价
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SPEEDINESS_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_speediness))
                }

                KeyType.PricePlus.type -> { // 加价
                    // Plus and minus act only on a typed limit price; with a quote-based price
                    // type there is no number in the field to step from.
                    if (priceType == PriceType.LIMIT_PRICE && orderPrice.isNotEmpty()) {
                        // BigDecimal keeps the tick step exact where doubles would drift, e.g. 3.1
                        // + 0.1 stays 3.2 rather than 3.2000000000000003. tickSize must already
                        // hold a numeric string here or the constructor throws.
                        orderPrice = BigDecimal(orderPrice).add(BigDecimal(tickSize)).toString()
                        updatePrice(orderPrice, KeyType.PricePlus.type)
                    }
                }

                KeyType.PriceMinus.type -> { // 减价
                    // Decrement only while the price stays above one tick, so it never reaches
                    // zero or goes negative; e.g. 0.50 with tick 0.10 gives 0.40, but 0.10 stays
                    // 0.10. Only a manually typed limit price is stepped; a quote-based price type
                    // leaves this key inert.
                    if (priceType == PriceType.LIMIT_PRICE && orderPrice.isNotEmpty() && orderPrice.toDouble() > tickSize!!.toDouble()) {
                        orderPrice = BigDecimal(orderPrice).subtract(BigDecimal(tickSize)).toString()
                        updatePrice(orderPrice, KeyType.PriceMinus.type)
                    }
                }

                KeyType.NumPlus.type -> { // 加数量
                    if (orderLot.isNotEmpty()) {
                        // Adding 1 as BigDecimal keeps the lot text free of a decimal point, so
                        // "3" becomes "4" and not "4.0".
                        orderLot = BigDecimal(orderLot).add(BigDecimal(1)).toString()
                        updatePrice(orderLot, KeyType.NumPlus.type)
                    }
                }

                KeyType.NumMinus.type -> { // 减数量
                    // Lots never go below one: "1" is left as is, "5" becomes "4". toInt() expects
                    // a whole-number lot string.
                    if (orderLot.isNotEmpty() && orderLot.toInt() > 1) {
                        orderLot = BigDecimal(orderLot).subtract(BigDecimal(1)).toString()
                        updatePrice(orderLot, KeyType.NumMinus.type)
                    }
                }
            }
        }
    }

    private fun initEditListener() {
        bindView.includeOrder.etNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val orderLot = s.toString().trim()
                // An empty lot field falls back to the contract's default lot, so the drawn order
                // line never carries an empty quantity.
                this@KLineChartFragment.orderLot = orderLot.ifEmpty {
                    contractInfoBean.orderDefaultNum
                }
                // Both lot fields write the same orderLot, so whichever changed last sets the
                // value on the chart's order line.
                bindView.chart.drawLineInfo.orderLot = this@KLineChartFragment.orderLot
                bindView.chart.updateDrawLineInfo()
            }
        })

        bindView.includeOrder.etPrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val inputTx = s.toString().trim()
                val hintTx = bindView.includeOrder.etPrice.hint.toString().trim()


                // orderPrice takes the raw text before the checks below, so an empty field clears
                // the value used by price plus and minus.
                orderPrice = s.toString().trim()
                // An empty field with no hint means no price source remains, so the order state is
                // reset.
                if (inputTx.isEmpty() && hintTx.isEmpty()) resetOrderInfo()
                else {
                    // Typing a number while a quote hint is showing turns the order back into a
                    // day-expiry limit order at the typed price.
                    if (inputTx.isNotEmpty() && hintTx.isNotEmpty()) {
                        orderType = OrderType.LIMIT
                        priceType = PriceType.LIMIT_PRICE
                        expireType = ExpireType.DAY.type
                    }
                    // The buy and sell buttons mirror the typed text, which is empty when only a
                    // hint is showing.
                    bindView.includeOrder.tvBuyTx.text = inputTx
                    bindView.includeOrder.tvSellTx.text = inputTx
                }
            }
        })

        bindView.includeDrawLine.etNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int, after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Same fallback as the order lot field; this field shares orderLot, so typing here
                // also changes the lot used by the plus and minus keys.
                val orderLot = s.toString().trim()
                this@KLineChartFragment.orderLot = orderLot.ifEmpty {
                    contractInfoBean.orderDefaultNum
                }
                bindView.chart.drawLineInfo.orderLot = this@KLineChartFragment.orderLot
                bindView.chart.updateDrawLineInfo()
            }
        })
    }

}
