package com.example.lib_main.ui.fragment

import androidx.lifecycle.lifecycleScope
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTimeLineBinding
import com.example.lib_main.module.SearchArg
import com.example.lib_main.view_model.ViewModelContract
import kotlinx.coroutines.launch

class TimeLineChartFragment : BaseMvvmFragment<FragmentTimeLineBinding, ViewModelContract>() {

    //点击订单的委托类型标识，开多，开空等
    private lateinit var tradeType: TradeType

    //是否点击开通K线，需要记录状态下次显示弹窗时显示
    private var createOrderType = 0

    private var showDrawLine = false

    private var showFlashOrder = false

    internal lateinit var contractInfoBean: ContractInfoBean

    private lateinit var orderType: OrderType

    private lateinit var priceType: PriceType

    //修改数量
    private var orderLot: String? = null

    //当前点击订单方向
    private lateinit var clickSideType: SideType

    //对应弹窗显示后取消或者确认键操作或者后续调用的id
    private var operateOrderId: String? = null

    override fun initView() {
        super.initView()
        bindView.apply {
            ivBack.onClick {
                activity?.finish()
            }
            rlMasterType.onClick {
                showMasterChartTargetPopWindow()
            }
            rlAuxiliaryType.onClick {
                showAuxiliaryChartTargetPopWindow()
            }
            ivSearch.onClick {
                navigate("/main/activity/search", SearchArg("/main/activity/contract"))
            }
            //是否订阅
            ivCollect.onClick {
                lifecycleScope.launch {
                    toggleCollect(contractInfoBean, this@TimeLineChartFragment.bindView)
                }
            }
            //闪电下单按钮，是否显示
            ivFlashOrder.onClick {
                // Flash order and draw line are mutually exclusive: turning one on forces the
                // other flag off, hides its layout and turns off chart line drawing.
                showFlashOrder = !showFlashOrder
                showDrawLine = false
                bindView.chart.setDrawLineState(false)
                bindView.includeDrawLine.layoutDrawLine.gone()
                if (showFlashOrder) {
                    // The safe keyboard's scroll target is pointed at the panel being shown so the
                    // input stays visible above the keyboard.
                    safeKeyboard.updateScrollLayout(bindView.includeOrder.layoutFlashOrderRoot)
                    bindView.includeOrder.layoutFlashOrderRoot.visible()
                    // Any draw line still on the chart is reset when the flash-order panel opens.
                    resetDrawLineView()
                    bindView.includeOrder.etNum.setText(orderLot)
                } else {
                    bindView.includeOrder.layoutFlashOrderRoot.gone()
                }
            }
            //画线下单按钮，是否显示
            ivDrawOrder.onClick {
                showDrawLine = !showDrawLine
                showFlashOrder = false
                bindView.includeOrder.layoutFlashOrderRoot.gone()
                if (showDrawLine) {
                    safeKeyboard.updateScrollLayout(bindView.includeDrawLine.layoutDrawLine)
                    bindView.includeDrawLine.layoutDrawLine.visible()
                    bindView.chart.setDrawLineState(true)
                    bindView.includeDrawLine.etNum.setText(orderLot)
                } else {
                    resetDrawLineView()
                    bindView.includeDrawLine.layoutDrawLine.gone()
                    bindView.chart.setDrawLineState(false)
                }
            }
            //k线订单，画线的买卖方向
            includeDrawLine.tvBuyType.onClick {
                // Once the line is tied to an existing order (non-empty orderId), its side is
                // locked and buy/sell clicks are ignored.
                if (bindView.chart.drawLineInfo.orderId.isEmpty()) {
                    clickSideType = SideType.BUY
                    bindView.chart.drawLineInfo.orderSide = clickSideType.type
                    bindView.chart.updateDrawLineInfo()
                    includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_ff8d_4)
                    includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
                }
            }
            includeDrawLine.tvSellType.onClick {
                if (bindView.chart.drawLineInfo.orderId.isEmpty()) {
                    clickSideType = SideType.SELL
                    bindView.chart.drawLineInfo.orderSide = clickSideType.type
                    bindView.chart.updateDrawLineInfo()
                    includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_ff8d_4)
                    includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_6162_4)
                }
            }
            //保存委托
            includeDrawLine.tvSave.onClick {
                // Save and delete do nothing unless the chart's draw-line info is marked as
                // changed; only the add button sets that flag, so a line must be added before it
                // can be saved or deleted.
                if (bindView.chart.drawLineInfo.change) {
                    // Both save and delete set createOrderType to 2, which records that the action
                    // came from draw-line ordering for the popup that follows.
                    createOrderType = 2
                    orderType = OrderType.LIMIT
                    tradeType = TradeType.OPEN
                    priceType = PriceType.LIMIT_PRICE
                    // An empty orderId means the drawn line is not yet a placed order, so saving
                    // opens the new-order hint; a non-empty id means an existing order, so the
                    // modify hint is shown instead.
                    if (bindView.chart.drawLineInfo.orderId.isEmpty()) {
                        formatOrderPrice()
                        val hint = orderHint
                        tradeHintPopWindow.setHint(hint)
                        showTradeHint()
                    } else {
                        formatOrderPrice()
                        val orderInfo = bindView.chart.drawLineInfo
                        // The id is kept so the modify popup's confirm action knows which order to
                        // change.
                        operateOrderId = orderInfo.orderId
                        val hint = orderHint
                        tradeModifyPopWindow.setTitle(
                            UiUtil.getResString(
                                requireContext(), R.string.s_modify_order
                            )
                        )
                        tradeModifyPopWindow.setHint(hint)
                        showTradeModifyHint()
                    }
                }
            }

            //删除委托
            includeDrawLine.tvDel.onClick {
                if (bindView.chart.drawLineInfo.change) {
                    createOrderType = 2
                    // A line that was never placed is only cleared locally; only a placed order
                    // asks for cancel confirmation.
                    if (bindView.chart.drawLineInfo.orderId.isEmpty()) {
                        resetDrawLineView()
                    } else {
                        operateOrderId = bindView.chart.drawLineInfo.orderId
                        tradeCancelPopWindow.setHint(
                            UiUtil.getResString(
                                requireContext(), R.string.s_confirm_withdrawal_order
                            )
                        )
                        showTradeCancelHint()
                    }
                }
            }
            //新增委托
            includeDrawLine.tvAdd.onClick {
                // Adding only works when no line is in progress; this stops a second tap from
                // resetting the side and quantity of a line already being edited.
                if (!bindView.chart.drawLineInfo.change) {
                    clickSideType = SideType.BUY
                    // The contract's default quantity is copied into both the flash-order and
                    // draw-line inputs so the two panels start with the same lot.
                    orderLot = contractInfoBean.orderDefaultNum
                    bindView.chart.drawLineInfo.change = true
                    bindView.chart.visibleDrawLineView()
                    // The orderId is cleared so that later save and delete calls treat this line
                    // as a new, unplaced order.
                    bindView.chart.drawLineInfo.orderId = ""
                    bindView.chart.drawLineInfo.orderSide = SideType.BUY.type
                    bindView.chart.drawLineInfo.orderLot = orderLot
                    bindView.includeDrawLine.etNum.setText(orderLot)
                    bindView.includeOrder.etNum.setText(orderLot)
                    bindView.chart.updateDrawLineInfo()
                    includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_ff8d_4)
                    includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
                    bindView.includeDrawLine.tvDel.setBackgroundResource(R.drawable.bg_rect_a742_4)
                    bindView.includeDrawLine.tvSave.setBackgroundResource(R.drawable.bg_rect_6162_4)
                    bindView.includeDrawLine.tvAdd.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
                }
            }
        }
        // These initialisers run after the click listeners are bound, and each depends on the
        // binding already being set up.
        initLiveData()
        initKeyBoard()
        initEditListener()
        initOrder()
        initChartTargetPopWindow()
        initStockChart()
    }


}
