package com.example.lib_main.ui.fragment

import com.alibaba.fastjson.JSONObject
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.helper.TriggerType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.module.WsPositionBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTradeBinding
import com.example.lib_main.module.OrderArg
import com.example.lib_main.view_model.ViewModelContract
import com.github.yf.stockchart.util.NumberFormatUtil
import com.lxj.xpopup.XPopup
import java.math.BigDecimal
import java.math.RoundingMode

class TradeFragment : BaseMvvmFragment<FragmentTradeBinding, ViewModelContract>() {

    internal var contractInfoBean: ContractInfoBean = ContractInfoBean()

    internal var orderType: OrderType = OrderType.LIMIT
    internal var priceType: PriceType = PriceType.OPPONENT_PRICE
    private var positionSideType = 0
    private var positionOrderType: OrderType = OrderType.LIMIT
    private lateinit var positionTradeType: TradeType
    private var positionOrderLot: String = "0"
    internal var positionOrderPrice: String = "0"
    private lateinit var tradeType: TradeType
    private lateinit var clickSideType: SideType

    internal var bidPrice: String = "0"
    internal var askPrice: String = "0"
    internal var lastPrice: String = "0"
    internal var orderPrice: String = "0"
    private var orderLot: String = "0"
    internal var tickSize: String = "0"

    private var showTradeHintPop = false
    private var changeOrderBean: OrderBean? = null
    private var changePriceType: PriceType = PriceType.OPPONENT_PRICE
    private var changeBidPrice: String = "0"
    private var changeAskPrice: String = "0"
    private var changeLastPrice: String = "0"

    private fun createOrder() {
        val jsonObject = JSONObject()
        jsonObject["exchange_no"] = contractInfoBean.exchangeNo
        jsonObject["commodity_type"] = contractInfoBean.instrumentType
        jsonObject["commodity_no"] = contractInfoBean.instrumentNo
        jsonObject["contract_no"] = contractInfoBean.contractNo
        jsonObject["volume"] = orderLot
        jsonObject["flag"] = tradeType.type
        // The order type is derived from both the order kind and the clicked side. Price is
        // included only for limit orders.
        if (orderType === OrderType.LIMIT) {
            jsonObject["price"] = orderPrice
            if (clickSideType.type == SideType.BUY.type) {
                jsonObject["type"] = SideType.BUY_LIMIT.type
            } else {
                jsonObject["type"] = SideType.SELL_LIMIT.type
            }
        } else {
            if (clickSideType.type == SideType.BUY.type) {
                jsonObject["type"] = SideType.BUY_MARKET.type
            } else {
                jsonObject["type"] = SideType.SELL_MARKET.type
            }
        }
        viewModel.createOrder(jsonObject, { })
    }

    private fun positionCreateOrder() {
        val jsonObject = JSONObject()
        // Price is only sent for limit orders. Market orders omit the field entirely.
        if (positionOrderType === OrderType.LIMIT) {
            jsonObject["price"] = positionOrderPrice
        }
        jsonObject["exchange_no"] = contractInfoBean.exchangeNo
        jsonObject["commodity_type"] = contractInfoBean.instrumentType
        jsonObject["commodity_no"] = contractInfoBean.instrumentNo
        jsonObject["contract_no"] = contractInfoBean.contractNo
        jsonObject["volume"] = positionOrderLot
        // The flag is taken from tradeType, not positionTradeType. The hint text shows
        // positionTradeType, so the two can differ.
        jsonObject["flag"] = tradeType.type
        if (positionOrderType === OrderType.LIMIT) {
            // Any side other than SELL, including the default 0, is treated as a buy.
            if (positionSideType == SideType.SELL.type) {
                jsonObject["type"] = SideType.SELL_LIMIT.type
            } else {
                jsonObject["type"] = SideType.BUY_LIMIT.type
            }
        } else {
            if (positionSideType == SideType.SELL.type) {
                jsonObject["type"] = SideType.SELL_MARKET.type
            } else {
                jsonObject["type"] = SideType.BUY_MARKET.type
            }
        }
        viewModel.createOrder(jsonObject, { })
    }

    private fun getOrderHint(): String {
        var orderHint = (UiUtil.getResString(
            requireContext(),
            R.string.s_contract_name
        ) + ":  " + contractInfoBean.name + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_deal) + ":  "
                + UiUtil.getSideType(
            requireContext(),
            clickSideType.type
        ) + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_kai_ping) + ":  "
                + UiUtil.getTradeType(requireContext(), tradeType.type) + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_order_type) + ":  "
                + UiUtil.getOrderType(
            requireContext(),
            orderType.type
        ) + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_amount) + ":  " + orderLot)
        // The price line is only shown for limit orders, matching what createOrder sends.
        if (orderType === OrderType.LIMIT) {
            orderHint += ("\n\n" + UiUtil.getResString(
                requireContext(),
                R.string.s_price
            ) + ":  "
                    + formatPrice(orderPrice)
                    )
        }
        return orderHint
    }

    private fun getPositionOrderHint(): String {
        var orderHint = (UiUtil.getResString(
            requireContext(),
            R.string.s_contract_name
        ) + ":  " + contractInfoBean.name + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_deal) + ":  "
                + UiUtil.getSideType(
            requireContext(),
            positionSideType
        ) + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_kai_ping) + ":  "
                + UiUtil.getTradeType(requireContext(), positionTradeType.type) + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_order_type) + ":  "
                + UiUtil.getOrderType(
            requireContext(),
            positionOrderType.type
        ) + "\n\n"
                + UiUtil.getResString(requireContext(), R.string.s_amount) + ":  " + positionOrderLot)
        if (positionOrderType === OrderType.LIMIT) {
            orderHint += ("\n\n" + UiUtil.getResString(
                requireContext(),
                R.string.s_price
            ) + ":  "
                    + formatPrice(positionOrderPrice)
                    )
        }
        return orderHint
    }

    private fun showTradeHint() {
        // A limit order is refused while its price is still the "0" placeholder. Market orders
        // carry no price and pass through.
        if (orderType === OrderType.LIMIT && orderPrice == "0") {
            toast(UiUtil.getResString(requireContext(), R.string.s_no_offer_at_present))
            return
        }
        // When the confirmation popup is enabled, the order is sent from the popup. Otherwise it
        // is submitted at once.
        if (showTradeHintPop) {
            XPopup.Builder(context)
                .hasShadowBg(false)
                .isTouchThrough(true)
                .isCenterHorizontal(true)
                .asCustom(getTradeHintPopWindow())
                .show()
        } else {
            createOrder()
        }
    }

    private fun showPositionTradeHint() {
        if (positionOrderType === OrderType.LIMIT && positionOrderPrice == "0") {
            toast(UiUtil.getResString(requireContext(), R.string.s_no_offer_at_present))
            return
        }
        // A close with a lot of "0" is refused, because there is no open quantity to close.
        if (positionOrderLot == "0") {
            toast(UiUtil.getResString(requireContext(), R.string.s_no_position))
            return
        }
        if (showTradeHintPop) {
            XPopup.Builder(context)
                .hasShadowBg(false)
                .isTouchThrough(true)
                .isCenterHorizontal(true)
                .asCustom(getPositionTradeHintPopWindow())
                .show()
        } else {
            positionCreateOrder()
        }
    }

    private fun calculateOrderPrice(type: Int): String {
        return when (priceType) {
            PriceType.OPPONENT_PRICE -> {
                // The opponent price depends on both the side and whether the order opens or
                // closes a position, so a close uses the opposite side's quote compared with an
                // open.
                if (type == SideType.BUY.type) {
                    if (tradeType === TradeType.OPEN) askPrice else bidPrice
                } else {
                    if (tradeType === TradeType.OPEN) bidPrice else askPrice
                }
            }
            PriceType.BUY_ONE_PRICE -> {
                bidPrice
            }
            PriceType.SELL_ONE_PRICE -> {
                askPrice
            }
            // The spread is tickSize × orderDefaultSup. With tickSize 0.5 and orderDefaultSup 2, a
            // buy to open at ask 100 gives 101, and a sell to open at bid 99.5 gives 98.5.
            PriceType.SUR_PRICE -> {
                // Shift the quote by the contract's default number of ticks
                if (askPrice != "0" && bidPrice != "0") {
                    val b1 = BigDecimal(askPrice)
                    val b2 = BigDecimal(bidPrice)
                    val b5 = BigDecimal(tickSize)
                    val b6 = BigDecimal(contractInfoBean.orderDefaultSup)
                    if (type == SideType.BUY.type) {
                        if (tradeType === TradeType.OPEN) {
                            // Buying to open is priced above the ask. Buying to close is priced
                            // above the bid, so the opening and closing cases use different sides
                            // of the book.
                            b1.add(b5.multiply(b6)).toString()
                        } else {
                            b2.add(b5.multiply(b6)).toString()
                        }
                    } else {
                        if (tradeType === TradeType.OPEN) {
                            b2.subtract(b5.multiply(b6)).toString()
                        } else {
                            b1.subtract(b5.multiply(b6)).toString()
                        }
                    }
                } else {
                    "0"
                }
            }
            // Market, newest and speediness pricing all follow the last traded price.
            PriceType.MARKET_PRICE,PriceType.NEWEST_PRICE,PriceType.SPEEDINESS_PRICE -> {
                lastPrice
            }
            else -> {
                orderPrice
            }
        }
    }

    private fun calculateChangeOrderPrice(type: Int): String {
        // Without an order being changed, the result is always "0".
        changeOrderBean?.apply {
            return when (changePriceType) {
                PriceType.OPPONENT_PRICE -> {
                    // The type here is a full order type such as BUY_LIMIT, not a plain side. Both
                    // buy variants take the ask.
                    if (type == SideType.BUY_MARKET.type || type == SideType.BUY_LIMIT.type) {
                        changeAskPrice
                    } else {
                        changeBidPrice
                    }
                }
                PriceType.BUY_ONE_PRICE -> {
                    changeBidPrice
                }
                PriceType.SELL_ONE_PRICE -> {
                    changeAskPrice
                }
                PriceType.SUR_PRICE -> {
                    if (tickSize == null) {
                        if (type == SideType.BUY.type) {
                            changeAskPrice
                        } else {
                            changeBidPrice
                        }
                    } else {
                        // As with new orders, a missing quote on either side yields "0".
                        if (changeAskPrice != "0" && changeBidPrice != "0") {
                            val b2 = BigDecimal(tickSize)
                            val b3 = BigDecimal(changeAskPrice)
                            val b4 = BigDecimal(orderDefaultSup)
                            // This compares against plain BUY, so a BUY_LIMIT or BUY_MARKET type
                            // takes the subtract branch. Both directions start from the ask.
                            if (type == SideType.BUY.type) {
                                b3.add(b2.multiply(b4)).toString()
                            } else {
                                b3.subtract(b2.multiply(b4)).toString()
                            }
                        } else {
                            "0"
                        }
                    }
                }
                PriceType.MARKET_PRICE,PriceType.NEWEST_PRICE,PriceType.SPEEDINESS_PRICE -> {
                    changeLastPrice
                }
                else -> {
                    orderPrice
                }
            }
        }
        return "0"
    }

    // Rounds a limit price to a whole multiple of the tick size, at least one tick
    private fun formatOrderPrice() {
        // A "0" price means no quote, so it is left as is for the "no offer" check rather than
        // being raised to one tick.
        if (orderType === OrderType.LIMIT && orderPrice != "0") {
            val b1 = BigDecimal(orderPrice)
            val b2 = BigDecimal(tickSize)
            // Prices above one tick are rounded half up to the nearest multiple. With tickSize 0.2
            // and price 1.33, 1.33 / 0.2 = 6.65, which rounds to 7, giving 1.4. A price equal to
            // or below one tick becomes one tick.
            orderPrice = if (b1.compareTo(b2) == 1) {
                NumberFormatUtil.format0(
                    b1.divide(
                        b2,
                        0,
                        RoundingMode.HALF_UP
                    ).multiply(b2).toDouble()
                )
            } else {
                tickSize
            }
        }
    }

    /**
     * The position lot and the regular order lot are kept in step, and the input field is updated
     * to match.
     */
    fun setPositionOrderLot(orderLot: String) {
        positionOrderLot = orderLot
        this.orderLot = orderLot
        setEditNumText(orderLot)
    }

    fun sPsL(positionDetail: PositionDetail) {
        val order = WsPositionBean.Data.Order()
        order.apply {
            contractId = positionDetail.contractId
            contractCode = positionDetail.contractCode
            side = positionDetail.side
            // The remaining quantity is openLot minus closedLot. For example, 10 opened and 3
            // closed gives 7. toInt drops any fraction.
            orderLot =
                BigDecimal(positionDetail.openLot).subtract(
                    BigDecimal(
                        positionDetail.closedLot
                    )
                ).toInt()
            expireType = ExpireType.DAY.type
            triggerType = TriggerType.TP.type
            // Both the take-profit and stop-loss prices start empty, so the next screen begins
            // with neither set.
            tpPrice = null
            slPrice = null
        }
        navigate(
            "/main/activity/profit_loss_close",
            OrderArg(order).apply { index = TriggerType.TP })
    }

}
