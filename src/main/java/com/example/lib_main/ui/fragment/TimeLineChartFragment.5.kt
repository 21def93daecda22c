package com.example.lib_main.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_keyboard.KeyType
import com.example.lib_keyboard.KeyboardType
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTimeLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.TradeHintPopWindow
import java.math.BigDecimal

class TimeLineChartFragment : BaseMvvmFragment<FragmentTimeLineBinding, ViewModelContract>() {

    private lateinit var contractInfoBean: ContractInfoBean
    private lateinit var orderType: OrderType
    private lateinit var priceType: PriceType
    private var expireType: Int = ExpireType.DAY.type
    private lateinit var tradeType: TradeType
    private lateinit var clickSideType: SideType
    private var currentPositionSide = SideType.DEFAULT.type
    private lateinit var orderPrice: String
    private lateinit var orderLot: String
    private lateinit var tickSize: String


    /**
     * Tags tell the custom keyboard which layout each field gets, and each field is also
     * registered for key vibration.
     */
    private fun initKeyBoard() {
        bindView.includeOrder.etNum.setTag(R.id.edit_keyboard_type, KeyboardType.NUM)
        bindView.includeOrder.etPrice.setTag(R.id.edit_keyboard_type, KeyboardType.PRICE)
        bindView.includeDrawLine.etNum.setTag(R.id.edit_keyboard_type, KeyboardType.NUM)

        safeKeyboard.putEditText(bindView.includeOrder.etNum)
        safeKeyboard.putVibrateEdit(bindView.includeOrder.etNum)
        safeKeyboard.putEditText(bindView.includeOrder.etPrice)
        safeKeyboard.putVibrateEdit(bindView.includeOrder.etPrice)
        safeKeyboard.putEditText(bindView.includeDrawLine.etNum)
        safeKeyboard.putVibrateEdit(bindView.includeDrawLine.etNum)
        safeKeyboard.setOnKeyClickListener { type, _ ->
            when (type) {
                // Each preset picks the price source, resets the order to a day limit order and
                // shows the choice as the price hint.
                KeyType.Opponent.type -> {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.OPPONENT_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_opponent))
                }
                KeyType.BuyOne.type -> {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.BUY_ONE_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_buy_one))
                }
                KeyType.SellOne.type -> {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SELL_ONE_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_sell_one))
                }
                KeyType.SurPrice.type -> {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SUR_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_sur_price))
                }
                // Market orders have no price to rest at, so they go out as IOC while every other
                // preset keeps a day expiry.
                KeyType.MarketPrice.type -> {
                    orderType = OrderType.MARKET
                    expireType = ExpireType.IOC.type
                    priceType = PriceType.MARKET_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_market_price))
                }
                KeyType.Newest.type -> {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.NEWEST_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_newest))
                }
                KeyType.Speediness.type -> {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SPEEDINESS_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_speediness))
                }
                KeyType.PricePlus.type -> {
                    // 这里限定为限价订单才能加减
                    if (priceType == PriceType.LIMIT_PRICE && orderPrice.isNotEmpty()) {
                        // BigDecimal keeps the sum exact where doubles would drift; for example
                        // 3.21 plus a tick of 0.01 gives 3.22.
                        orderPrice = BigDecimal(orderPrice).add(BigDecimal(tickSize)).toString()
                        updatePrice(orderPrice, KeyType.PricePlus.type)
                    }
                }
                KeyType.PriceMinus.type -> {
                    // Price only steps down while above one tick, so one press from a price
                    // greater than tickSize leaves it at or above zero; at exactly one tick it
                    // stays put.
                    if (priceType == PriceType.LIMIT_PRICE && orderPrice.isNotEmpty() && orderPrice.toDouble() > tickSize.toDouble()) {
                        orderPrice = BigDecimal(orderPrice).subtract(BigDecimal(tickSize)).toString()
                        updatePrice(orderPrice, KeyType.PriceMinus.type)
                    }
                }
                KeyType.NumPlus.type -> {
                    if (orderLot.isNotEmpty()) {
                        // The lot steps by whole units, for example 5 becomes 6, whatever tickSize
                        // is.
                        orderLot = BigDecimal(orderLot).add(BigDecimal(1)).toString()
                        updatePrice(orderLot, KeyType.NumPlus.type)
                    }
                }
                KeyType.NumMinus.type -> {
                    // Lot only steps down while above 1, so the keyboard never lowers the amount
                    // below one; a non-integer text here makes toInt throw.
                    if (orderLot.isNotEmpty() && orderLot.toInt() > 1) {
                        orderLot = BigDecimal(orderLot).subtract(BigDecimal(1)).toString()

                        updatePrice(orderLot, KeyType.NumMinus.type)
                    }
                }
            }
        }
    }

    private fun initEditListener() {
        bindView.includeOrder.etNum.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val lot = s.toString().trim()
                // An emptied amount field falls back to the contract's default amount, so orderLot
                // is never left empty by this watcher.
                orderLot = if (lot.isEmpty()) {
                    contractInfoBean.orderDefaultNum
                } else {
                    lot
                }
                // The chart's draw-line info shares the same lot as the order panel, and both
                // amount fields write the same orderLot.
                bindView.chart.drawLineInfo.orderLot = orderLot
                bindView.chart.updateDrawLineInfo()
            }
        })

        bindView.includeOrder.etPrice.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val oPrice = s.toString().trim()
                val oHint = bindView.includeOrder.etPrice.hint.toString().trim()

                // The typed text is stored even when empty, so a preset price type relies on
                // calculateOrderPrice at click time rather than on this value.
                orderPrice = oPrice
                // Empty text with no hint means no price is chosen at all, so the order state goes
                // back to its defaults and the buy/sell labels are left untouched.
                if (oPrice.isEmpty() && oHint.isEmpty()) {
                    resetOrderInfo()
                    return
                }
                // Typing a price while a preset hint is shown overrides the preset and turns the
                // order back into a day limit order.
                if (oPrice.isNotEmpty() && oHint.isNotEmpty()) {
                    orderType = OrderType.LIMIT
                    priceType = PriceType.LIMIT_PRICE
                    expireType = ExpireType.DAY.type
                }
                bindView.includeOrder.tvBuyTx.text = oPrice
                bindView.includeOrder.tvSellTx.text = oPrice
            }
        })

        bindView.includeDrawLine.etNum.addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val lot = s.toString().trim()
                // Same fallback as the order amount field; whichever field changed last decides
                // orderLot.
                orderLot = if (lot.isEmpty()) {
                    contractInfoBean.orderDefaultNum
                } else {
                    lot
                }
                bindView.chart.drawLineInfo.orderLot = orderLot
                bindView.chart.updateDrawLineInfo()
            }
        })

    }

    private fun initOrder() {
        bindView.includeOrder.rlBuy.onClick {
            clickSideType = SideType.BUY
            tradeType = TradeType.OPEN
            // 点击下单按钮时计算并记录下单价格
            orderPrice = calculateOrderPrice(clickSideType.type)
            // Formatting has to happen before building the hint, which shows orderPrice.
            formatOrderPrice()
            val hint = getOrderHint()
            getTradeHintPopWindow().setHint(hint)
            showTradeHint()
        }
        bindView.includeOrder.rlSell.onClick {
            clickSideType = SideType.SELL
            tradeType = TradeType.OPEN
            orderPrice = calculateOrderPrice(clickSideType.type)
            formatOrderPrice()
            val hint = getOrderHint()
            getTradeHintPopWindow().setHint(hint)
            showTradeHint()
        }

        bindView.includeOrder.llCloseAPosition.onClick {
            // One close button closes the held side: a long position is closed by selling, a short
            // one by buying; a default side does nothing.
            when (currentPositionSide) {
                SideType.BUY.type -> {
                    closeAPositionSellClick()
                }
                SideType.SELL.type -> {
                    closeAPositionBuyClick()
                }
            }
        }

        bindView.includeOrder.llCloseAPositionBuy.onClick { closeAPositionBuyClick() }
        bindView.includeOrder.llCloseAPositionSell.onClick { closeAPositionSellClick() }


        // The confirm popup sends the order only after the user has seen the summary from
        // getOrderHint.
        getTradeHintPopWindow().setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                createOrder()
            }
        })

        getTradeCancelPopWindow().setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                cancelOrder()
            }
        })
        getTradeModifyPopWindow().setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                modifyOrder()
            }
        })
    }

    /**
     * 平仓---买平
     */
    private fun closeAPositionBuyClick() {
        clickSideType = SideType.BUY
        tradeType = TradeType.CLOSE
        orderPrice = calculateOrderPrice(clickSideType.type)
        formatOrderPrice()
        val hint = getOrderHint()
        getTradeHintPopWindow().setHint(hint)
        showTradeHint()
    }

    /**
     * 平仓--卖平
     */
    private fun closeAPositionSellClick() {
        clickSideType = SideType.SELL
        tradeType = TradeType.CLOSE
        orderPrice = calculateOrderPrice(clickSideType.type)
        formatOrderPrice()
        val hint = getOrderHint()
        getTradeHintPopWindow().setHint(hint)
        showTradeHint()
    }


    /**
     * Needs contractInfoBean, clickSideType, tradeType, orderType and orderLot to be set first, or
     * lateinit access throws.
     */
    private fun getOrderHint(): String {

        return (UiUtil.getResString(requireContext(), R.string.s_contract_name) + ":  " + contractInfoBean.name
                + "\n\n" + UiUtil.getResString(requireContext(), R.string.s_deal) + ":  " + UiUtil.getSideType(
            requireContext(),
            clickSideType.type
        )
                + "\n\n" + UiUtil.getResString(requireContext(), R.string.s_kai_ping) + ":  " + UiUtil.getTradeType(
            requireContext(),
            tradeType.type
        )
                + "\n\n" + UiUtil.getResString(requireContext(), R.string.s_order_type)  + ":  " + UiUtil.getOrderType(
            requireContext(),
            orderType.type
        )
                + "\n\n" + UiUtil.getResString(requireContext(), R.string.s_amount)  + ":  " + orderLot
                + if (priceType != PriceType.MARKET_PRICE) {
            "\n\n" + UiUtil.getResString(requireContext(), R.string.s_price) + ":  " + formatPrice(orderPrice)
        } else {
            ""
        })
    }

}
