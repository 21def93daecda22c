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
import com.example.lib_main.databinding.FragmentKLineBinding
import com.example.lib_main.module.SearchArg
import com.example.lib_main.view_model.ViewModelContract
import kotlinx.coroutines.launch

class KLineChartFragment : BaseMvvmFragment<FragmentKLineBinding, ViewModelContract>() {

    private var createOrderType = 0
    private var showDrawLine = false
    private var showFlashOrder = false
    lateinit var contractInfoBean: ContractInfoBean
    private var orderType: OrderType = OrderType.LIMIT
    private var priceType: PriceType = PriceType.LIMIT_PRICE
    private var tradeType: TradeType = TradeType.OPEN
    private var clickSideType: SideType = SideType.BUY
    private var orderLot: String = ""
    private var operateOrderId: String = ""

    override fun initView() {
        super.initView()

        getBindView().apply {
            ivBack.onClick {
                activity?.finish()
            }

            ivSet.onClick {
                showChartSetPopWindow()
            }

            ivSearch.onClick {
                navigate("/main/activity/search", SearchArg("/main/activity/contract"))
            }
            ivTriangleLeft.onClick {
                lifecycleScope.launch {
                    switchPreviousContract()
                }
            }
            ivTriangleRight.onClick {
                lifecycleScope.launch {
                    switchNextContract()
                }
            }
            llCollectCon.onClick {
                lifecycleScope.launch {
                    // The same bean is flipped before the favorite call and the icon is chosen
                    // from the flipped value, so the icon shows the new state.
                    val bean = contractInfoBean
                    val collect = !bean.isCollect
                    bean.isCollect = collect
                    switchFavorite()
                    ivCollectCon.setImageResource(if (collect)
                        R.mipmap.icon_main_collect else R.mipmap.icon_main_cancel_collect)
                }
            }
            tvFlashOrder.onClick {
                // The flash order and draw line panels are exclusive: opening either one turns the
                // other off and hides its layout.
                showFlashOrder = !showFlashOrder
                showDrawLine = false
                chart.setDrawLineState(false)
                includeDrawLine.layoutDrawLine.gone()
                if (showFlashOrder) {
                    // The secure keyboard is pointed at the panel being shown so it scrolls that
                    // layout when the input gets focus.
                    getSafeKeyboard().updateScrollLayout(includeOrder.layoutFlashOrderRoot)
                    includeOrder.layoutFlashOrderRoot.visible()
                    // Any line still being drawn is cleared, because the draw-line mode is
                    // switched off just above.
                    resetDrawLineView()
                    includeOrder.etNum.setText(orderLot)
                } else {
                    includeOrder.layoutFlashOrderRoot.gone()
                }
            }
            llDrawCon.onClick {
                showDrawLine = !showDrawLine
                showFlashOrder = false
                includeOrder.layoutFlashOrderRoot.gone()
                if (showDrawLine) {
                    getSafeKeyboard().updateScrollLayout(includeDrawLine.layoutDrawLine)
                    includeDrawLine.layoutDrawLine.visible()
                    chart.setDrawLineState(true)
                    includeDrawLine.etNum.setText(orderLot)
                } else {
                    resetDrawLineView()
                    includeDrawLine.layoutDrawLine.gone()
                    chart.setDrawLineState(false)
                }
            }
            includeDrawLine.tvBuyType.onClick {
                // A line that already carries an order id is an existing order, so its side is
                // locked and only a new, unsaved line can switch between buy and sell.
                if (chart.getDrawLineInfo().orderId.isEmpty()){
                    clickSideType = SideType.BUY
                    chart.getDrawLineInfo().orderSide = clickSideType.type
                    chart.updateDrawLineInfo()
                    includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_ff8d_4)
                    includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
                }
            }
            includeDrawLine.tvSellType.onClick {
                if (chart.getDrawLineInfo().orderId.isEmpty()){
                    clickSideType = SideType.SELL
                    chart.getDrawLineInfo().orderSide = clickSideType.type
                    chart.updateDrawLineInfo()
                    includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_ff8d_4)
                    includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_6162_4)
                }
            }
            includeDrawLine.tvSave.onClick {
                // Nothing happens unless the draw-line info is marked as changed, which only the
                // add button sets here; saving an untouched line never opens a popup.
                if (chart.getDrawLineInfo().change){
                    // Mode 2 marks the popups that follow as coming from the drawn line rather
                    // than from the flash order panel.
                    createOrderType = 2
                    orderType = OrderType.LIMIT
                    tradeType = TradeType.OPEN
                    priceType = PriceType.LIMIT_PRICE
                    // An empty order id means the line has not been placed yet, so it goes to the
                    // create-order hint; otherwise the existing order is modified.
                    if (chart.getDrawLineInfo().orderId.isEmpty()){
                        //下单信息变更，创建下单
                        formatOrderPrice()
                        val hint = getOrderHint()
                        tradeHintPopWindow.setHint(hint)
                        showTradeHint()
                    }else{
                        //下单信息变更，修改下单
                        formatOrderPrice()
                        val info = chart.getDrawLineInfo()
                        // The id is kept here so the modify popup, shown after this click returns,
                        // still knows which order to act on.
                        operateOrderId = info.orderId
                        val hint = getOrderHint()
                        tradeModifyPopWindow.setTitle(UiUtil.getResString(requireContext(),R.string.s_modify_order))
                        tradeModifyPopWindow.setHint(hint)
                        showTradeModifyHint()
                    }
                }
            }
            includeDrawLine.tvDel.onClick {
                //下单信息变更，删除处理
                if (chart.getDrawLineInfo().change){
                    createOrderType = 2
                    //新建单，直接删除
                    if (chart.getDrawLineInfo().orderId.isEmpty()){
                        resetDrawLineView()
                    }else{
                        // Held for the cancel popup, which acts after this click handler has
                        // returned.
                        operateOrderId = chart.getDrawLineInfo().orderId
                        tradeCancelPopWindow.setHint(UiUtil.getResString(requireContext(),R.string.s_confirm_withdrawal_order))
                        showTradeCancelHint()
                    }
                }
            }
            includeDrawLine.tvAdd.onClick {
                //创建线
                if (chart.getDrawLineInfo().change.not()){
                    clickSideType = SideType.BUY
                    // The new line starts from the contract's default lot, and both the draw-line
                    // and flash-order inputs are set to it so they agree.
                    orderLot =contractInfoBean.orderDefaultNum
                    chart.getDrawLineInfo().apply {
                        change = true
                        chart.visibleDrawLineView()
                        orderId = ""
                        orderSide = SideType.BUY.type
                        // The qualified name is needed because the info object has its own
                        // orderLot, which the bare name would refer to.
                        orderLot = this@KLineChartFragment.orderLot
                    }
                    includeDrawLine.etNum.setText(orderLot)
                    includeOrder.etNum.setText(orderLot)
                    chart.updateDrawLineInfo()
                    includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_ff8d_4)
                    includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
                    includeDrawLine.tvDel.setBackgroundResource(R.drawable.bg_rect_a742_4)
                    includeDrawLine.tvSave.setBackgroundResource(R.drawable.bg_rect_6162_4)
                    includeDrawLine.tvAdd.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
                }
            }
        }
        // These run after the click handlers are set and rely on the binding being ready.
        initObserve()
        initChartTab()
        initChartTargetPopWindow()
        initKeyBoard()
        initEditListener()
        initOrder()
        initStockChart()
    }

}
