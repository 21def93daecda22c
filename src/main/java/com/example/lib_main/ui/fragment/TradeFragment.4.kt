package com.example.lib_main.ui.fragment

import android.widget.EditText
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.utils.UiUtil
import com.example.lib_keyboard.KeyType
import com.example.lib_keyboard.KeyboardType
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTradeBinding
import com.example.lib_main.view_model.ViewModelContract
import com.github.yf.stockchart.util.NumberFormatUtil
import java.math.BigDecimal

class TradeFragment() :
    BaseMvvmFragment<FragmentTradeBinding, ViewModelContract>(R.layout.fragment_trade){
    /**
     * This stays unset until a price key is pressed on etChangePrice, and reading it earlier
     * throws.
     */
    private lateinit var changePriceType:PriceType
    private var changeOrderBean: OrderBean? = null
    /**
     * This must be assigned before initPositionCount runs, or that call throws.
     */
    private lateinit var positionDetailList: MutableList<PositionDetail>
    private var positionBuyNum = 0
    private var positionSellNum = 0
    var contractInfoBean: ContractInfoBean? = null
    var orderType: OrderType? = null
    var priceType: PriceType? = null
    var expireType = 0
    var orderPrice = ""
    private var orderLot = ""
    var tickSize = ""
    /**
     * Counts open lots on the current contract by comparing exchangeNo + instrumentNo + contractNo
     * joined as one string. It throws if contractInfoBean is null or positionDetailList was never
     * assigned.
     */
    fun initPositionCount() {
        //持仓口数统计
        val current =
            contractInfoBean!!.exchangeNo + contractInfoBean!!.instrumentNo + contractInfoBean!!.contractNo
        // Both counters are reset first, so calling this again recounts from scratch instead of
        // adding to old totals.
        positionBuyNum = 0
        positionSellNum = 0
        for (i in positionDetailList.indices) {
            val pd = positionDetailList[i]
            val now = pd.exchangeNo + pd.instrumentNo + pd.contractNo
            if (current == now) {
                val openLot = pd.openLot
                // An empty or non-numeric openLot throws NumberFormatException here. toInt() drops
                // any fraction, so "2.5" counts as 2.
                val bigDecimal = BigDecimal(openLot)
                if (pd.side == SideType.SELL_MARKET.type || pd.side == SideType.SELL_LIMIT.type) {
                    positionBuyNum += bigDecimal.toInt()
                } else {
                    positionSellNum += bigDecimal.toInt()
                }
            }
        }
    }
    private fun initKeyBoard(){
        // The tag tells the shared keyboard which key set to show: quantity fields get NUM and
        // price fields get PRICE.
        bindView.etNum.setTag(R.id.edit_keyboard_type,KeyboardType.NUM)
        bindView.etPrice.setTag(R.id.edit_keyboard_type,KeyboardType.PRICE)
        bindView.etChangeLot.setTag(R.id.edit_keyboard_type,KeyboardType.NUM)
        bindView.etChangePrice.setTag(R.id.edit_keyboard_type,KeyboardType.PRICE)
        //点单
        bindView.etNum.let {
            //绑定点单数量
            getSafeKeyboard().putEditText(it)
            //振动
            getSafeKeyboard().putVibrateEdit(it)
        }
        // Each field is registered with the keyboard and with vibration separately, so dropping
        // one call removes only that feature for that field.
        bindView.etPrice.let {
            //绑定点单价格
            getSafeKeyboard().putEditText(it)
            //振动
            getSafeKeyboard().putVibrateEdit(it)
        }
        //改单
        bindView.etChangePrice.let {
            //绑定改单价格
            getSafeKeyboard().putEditText(it)
            //振动
            getSafeKeyboard().putVibrateEdit(it)
        }
        bindView.etChangeLot.let {
            //绑定改单数量
            getSafeKeyboard().putEditText(it)
            //振动
            getSafeKeyboard().putVibrateEdit(it)
        }
        // One listener serves all four fields and branches on which EditText had focus. A price
        // key pressed on a quantity field, or the reverse, matches no branch and does nothing.
        getSafeKeyboard().setOnKeyClickListener { keyType: Int, editText: EditText ->
            if (keyType == KeyType.Opponent.type) {
                //交易界面
                if (editText == bindView.etPrice) {
                    // A preset price only changes the order parameters and the hint. orderPrice
                    // keeps whatever value it had.
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.OPPONENT_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_opponent))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.OPPONENT_PRICE
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_opponent))
                }
            } else if (keyType == KeyType.BuyOne.type) {
                //交易界面
                 if (editText == bindView.etPrice) {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.BUY_ONE_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_buy_one))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.BUY_ONE_PRICE
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_buy_one))
                }
            } else if (keyType == KeyType.SellOne.type) {
                //交易界面
                 if (editText == bindView.etPrice) {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SELL_ONE_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_sell_one))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.SELL_ONE_PRICE
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_sell_one))
                }
            } else if (keyType == KeyType.SurPrice.type) {
                //交易界面
                 if (editText == bindView.etPrice) {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SUR_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_sur_price))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.SUR_PRICE
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_sur_price))
                }
            } else if (keyType == KeyType.MarketPrice.type) {
                //交易界面
                if (editText == bindView.etPrice) {
                    // Market price is the only choice that switches the new order to MARKET with
                    // IOC expiry. Every other preset price uses LIMIT with DAY expiry.
                    orderType = OrderType.MARKET
                    expireType = ExpireType.IOC.type
                    priceType = PriceType.MARKET_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_market_price))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.MARKET_PRICE
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_market_price))
                }
            } else if (keyType == KeyType.Newest.type) {
                //交易界面
                if (editText == bindView.etPrice) {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.NEWEST_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_newest))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.NEWEST_PRICE
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_newest))
                }
            } else if (keyType == KeyType.Speediness.type) {
                //交易界面
                if (editText == bindView.etPrice) {
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SPEEDINESS_PRICE
                    setEditHint(UiUtil.getResString(requireContext(), R.string.s_speediness))
                } else if (editText == bindView.etChangePrice) {
                    //改单界面
                    changePriceType = PriceType.SPEEDINESS_PRICE
                    setChangeEditHint(UiUtil.getResString(requireContext(), R.string.s_speediness))
                }
            } else if (keyType == KeyType.PricePlus.type) {
                if (editText == bindView.etPrice) {
                    //点单加价
                     if (priceType == PriceType.LIMIT_PRICE) {
                        // Stepping by ticks only applies in LIMIT_PRICE mode. The other price
                        // types show only a hint and carry no number to step. BigDecimal keeps the
                        // sum exact, e.g. 3500.2 + 0.2 = 3500.4 with no double rounding. tickSize
                        // must parse as a number.
                        if (orderPrice.isNotEmpty()) {
                            var bigDecimal = BigDecimal(orderPrice)
                            val tickSizeBigDecimal = BigDecimal(tickSize)
                            bigDecimal = bigDecimal.add(tickSizeBigDecimal)
                            // orderPrice is stored as the BigDecimal string, so trailing zeros
                            // from the tick's scale carry over, e.g. 10 + 0.50 = 10.50.
                            orderPrice = bigDecimal.toString()
                            updatePrice(orderPrice, KeyType.PricePlus.type)
                        }
                    }
                } else if (editText == bindView.etChangePrice) {
                    //改单加价
                    if (changeOrderBean != null && changeOrderBean!!.orderPrice.isNotEmpty()) {
                        //步长
                        var orderPrice = NumberFormatUtil.format0(
                            (if (changeOrderBean!!.tickSize.isEmpty()) "1" else changeOrderBean!!.tickSize).toDouble())
                        // The local orderPrice declared above hides the field of the same name, so
                        // the main order price is left alone here. The step is the order's own
                        // tickSize, or "1" when that is empty, formatted by
                        // NumberFormatUtil.format0 before it is parsed.
                        var bigDecimal = BigDecimal(changeOrderBean!!.orderPrice)
                        val tickSizeBigDecimal = BigDecimal(orderPrice)
                        bigDecimal = bigDecimal.add(tickSizeBigDecimal)
                        orderPrice = bigDecimal.toString()
                        // The new price is written back into changeOrderBean, so the next press
                        // steps from it.
                        changeOrderBean!!.orderPrice = orderPrice
                        setEditText(
                            bindView.etChangePrice,
                            changeOrderBean!!.orderPrice
                        )
                    }
                }
            } else if (keyType == KeyType.PriceMinus.type) {
                if (editText == bindView.etPrice) {
                    //点单减价
                     if (priceType == PriceType.LIMIT_PRICE) {
                        //当前价格>最小变动价位(tickSize)
                        if (orderPrice.isNotEmpty() && orderPrice.toDouble() > tickSize.toDouble()) {
                            var bigDecimal = BigDecimal(orderPrice)
                            val tickSizeBigDecimal = BigDecimal(tickSize)
                            bigDecimal = bigDecimal.subtract(tickSizeBigDecimal)
                            orderPrice = bigDecimal.toString()
                            updatePrice(orderPrice, KeyType.PriceMinus.type)
                        }
                    }
                } else if (editText == bindView.etChangePrice) {
                    //改单减价
                    if (changeOrderBean != null && changeOrderBean!!.orderPrice.isNotEmpty() && changeOrderBean!!.orderPrice.toDouble() > (if (changeOrderBean!!.tickSize.isEmpty()) "1" else changeOrderBean!!.tickSize).toDouble()) {
                        //步长
                        val orderPrice = NumberFormatUtil.format0(
                            (if (changeOrderBean!!.tickSize.isEmpty()) "1" else changeOrderBean!!.tickSize).toDouble())
                        // This uses the same floor as the plus branch, one step with "1" standing
                        // in for an empty tickSize, so the changed price stays positive.
                        var bigDecimal = BigDecimal(changeOrderBean!!.orderPrice)
                        val tickSizeBigDecimal = BigDecimal(orderPrice)
                        bigDecimal = bigDecimal.subtract(tickSizeBigDecimal)
                        changeOrderBean!!.orderPrice = bigDecimal.toString()
                        setEditText(
                            bindView.etChangePrice,
                            changeOrderBean!!.orderPrice
                        )
                    }
                }
            } else if (keyType == KeyType.NumPlus.type) {
                if (editText == bindView.etNum) {
                    //点单手数
                    if (orderLot.isNotEmpty()) {
                        var bigDecimal = BigDecimal(orderLot)
                        // The lot goes up by exactly one each press, and there is no upper limit
                        // here.
                        bigDecimal=bigDecimal.add(BigDecimal(1))
                        orderLot = bigDecimal.toString()
                        updatePrice(orderLot, KeyType.NumPlus.type)
                    }
                } else if (editText == bindView.etChangeLot) {
                    //改单手数
                    if (changeOrderBean != null && changeOrderBean!!.orderLot.isNotEmpty()) {
                        // The value is written back into changeOrderBean.orderLot so that repeated
                        // presses build on each other.
                        var bigDecimal = BigDecimal(changeOrderBean!!.orderLot)
                        bigDecimal=bigDecimal.add(BigDecimal(1))
                        changeOrderBean!!.orderLot=bigDecimal.toString()
                        setEditText(
                            bindView.etChangeLot,
                            changeOrderBean!!.orderLot
                        )
                    }
                }
            } else if (keyType == KeyType.NumMinus.type) {
                if (editText == bindView.etNum) {
                    //点单手数
                    if (orderLot.isNotEmpty() && orderLot.toInt() > 1) {
                        var bigDecimal = BigDecimal(orderLot)
                        bigDecimal=bigDecimal.subtract(BigDecimal(1))
                        orderLot = bigDecimal.toString()
                        updatePrice(orderLot, KeyType.NumMinus.type)
                    }
                } else if (editText == bindView.etChangeLot) {
                    //改单手数
                    //手数>1
                    if (changeOrderBean != null && changeOrderBean!!.orderLot.isNotEmpty()) {
                        // This uses the same floor of 1 lot as the new-order quantity, and it has
                        // the same toInt() parsing limit.
                        if (changeOrderBean!!.orderLot.toInt() > 1) {
                            var bigDecimal = BigDecimal(changeOrderBean!!.orderLot)
                            bigDecimal=bigDecimal.subtract(BigDecimal(1))
                            changeOrderBean!!.orderLot=bigDecimal.toString()
                            setEditText(
                                bindView.etChangeLot,
                                changeOrderBean!!.orderLot
                            )
                        }
                    }
                }
            }
        }
    }

}
