/*
 * Screen for setting a take-profit or stop-loss close order on an existing order, which arrives in
 * the intent as an OrderArg, and then creating or modifying that order through
 * ViewModelProfitLoss. initView reads the order, picks the side opposite the order's side to close
 * with, and preloads the lot count and the stored price for the current leg. It also wires the
 * clicks, the SafeKeyboard and the text watchers that keep orderPrice and orderLot in step with
 * the two inputs. The order button checks that a price is present and shows a TradeHintPopWindow
 * summary; only the popup's confirm click calls createOrder, which sends the new price together
 * with the other leg taken from the order. initData sends a quote subscription and onPause sends
 * the matching unsubscribe, while onEvent shows the last price from quote messages that match this
 * contract.
 */
package com.example.lib_main.ui.activity

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import androidx.databinding.library.baseAdapters.BR
import com.alibaba.fastjson.JSONObject
import com.example.lib_common.module.EventMessage
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.formatPrice
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.helper.TriggerType
import com.example.lib_framework.module.StockBean
import com.example.lib_framework.module.WsPositionBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_keyboard.KeyType
import com.example.lib_keyboard.KeyboardType
import com.example.lib_keyboard.SafeKeyboard
import com.example.lib_keyboard.SafeKeyboardConfig
import com.example.lib_main.R
import com.example.lib_main.databinding.ActivityProfitLossCloseBinding
import com.example.lib_main.module.OrderArg
import com.example.lib_main.view_model.ViewModelProfitLoss
import com.example.lib_main.weights.TradeHintPopWindow
import com.example.lib_net.manager.HttpManager
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.utils.GsonUtil
import com.github.yf.stockchart.util.NumberFormatUtil
import com.lxj.xpopup.XPopup
import java.math.BigDecimal
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Layout id handed to the base class through getLayoutRes; it defaults to the profit/loss close
 * layout.
 */
class ProfitLossCloseActivity(private val layoutRes: Int = R.layout.activity_profit_loss_close) : BaseMvvmActivity<ActivityProfitLossCloseBinding, ViewModelProfitLoss>() {
    override fun getLayoutRes() = layoutRes
    /**
     * Latest quote price for the contract; only onEvent sets it, and it is shown in tvLastPrice.
     */
    private var lastPrice: String = ""
    /**
     * Price the order is sent with. The watcher keeps it equal to the trimmed etPrice text, and
     * initUi and the price step keys also set it directly. An empty value blocks the order button.
     */
    private var orderPrice: String = ""
    /**
     * Step for the price plus and minus keys. Nothing in this class reassigns it, so each press
     * moves the price by 1.
     */
    private var tickSize: String = "1"
    /**
     * Lot count as text, seeded from the order's orderLot and mirrored from etNum.
     */
    private var orderLot: String = "1"
    /**
     * orderType and tradeType are never reassigned here, so every request carries TP_SL and CLOSE.
     */
    private var orderType: OrderType = OrderType.TP_SL
    private var expireType: ExpireType = ExpireType.DAY
    private var tradeType: TradeType = TradeType.CLOSE
    /**
     * Default only; initView replaces it with the side opposite the order's side.
     */
    private var sideType: SideType = SideType.BUY
    /**
     * Leg being edited, set by initUi. It decides the toast shown on an empty price and which
     * request key receives orderPrice.
     */
    private var triggerType: TriggerType = TriggerType.TP
    /**
     * Id of the order being edited; a non-empty value sends createOrder down the modifyOrder path
     * instead of viewModel.createOrder.
     */
    private var orderId: String = ""
    /**
     * Read once when the activity object is built. Only the exact value "whiteUIMode" selects the
     * light styling in initUi and initExpireUi; every other value gets the dark styling.
     */
    private var uiMode: String = SpUtils.getString("uiModel", "nightUIMode")
    override fun bindVariableId(): Int = BR.viewModel


    /**
     * Order from the intent, set at the start of initView. initUi, getOrderHint, createOrder and
     * onEvent read it, so none of them may run before that.
     */
    private lateinit var orderBean: WsPositionBean.Data.Order


    /**
     * Confirmation popup shown before the request is sent; it is created on first use in
     * initClick.
     */
    private val tradeHintPopWindow by lazy {
        TradeHintPopWindow(this)
    }

    override fun initView() {
        super.initView()
        // The intent must carry a Serializable OrderArg under "arg" with a non-null bean;
        // otherwise the cast or the !! throws.
        val orderArg = intentExtras.getSerializable("arg") as OrderArg
        orderBean = orderArg.bean!!
        val side = orderBean.side
        orderLot = orderBean.orderLot.toString()
        orderId = orderBean.id
        // This runs before initEditListener attaches the watchers, so orderLot is assigned
        // directly rather than through afterTextChanged.
        updateEdittext(orderLot, bindingView.etNum)

        // Starts on the tab that matches the order's own trigger type, and initUi loads the stored
        // price for that leg.
        initUi(orderBean.triggerType)

        // The closing side is the opposite of the position side: a buy position is closed with
        // SELL, and any other value is closed with BUY.
        sideType = if (side == SideType.BUY_MARKET.type || side == SideType.BUY_LIMIT.type) {
            bindingView.triggerMode.text = UiUtil.getResString(this, R.string.s_sell_close_tx)
            bindingView.triggerMode.setBackgroundResource(R.drawable.bg_rect_4faa_4)
            bindingView.tvSideType.text = UiUtil.getResString(this, R.string.s_buy_tx)
            SideType.SELL
        } else {
            bindingView.triggerMode.text = UiUtil.getResString(this, R.string.s_buy_close_tx)
            bindingView.triggerMode.setBackgroundResource(R.drawable.bg_rect_c145_4)
            bindingView.tvSideType.text = UiUtil.getResString(this, R.string.s_sell_tx)
            SideType.BUY
        }

        // Maps the stored expire type to a toggle index, 2 for GTC and 1 for anything else;
        // initExpireUi turns that index back into expireType.
        if (orderBean.expireType == ExpireType.GTC.type) {
            initExpireUi(2)
        } else {
            initExpireUi(1)
        }
        bindingView.tvContractName.text = orderBean.contractCode
        // Falls back to the contract code when the order has no contractId; this value is the
        // contractId sent in the request.
        contractId = orderBean.contractId.ifEmpty { orderBean.contractCode }
        // These lists fill the symbol and time fields of the quote subscribe and unsubscribe
        // messages. onEvent joins the same parts with an underscore to recognise quotes for this
        // contract.
        exchangeIdList.add(orderBean.commodity_no + orderBean.exchange_no)
        contractIdList.add(orderBean.contract_no)
        // initKeyBoard tags the inputs the keyboard reads. initEditListener comes last, so the
        // setText calls made above do not pass through the watchers.
        initClick()
        initKeyBoard()
        initEditListener()
    }

    override fun initData() {
        super.initData()
        // Runs on every resume, so the quote subscription that onPause drops comes back.
        subscribe()
    }

    /**
     * Sends the unsubscribe counterpart of subscribe, built from the same two lists.
     */
    override fun onPause() {
        super.onPause()
        unSubscribe()
    }


    /**
     * Dark styling hook. It refreshes the keyboard theme first, and that call also creates the
     * lazy keyboard if initKeyBoard has not run yet.
     */
    override fun initNightModeUI() {
        super.initNightModeUI()
        safeKeyboard.updateUIByMode()
        bindingView.mainRoot.setBackgroundResource(R.color.color_020)
        bindingView.ivBack.setImageResource(R.mipmap.icon_back)
        bindingView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_f2f2))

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
        bindingView.viewLine12.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine13.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine14.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine15.setBackgroundResource(R.color.color_2a34)
        bindingView.viewLine16.setBackgroundResource(R.color.color_2a34)
        bindingView.tvProfitOrder.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvProfitOrder.setBackgroundResource(R.color.color_9f85)
        bindingView.tvStopLossOrder.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvStopLossOrder.setBackgroundResource(R.color.color_2f2f)
        bindingView.tvPositionContractTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvTriggerModeTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvOrderOrderTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvContractName.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvTriggerMode.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvSideType.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvNewestDotTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvLastPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvLotTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvCommissionPriceTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvTradeType.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvTradeType.setBackgroundResource(R.drawable.bg_rect_line_ccc_4)
        bindingView.tvEffectiveTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.expireDay.setBackgroundResource(R.drawable.bg_rect_left_6162_4)
        bindingView.expireDay.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.expireGtc.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.expireGtc.setBackgroundResource(R.drawable.bg_rect_right_line_6162_4)
        bindingView.tvHintTx.setTextColor(UiUtil.getResColor(R.color.color_b557))
        bindingView.tvHintTx1.setTextColor(UiUtil.getResColor(R.color.color_6162))
        bindingView.tvHintTx2.setTextColor(UiUtil.getResColor(R.color.color_6162))
        bindingView.tvHintTx3.setTextColor(UiUtil.getResColor(R.color.color_6162))
        bindingView.tvHintTx4.setTextColor(UiUtil.getResColor(R.color.color_6162))
        bindingView.tvHintTx5.setTextColor(UiUtil.getResColor(R.color.color_6162))

        bindingView.etNum.setBackgroundResource(R.drawable.bg_rect_line_8888)
        bindingView.etPrice.setBackgroundResource(R.drawable.bg_rect_line_8888)
        bindingView.etNum.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.etPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.etPrice.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))

    }


    /**
     * Light counterpart of initNightModeUI; it sets the same views to light colors and drawables.
     */
    override fun initWhiteModeUI() {
        super.initWhiteModeUI()
        safeKeyboard.updateUIByMode()

        bindingView.mainRoot.setBackgroundResource(R.color.white)
        bindingView.ivBack.setImageResource(R.mipmap.icon_back_white)
        bindingView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_020))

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
        bindingView.viewLine12.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine13.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine14.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine15.setBackgroundResource(R.color.color_f2f2)
        bindingView.viewLine16.setBackgroundResource(R.color.color_f2f2)
        bindingView.tvProfitOrder.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvProfitOrder.setBackgroundResource(R.color.color_6d81)
        bindingView.tvStopLossOrder.setTextColor(UiUtil.getResColor(R.color.color_ede))
        bindingView.tvStopLossOrder.setBackgroundResource(R.color.color_6162)
        bindingView.tvPositionContractTx.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindingView.tvTriggerModeTx.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindingView.tvOrderOrderTx.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindingView.tvContractName.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindingView.tvTriggerMode.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindingView.tvSideType.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindingView.tvNewestDotTx.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindingView.tvLastPrice.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindingView.tvLotTx.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindingView.tvCommissionPriceTx.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindingView.tvTradeType.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindingView.tvTradeType.setBackgroundResource(R.drawable.bg_rect_line_ccc_4)
        bindingView.tvEffectiveTx.setTextColor(UiUtil.getResColor(R.color.color_474))
        bindingView.expireDay.setBackgroundResource(R.drawable.bg_rect_left_6162_4)
        bindingView.expireDay.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.expireGtc.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.expireGtc.setBackgroundResource(R.drawable.bg_rect_right_line_6162_4)
        bindingView.tvHintTx.setTextColor(UiUtil.getResColor(R.color.color_Efb))
        bindingView.tvHintTx1.setTextColor(UiUtil.getResColor(R.color.color_6162))
        bindingView.tvHintTx2.setTextColor(UiUtil.getResColor(R.color.color_6162))
        bindingView.tvHintTx3.setTextColor(UiUtil.getResColor(R.color.color_6162))
        bindingView.tvHintTx4.setTextColor(UiUtil.getResColor(R.color.color_6162))
        bindingView.tvHintTx5.setTextColor(UiUtil.getResColor(R.color.color_6162))

        bindingView.etNum.setBackgroundResource(R.drawable.bg_rect_line_ccc_4)
        bindingView.etPrice.setBackgroundResource(R.drawable.bg_rect_line_ccc_4)
        bindingView.etNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindingView.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindingView.etPrice.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindingView.etPrice.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))

    }


    /**
     * Default keyboard settings, used only to build safeKeyboard.
     */
    private val safeKeyboardConfig: SafeKeyboardConfig by lazy {
        SafeKeyboardConfig()
    }

    /**
     * Custom keyboard attached to mainRoot. It is built on first access and released in onDestroy,
     * so bindingView must already exist when it is first touched.
     */
    private val safeKeyboard : SafeKeyboard by lazy {
        SafeKeyboard(
            this,
            this,
            bindingView.mainRoot,
            bindingView.mainRoot,
            safeKeyboardConfig
        )
    }


    /**
     * Wires the back, tab, expiry and order buttons. The popup's confirm listener is the only path
     * in this class to createOrder.
     */
    private fun initClick() {
        bindingView.ivBack.onClick {
            finish()
        }
        bindingView.tvProfitOrder.onClick {
            initUi(TriggerType.TP.type)
        }
        bindingView.tvStopLossOrder.onClick {
            initUi(TriggerType.SL.type)
        }
        tradeHintPopWindow.setClickListener(object: TradeHintPopWindow.OnClickListener {
            override fun click() {
                createOrder()
            }
        })

        bindingView.expireDay.onClick {
            initExpireUi(1)
        }
        bindingView.expireGtc.onClick {
            initExpireUi(2)
        }
        // The order button checks only that a price was entered; it checks neither the lot count
        // nor the price value.
        bindingView.tvOrder.onClick {
            if (orderPrice.isEmpty()) {
                if (triggerType == TriggerType.TP) {
                    toast(UiUtil.getResString(this, R.string.s_enter_the_stop_profit_price))
                } else {
                    toast(UiUtil.getResString(this, R.string.s_enter_the_stop_loss_price))
                }
                return@onClick
            }
            // Fills the popup with a summary of the request; the order is sent only from the
            // popup's confirm click.
            val orderHint = getOrderHint()
            tradeHintPopWindow.setHint(orderHint)
            showTradeHint()
        }
        tradeHintPopWindow.setClickListener(object: TradeHintPopWindow.OnClickListener {
            override fun click() {
                createOrder()
            }
        })

    }

    /**
     * Switches between the take-profit and stop-loss tabs: the SL type selects stop-loss and any
     * other value selects take-profit. It recolors both tabs, relabels the price field and the
     * button, and sets triggerType. It then loads the order's stored price for that leg into
     * etPrice, or clears the field when no price is stored.
     */
    private fun initUi(type: Int) {

        if (type == TriggerType.SL.type) {
            if (uiMode == "whiteUIMode") {
                bindingView.tvProfitOrder.setTextColor(UiUtil.getResColor(R.color.color_6162))
                bindingView.tvProfitOrder.setBackgroundResource(R.color.color_ede)
                bindingView.tvStopLossOrder.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
                bindingView.tvStopLossOrder.setBackgroundResource(R.color.color_6d81)
            } else {
                bindingView.tvProfitOrder.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
                bindingView.tvProfitOrder.setBackgroundResource(R.color.color_2f2f)
                bindingView.tvStopLossOrder.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
                bindingView.tvStopLossOrder.setBackgroundResource(R.color.color_9f85)
            }
            bindingView.tvTriggerMode.text = UiUtil.getResString(this, R.string.s_stop_loss_price)
            bindingView.tvOrder.text = UiUtil.getResString(this, R.string.s_add_a_stop_loss_order)
            triggerType = TriggerType.SL
            // With no stored stop-loss price the field is cleared. Once the watcher is attached,
            // this also empties orderPrice; on the first call from initView, orderPrice simply
            // stays empty.
            if (orderBean.slPrice.isNullOrEmpty()) {
                bindingView.etPrice.setText("")
            } else {
                // The stored price is parsed to a Double and passed through
                // NumberFormatUtil.format0 before it becomes orderPrice; stored text that is not a
                // number throws here.
                val format0 = NumberFormatUtil.format0((orderBean.slPrice ?: "0").toDouble())
                orderPrice = format0
                bindingView.etPrice.setText(orderPrice)
            }
        } else {
            if (uiMode == "whiteUIMode") {
                bindingView.tvStopLossOrder.setTextColor(UiUtil.getResColor(R.color.color_6162))
                bindingView.tvStopLossOrder.setBackgroundResource(R.color.color_ede)
                bindingView.tvProfitOrder.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
                bindingView.tvProfitOrder.setBackgroundResource(R.color.color_6d81)
            } else {
                bindingView.tvStopLossOrder.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
                bindingView.tvStopLossOrder.setBackgroundResource(R.color.color_2f2f)
                bindingView.tvProfitOrder.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
                bindingView.tvProfitOrder.setBackgroundResource(R.color.color_9f85)
            }
            bindingView.tvTriggerMode.text = UiUtil.getResString(this, R.string.s_profit_price)
            bindingView.tvOrder.text = UiUtil.getResString(this, R.string.s_add_a_profit_order)
            triggerType = TriggerType.TP
            if (orderBean.tpPrice.isNullOrEmpty()) {
                bindingView.etPrice.setText("")
            } else {
                // The stored take-profit price follows the same parse-and-format path as the
                // stop-loss branch.
                val format0 = NumberFormatUtil.format0((orderBean.tpPrice ?: "0").toDouble())
                orderPrice = format0
                bindingView.etPrice.setText(orderPrice)
            }
        }
    }

    /**
     * Type 1 selects DAY and any other value selects GTC. The method sets expireType and
     * highlights the chosen half of the toggle. In dark mode only the backgrounds change, so text
     * colors stay as initNightModeUI set them.
     */
    private fun initExpireUi(type: Int) {
        if (type == 1) {
            expireType = ExpireType.DAY
            if (uiMode == "whiteUIMode") {
                bindingView.expireDay.setBackgroundResource(R.drawable.bg_rect_left_4184_4)
                bindingView.expireGtc.setBackgroundResource(R.drawable.bg_rect_right_line_ccc_4)
                bindingView.expireDay.setTextColor(UiUtil.getResColor(R.color.white))
                bindingView.expireGtc.setTextColor(UiUtil.getResColor(R.color.color_474))
            } else {
                bindingView.expireDay.setBackgroundResource(R.drawable.bg_rect_left_6162_4)
                bindingView.expireGtc.setBackgroundResource(R.drawable.bg_rect_right_line_6162_4)
            }
        } else {
            expireType = ExpireType.GTC
            if (uiMode == "whiteUIMode") {
                bindingView.expireDay.setBackgroundResource(R.drawable.bg_rect_left_line_ccc_4)
                bindingView.expireGtc.setBackgroundResource(R.drawable.bg_rect_right_4184_4)
                bindingView.expireGtc.setTextColor(UiUtil.getResColor(R.color.white))
                bindingView.expireDay.setTextColor(UiUtil.getResColor(R.color.color_474))
            } else {
                bindingView.expireDay.setBackgroundResource(R.drawable.bg_rect_left_line_6162_4)
                bindingView.expireGtc.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
            }
        }
    }

    private fun initKeyBoard() {
        // The tags tell the keyboard which layout each field uses: price keys for etPrice and
        // plain number keys for etNum.
        bindingView.etPrice.setTag(R.id.edit_keyboard_type, KeyboardType.NUM_PRICE)
        bindingView.etNum.setTag(R.id.edit_keyboard_type, KeyboardType.NUM)

        safeKeyboard.setChangePriceGone()
        safeKeyboard.putEditText(bindingView.etPrice)
        safeKeyboard.putVibrateEdit(bindingView.etPrice)
        safeKeyboard.putEditText(bindingView.etNum)
        safeKeyboard.putVibrateEdit(bindingView.etNum)



        // Step keys change the stored text with BigDecimal, then write it back through
        // updateEdittext, whose watcher stores the same value again.
        safeKeyboard.setOnKeyClickListener { type, keyText ->
            if (type == KeyType.PricePlus.type) {
                // Plus does nothing when the price is empty; with tickSize 1, "100" becomes "101".
                if (orderPrice.isNotEmpty()) {
                    orderPrice = orderPrice.toBigDecimal().add(tickSize.toBigDecimal()).toString()
                    updateEdittext(orderPrice, bindingView.etPrice)
                }
            } else if (type == KeyType.PriceMinus.type) {
                // Minus works only while the price is above one tick, so it never reaches zero:
                // "2" becomes "1", and "1" stays as it is.
                if (orderPrice.isNotEmpty() && orderPrice.toDouble() > tickSize.toDouble()) {
                    orderPrice = orderPrice.toBigDecimal().subtract(tickSize.toBigDecimal()).toString()
                    updateEdittext(orderPrice, bindingView.etPrice)
                }
            } else if (type == KeyType.NumPlus.type) {
                if (orderLot.isNotEmpty()) {
                    // Lot plus adds one, so "3" becomes "4"; an empty lot field is left alone.
                    orderLot = orderLot.toBigDecimal().add(BigDecimal(1)).toString()
                    updateEdittext(orderLot, bindingView.etNum)
                }
            } else if (type == KeyType.NumMinus.type) {
                // Lot minus stops at one lot: "2" becomes "1" and "1" is left as is. toInt needs
                // the text to be a whole number.
                if (orderLot.isNotEmpty() && orderLot.toInt() > 1) {
                    orderLot = orderLot.toBigDecimal().subtract(BigDecimal(1)).toString()
                    updateEdittext(orderLot, bindingView.etNum)
                }
            }
        }
    }

    private fun initEditListener() {
        // These watchers make the input text the source of orderPrice and orderLot, trimmed of
        // whitespace. Typed edits, keyboard step edits and setText calls therefore all end up in
        // the fields.
        bindingView.etPrice.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                orderPrice = s.toString().trim()
            }
        })
        bindingView.etNum.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                orderLot = s.toString().trim()
            }
        })
    }


    /**
     * Builds the confirmation text as label and value lines separated by blank lines. The side,
     * trade, trigger and expiry names are looked up through UiUtil, and the last line uses the
     * take-profit or stop-loss price label according to triggerType.
     */
    private fun getOrderHint(): String {
        var hint = UiUtil.getResString(this, R.string.s_contract_name) + ":  ${orderBean.contractCode}" + "\n\n" + UiUtil.getResString(this, R.string.s_deal) + ":  ${UiUtil.getSideType(this, sideType.type)}" +
                "\n\n" + UiUtil.getResString(this, R.string.s_kai_ping) + ":  ${UiUtil.getTradeType(this, tradeType.type)}" +
                "\n\n" + UiUtil.getResString(this, R.string.s_order_type) + ":  ${UiUtil.getTriggerType(this, triggerType.type)}" +
                "\n\n" + UiUtil.getResString(this, R.string.s_expired) + ":  ${UiUtil.getExpireType(this, expireType.type)}" +
                "\n\n" + UiUtil.getResString(this, R.string.s_amount) + ":  $orderLot"

        hint += if (triggerType == TriggerType.TP) {
            "\n\n" + UiUtil.getResString(this, R.string.s_stop_to_profit_price) + ":  $orderPrice"
        } else {
            "\n\n" + UiUtil.getResString(this, R.string.s_stop_loss_open_price) + ":  $orderPrice"
        }
        return hint
    }

    /**
     * Contract id for the request, set in initView.
     */
    private var contractId = ""
    /**
     * Builds the fastjson request. The edited leg takes orderPrice, and the other leg is copied
     * from the original order when it has a value. For example, with a stored tpPrice of 110 and
     * slPrice of 90, entering 95 on the stop-loss tab sends slPrice 95 and tpPrice 110. A
     * non-empty orderId calls modifyOrder; otherwise it calls createOrder.
     */
    private fun createOrder() {
        val map = JSONObject()
        map["contractId"] = contractId
        map["orderLot"] = orderLot
        map["expireType"] = expireType.type
        map["side"] = sideType.type
        if (triggerType == TriggerType.TP) {
            map["tpPrice"] = orderPrice
            if (orderBean.slPrice.isNullOrEmpty().not()) {
                map["slPrice"] = orderBean.slPrice
            }
        } else {
            map["slPrice"] = orderPrice
            if (orderBean.tpPrice.isNullOrEmpty().not()) {
                map["tpPrice"] = orderBean.tpPrice
            }
        }

        map["orderType"] = orderType.type
        map["tradeType"] = tradeType.type

        if (orderId.isNotEmpty()) {
            // When the callback flag is true the loading view is shown; when it is false the
            // loading view is dismissed and the screen closes.
            viewModel.modifyOrder(orderId, map) {
                if (it) {
                    showLoading()
                } else {
                    dismissLoading()
                    finish()
                }
            }
        } else {
            viewModel.createOrder(map) {
                if (it) {
                    showLoading()
                } else {
                    dismissLoading()
                    finish()
                }
            }
        }


    }

    /**
     * Shows the confirmation popup centered horizontally, with no dimmed background, and lets
     * touches outside it pass through.
     */
    private fun showTradeHint() {
        XPopup.Builder(this)
            .hasShadowBg(false)
            .isTouchThrough(true)
            .isCenterHorizontal(true)
            .asCustom(tradeHintPopWindow)
            .show()
    }


    /**
     * Sets the text and moves the cursor to its end, so further key input appends.
     */
    private fun updateEdittext(msg: String, editText: EditText) {
        editText.setText(msg)
        editText.setSelection(msg.length)
    }

    /**
     * Each initView call adds one entry to each list, and both lists are sent by subscribe and
     * unSubscribe.
     */
    private var exchangeIdList: MutableList<String> = mutableListOf()
    private var contractIdList: MutableList<String> = mutableListOf()

    /**
     * Sends a quote subscribe message through HttpManager.send, with the two lists under symbol
     * and time.
     */
    private fun subscribe() {
        val map = JSONObject()
        map["symbol"] = exchangeIdList
        map["time"] = contractIdList
        map["channel"] = WebSocketEvent.QUOTE.event
        map["event"] = WebSocketEvent.SUBSCRIBE.event
        val subContent = map.toJSONString()
        HttpManager.send(subContent)
    }

    private fun unSubscribe() {
        val map = JSONObject()
        map["symbol"] = exchangeIdList
        map["time"] = contractIdList
        map["channel"] = WebSocketEvent.QUOTE.event
        map["event"] = WebSocketEvent.UNSUBSCRIBE.event
        val subContent = map.toJSONString()
        HttpManager.send(subContent)
    }

    /**
     * EventBus delivers this on the main thread, so views can be updated here. Only QUOTE messages
     * are parsed, and only the first data item is used. The price is shown only when the quote
     * symbol equals commodity plus exchange, an underscore and the contract: for commodity A,
     * exchange B and contract C, that is "AB_C".
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        // msg is cast to String before the message id is checked, so every EventMessage reaching
        // this method must carry a String.
        val msg = event.msg as String
        if (event.msgId == WebSocketEvent.QUOTE.event) {
            val stockBean = GsonUtil.gson.fromJson<StockBean>(msg, StockBean::class.java)
            if (!stockBean.data.isNullOrEmpty()) {
                val data = stockBean.data!![0]
                if (stockBean.symbol == "${orderBean.commodity_no}${orderBean.exchange_no}_${orderBean.contract_no}") {
                    lastPrice = data.last_price
                    bindingView.tvLastPrice.text = lastPrice.formatPrice()
                }
            }
        }
    }

    /**
     * Releases the keyboard after the base class teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        safeKeyboard.release()
    }
}
