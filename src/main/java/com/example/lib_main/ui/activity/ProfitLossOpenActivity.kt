/*
 * Runs a screen that builds and sends an opening order with take-profit and stop-loss points for
 * one contract passed in through the intent. initView reads the contract, seeds tick size, default
 * points, lot and last price, then wires the clicks, the custom keyboard and the text watchers.
 * initData starts quote and depth subscriptions through the view model, and onPause removes them.
 * Keyboard keys and the price field's watcher share the mutable order state: orderType, priceType,
 * expireType, orderPrice, points and lot. QUOTE and BOOK events keep lastPrice, bidPrice and
 * askPrice current. The order button turns the chosen price rule into a concrete price, shows a
 * confirmation popup, and only the popup's confirm click calls createOrder.
 */
package com.example.lib_main.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.view.View.OnFocusChangeListener
import android.widget.EditText
import androidx.databinding.library.baseAdapters.BR
import com.alibaba.fastjson.JSONObject
import com.example.lib_common.module.EventMessage
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.ClosePxType
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.Depth
import com.example.lib_framework.module.StockBean
import com.example.lib_framework.module.WsBookBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_keyboard.KeyType
import com.example.lib_keyboard.KeyboardType
import com.example.lib_keyboard.SafeKeyboard
import com.example.lib_keyboard.SafeKeyboardConfig
import com.example.lib_main.R
import com.example.lib_main.databinding.ActivityProfitLossOpenBinding
import com.example.lib_main.module.ContractArg
import com.example.lib_main.view_model.ViewModelProfitLoss
import com.example.lib_main.weights.TradeHintPopWindow
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.utils.GsonUtil
import com.github.yf.stockchart.util.NumberFormatUtil
import com.lxj.xpopup.XPopup
import java.math.BigDecimal
import java.math.RoundingMode
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/*
 * 盈亏开仓界面
 */
class ProfitLossOpenActivity(private val layoutRes:Int = R.layout.activity_profit_loss_open):
    BaseMvvmActivity<ActivityProfitLossOpenBinding,ViewModelProfitLoss>() {

    /**
     * The layout comes from the constructor argument, which defaults to the profit-loss open
     * layout.
     */
    override fun getLayoutRes(): Int = layoutRes
    override fun bindVariableId(): Int = BR.viewModel

    /**
     * Set once in initView from the intent extras; subscribe, onEvent, getOrderHint and
     * calculateOrderPrice all read it, so none of them may run before initView.
     */
    private lateinit var contractInfoBean: ContractInfoBean
    private var contractList:MutableList<Int> = mutableListOf()
    private var id:Int = 1      //自增id，无作用
    /**
     * Holds the contract's name, not its contractNo; it is sent as the contractId order parameter
     * and compared with the contractId of book events.
     */
    private var contractId:String = ""  //合约代码
    /**
     * Starts from the intent's contract and follows matching QUOTE events; the NEWEST and
     * SPEEDINESS presets both take their price from it.
     */
    private var lastPrice:String = ""   //最新价
    /**
     * Follows the price field through its watcher while the user types, then is overwritten on the
     * order click by calculateOrderPrice; createOrder sends it only for LIMIT orders.
     */
    private var orderPrice:String = ""  //委托价
    /**
     * Used as a BigDecimal step by the price keys and formatOrderPrice, so it must stay a parsable
     * decimal string; a null contract tick size falls back to 1.
     */
    private var tickSize:String = "1"   //委托价最小变动单位
    /**
     * Follows etNum through its watcher; the lot step keys ignore their press while this is empty.
     */
    private var orderLot:String = "1"   //委托数量
    /**
     * Empty means no stop loss: createOrder leaves closeSlPx out of the request.
     */
    private var slPoint:String = ""   //止损点数
    /**
     * Empty means no take profit: createOrder leaves closeTpPx out of the request.
     */
    private var tpPoint:String = ""   //盈利点数
    /**
     * First bid level of the latest matching BOOK event; empty until the first book arrives, so
     * bid-based prices come out empty until then.
     */
    private var bidPrice:String = "" //买一价
    /**
     * First ask level of the latest matching BOOK event; empty until the first book arrives.
     */
    private var askPrice:String = "" //卖一价
    /**
     * orderType, priceType and expireType change together: each preset key and a typed price give
     * LIMIT with DAY, while the market key and resetOrderInfo give MARKET with IOC.
     */
    private var orderType: OrderType = OrderType.MARKET      //委托类型
    private var priceType:PriceType = PriceType.MARKET_PRICE    //委托价格类型
    private var expireType:Int = ExpireType.IOC.type    //有效时间类型
    /**
     * Only read in this class, so every order goes out with OPEN.
     */
    private var tradeType:TradeType = TradeType.OPEN    //开平类型
    /**
     * Toggled by the trade button; decides which side of the book the OPPONENT and SUR prices use.
     */
    private var sideType:SideType = SideType.BUY    //买卖方向
    /**
     * Both lists hold one entry and are passed to the quote subscribe and unsubscribe calls: the
     * contract name here, its contractNo in contractIdList.
     */
    private var exchangeIdList:MutableList<String> = mutableListOf()    //交易所ID List
    private var contractIdList:MutableList<String> = mutableListOf()    //合约ID List

    override fun initView() {
        super.initView()
        // The cast and the !! are unchecked, so a missing ContractArg under "arg", or one without
        // a bean, throws here.
        contractInfoBean = (intentExtras.getSerializable("arg") as ContractArg).bean!!
        bindingView.tvContractName.setText(contractInfoBean.name)
        // Must run before initKeyBoard, which hands tickSize to the keyboard.
        tickSize = NumberFormatUtil.format0((contractInfoBean.tickSize?:"1").toDouble())    //tickSize格式化,规范数字
        contractId = contractInfoBean.name
        exchangeIdList.add(contractInfoBean.name)
        contractIdList.add(contractInfoBean.contractNo)
        // Default points are filled only when the contract enables them; otherwise both points
        // stay empty and are left out of the order.
        if(contractInfoBean.isOpenSpSlPoint){   //止盈止损点数默认开启
            tpPoint = contractInfoBean.orderDefaultSp
            slPoint = contractInfoBean.orderDefaultSl
            bindingView.etTpPx.setText(tpPoint)
            bindingView.etSlPx.setText(slPoint)
        }
        // The default lot goes into orderLot without being written into etNum; the etNum watcher
        // replaces it on the first edit of that field.
        orderLot = contractInfoBean.orderDefaultNum
        lastPrice = contractInfoBean.lastPrice
        bindingView.tvLastPrice.setText(contractInfoBean.lastPrice?.formatPrice())
        // The watchers are attached only after the point fields got their text, so those setText
        // calls above do not pass through them.
        initClick()
        initKeyBoard()
        initEditListener()
    }

    override fun initData() {
        super.initData()
        // Subscriptions start here once and are removed in onPause.
        subscribe()
    }

    override fun onPause() {
        super.onPause()
        unSubscribe()
    }

    /**
     * The quote subscription feeds the QUOTE events that update lastPrice; the depth subscription
     * feeds the BOOK events that set bidPrice and askPrice.
     */
    private fun subscribe() {
        viewModel.subscribeQuote(exchangeIdList,contractIdList)
        viewModel.subscribeDepth(contractInfoBean.name,contractInfoBean.contractNo)
    }

    private fun unSubscribe(){
        // Uses the same lists and identifiers as subscribe.
        viewModel.unSubscribeQuote(exchangeIdList,contractIdList)
        viewModel.unSubscribeDepth(contractInfoBean.name,contractInfoBean.contractNo)
    }

    override fun initNightModeUI() {
        super.initNightModeUI()
        // Dark theme colors for the background, texts, dividers and input boxes.
        bindingView.mainRoot.setBackgroundResource(R.color.color_020)
        bindingView.ivBack.setImageResource(R.mipmap.icon_back)
        bindingView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvContractTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvOperationTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvStopLossTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvStopToProfitTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvContractName.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvStopLossPointsTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvStopToProfitPointsTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvNewestDotTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvLastPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvStopLossPointsPositionTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvStopToProfitPositionTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvMarketPriceTx1.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvMarketPriceTx2.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvHintTx.setTextColor(UiUtil.getResColor(R.color.color_b557))
        bindingView.tvHintTx1.setTextColor(UiUtil.getResColor(R.color.color_6162))
        bindingView.tvHintTx2.setTextColor(UiUtil.getResColor(R.color.color_6162))
        bindingView.tvCancel.setTextColor(UiUtil.getResColor(R.color.white))
        bindingView.tvCancel.setBackgroundResource(R.color.color_474)
        bindingView.viewLine.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine2.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine3.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine4.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine5.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine6.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine7.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine8.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine9.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine10.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine11.setBackgroundResource(R.color.color_2a34)
        bindingView.etNum.setBackgroundResource(R.drawable.bg_rect_line_8888)
        bindingView.etPrice.setBackgroundResource(R.drawable.bg_rect_line_8888)
        bindingView.etTpPx.setBackgroundResource(R.drawable.bg_rect_line_8888)
        bindingView.etSlPx.setBackgroundResource(R.drawable.bg_rect_line_8888)
        bindingView.etNum.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.etPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.etPrice.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.etTpPx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.etTpPx.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.etSlPx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.etSlPx.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        // Restyles the keyboard for the current mode; this access also builds the lazy keyboard if
        // nothing has used it yet.
        safeKeyboard.updateUIByMode()
    }

    override fun initWhiteModeUI() {
        super.initWhiteModeUI()
        // Light theme counterpart of initNightModeUI over the same views.
        bindingView.mainRoot.setBackgroundResource(R.color.white)
        bindingView.ivBack.setImageResource(R.mipmap.icon_back_white)
        bindingView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvContractTx.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvOperationTx.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvStopLossTx.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvStopToProfitTx.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvContractName.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvStopLossPointsTx.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvStopToProfitPointsTx.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvNewestDotTx.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvLastPrice.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvStopLossPointsPositionTx.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvStopToProfitPositionTx.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.tvMarketPriceTx1.setTextColor(UiUtil.getResColor(R.color.color_c7c7))
        bindingView.tvMarketPriceTx2.setTextColor(UiUtil.getResColor(R.color.color_c7c7))
        bindingView.tvHintTx.setTextColor(UiUtil.getResColor(R.color.color_Efb))
        bindingView.tvHintTx1.setTextColor(UiUtil.getResColor(R.color.color_6162))
        bindingView.tvHintTx2.setTextColor(UiUtil.getResColor(R.color.color_6162))
        bindingView.tvCancel.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvCancel.setBackgroundResource(R.color.color_6162)
        bindingView.viewLine.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine2.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine3.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine4.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine5.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine6.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine7.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine8.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine9.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine10.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine11.setBackgroundResource(R.color.color_f2f2)
        bindingView.etNum.setBackgroundResource(R.drawable.bg_rect_line_ccc_4)
        bindingView.etPrice.setBackgroundResource(R.drawable.bg_rect_line_ccc_4)
        bindingView.etTpPx.setBackgroundResource(R.drawable.bg_rect_line_ccc_4)
        bindingView.etSlPx.setBackgroundResource(R.drawable.bg_rect_line_ccc_4)
        bindingView.etNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindingView.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindingView.etPrice.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindingView.etPrice.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindingView.etTpPx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindingView.etTpPx.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindingView.etSlPx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindingView.etSlPx.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        safeKeyboard.updateUIByMode()
    }

    private fun initClick() {
        bindingView.ivBack.onClick {
            finish()
        }
        bindingView.tvCancel.onClick {
            finish()
        }
        bindingView.tvTrade.onClick {
            // Flips sideType between BUY and SELL and relabels both the toggle and the order
            // button to match; the side is read again when the price is resolved on the order
            // click.
            if(sideType == SideType.BUY){
                sideType = SideType.SELL
                bindingView.tvTrade.setText(UiUtil.getResString(this,R.string.s_mc_tx))
                bindingView.tvTrade.setBackgroundResource(R.drawable.bg_rect_4faa_4)
                bindingView.tvOrder.setText(UiUtil.getResString(this,R.string.s_sell_position))
            }else{
                sideType = SideType.BUY
                bindingView.tvTrade.setText(UiUtil.getResString(this,R.string.s_mr_tx))
                bindingView.tvTrade.setBackgroundResource(R.drawable.bg_rect_c145_4)
                bindingView.tvOrder.setText(UiUtil.getResString(this,R.string.s_buy_position))
            }
        }
        bindingView.tvOrder.onClick {
            // Preset price rules become a concrete price here, so the popup and createOrder use
            // the book and last price at click time, not at preset time. Example: OPPONENT for a
            // buy with ask 101 sets orderPrice to 101.
            this.orderPrice = calculateOrderPrice()
            // Only a typed price is snapped to the tick grid; prices taken from the book or the
            // last quote are used as they are.
            if(priceType == PriceType.LIMIT_PRICE){     //格式化委托价格
                formatOrderPrice()
            }
            val hintStr:String = getOrderHint()
            tradeHintPopWindow.setHint(hintStr)
            showTradeHint()
        }
        // The order is sent only from the popup's confirm click, never straight from tvOrder.
        tradeHintPopWindow.setClickListener(object:TradeHintPopWindow.OnClickListener{
            override fun click() {
                createOrder()
            }
        })
    }


    /**
     * 键盘初始化
     */
    private fun initKeyBoard(){
        /**绑定键盘到EditText*/
        bindingView.etNum.setTag(R.id.edit_keyboard_type, KeyboardType.NUM)
        // Each field carries the keyboard layout it wants: PRICE for the order price, NUM for the
        // lot and both point fields.
        bindingView.etPrice.setTag(R.id.edit_keyboard_type, KeyboardType.PRICE)
        bindingView.etSlPx.setTag(R.id.edit_keyboard_type, KeyboardType.NUM)
        bindingView.etTpPx.setTag(R.id.edit_keyboard_type, KeyboardType.NUM)
        // The same tickSize is the step that PricePlus and PriceMinus below apply to the price and
        // both point fields.
        safeKeyboard.setTickSize(tickSize)
        // Each of the four fields is registered both for input and for vibration.
        safeKeyboard.putEditText(bindingView.etNum)
        safeKeyboard.putVibrateEdit(bindingView.etNum)
        safeKeyboard.putEditText(bindingView.etPrice)
        safeKeyboard.putVibrateEdit(bindingView.etPrice)
        safeKeyboard.putEditText(bindingView.etSlPx)
        safeKeyboard.putVibrateEdit(bindingView.etSlPx)
        safeKeyboard.putEditText(bindingView.etTpPx)
        safeKeyboard.putVibrateEdit(bindingView.etTpPx)
        // keyType picks the action. For the price step keys, value is the EditText to change,
        // while the lot step keys read safeKeyboard.editText instead.
        safeKeyboard.setOnKeyClickListener { keyType, value ->
            when(keyType){
                // Each preset key stores a price rule, not a price: the field is emptied and shows
                // the preset's name as its hint, and calculateOrderPrice fills in the price on the
                // order click.
                KeyType.Opponent.type ->{
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.OPPONENT_PRICE
                    setEditHint(UiUtil.getResString(this,R.string.s_opponent))
                }
                KeyType.BuyOne.type ->{
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.BUY_ONE_PRICE
                    setEditHint(UiUtil.getResString(this,R.string.s_buy_one))
                }
                KeyType.SellOne.type ->{
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SELL_ONE_PRICE
                    setEditHint(UiUtil.getResString(this,R.string.s_sell_one))
                }
                KeyType.SurPrice.type ->{
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SUR_PRICE
                    setEditHint(UiUtil.getResString(this,R.string.s_sur_price))
                }
                // The market key is the only key that brings back MARKET with IOC; the price field
                // is emptied and shows the market price hint.
                KeyType.MarketPrice.type ->{    //选择市价
                    orderType = OrderType.MARKET
                    expireType = ExpireType.IOC.type
                    priceType = PriceType.MARKET_PRICE
                    setEditHint(UiUtil.getResString(this,R.string.s_market_price))
                }
                KeyType.Newest.type ->{
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.NEWEST_PRICE
                    setEditHint(UiUtil.getResString(this,R.string.s_newest))
                }
                KeyType.Speediness.type ->{
                    orderType = OrderType.LIMIT
                    expireType = ExpireType.DAY.type
                    priceType = PriceType.SPEEDINESS_PRICE
                    setEditHint(UiUtil.getResString(this,R.string.s_speediness))
                }
                // Raises the chosen field by one tick. The order price moves only when the user
                // typed it (LIMIT_PRICE), and empty values are skipped because BigDecimal cannot
                // parse them. Example: with tick 0.5, a stop loss of 10 becomes 10.5.
                KeyType.PricePlus.type->{
                    when(value){
                        bindingView.etPrice -> {
                            if(priceType == PriceType.LIMIT_PRICE && orderPrice.isNotEmpty()){
                                orderPrice = BigDecimal(orderPrice).add(BigDecimal(tickSize)).toString()
                                updateEdittext(orderPrice,bindingView.etPrice)
                            }
                        }
                        bindingView.etSlPx ->{
                            if(slPoint.isNotEmpty()){
                                slPoint = BigDecimal(slPoint).add(BigDecimal(tickSize)).toString()
                                updateEdittext(slPoint,bindingView.etSlPx)
                            }
                        }
                        bindingView.etTpPx ->{
                            if(tpPoint.isNotEmpty()){
                                tpPoint = BigDecimal(tpPoint).add(BigDecimal(tickSize)).toString()
                                updateEdittext(tpPoint,bindingView.etTpPx)
                            }
                        }
                    }
                }
                // Lowers the chosen field by one tick, but only while its value is above one tick,
                // so it never reaches zero: with tick 0.5, 1 becomes 0.5, and 0.5 stays as it is.
                KeyType.PriceMinus.type->{
                    when(value){
                        bindingView.etPrice -> {
                            if(priceType == PriceType.LIMIT_PRICE && orderPrice.isNotEmpty() && orderPrice.toDouble() > tickSize.toDouble()){
                                orderPrice = BigDecimal(orderPrice).subtract(BigDecimal(tickSize)).toString()
                                updateEdittext(orderPrice,bindingView.etPrice)
                            }
                        }
                        bindingView.etSlPx ->{
                            if(slPoint.isNotEmpty() && slPoint.toDouble() > tickSize.toDouble()){
                                slPoint = BigDecimal(slPoint).subtract(BigDecimal(tickSize)).toString()
                                updateEdittext(slPoint,bindingView.etSlPx)
                            }
                        }
                        bindingView.etTpPx ->{
                            if(tpPoint.isNotEmpty() && tpPoint.toDouble() > tickSize.toDouble()){
                                tpPoint = BigDecimal(tpPoint).subtract(BigDecimal(tickSize)).toString()
                                updateEdittext(tpPoint,bindingView.etTpPx)
                            }
                        }
                    }
                }
                // Steps by whole units regardless of tickSize. The key does nothing while orderLot
                // is empty, even when a point field has the focus.
                KeyType.NumPlus.type->{
                    if(orderLot.isNotEmpty()){
                        when(safeKeyboard.editText){
                            bindingView.etNum ->{
                                orderLot = BigDecimal(orderLot).add(BigDecimal(1)).toString()
                                updateEdittext(orderLot,bindingView.etNum)
                            }
                            bindingView.etSlPx ->{
                                if(slPoint.isNotEmpty()){
                                    slPoint = BigDecimal(slPoint).add(BigDecimal(1)).toString()
                                    updateEdittext(slPoint,bindingView.etSlPx)
                                }
                            }
                            bindingView.etTpPx ->{
                                if(tpPoint.isNotEmpty()){
                                    tpPoint = BigDecimal(tpPoint).add(BigDecimal(1)).toString()
                                    updateEdittext(tpPoint,bindingView.etTpPx)
                                }
                            }
                        }
                    }
                }
                KeyType.NumMinus.type->{
                    if(orderLot.isNotEmpty()){
                        when(safeKeyboard.editText){
                            bindingView.etNum ->{
                                // The lot never goes below 1 through this key. Points compare as
                                // decimals, since the price keys step them by tickSize.
                                if(orderLot.toInt() > 1){
                                    orderLot = BigDecimal(orderLot).subtract(BigDecimal(1)).toString()
                                    updateEdittext(orderLot,bindingView.etNum)
                                }
                            }
                            bindingView.etSlPx ->{
                                // With points of 1.5 the key gives 0.5; at 1 or below it does
                                // nothing.
                                if(slPoint.isNotEmpty() && slPoint.toDouble() > 1){
                                    slPoint = BigDecimal(slPoint).subtract(BigDecimal(1)).toString()
                                    updateEdittext(slPoint,bindingView.etSlPx)
                                }
                            }
                            bindingView.etTpPx ->{
                                if(tpPoint.isNotEmpty() && tpPoint.toDouble() > 1){
                                    tpPoint = BigDecimal(tpPoint).subtract(BigDecimal(1)).toString()
                                    updateEdittext(tpPoint,bindingView.etTpPx)
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun initEditListener() {
        // The lot field asks the keyboard for tip type 1 and both point fields for type 2; the
        // price field sets no tip type.
        bindingView.etNum.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                safeKeyboard.setTipType(1)
            }
        }
        // Each watcher copies its field's trimmed text into the matching field after every change,
        // including the setText calls made by updateEdittext and setEditHint.
        bindingView.etNum.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                orderLot = s.toString().trim()
            }
        })
        bindingView.etSlPx.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                safeKeyboard.setTipType(2)
            }
        }
        bindingView.etSlPx.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                slPoint = s.toString().trim()
            }
        })
        bindingView.etTpPx.onFocusChangeListener = OnFocusChangeListener { v, hasFocus ->
            if(hasFocus){
                safeKeyboard.setTipType(2)
            }
        }
        bindingView.etTpPx.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                tpPoint = s.toString().trim()
            }
        })
        bindingView.etPrice.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                val price:String = s.toString().trim()
                // Read after the change. setEditHint clears the text before it sets the new hint,
                // so during that clear this is still the previous hint.
                val hintPrice:String = bindingView.etPrice.hint.toString().trim()
                orderPrice = s.toString().trim()
                // An empty field with no hint, or a typed price cleared again, falls back to a
                // market order. Typing a price over any preset hint turns the order into a
                // user-entered LIMIT price valid for the DAY. An empty field with a hint keeps the
                // preset price type.
                if(price.isEmpty() && (hintPrice.isEmpty() || priceType == PriceType.LIMIT_PRICE)){
                    // resetOrderInfo puts the market price hint in place, so any later clear sees
                    // a non-empty hint.
                    resetOrderInfo()
                }else if(price.isNotEmpty() && hintPrice.isNotEmpty()){
                    orderType = OrderType.LIMIT
                    priceType = PriceType.LIMIT_PRICE
                    expireType = ExpireType.DAY.type
                }
            }
        })
    }

    /**
     * 格式化委托价格
     * 使其符合tickSize
     */
    private fun formatOrderPrice(){
        // Rounds half up to the nearest multiple of the tick: 100.3 with tick 0.5 is 200.6 ticks,
        // rounded to 201, giving 100.5. A price at or below one tick becomes exactly one tick.
        val bigDecimalRes:BigDecimal = BigDecimal(orderPrice)
        val tickSizeBigDecimal:BigDecimal = BigDecimal(tickSize)
        if(bigDecimalRes.compareTo(tickSizeBigDecimal) == 1){   //orderPriceBigDecimal > tickSizeBigDecimal
            // A scale of 0 makes the quotient a whole number of ticks before it is multiplied
            // back.
            val price = bigDecimalRes.divide(tickSizeBigDecimal,0,RoundingMode.HALF_UP).multiply(tickSizeBigDecimal)
            orderPrice = NumberFormatUtil.format0(price.toDouble())
        }else{
            orderPrice = tickSize
        }
        // Writes the snapped price back; the etPrice watcher then copies it into orderPrice again
        // and keeps the order as LIMIT.
        updateEdittext(orderPrice,bindingView.etPrice)
    }

    /**
     * 创建委托
     * 底部委托Tv Click事件弹出的popWindow内容
     */
    private fun getOrderHint():String{
        // Builds the popup text from the state as resolved on the click, with a blank line between
        // entries.
        var hint:String = ""
        hint += UiUtil.getResString(this,R.string.s_contract_name) + ":  " + contractInfoBean.name + "\n\n"
        hint += UiUtil.getResString(this,R.string.s_deal) + ":  " + UiUtil.getSideType(this,sideType.type) + "\n\n"
        hint += UiUtil.getResString(this,R.string.s_kai_ping) + ":  " + UiUtil.getTradeType(this,tradeType.type) + "\n\n"
        hint += UiUtil.getResString(this,R.string.s_order_type) + ":  " + UiUtil.getOrderType(this,orderType.type) + "\n\n"
        hint += UiUtil.getResString(this,R.string.s_amount) + ":  " + orderLot + "\n\n"
        hint += UiUtil.getResString(this,R.string.s_closing_margin) + ":  " + tpPoint.formatPrice() + "\n\n"
        hint += UiUtil.getResString(this,R.string.s_stop_close_spread) + ":  " + slPoint.formatPrice()
        // Every price type except market adds a price line, which shows the price already resolved
        // by calculateOrderPrice.
        if(priceType != PriceType.MARKET_PRICE){
            hint += "\n\n" + UiUtil.getResString(this,R.string.s_price) + ":  " + orderPrice.formatPrice()
        }
        return hint
    }

    /**
     * 根据盘口,PriceType选择委托价格
     * 仅仅用于创建委托
     */
    private fun calculateOrderPrice():String{
        // MARKET and LIMIT keep what orderPrice holds: empty for market, the typed value for
        // limit.
        return when(priceType){
            PriceType.MARKET_PRICE->{
                orderPrice
            }
            PriceType.LIMIT_PRICE->{
                orderPrice
            }
            PriceType.OPPONENT_PRICE->{
                // OPPONENT takes the other side of the book: a buy uses the ask, a sell the bid.
                // BUY_ONE and SELL_ONE below take bid and ask whatever the side.
                if(sideType.type == SideType.BUY.type){
                    askPrice
                }else{
                    bidPrice
                }
            }
            PriceType.BUY_ONE_PRICE->{
                bidPrice
            }
            PriceType.SELL_ONE_PRICE->{
                askPrice
            }
            // This price reaches beyond the best price by a number of ticks. For a buy with ask
            // 100, tick 0.5 and orderDefaultSup 3, the price is 100 + 0.5 × 3 = 101.5; a sell with
            // bid 100 gives 100 − 0.5 × 3 = 98.5. Before the book has come, the price stays empty
            // like the other book prices.
            PriceType.SUR_PRICE->{
                if(sideType.type == SideType.BUY.type){
                    if(askPrice.isEmpty()) askPrice else BigDecimal(askPrice).add(BigDecimal(tickSize).multiply(BigDecimal(contractInfoBean.orderDefaultSup))).toString()
                }else{
                    if(bidPrice.isEmpty()) bidPrice else BigDecimal(bidPrice).subtract(BigDecimal(tickSize).multiply(BigDecimal(contractInfoBean.orderDefaultSup))).toString()
                }
            }
            // NEWEST and SPEEDINESS both take the latest quote price.
            PriceType.NEWEST_PRICE->{
                lastPrice
            }
            PriceType.SPEEDINESS_PRICE->{
                lastPrice
            }
            else->{
                // Any other price type falls back to orderPrice.
                orderPrice
            }
        }
    }

    /**
     * 创建委托
     */
    private fun createOrder() {
        // Contract, lot, expiry, side, order type and trade type are sent every time; the close
        // values are tagged with ClosePxType.Point.
        val params = JSONObject()
        params["contractId"] = contractId
        params["orderLot"] = orderLot
        params["expireType"] = expireType
        params["closePxType"] = ClosePxType.Point.type
        params["side"] = sideType.type
        // Empty points are left out of the request instead of being sent as empty strings.
        if(tpPoint.isNotEmpty()){
            params["closeTpPx"] = tpPoint
        }
        if(slPoint.isNotEmpty()){
            params["closeSlPx"] = slPoint
        }
        // Only LIMIT orders carry a price, so a market order never sends one.
        if(orderType == OrderType.LIMIT){
            params["orderPrice"] = orderPrice
        }
        params["orderType"] = orderType.type
        params["tradeType"] = tradeType.type
        // The status from the view model drives the loading indicator: true shows it, false hides
        // it.
        viewModel.createOrder(params, { status ->
            when (status) {
                true -> showLoading()
                false -> dismissLoading()
            }
        })
    }

    /**
     * 底部委托TV点击，显示弹出的popWindow框
     * 详情内容见TradeHintPopWindow
     */
    private val tradeHintPopWindow: TradeHintPopWindow by lazy { TradeHintPopWindow(this@ProfitLossOpenActivity) }
    private fun showTradeHint(){
        // Shows the single lazily built popup without a dimmed background, lets touches pass
        // through outside it and centers it horizontally; the same instance and its confirm
        // listener serve every order click.
        XPopup.Builder(this@ProfitLossOpenActivity)
            .hasShadowBg(false)
            .isTouchThrough(true)
            .isCenterHorizontal(true)
            .asCustom(tradeHintPopWindow).show()
    }

    /**
     * resetOrderInfo,恢复OrderInfo默认的信息
     * 订单类型orderType，委托价格类型priceType，委托有效类型expireType
     * 委托价格orderPrice置为空
     */
    private fun resetOrderInfo(){
        // Sets the three order-type fields back to their market defaults together and empties
        // orderPrice. Only the hint changes, not the text, so the etPrice watcher does not fire
        // again.
        orderType = OrderType.MARKET
        priceType = PriceType.MARKET_PRICE
        expireType = ExpireType.IOC.type
        orderPrice = ""
        bindingView.etPrice.setHint(UiUtil.getResString(this,R.string.s_market_price))
    }

    /**
     * 输入框，键盘，设置Hint
     * orderPrice = ""
     * bindingView.etPrice.setText("")  --> clear up edittext
     * 用于设置买一、卖一、对手方价...etc.
     * @param str
     */
    private fun setEditHint(str:String){
        // setText runs before setHint, so the etPrice watcher sees the old hint. Callers set
        // priceType first, so a cleared field with a non-empty old hint keeps the preset they
        // chose.
        orderPrice = ""
        bindingView.etPrice.setText("")
        bindingView.etPrice.setHint(str)
    }

    /**
     * 设置EditText的内容
     * 同步光标
     * @param str
     * @param editText:EditText
     */
    private fun updateEdittext(str:String,editText:EditText){
        // setText fires the field's watcher, which copies the same value back into its field; the
        // cursor then moves to the end of the new text.
        editText.setText(str)
        editText.setSelection(str.length)
    }

    /**
     * EventBus delivers this on the main thread, so it can update views and the price fields
     * directly. Both branches parse msg as JSON through Gson.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage){
        val msg = event.msg as String
        when(event.msgId){
            WebSocketEvent.QUOTE.event->{
                val stockBean = GsonUtil.gson.fromJson(msg, StockBean::class.java)
                stockBean.data?.let {
                    // Empty data ends the whole handler; only the first data item is used.
                    if (it.isEmpty()) {
                        return
                    }
                    val item:StockBean.Data = stockBean.data!![0]
                    // A quote counts only when its symbol equals instrumentNo + exchangeNo + "_" +
                    // contractNo of this contract; quotes for other contracts are ignored.
                    var name:String = "${contractInfoBean.instrumentNo}${contractInfoBean.exchangeNo}_${contractInfoBean.contractNo}"
                    if(stockBean.symbol == name){
                        lastPrice = item.last_price
                        bindingView.tvLastPrice.setText(item.last_price.formatPrice())
                    }

                }
            }
            WebSocketEvent.BOOK.event->{
                val wsBook = GsonUtil.gson.fromJson(msg, WsBookBean::class.java)
                if(wsBook.data != null){
                    // Book events are matched on contractId, which holds the contract name here.
                    if(wsBook.data?.contractId == contractId){
                        wsBook.data?.depth?.let {
                            val asksList:List<Depth.Ask>? = wsBook.data?.depth?.asks
                            val bidsList:List<Depth.Bid>? = wsBook.data?.depth?.bids
                            // Only the first level of each side is kept; an empty or missing side
                            // leaves its previous price unchanged.
                            if(!bidsList.isNullOrEmpty()){
                                bidPrice = bidsList[0].price
                            }
                            if(!asksList.isNullOrEmpty()){
                                askPrice = asksList[0].price
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both are built on first use; the keyboard needs bindingView.mainRoot, so it must not be
     * touched before the binding exists.
     */
    private val safeKeyboardConfig: SafeKeyboardConfig by lazy {
        SafeKeyboardConfig()
    }
    private val safeKeyboard: SafeKeyboard by lazy {
        SafeKeyboard(this,this,bindingView.mainRoot,bindingView.mainRoot,safeKeyboardConfig)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Frees the keyboard that initKeyBoard set up, after the base class has run its own
        // teardown.
        safeKeyboard.release()
    }
}
