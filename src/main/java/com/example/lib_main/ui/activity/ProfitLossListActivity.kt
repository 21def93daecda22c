/*
 * Shows take-profit and stop-loss orders from the position WebSocket stream as a list, and lets
 * the user modify or withdraw each trigger. initData sends a subscribe frame through HttpManager
 * and onPause sends the matching unsubscribe. Position messages arrive as EventBus events in
 * onEvent, where each TP_SL order is split into one row per set trigger and the adapter list is
 * replaced. A row click stores the row in order, which the shared confirm popup reads later to
 * either cancel the whole order or resubmit it without that trigger.
 */
package com.example.lib_main.ui.activity

import android.view.View
import androidx.databinding.library.baseAdapters.BR
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.alibaba.fastjson.JSONObject
import com.example.lib_common.module.EventMessage
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.TriggerType
import com.example.lib_framework.module.WsPositionBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.adapter.ProfitLossListAdapter
import com.example.lib_main.databinding.ActivityProfitLossListBinding
import com.example.lib_main.module.OrderArg
import com.example.lib_main.view_model.ViewModelProfitLossList
import com.example.lib_main.weights.TradeHintPopWindow
import com.example.lib_net.manager.HttpManager
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.utils.GsonUtil
import com.lxj.xpopup.XPopup
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 止盈/止损-列表
 */
class ProfitLossListActivity(private val layoutRes: Int = R.layout.activity_profit_loss_list) :
    BaseMvvmActivity<ActivityProfitLossListBinding, ViewModelProfitLossList>() {

    /**
     * Request counter for WebSocket frames: each subscribe or unsubscribe uses the current value,
     * then increments it, so a first resume sends "1" and the following pause sends "2".
     */
    private var id = 1
    /**
     * Assigned by the item click listener before the popup can open, so the popup's confirm
     * handler always finds it set.
     */
    private lateinit var order: WsPositionBean.Data.Order
    private val profitLossListAdapter: ProfitLossListAdapter by lazy { ProfitLossListAdapter() }
    /**
     * Created once; its hint text and confirm listener are attached a single time in initClick and
     * reused for every withdrawal.
     */
    private val tradeHintPopWindow: TradeHintPopWindow by lazy { TradeHintPopWindow(this) }

    override fun initView() {
        super.initView()
        initRv()
        initClick()
    }

    /**
     * Subscribes to position pushes on every resume; onPause unsubscribes.
     */
    override fun initData() {
        subscribe()
    }

    override fun getLayoutRes() = layoutRes

    override fun bindVariableId() = BR.viewModel

    /**
     * Dark theme: switches header and column colours, adds a divider with the dark line drawable,
     * then has the adapter restyle its rows.
     */
    override fun initNightModeUI() {
        super.initNightModeUI()
        bindingView.clBg.setBackgroundResource(R.color.color_020)
        bindingView.ivBack.setImageResource(R.mipmap.icon_back)
        bindingView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.llTitle.setBackgroundResource(R.color.color_2a34)
        bindingView.tvDesignation.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvDeal.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvType.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvTriggerPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindingView.tvLot.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(UiUtil.getResDrawable(R.drawable.bg_rv_line_2a34))
            bindingView.rv.addItemDecoration(this)
        }
        profitLossListAdapter.updateUIMode()
    }

    /**
     * Light theme counterpart of initNightModeUI, using the light divider drawable and grey column
     * titles.
     */
    override fun initWhiteModeUI() {
        super.initWhiteModeUI()
        bindingView.clBg.setBackgroundResource(R.color.white)
        bindingView.ivBack.setImageResource(R.mipmap.icon_back_white)
        bindingView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindingView.llTitle.setBackgroundResource(R.color.color_e4e7)
        bindingView.tvDesignation.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindingView.tvDeal.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindingView.tvType.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindingView.tvTriggerPrice.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindingView.tvLot.setTextColor(UiUtil.getResColor(R.color.color_898f))
        DividerItemDecoration(this, DividerItemDecoration.VERTICAL).apply {
            setDrawable(UiUtil.getResDrawable(R.drawable.bg_rv_line_f2f2))
            bindingView.rv.addItemDecoration(this)
        }
        profitLossListAdapter.updateUIMode()
    }

    /**
     * Ends the position stream that initData started, so pushes stop while the screen is not in
     * front.
     */
    override fun onPause() {
        super.onPause()
        unSubscribe()
    }

    private fun initRv() {
        // Shown by the adapter whenever the list is empty, including after a push with no TP_SL
        // orders.
        val view = View.inflate(this, R.layout.layout_empty, null)
        profitLossListAdapter.setEmptyView(view)

        bindingView.rv.apply {
            adapter = profitLossListAdapter
            layoutManager = LinearLayoutManager(this@ProfitLossListActivity)
            // Change animations are turned off because every push replaces the whole list, and the
            // cross-fade would flicker on each update.
            val animator: SimpleItemAnimator = itemAnimator as SimpleItemAnimator
            animator.supportsChangeAnimations = false
            setHasFixedSize(true)
        }
        // The first lambda argument is compared with the adapter's click-type constants, so it
        // identifies which control was tapped rather than a row index.
        profitLossListAdapter.setOnItemClickListener { position, item ->
            order = item
            when (position) {
                profitLossListAdapter.modifyClickType -> {
                    // 修改 跳转到止盈/止损
                    val arg = OrderArg(item)
                    // Opens the close screen preset to the trigger of the tapped row; a
                    // triggerType that is neither TP nor SL does nothing.
                    when (item.triggerType) {
                        TriggerType.TP.type -> {
                            arg.index = TriggerType.TP
                            navigate("/main/activity/profit_loss_close", arg)
                        }
                        TriggerType.SL.type -> {
                            arg.index = TriggerType.SL
                            navigate("/main/activity/profit_loss_close", arg)
                        }
                    }
                }
                // Only opens the confirmation; the actual request is sent from the popup listener
                // set in initClick.
                profitLossListAdapter.delClickType -> {
                    // 删除
                    showTradeHint()
                }
            }
        }
    }

    /**
     * The view model reports request state through the boolean callback: true shows the loading
     * dialog and false hides it. A missing id is sent as an empty string.
     */
    private fun modifyOrder(order: WsPositionBean.Data.Order, jsonObject: JSONObject) {
        viewModel.modifyOrder(order.id ?: "", jsonObject) {
            if (it) {
                showLoading()
            } else {
                dismissLoading()
            }
        }
    }

    private fun initClick() {
        bindingView.ivBack.onClick {
            finish()
        }
        tradeHintPopWindow.setHint(UiUtil.getResString(this, R.string.s_confirm_withdrawal_order))
        tradeHintPopWindow.setClickListener(object : TradeHintPopWindow.OnClickListener {
            override fun click() {
                // If the row's opposite trigger is empty, the order holds only this trigger and is
                // cancelled outright; otherwise the order is resubmitted with this trigger
                // cleared. Example: a TP row with tpPrice "1.2" and slPrice "1.0" sends tpPrice
                // null and slPrice "1.0".
                when (order.triggerType) {
                    TriggerType.TP.type -> {
                        if (order.slPrice.isNullOrEmpty()) {
                            viewModel.cancelOrder(order.id!!) {
                                if (it) {
                                    showLoading()
                                } else {
                                    dismissLoading()
                                }
                            }
                        } else {
                            // The order's own contract, lot, expiry, trade type, order type and
                            // side are copied over unchanged, so only the trigger prices differ
                            // from the live order.
                            val jsonObject = JSONObject()
                            jsonObject["contractId"] = order.contractId
                            jsonObject["orderLot"] = order.orderLot
                            jsonObject["expireType"] = order.expireType
                            jsonObject["tradeType"] = order.tradeType
                            jsonObject["orderType"] = order.orderType
                            jsonObject["side"] = order.side
                            // 移除止盈 保留止损
                            jsonObject["tpPrice"] = null
                            jsonObject["slPrice"] = order.slPrice

                            modifyOrder(order, jsonObject)

                        }

                    }
                    TriggerType.SL.type -> {
                        // Mirror of the TP branch: with no take-profit left, withdrawing the
                        // stop-loss cancels the order.
                        if (order.tpPrice.isNullOrEmpty()) {
                            viewModel.cancelOrder(order.id ?: "") {
                                if (it) {
                                    showLoading()
                                } else {
                                    dismissLoading()
                                }
                            }
                        } else {
                            val jsonObject = JSONObject()
                            jsonObject["contractId"] = order.contractId
                            jsonObject["orderLot"] = order.orderLot
                            jsonObject["expireType"] = order.expireType
                            jsonObject["tradeType"] = order.tradeType
                            jsonObject["orderType"] = order.orderType
                            jsonObject["side"] = order.side
                            // 移除止损 保留止盈
                            jsonObject["tpPrice"] = order.tpPrice
                            jsonObject["slPrice"] = null

                            modifyOrder(order, jsonObject)
                        }
                    }
                }
            }
        })
    }

    /**
     * The popup has no shadow and lets touches pass through to the list behind it.
     */
    private fun showTradeHint() {
        XPopup.Builder(this).hasShadowBg(false).isTouchThrough(true)
            .isCenterHorizontal(true).asCustom(tradeHintPopWindow).show()
    }

    /**
     * Asks the server for position pushes; snapshot "REPLY" is sent with both the subscribe and
     * the unsubscribe frame.
     */
    private fun subscribe() {
        val jsonObject = JSONObject()
        jsonObject["id"] = (id++).toString()
        jsonObject["event"] = WebSocketEvent.POSITION.event
        jsonObject["action"] = WebSocketEvent.SUBSCRIBE.event
        jsonObject["snapshot"] = "REPLY"
        HttpManager.send(jsonObject.toJSONString())
    }

    private fun unSubscribe() {
        val jsonObject = JSONObject()
        jsonObject["id"] = (id++).toString()
        jsonObject["event"] = WebSocketEvent.POSITION.event
        jsonObject["action"] = WebSocketEvent.UNSUBSCRIBE.event
        jsonObject["snapshot"] = "REPLY"
        HttpManager.send(jsonObject.toJSONString())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage) {
        val msg = event.msg as String
        // Only position messages are handled; events with any other msgId are ignored after the
        // cast.
        if (event.msgId == WebSocketEvent.POSITION.event) {
            // 持仓数据
            val positionBean = GsonUtil.gson.fromJson(msg, WsPositionBean::class.java)
            if (positionBean.data != null) {
                // Only orders whose orderType is TP_SL are kept; a null data field or a null
                // orders list leaves the current list untouched.
                val orders = positionBean.data?.orders?.filter { OrderType.TP_SL.type == it.orderType }
                if (orders != null) {
                    val list = ArrayList<WsPositionBean.Data.Order>()
                    // Each order becomes up to two rows. Example: tpPrice "1.2" and slPrice "1.0"
                    // give a TP row with triggerPrice "1.2" and an SL row with triggerPrice "1.0",
                    // while an order with both prices empty gives none.
                    orders.forEach {
                        if (!it.tpPrice.isNullOrEmpty()) {
                            // A copy is used so the TP and SL rows each carry their own
                            // triggerType and triggerPrice instead of overwriting one shared
                            // object.
                            list.add(it.copy().apply {
                                triggerType = TriggerType.TP.type
                                triggerPrice = it.tpPrice
                            })
                        }
                        if (!it.slPrice.isNullOrEmpty()) {
                            list.add(it.copy().apply {
                                triggerType = TriggerType.SL.type
                                triggerPrice = it.slPrice
                            })
                        }
                    }
                    // Replaces the whole list on every push, so withdrawn or filled orders
                    // disappear when the next snapshot omits them.
                    profitLossListAdapter.setList(list)
                }
            }
        }
    }
}
