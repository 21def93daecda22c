package com.example.lib_main.ui.fragment

import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import androidx.lifecycle.lifecycleScope
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTradeBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.TradeHintPopWindow
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class TradeFragment : BaseMvvmFragment<FragmentTradeBinding, ViewModelContract>() {




    private lateinit var orderType: OrderType
    private lateinit var priceType: PriceType
    private var expireType: Int = 0

    private lateinit var positionOrderType: OrderType

    private var positionSideType: Int = 0

    private var positionExpireType: Int = 0

    private lateinit var positionOrderPrice: String

    private lateinit var clickSideType: SideType
    private lateinit var tradeType: TradeType
    private lateinit var positionTradeType: TradeType


    private var changePriceType: PriceType = PriceType.MARKET_PRICE

    private var changeOrderBean: OrderBean? = null

    private lateinit var orderLot: String
    private lateinit var positionOrderLot: String

    private lateinit var orderPrice: String

    private lateinit var bidPrice: String
    private lateinit var askPrice: String

    private lateinit var tickSize: String

    private var currentPositionSide: Int = 0



    private lateinit var contractInfoBean: ContractInfoBean
    var needRefresh: Boolean = false





    private fun initEditListener() {
        getBindView().etNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                // An empty lot field falls back to the contract's default lot, so orderLot is
                // never empty while contractInfoBean is set. The open lot and the position lot
                // always move together.
                val lot = p0?.toString()?.trim() ?: ""
                var orderLot = lot
                if (orderLot.isEmpty()) {
                    orderLot = contractInfoBean.orderDefaultNum
                }

                this@TradeFragment.orderLot = orderLot
                this@TradeFragment.positionOrderLot = orderLot
            }
        })

        getBindView().etPrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                val orderPrice = p0?.toString()?.trim() ?: ""
                // The hint is part of the state: it is empty only before the market label has been
                // written into it.
                val hint = (getBindView().etPrice.hint?.toString() ?: "").trim()

                this@TradeFragment.orderPrice = orderPrice

                // Clearing the price the first time switches to market/IOC and writes the market
                // label into the hint. After that the hint is non-empty, so an empty price no
                // longer reaches this branch.
                if (orderPrice.isEmpty() && hint.isEmpty()) {
                    this@TradeFragment.orderType = OrderType.MARKET
                    this@TradeFragment.positionOrderType = OrderType.MARKET
                    this@TradeFragment.priceType = PriceType.MARKET_PRICE
                    this@TradeFragment.expireType = ExpireType.IOC.type

                    val str = UiUtil.getPriceType(requireContext(), this@TradeFragment.priceType.type)
                    getBindView().etPrice.hint = str

                    setTradeText(str)
                } else {
                    // The switch to limit/DAY needs both typed text and a hint. An empty price
                    // with a hint already set keeps the previous order type, but the buttons are
                    // still relabelled.
                    if (orderPrice.isNotEmpty() && hint.isNotEmpty()) {
                        this@TradeFragment.orderType = OrderType.LIMIT
                        this@TradeFragment.priceType = PriceType.LIMIT_PRICE
                        this@TradeFragment.expireType = ExpireType.DAY.type
                    }

                    // With an empty price these labels show only the buy and sell words.
                    getBindView().tvBuyTx.text = "$orderPrice${UiUtil.getResString(requireContext(), R.string.s_market_buy)}"
                    getBindView().tvSellTx.text = "$orderPrice${UiUtil.getResString(requireContext(), R.string.s_market_sell)}"
                }
            }
        })

        getBindView().etChangePrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                val orderPrice = p0?.toString()?.trim() ?: ""
                val hint = (getBindView().etChangePrice.hint?.toString() ?: "").trim()

                // The change-price field must only be edited while changeOrderBean is set, or this
                // throws.
                changeOrderBean!!.orderPrice = orderPrice

                if (orderPrice.isEmpty() && hint.isEmpty()) {
                    changePriceType = PriceType.MARKET_PRICE

                    getBindView().etChangePrice.hint = UiUtil.getPriceType(requireContext(), changePriceType.type)
                } else {
                    if (orderPrice.isNotEmpty() && hint.isNotEmpty()) {
                        this@TradeFragment.changePriceType = PriceType.LIMIT_PRICE
                    }
                }
            }
        })

        getBindView().etChangeLot.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                val lot = p0?.toString()?.trim() ?: ""
                var loy = lot

                changeOrderBean?.let {
                    // An empty change-lot field sends "1", not the contract's default lot.
                    it.orderLot = if (loy.isEmpty()) {
                        "1"
                    } else {
                        loy
                    }
                }


            }
        })
    }


    /**
     * Reloads the contract for a position and resets the form to an open market order with the
     * default lot. The first element of the response body is used, so an empty list throws. Errors
     * from the flow are swallowed.
     */
    fun resetContractInfo(positionDetail: PositionDetail) {
        lifecycleScope.launch {
            flow {
                emitAll(model.resetContractInfo(positionDetail))
            }
                .flowOn(Dispatchers.IO)
                .catch {

                }
                .collect {
                    if (it.isSuccessful) {
                        val body = it.body()
                        if (body != null) {
                            val contractBean = body[0]
                            this@TradeFragment.contractInfoBean = contractBean

                            this@TradeFragment.tradeType = TradeType.OPEN
                            this@TradeFragment.orderType = OrderType.MARKET
                            this@TradeFragment.priceType = PriceType.MARKET_PRICE
                            this@TradeFragment.orderLot = contractBean.orderDefaultNum
                            this@TradeFragment.orderPrice = "0"
                            this@TradeFragment.expireType = 0
                            // Clearing etPrice fires its watcher, which may switch the order type
                            // to market again. The explicit market assignments above run first.
                            getBindView().etPrice.setText("")
                            getBindView().etNum.setText(contractBean.orderDefaultNum)

                            this@TradeFragment.tickSize =
                                BigDecimal(contractBean.tickSize).stripTrailingZeros().toPlainString()
                            DataUtil.getCoinName(contractBean.contractId)?.let {
                                // The coin name must contain a "-". The part before it fills tv1
                                // and tv2, the part after it fills tv3, and a name with no dash
                                // throws on tv3.
                                getBindView().tv1.text = it.split("-")[0]
                                getBindView().tv2.text = it.split("-")[0]
                                getBindView().tv3.text = it.split("-")[1]
                            }

                            getBindView().etPrice.hint =
                                UiUtil.getPriceType(requireContext(), PriceType.MARKET_PRICE.type)

                            setTradeText(
                                UiUtil.getPriceType(
                                    requireContext(),
                                    PriceType.MARKET_PRICE.type
                                )
                            )
                        }
                    }
                }
        }
    }

    private fun initOrderTradeBtn() {
        getBindView().llBuy.onClick {
            clickSideType = SideType.BUY
            tradeType = TradeType.OPEN

            // An empty or "0" price is replaced by the bid for BUY and by the ask for SELL before
            // the hint is built.
            orderPrice = calculateOrderPrice(clickSideType.type)

            formatOrderPrice()

            val orderHint = getOrderHint()

            getTradeHintPopWindow().setHint(orderHint)

            showTradeHint()
        }

        getBindView().llSell.onClick {
            clickSideType = SideType.SELL
            tradeType = TradeType.OPEN

            orderPrice = calculateOrderPrice(clickSideType.type)

            formatOrderPrice()

            val orderHint = getOrderHint()

            getTradeHintPopWindow().setHint(orderHint)

            showTradeHint()
        }

        getBindView().llCloseAPositionBuy.onClick {
            closeAPositionBuyClick()
        }

        getBindView().llCloseAPositionSell.onClick {
            closeAPositionSellClick()
        }

        // A buy position is closed by selling, any other one by buying
        getBindView().llCloseAPosition.onClick {
            // Any side other than the two buy-open sides takes the buy-close path.
            if (currentPositionSide != SideType.BUY_MARKET.type && currentPositionSide != SideType.BUY_LIMIT.type) {
                closeAPositionBuyClick()
            } else {
                closeAPositionSellClick()
            }
        }

        getTradeHintPopWindow().setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                createOrder()
            }
        })

        getPositionTradeHintPopWindow().setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                positionCreateOrder()
            }
        })
    }



    /**
     * Builds one order from the current form state and posts it to the create-order URL held by
     * the logged-in user; it does nothing when no user is logged in.
     */
    private fun createOrder() {
        LoginUtil.getUserBean()?.let {
            val createOrderData = it.data.create_order_url

            var dataBean: CreateOrderBean = CreateOrderBean().apply {
                contractId = contractInfoBean.contractId
                // toInt() throws on a lot that is not a whole number, such as "1.5". An empty
                // field has already been replaced by orderDefaultNum in the lot watcher.
                orderLot = this@TradeFragment.orderLot.toInt()
                tradeType = this@TradeFragment.tradeType.type
                orderType = this@TradeFragment.orderType.type
                priceType = this@TradeFragment.priceType.type
                this@TradeFragment.clickSideType.let {
                    if (it != Any()) {
                        sideType = it.type
                    }
                }
                expireType = this@TradeFragment.expireType
                orderPrice = this@TradeFragment.orderPrice

            }

            var url: String
            var orderBean: List<CreateOrderBean>

            createOrderData.let { createOrder ->
                url = createOrder.url
                // The param template is a JSON array whose first element is itself a JSON string.
                // Its integer fields are not values but suffixes: each request key is URL_KEY
                // followed by that number.
                val json = JSONArray(createOrder.param)
                val str = json.getString(0)
                val obj = JSONObject(str)

                val sideType = "$URL_KEY${obj.getInt("side_type")}"
                val tradeType = "$URL_KEY${obj.getInt("trade_type")}"

                // Market and limit sides map to open trade types. Plain BUY maps to buy-close, and
                // every other side, including plain SELL, falls through to sell-close.
                when (dataBean.sideType) {
                    SideType.BUY_MARKET.type -> {
                        obj.put(sideType, BUY_MARKET_SIDE_TYPE)
                        obj.put(tradeType, BUY_OPEN_TRADE_TYPE)
                    }

                    SideType.SELL_MARKET.type -> {
                        obj.put(sideType, SELL_MARKET_SIDE_TYPE)
                        obj.put(tradeType, SELL_OPEN_TRADE_TYPE)
                    }

                    SideType.BUY_LIMIT.type -> {
                        obj.put(sideType, BUY_LIMIT_SIDE_TYPE)
                        obj.put(tradeType, BUY_OPEN_TRADE_TYPE)
                    }

                    SideType.SELL_LIMIT.type -> {
                        obj.put(sideType, SELL_LIMIT_SIDE_TYPE)
                        obj.put(tradeType, SELL_OPEN_TRADE_TYPE)
                    }

                    SideType.BUY.type -> {
                        obj.put(sideType, BUY_LIMIT_SIDE_TYPE)
                        obj.put(tradeType, BUY_CLOSE_TRADE_TYPE)
                    }

                    else -> {
                        obj.put(sideType, SELL_LIMIT_SIDE_TYPE)
                        obj.put(tradeType, SELL_CLOSE_TRADE_TYPE)
                    }
                }

                val uuid = UUID.randomUUID().toString()

                val orderId = "$URL_KEY${obj.getInt("order_id")}"

                // Until obj is put back here, slot 0 still holds the original string. The puts
                // made after this point reach orderParams only when this branch has run.
                if (this@TradeFragment::clickSideType.isInitialized) {
                    obj.put(orderId, uuid)
                    json.put(0, obj)
                }

                // These keys are read from obj after the side edits, so the template's price_type
                // and expire_type fields must still be integers at this point.
                val priceType = "$URL_KEY${obj.getInt("price_type")}"
                val expireType = "$URL_KEY${obj.getInt("expire_type")}"

                // Market orders always go out with IOC expiry and limit orders with DAY expiry,
                // whatever expireType the form holds. Any other price type leaves both keys unset.
                when (dataBean.priceType) {
                    PriceType.MARKET_PRICE.type -> {
                        obj.put(priceType, MARKET_PRICE)
                        obj.put(expireType, IOC_EXPIRE_TYPE)
                    }

                    PriceType.LIMIT_PRICE.type -> {
                        obj.put(priceType, LIMIT_PRICE)
                        obj.put(expireType, DAY_EXPIRE_TYPE)
                    }
                }

                val orderParams = json.getString(0)
                val orderJson = JSONObject(orderParams)

                val od = orderJson.toString()

                // For buy-market and sell-close, the limit price is the bid with a minus sign in
                // front. For example, a bid of "101.50" becomes "-101.5". With no bid, the minus
                // sign is put in front of the text from contractInfoBean.getPrice() instead.
                when (dataBean.sideType) {
                    SideType.BUY_MARKET.type -> {
                        dataBean.disSplipped = "1"
                        dataBean.toBuyOne = "1"
                        dataBean.limitPrice = if (bidPrice.isNotEmpty()) {
                            BigDecimal("-$bidPrice").stripTrailingZeros().toPlainString()
                        } else {
                            "-${contractInfoBean.getPrice()}"
                        }
                    }

                    SideType.SELL_MARKET.type -> {
                        dataBean.disSplipped = "1"
                        dataBean.toSellOne = "1"
                        // For sell-market and buy-close, the ask is sent unsigned, and the same
                        // contract fallback applies when it is empty.
                        dataBean.limitPrice = if (askPrice.isNotEmpty()) askPrice else contractInfoBean.getPrice()
                    }

                    SideType.BUY_LIMIT.type -> {
                        // Limit orders carry the tick size as their minimum price change instead
                        // of a limit price.
                        dataBean.minChangeCount = tickSize
                    }

                    SideType.SELL_LIMIT.type -> {
                        dataBean.minChangeCount = tickSize
                    }

                    SideType.BUY.type -> {
                        dataBean.toSellOne = "1"
                        dataBean.limitPrice = if (askPrice.isNotEmpty()) askPrice else contractInfoBean.getPrice()
                    }

                    SideType.SELL.type -> {
                        dataBean.toBuyOne = "1"
                        dataBean.limitPrice = if (bidPrice.isNotEmpty()) {
                            BigDecimal("-$bidPrice").stripTrailingZeros().toPlainString()
                        } else {
                            "-${contractInfoBean.getPrice()}"
                        }
                    }
                }

                // Both known price types clear orderPrice, so the price reaches the server only
                // through the other fields set above.
                if (dataBean.priceType == PriceType.MARKET_PRICE.type
                    || dataBean.priceType == PriceType.LIMIT_PRICE.type
                ) {
                    dataBean.orderPrice = ""
                }

                dataBean.param = od

            }



            orderBean = listOf(dataBean)

            viewModelScope.launch {
                channelFlow {
                    // If the session check asks for a retry, the order is posted a second time.
                    // The collector then receives two results, and each one that is not
                    // "base.success" shows its own toast.
                    val result = url.postHttpByJSON(requireActivity(), orderBean, null)
                        .executeString()
                    trySendBlocking(result)

                    LoginUtil.isCheckSessionId(requireContext(), result) { reDo ->
                        if (reDo) {
                            val re = url.postHttpParMap(requireActivity(), orderBean, null)
                                .executeString()
                            trySendBlocking(re)
                        }
                    }
                }
                    .flowOn(Dispatchers.IO)
                    .collect {
                        // The response is parsed twice, and JSONObject throws on a body that is
                        // not JSON.
                        if (JSONObject(it)["json_info"] != "base.success") {
                            UiUtil.showToast(requireContext(), JSONObject(it)["json_info"].toString())
                        }
                    }
            }

        }
    }

    private fun getOrderHint(): String {
        var next1: String
        var next2: String
        var next3: String
        var next4: String
        var next5: String
        var next6: String
        var next7: String
        var next8: String
        var next9: String

        // A market order always shows "--" and reports a price of "0", which overwrites the value
        // computed on click.
        if (orderType == OrderType.MARKET) {
            orderPrice = "0"
        }

        getBindView().tvOrderType.text =
            UiUtil.getOrderTypeDisplay(requireContext(), orderType.type)
        getBindView().tvSide.text = UiUtil.getTradeSideDisplay(requireContext(), clickSideType.type)
        getBindView().tvPrice.text = if (orderType == OrderType.MARKET) {
            "--"
        } else {
            // A limit price that is blank or numerically zero, such as "0.00", also shows "--".
            // Any other text must parse as a BigDecimal.
            if (orderPrice.trim().isEmpty() || BigDecimal(orderPrice).compareTo(BigDecimal.ZERO) == 0) {
                "--"
            } else {
                "${contractInfoBean.getPrice()}${orderPrice}"
            }
        }
        getBindView().tvNum.text = orderLot

        val expectedProfit = calculateExpectedProfit(orderType, orderPrice, contractInfoBean, tradeType, clickSideType)

        if (orderType == OrderType.MARKET) {
            next2 = UiUtil.getOrderTypeDisplay(requireContext(), OrderType.LIMIT.type)

            next5 = "${expectedProfit.contractInfoBean.getPrice()}${expectedProfit.yPrice}"

            next3 = if (clickSideType == com.example.lib_framework.helper.SideType.BUY) {
                UiUtil.getTradeSideDisplay(requireContext(), expectedProfit.sidePrice)
            } else {
                UiUtil.getTradeSideDisplay(requireContext(), com.example.lib_framework.helper.SideType.SELL.type)
            }

            next4 = "${orderLot}${UiUtil.getResString(requireContext(), R.string.hands)}"

            // This compares with ==, which is BigDecimal.equals and takes scale into account, so
            // 0.00 does not match ZERO here. The profit check below uses compareTo.
            next6 = if (expectedProfit.limitedPrice == BigDecimal.ZERO) {
                UiUtil.getResString(requireContext(), R.string.close)
            } else {
                CalculationUtils.formatDecimals(expectedProfit.limitedPrice, "8")
            }

            next1 = if (expectedProfit.profit.compareTo(BigDecimal.ZERO) == 0) {
                UiUtil.getPriceType(requireContext(), 1)
            } else {
                CommonUtils.formatDecimals(expectedProfit.limitedPrice, expectedProfit.coinSize)
            }

            if (expectedProfit.limitedPrice == BigDecimal.ZERO) {
                next7 = UiUtil.getPriceType(requireContext(), 1)
                next8 = next7
            } else {
                next7 = expectedProfit.modifiedPrice
                next8 = next6
            }
            next9 = "${next7}${expectedProfit.yPrice}"
        } else {
            next1 = ""
            next2 = ""
            next3 = ""
            next4 = ""
            next5 = ""
            next6 = ""
            next7 = ""
            next8 = ""
            next9 = ""
        }
        return UiUtil.getOrderHint(
            requireContext(),
            tradeType,
            clickSideType,
            orderType,
            contractInfoBean,
            orderPrice,
            orderLot,
            next1,
            next2,
            next3,
            next4,
            next5,
            next6,
            next7,
            next8,
            next9
        )
    }

    /**
     * Builds the confirmation text for closing a position. It always uses the CLOSE trade type and
     * the SELL side when calling getOrderHint, whichever side positionSideType holds.
     */
    private fun getPositionOrderHint(): String {
        var price: String
        var price2: String
        var price3: String
        var price4: String
        var price5: String
        var price6: String
        var price7: String

        val contractList = DataUtil.getContractList()
        val size = DataUtil.getPrecision(contractInfoBean.contractId)
        val expectedProfit = calculateExpectedProfit(
            positionOrderType.type,
            positionOrderPrice,
            contractInfoBean,
            positionTradeType,
            com.example.lib_framework.helper.SideType.getSellNum(positionSideType)
        )

        if (positionOrderType == OrderType.MARKET) {
            price = UiUtil.getOrderTypeDisplay(requireContext(), OrderType.LIMIT.type)
            price6 = "${contractInfoBean.getPrice()}${expectedProfit.yPrice}"
            price3 = UiUtil.getTradeSideDisplay(requireContext(), expectedProfit.sidePrice)
            price2 = "${positionOrderLot}${UiUtil.getResString(requireContext(), R.string.hands)}"

            val newValue =
                UiUtil.getMarketPrice(expectedProfit.profit, expectedProfit.limitedPrice)

            price4 = if (expectedProfit.limitedPrice == BigDecimal.ZERO) {
                UiUtil.getResString(requireContext(), R.string.close)
            } else {
                CalculationUtils.formatDecimals(expectedProfit.limitedPrice, "8")
            }

            price5 = if (expectedProfit.profit.compareTo(BigDecimal.ZERO) == 0) {
                UiUtil.getPriceType(requireContext(), 1)
            } else {
                CalculationUtils.formatDecimals(newValue, size)
            }

            // When the modified price is the market label, it is shown without the yPrice suffix.
            val str = if (expectedProfit.modifiedPrice == UiUtil.getPriceType(requireContext(), 1)) {
                expectedProfit.modifiedPrice
            } else {
                "${expectedProfit.modifiedPrice}${expectedProfit.yPrice}"
            }
            price7 = str

        } else {
            price = ""
            price2 = ""
            price3 = ""
            price4 = ""
            price5 = ""
            price6 = ""
            price7 = ""
        }
        return UiUtil.getOrderHint(
            requireContext(),
            TradeType.CLOSE,
            com.example.lib_framework.helper.SideType.SELL,
            positionOrderType,
            contractInfoBean,
            positionOrderPrice,
            positionOrderLot,
            price,
            price2,
            price3,
            price4,
            price5,
            price6,
            price7
        )
    }





    private fun showTradeHint() {
        getTradeHintPopWindow().showAtLocation(
            getBindView().root,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
            0, 0
        )
    }

    private fun showPositionTradeHint() {
        getPositionTradeHintPopWindow().showAtLocation(
            getBindView().root,
            Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0
        )
    }

    private fun calculateOrderPrice(type: Int): String {
        // Only an empty string or the exact text "0" counts as "no price", so "0.0" is kept as a
        // price.
        val p = if (orderPrice.isEmpty() || orderPrice == "0"){
            if (type == SideType.BUY.type){
                bidPrice
            }else{
                askPrice
            }
        }else{
            orderPrice
        }
        return p
    }

    /**
     * Removes sign characters and the text returned by contractInfoBean.getPrice(), so "+101.5"
     * becomes "101.5".
     */
    private fun formatOrderPrice() {
        orderPrice = orderPrice
            .replace("+", "")
            .replace("-", "")
            .replace(contractInfoBean.getPrice(), "")
    }

    private fun setTradeText(p: String?) {
    }


    private fun closeAPositionBuyClick() {
        clickSideType = SideType.BUY
        tradeType = TradeType.CLOSE

        orderPrice = calculateOrderPrice(clickSideType.type)

        formatOrderPrice()

        val orderHint = getOrderHint()

        getTradeHintPopWindow().setHint(orderHint)

        showTradeHint()
    }

    private fun closeAPositionSellClick() {
        clickSideType = SideType.SELL
        tradeType = TradeType.CLOSE

        orderPrice = calculateOrderPrice(clickSideType.type)

        formatOrderPrice()

        val orderHint = getOrderHint()

        getTradeHintPopWindow().setHint(orderHint)

        showTradeHint()
    }

    /**
     * Closes a position at the opposite side's best price: a buy position sells at the bid, and a
     * sell position buys at the ask. For any other side, positionOrderPrice keeps its previous
     * value.
     */
    fun considerationToClosePositions(side: Int) {
        var positionSideType = side
        if (side == SideType.BUY_LIMIT.type || side == SideType.BUY_MARKET.type) {
            this@TradeFragment.positionOrderPrice = bidPrice
            positionSideType = SideType.SELL.type
        }else if(side == SideType.SELL_LIMIT.type || side == SideType.SELL_MARKET.type) {
            this@TradeFragment.positionOrderPrice = askPrice
            positionSideType = SideType.BUY.type
        }

        this@TradeFragment.positionSideType = positionSideType
        this@TradeFragment.tradeType = TradeType.CLOSE
        this@TradeFragment.positionTradeType = TradeType.CLOSE
        this@TradeFragment.positionOrderType = OrderType.LIMIT
        this@TradeFragment.positionExpireType = ExpireType.DAY.type

        val positionOrderHint = getPositionOrderHint()

        getPositionTradeHintPopWindow().setHint(positionOrderHint)

        showPositionTradeHint()
    }

    /**
     * A market close uses IOC expiry. It does not change positionOrderPrice.
     */
    fun marketToClosePositions(side: Int) {
        var positionSideType = side
        if (side == SideType.BUY_LIMIT.type || side == SideType.BUY_MARKET.type) {
            positionSideType = SideType.SELL.type
        }else if (side == SideType.SELL_LIMIT.type || side == SideType.SELL_MARKET.type){
            positionSideType = SideType.BUY.type
        }

        this@TradeFragment.positionSideType = positionSideType
        this@TradeFragment.tradeType = TradeType.CLOSE
        this@TradeFragment.positionTradeType = TradeType.CLOSE
        this@TradeFragment.positionOrderType = OrderType.MARKET
        this@TradeFragment.positionExpireType = ExpireType.IOC.type

        val positionOrderHint = getPositionOrderHint()

        getPositionTradeHintPopWindow().setHint(positionOrderHint)

        showPositionTradeHint()
    }

    /**
     * Offsets the close price by orderDefaultSup ticks past the best price. For example, with a
     * bid of 100, a tick of 0.5 and a sup of 4, a buy position closes at 98.0. A side of "0" on
     * either book gives a price of "0".
     */
    fun supToClosePositions(side: Int) {
        var positionSideType = side
        if (side == SideType.BUY_LIMIT.type || side == SideType.BUY_MARKET.type) {

            positionOrderPrice = when {
                bidPrice == "0" || askPrice == "0" -> "0"
                else -> {
                    val contractSup = BigDecimal(contractInfoBean.orderDefaultSup)
                    val bigDecimalSup = BigDecimal(tickSize).multiply(contractSup)
                    BigDecimal(bidPrice).subtract(bigDecimalSup).toString()
                }
            }

            positionSideType = SideType.SELL.type
        }else if (side == SideType.SELL_LIMIT.type || side == SideType.SELL_MARKET.type){
            positionOrderPrice = when {
                bidPrice == "0" || askPrice == "0" -> "0"
                else -> {
                    val contractSup = BigDecimal(contractInfoBean.orderDefaultSup)
                    val bigDecimalSup = BigDecimal(tickSize).multiply(contractSup)
                    // For a sell position the ticks are added to the ask, so with an ask of 100
                    // and the same settings the price is 102.0.
                    BigDecimal(askPrice).add(bigDecimalSup).toString()
                }
            }

            positionSideType = SideType.BUY.type
        }

        this@TradeFragment.positionSideType = positionSideType
        this@TradeFragment.tradeType = TradeType.CLOSE
        this@TradeFragment.positionTradeType = TradeType.CLOSE
        this@TradeFragment.positionOrderType = OrderType.LIMIT
        this@TradeFragment.positionExpireType = ExpireType.DAY.type

        val positionOrderHint = getPositionOrderHint()

        getPositionTradeHintPopWindow().setHint(positionOrderHint)

        showPositionTradeHint()
    }


}
