package com.example.lib_main.ui.fragment

import com.alibaba.fastjson.JSONObject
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
import com.example.lib_main.databinding.FragmentKLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.TradeHintPopWindow
import com.github.yf.stockchart.util.NumberFormatUtil
import com.lxj.xpopup.XPopup
import java.math.BigDecimal
import java.math.RoundingMode

// Order entry logic of the K-line chart fragment, covering the buttons that start orders,
// the confirmation hints, price calculation and the requests that create, cancel or modify orders.
// Members used here but declared in other parts:
//   private fun getTradeHintPopWindow(): TradeHintPopWindow
//   private fun getTradeCancelPopWindow(): TradeHintPopWindow
//   private fun getTradeModifyPopWindow(): TradeHintPopWindow
class KLineChartFragment : BaseMvvmFragment<FragmentKLineBinding, ViewModelContract>() {

    private var createOrderType = 0
    lateinit var contractInfoBean: ContractInfoBean
    private lateinit var clickSideType: SideType // 点击侧边卖还是买
    private lateinit var tradeType: TradeType //开平仓类型
    private var expireType: Int = ExpireType.IOC.type  //订单的IOC,FOK
    private lateinit var orderType: OrderType //市价还是限价
    private var priceType: PriceType = PriceType.MARKET_PRICE //买入方式
    private lateinit var operateOrderId: String
    private lateinit var orderPrice: String
    lateinit var lastPrice: String
    private lateinit var tickSize: String
    private lateinit var orderLot: String
    private lateinit var askPrice: String
    private lateinit var bidPrice: String
    private var currentPositionSide =-1

    private var showTradeHintPop = false //是否显示创建订单弹窗


    // Wires the open/close buttons and the confirmation popups of the order panel
    private fun initOrder() {
        getBindView().includeOrder.rlBuy.onClick {
            clickSideType = SideType.BUY
            tradeType = TradeType.OPEN
            // Price is calculated and then tick-aligned before the hint is built, so the hint
            // shows the same price createOrder sends.
            orderPrice = calculateOrderPrice(clickSideType.type)
            formatOrderPrice()
            val msg = getOrderHint()
            getTradeHintPopWindow().setHint(msg)
            createOrderType = 1
            showTradeHint()
        }

        getBindView().includeOrder.rlSell.onClick {
            clickSideType = SideType.SELL
            tradeType = TradeType.OPEN
            orderPrice = calculateOrderPrice(clickSideType.type)
            formatOrderPrice()
            val msg = getOrderHint()
            getTradeHintPopWindow().setHint(msg)
            createOrderType = 1
            showTradeHint()
        }

        getBindView().includeOrder.llCloseAPosition.onClick {
            // The close button sells to close a long and buys to close a short. When
            // currentPositionSide is still -1, meaning no position side is known, nothing happens.
            if (currentPositionSide == SideType.BUY.type) {
                closeAPositionSellClick()

            } else if (currentPositionSide == SideType.SELL.type) {
                closeAPositionBuyClick()
            }
        }

        getBindView().includeOrder.llCloseAPositionBuy.onClick {
            closeAPositionBuyClick()
        }
        getBindView().includeOrder.llCloseAPositionSell.onClick {
            closeAPositionSellClick()
        }

        getTradeHintPopWindow().setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                createOrder()
            }
        })

        getTradeModifyPopWindow().setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                modifyOrder()
            }
        })

        getTradeCancelPopWindow().setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                cancelOrder()
            }
        })
    }

    /**
     * Closing click paths set CLOSE before pricing because calculateOrderPrice reads tradeType to
     * choose the quote. These paths do not set createOrderType, unlike the open buttons.
     */
    private fun closeAPositionBuyClick() {
        clickSideType = SideType.BUY

        tradeType = TradeType.CLOSE

        orderPrice = calculateOrderPrice(clickSideType.type)
        formatOrderPrice()
        val msg = getOrderHint()
        getTradeHintPopWindow().setHint(msg)
        showTradeHint()
    }
    private fun closeAPositionSellClick() {
        clickSideType = SideType.SELL
        tradeType = TradeType.CLOSE
        orderPrice = calculateOrderPrice(clickSideType.type)
        formatOrderPrice()
        val msg = getOrderHint()
        getTradeHintPopWindow().setHint(msg)
        showTradeHint()
    }

    /**
     * Builds the confirmation text from the lateinit fields. clickSideType, tradeType, orderType
     * and orderLot must already be set or this throws.
     */
    private fun getOrderHint(): String {
        var hint =
            UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_contract_name) + ":  " + contractInfoBean.getName() + "\n\n" +
                    UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_deal) + ":  " + UiUtil.getSideType(requireContext(),clickSideType.type) + "\n\n" +
                    UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_kai_ping) + ":  " + UiUtil.getTradeType(requireContext(),tradeType.type) + "\n\n" +
                    UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_order_type) + ":  " + UiUtil.getOrderType(requireContext(),orderType.type) +   "\n\n" +
                    UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_amount) + ":  " + orderLot
        // Market-priced orders leave the price line out of the hint.
        if (priceType != PriceType.MARKET_PRICE) {
            hint += "\n\n" + UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_price) + ":  " + orderPrice.formatPrice()
        }

        return hint
    }

    private fun showTradeHint() {
        // A limit order priced "0" has no quote to trade against, so it stops here before any
        // popup or request.
        if (orderType == OrderType.LIMIT && orderPrice == "0") {
            toast(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_no_offer_at_present))
            return
        }
        // When the confirmation popup is off, the order is sent at once, with no second chance to
        // check the hint.
        if (showTradeHintPop) {
            XPopup.Builder(context).hasShadowBg(false).isTouchThrough(true).isCenterHorizontal(true)
                .asCustom(getTradeHintPopWindow()).show()
        } else {
            createOrder()
        }
    }

    private fun showTradeModifyHint() {
        if (showTradeHintPop) {
            XPopup.Builder(context).hasShadowBg(false).isTouchThrough(true).isCenterHorizontal(true)
                .asCustom(getTradeModifyPopWindow()).show()
        } else {
            modifyOrder()
        }
    }

    private fun showTradeCancelHint() {
        if (showTradeHintPop) {
            XPopup.Builder(context).hasShadowBg(false).isTouchThrough(true).isCenterHorizontal(true)
                .asCustom(getTradeCancelPopWindow()).show()
        } else {
            cancelOrder()
        }
    }

    private fun formatOrderPrice() {
        // Market orders send no price, and "0" means no quote, which showTradeHint rejects;
        // BigDecimal would also throw on an empty or non-numeric orderPrice.
        if (orderType != OrderType.LIMIT || orderPrice == "0") {
            return
        }

        // Snaps the limit price to the nearest multiple of tickSize, rounding half up, e.g. price
        // 100.37 with tick 0.05 gives 7.4 ticks, which rounds to 7, so the result is 100.35.
        val price = BigDecimal(orderPrice)
        val pricePer = BigDecimal(tickSize)
        if (price > pricePer) {
            orderPrice =
                NumberFormatUtil.format0(price.divide(pricePer, 0, RoundingMode.HALF_UP).multiply(pricePer).toDouble())
        } else {
            // A price at or below one tick becomes exactly one tick, so a limit order never goes
            // out at zero or below the minimum step.
            orderPrice = tickSize
        }
    }

    private fun calculateOrderPrice(type: Int): String {
        return when (priceType) {
            // Opening a position takes the opposite side of the book. Closing swaps the quote, so
            // a closing buy uses bidPrice and a closing sell uses askPrice.
            PriceType.OPPONENT_PRICE -> {
                if (type == SideType.BUY.type) {
                    if (tradeType == TradeType.OPEN) askPrice else bidPrice
                } else {
                    if (tradeType == TradeType.OPEN) bidPrice else askPrice
                }
            }
            PriceType.BUY_ONE_PRICE -> bidPrice
            PriceType.SELL_ONE_PRICE -> askPrice
            PriceType.SUR_PRICE -> {
                // A missing side of the book yields "0" so that showTradeHint can block the order
                // instead of pricing off a zero quote.
                if (askPrice == "0" || bidPrice == "0") {
                    return "0"
                }
                val ask = BigDecimal(askPrice)
                val bid = BigDecimal(bidPrice)
                val tick = BigDecimal(tickSize)
                // The offset is orderDefaultSup ticks, e.g. tick 0.5 and orderDefaultSup 4 move
                // the price by 2.0 beyond the quote.
                val multip = tick.multiply(BigDecimal(contractInfoBean.orderDefaultSup))
                when (type) {
                    // A buy pays above the quote it crosses: the ask when opening, the bid when
                    // closing. A sell goes below the bid when opening and below the ask when
                    // closing.
                    SideType.BUY.type -> {
                        if (tradeType == TradeType.OPEN) ask.add(multip).toString()
                        else bid.add(multip).toString()
                    }
                    else -> {
                        if (tradeType == TradeType.OPEN) bid.subtract(multip).toString()
                        else ask.subtract(multip).toString()
                    }
                }
            }
            PriceType.MARKET_PRICE -> lastPrice
            PriceType.NEWEST_PRICE -> lastPrice
            PriceType.SPEEDINESS_PRICE -> lastPrice
            else -> orderPrice
        }
    }

    private fun createOrder() {
        val json = JSONObject()
        json["exchange_no"] = contractInfoBean.getExchangeNo()
        json["commodity_type"] = contractInfoBean.getInstrumentType()
        json["commodity_no"] = contractInfoBean.getInstrumentNo()
        json["contract_no"] = contractInfoBean.getContractNo()
        json["volume"] = orderLot
        // flag carries the open or close type. expireType is not included in the request.
        json["flag"] = tradeType.type
        // Limit orders carry the price and a BUY_LIMIT or SELL_LIMIT type. Every other order type
        // is sent as a market order with no price.
        when (orderType) {
            OrderType.LIMIT -> {
                json["price"] = orderPrice
                when (clickSideType.type) {
                    SideType.BUY.type -> json["type"] = SideType.BUY_LIMIT.type
                    else -> json["type"] = SideType.SELL_LIMIT.type
                }
            }
            else -> {
                when (clickSideType.type) {
                    SideType.BUY.type -> json["type"] = SideType.BUY_MARKET.type
                    else -> json["type"] = SideType.SELL_MARKET.type
                }
            }
        }
        getViewModel().createOrder(json, {})
    }

    /**
     * operateOrderId is lateinit and must be set before a cancel is requested.
     */
    private fun cancelOrder() {
        getViewModel().cancelOrder(operateOrderId) {}
    }

    /**
     * Reuses orderLot and orderPrice as they stand, so both must be initialised before a modify or
     * this throws.
     */
    private fun modifyOrder() {
        val json = JSONObject()
        json["order_sys_id"] = operateOrderId
        json["volume"] = orderLot
        json["price"] = orderPrice
        getViewModel().modifyOrder(json) {}
    }

    /**
     * Returns to market mode. orderPrice becomes empty, which formatOrderPrice skips only because
     * orderType is no longer LIMIT.
     */
    private fun resetOrderInfo() {
        orderType = OrderType.MARKET
        priceType = PriceType.MARKET_PRICE
        expireType = ExpireType.IOC.type
        orderPrice = ""
        getBindView().includeOrder.etPrice.setHint(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_market_price))
        setTradeText(UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_market_price))
    }

    /**
     * Clears both the stored price and the field so that a stale typed price is not reused with
     * the new price mode.
     */
    private fun setEditHint(str: String) {
        orderPrice = ""
        getBindView().includeOrder.etPrice.setText("")
        getBindView().includeOrder.etPrice.setHint(str)
        setTradeText(str)
    }

    private fun setEditPriceText(str: String) {
        getBindView().includeOrder.etPrice.setText(str)
        getBindView().includeOrder.etPrice.setSelection(str.length)
    }

    /**
     * Quantity is mirrored into both the order panel and the draw-line panel so the two stay in
     * step.
     */
    private fun setNumPriceText(str: String) {
        getBindView().includeOrder.etNum.setText(str)
        getBindView().includeOrder.etNum.setSelection(str.length)
        getBindView().includeDrawLine.etNum.setText(str)
        getBindView().includeDrawLine.etNum.setSelection(str.length)
    }

    private fun setTradeText(str: String) {

        getBindView().includeOrder.tvBuyTx.text = str + UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_market_buy)
        getBindView().includeOrder.tvSellTx.text = str + UiUtil.getResString(requireContext(), com.example.lib_main.R.string.s_market_sell)
    }

    /**
     * Price keys update the field and the buy/sell button labels. Quantity keys only update the
     * two quantity fields.
     */
    private fun updatePrice(str: String, type: Int) {
        when (type) {
            KeyType.PricePlus.type, KeyType.PriceMinus.type -> {
                setEditPriceText(str)
                setTradeText(str)
            }
            KeyType.NumPlus.type, KeyType.NumMinus.type -> setNumPriceText(str)
        }
    }
}
