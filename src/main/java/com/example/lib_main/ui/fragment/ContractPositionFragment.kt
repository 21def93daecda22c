/*
 * Lists a trade screen's open positions in two RecyclerViews that scroll together: a left column
 * and a right part that also scrolls sideways. They show either every position or a summary with
 * one row per contract code and side. setPositionData sorts the incoming list newest first and
 * builds the summary through resetPositionList, and setPositionType picks which of the two lists
 * both adapters show. Tapping a row toggles its selection and places an action panel near it,
 * whose buttons clear the selection and pass the stored side or position to the parent
 * TradeFragment. Quote messages from EventBus recompute prices, profit and margin on
 * Dispatchers.IO and rebind visible rows, while book messages only store best bid and ask.
 */
package com.example.lib_main.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.example.lib_common.module.EventMessage
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.formatPrice2
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.ContractListProvide
import com.example.lib_framework.helper.InstrumentListProvide
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.module.NotifyData
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.module.StockBean
import com.example.lib_framework.module.WsBookEventBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.adapter.TradePositionLeftAdapter
import com.example.lib_main.adapter.TradePositionRightAdapter
import com.example.lib_main.databinding.FragmentStockPositionBinding
import com.example.lib_main.utils.floatingProfitAndLossConverter
import com.example.lib_main.utils.getMargin
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_net.manager.WebSocketEvent
import com.example.lib_net.utils.GsonUtil
import com.github.yf.stockchart.util.NumberFormatUtil
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * layoutResId defaults to the position layout and is exactly what getLayoutRes hands to the base
 * class.
 */
class ContractPositionFragment (private val layoutResId:Int = R.layout.fragment_stock_position):BaseMvvmFragment<FragmentStockPositionBinding,ViewModelContract>(){
    companion object {
        /**
         * Uses the default layout and attaches an empty Bundle, so arguments is non-null but
         * carries no keys.
         */
        fun newInstance(): ContractPositionFragment {
            val fragment = ContractPositionFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getLayoutRes(): Int {
        return layoutResId
    }
    /**
     * True while either list is dragging or settling; quote updates skip rebinding rows while it
     * is set.
     */
    private var isRvScrolling = false
    /**
     * Holds every loaded position, newest openTime first. Its items are read and changed inside
     * flows on Dispatchers.IO as well as on the main thread, and a CopyOnWriteArrayList lets those
     * loops iterate a snapshot even if the list is cleared or refilled meanwhile.
     */
    private var positionDetailList: CopyOnWriteArrayList<PositionDetail> = CopyOnWriteArrayList<PositionDetail>()
    /**
     * One copied entry per distinct pair of contractCode and side, with openLot summed and spread
     * and profit aggregated from positionDetailList.
     */
    private var positionTotalDetailList: CopyOnWriteArrayList<PositionDetail> = CopyOnWriteArrayList<PositionDetail>()
    private val tradePositionLeftAdapter:TradePositionLeftAdapter by lazy { TradePositionLeftAdapter() }
    private val tradePositionRightAdapter:TradePositionRightAdapter by lazy { TradePositionRightAdapter() }
    /**
     * side, positionBean and orderLot keep the values of the last tapped row so the action buttons
     * can still pass them on after the selection is cleared.
     */
    private var side = 0
    private var positionBean = PositionDetail()
    /**
     * collectNum is the total of summed lots shown in the summary bar; floatingProfitAll is the
     * converted profit over every detail position.
     */
    private var collectNum = 0
    private var floatingProfitAll = 0.0
    private var positionType = 1 //当前持仓类型 全部持仓 1, 其他为汇总持仓
    private var orderLot = "0"
    /**
     * Index of the row that was selected before the current tap, or -1 when none was; it decides
     * where the action panel is placed.
     */
    private var lastPosition = -1

    override fun initView() {
        super.initView()
        initTradeListAdapter()
        initClick()
        // Mirrors the horizontal scroll of the right area onto the header row and the summary row
        // so their columns stay aligned with the list.
        bindView.sc2.setOnScrollChangeListener { _, scrollX, scrollY, _, _ ->
            bindView.llRightTitle.scrollTo(scrollX,scrollY)
            bindView.llCollectRight.scrollTo(scrollX,scrollY)
        }
    }

    override fun initData() {
        super.initData()
        tradePositionLeftAdapter.updateUIMode()
        tradePositionRightAdapter.updateUIMode()
    }

    //设置持仓数据
    fun setPositionData(list: MutableList<PositionDetail>){
        // An empty list shows the placeholder and hides the summary bar; a non-empty list only
        // hides the placeholder and leaves the summary bar to setPositionType.
        if (list.isNullOrEmpty()){
            bindView.clEmpty.visible()
            bindView.llCollect.gone()
        }else{
            bindView.clEmpty.gone()
        }
        // The action panel is hidden because the rows it was placed against are about to be
        // replaced.
        bindView.llPositionTrade.gone()
        // resetPositionList only appends summary entries, so without clearing here the summary
        // would grow with every call.
        positionDetailList.clear()
        positionTotalDetailList.clear()
        if (list.size>1) {
            // Sorts the caller's list in place; this order also decides which position serves as
            // the template for each summary entry, since the duplicate filter keeps the first one
            // it sees.
            list.sortByDescending {
                it.openTime
            }
        }
        positionDetailList.addAll(list)
        resetPositionList(positionDetailList)
        if (positionType == 1){
            tradePositionRightAdapter.setList(positionDetailList)
            tradePositionLeftAdapter.setList(positionDetailList)
        }else{
            tradePositionRightAdapter.setList( positionTotalDetailList)
            tradePositionLeftAdapter.setList( positionTotalDetailList)
        }
        // The label counts summary entries, so three positions on two contract and side pairs show
        // "(2)"; floatingProfitAll is not recomputed here and still holds the value from the last
        // quote.
        bindView.llCollectName.text = UiUtil.getResString(requireContext(),R.string.s_collect) + "(${positionTotalDetailList.size})"
        bindView.tvCollectAmount.text = collectNum.toString()
        bindView.tvCollectFloatingProfitAndLoss.text = floatingProfitAll.toString().formatPrice2()
    }

    //重置选中合约
    private fun restartDataToSel(){
            //重置选择的
            var select = false
            // Clears isSel on every row of the list in use and resets the adapters only if some
            // row had been selected, so a scroll that stops with nothing selected does not rebind
            // the lists.
            if (positionType == 1){
                positionDetailList.forEach {
                    if (it.isSel){
                        select = true
                    }
                    it.isSel = false
                }
                if (select){
                    tradePositionLeftAdapter.setList(positionDetailList)
                    tradePositionRightAdapter.setList(positionDetailList)
                }
            }else{
                positionTotalDetailList.forEach {
                    if (it.isSel){
                        select = true
                    }
                    it.isSel = false
                }
                if (select){
                    tradePositionLeftAdapter.setList(positionTotalDetailList)
                    tradePositionRightAdapter.setList(positionTotalDetailList)
                }
            }
    }

    /**
     * Applies dark colours to the header and summary labels and then asks both adapters to restyle
     * their rows.
     */
    override fun initNightModeUI() {
        bindView.llTitle.setBackgroundResource(R.color.color_020)
        bindView.tvContractName.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvDeal.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvFloatingProfitAndLoss.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvAmount.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCurrency.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvProfitSpread.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvLastPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvAverageOpeningPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvEarnestMoney.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.llCollect.setBackgroundResource(R.color.color_020)
        bindView.llCollectName.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectDeal.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectFloatingProfitAndLoss.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectAmount.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectCurrency.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectProfitSpread.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectLastPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectAverageOpeningPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvCollectEarnestMoney.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        tradePositionLeftAdapter.updateUIMode()
        tradePositionRightAdapter.updateUIMode()
    }

    /**
     * Same views as the night version, with the light palette.
     */
    override fun initWhiteModeUI() {
        bindView.llTitle.setBackgroundResource(R.color.color_e4e7)
        bindView.tvContractName.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvDeal.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvFloatingProfitAndLoss.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvAmount.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCurrency.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvProfitSpread.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvLastPrice.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvAverageOpeningPrice.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvEarnestMoney.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.llCollect.setBackgroundResource(R.color.color_e4e7)
        bindView.llCollectName.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectDeal.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectFloatingProfitAndLoss.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectAmount.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectCurrency.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectProfitSpread.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectLastPrice.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectAverageOpeningPrice.setTextColor(UiUtil.getResColor(R.color.color_898f))
        bindView.tvCollectEarnestMoney.setTextColor(UiUtil.getResColor(R.color.color_898f))
        tradePositionLeftAdapter.updateUIMode()
        tradePositionRightAdapter.updateUIMode()
    }
    /**
     * Every button sits in the llPositionTrade panel; each handler hides the panel, clears the
     * selection and then delegates to the parent.
     */
    private fun initClick(){
        //询情平仓
        bindView.considerationToClosePositions.onClick {
            considerationToClosePositions()
        }
        //按照市价平仓
        bindView.marketClosing.onClick {
            marketToClosePositions()
        }
        //超价平仓
        bindView.supClosing.onClick {
            supToClosePositions()
        }
        //止盈止损
        bindView.stopProfitAndStopLoss.onClick {
            sPsL()
        }
        //反手交易
        bindView.backHand.onClick {
            backHandTrade()
        }
    }

    //设置持仓显示类型
    fun setPositionType(positionType:Int){
        // 1 means all positions and any other value means summary. The selection is reset because
        // indices in lastPosition and the panel refer to the list shown before. In mode 1 the
        // summary bar is hidden; in summary mode it is shown only when there are summary entries.
        this.positionType = positionType
        //切换持仓类型时不显示询情框并重置所有合同询情状态
        bindView.llPositionTrade.gone()
        if (positionType == 1 ){
            positionDetailList.forEach {
                it.isSel = false
            }
            tradePositionLeftAdapter.setList(positionDetailList)
            tradePositionRightAdapter.setList(positionDetailList)
            // The header column reads opening price for single positions and average opening price
            // for the summary.
            bindView.tvAverageOpeningPrice.text = UiUtil.getResString( requireContext(),R.string.s_opening_position_price)
            bindView.llCollect.gone()
        }else{
            positionTotalDetailList.forEach {
                it.isSel = false
            }
            tradePositionLeftAdapter.setList(positionTotalDetailList)
            tradePositionRightAdapter.setList(positionTotalDetailList)
            bindView.tvAverageOpeningPrice.text = UiUtil.getResString( requireContext(),R.string.s_average_opening_position_price)
            if (!positionTotalDetailList.isNullOrEmpty()){
                bindView.llCollect.visible()
            }
        }
    }

    //隐藏选中持仓询情框
    private fun gonePositionTradeHint(){
        bindView.llPositionTrade.gone()
    }

    private fun initTradeListAdapter(){
        bindView.rvTradeListLeft.adapter =  tradePositionLeftAdapter
        bindView.rvTradeListLeft.layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false)
        // The cast relies on the default item animator being a SimpleItemAnimator. Turning off
        // change animations keeps each per-row setData from quote updates from running a
        // crossfade.
        val animator =  bindView.rvTradeListLeft.itemAnimator as (SimpleItemAnimator)
        animator.supportsChangeAnimations = false
        bindView.rvTradeListLeft.setHasFixedSize(true)
        // Keeps up to 100 off-screen row views bound in each list.
        bindView.rvTradeListLeft.setItemViewCacheSize(100)
        bindView.rvTradeListRight.adapter =  tradePositionRightAdapter
        bindView.rvTradeListRight.layoutManager = LinearLayoutManager(requireContext(),LinearLayoutManager.VERTICAL,false)
        val animator1 =  bindView.rvTradeListRight.itemAnimator as (SimpleItemAnimator)
        animator1.supportsChangeAnimations = false
        bindView.rvTradeListRight.setHasFixedSize(true)
        bindView.rvTradeListRight.setItemViewCacheSize(100)
        // Each list forwards its own dx and dy to the other only while it is not idle, that is,
        // while it is being dragged or flung. The follower's scrollBy leaves its state idle, so
        // the check keeps the scroll from echoing back and forth.
        bindView.rvTradeListLeft.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Scrolling hides the panel; when scrolling stops, restartDataToSel clears the
                // selection so the panel does not point at a row that has moved.
                isRvScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING
                //滚动时隐藏询情框，停止后恢复默认
                if (isRvScrolling){
                    gonePositionTradeHint()
                }else{
                    restartDataToSel()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE){
                    bindView.rvTradeListRight.scrollBy(dx,dy)
                }
            }
        })
        bindView.rvTradeListRight.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                isRvScrolling = newState == RecyclerView.SCROLL_STATE_DRAGGING || newState == RecyclerView.SCROLL_STATE_SETTLING
                if (isRvScrolling){
                    gonePositionTradeHint()
                }else{
                    restartDataToSel()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (recyclerView.scrollState != RecyclerView.SCROLL_STATE_IDLE){
                    bindView.rvTradeListLeft.scrollBy(dx,dy)
                }
            }
        })
        // Taps from either column go to the handler that matches the list currently bound to both
        // adapters.
        tradePositionLeftAdapter.setOnItemClickListener { _, view, position ->
            if (positionType == 1){
                positionItemClick(view,position)
            }else{
                positionTotalItemClick(view,position)
            }
        }
        tradePositionRightAdapter.setOnItemClickListener { _, view, position ->
            if (positionType == 1){
                positionItemClick(view,position)
            }else{
                positionTotalItemClick(view,position)
            }
        }
    }

    //持仓点击
    private fun positionItemClick(view: View, position: Int){
        // Works out the new selection on Dispatchers.IO and applies the view changes in collect on
        // the main thread. lastPosition is found before toggling, so it is the previously selected
        // index. Tapping the selected row clears it, and tapping another row selects that row
        // alone.
        lifecycleScope.launch {
            flow {
                lastPosition = -1
                positionDetailList.forEachIndexed { index, ins ->
                    if (ins.isSel){
                        lastPosition = index
                    }
                }
                positionDetailList.forEachIndexed { index, it ->
                    if (index == position){
                        it.isSel = !it.isSel
                    }else{
                        it.isSel = false
                    }
                }                    //更新数据
                // Stored for the action buttons; orderLot is the tapped position's openLot.
                positionBean = positionDetailList[position]
                side = positionBean.side
                orderLot = positionBean.openLot
                emit(positionBean)
            }.flowOn(Dispatchers.IO)
                .collect{
                    // The parent receives the lot and the position so its trade form follows the
                    // tapped contract.
                    val parent = parentFragment as (TradeFragment)
                    parent.setPositionOrderLot(orderLot)
                    parent.resetContractInfo(positionBean) //交易页更新合约
                    tradePositionLeftAdapter.setList(positionDetailList)
                    tradePositionRightAdapter.setList(positionDetailList)
                    // The panel shows only when the tap left the row selected; a second tap on the
                    // same row hides it.
                    if (it.isSel){
                        bindView.llPositionTrade.visible()
                    }else{
                        bindView.llPositionTrade.gone()
                    }
                    val top = view.top
                    // The panel's top margin is the row's top plus its height when nothing was
                    // selected before or the old selection is at or below the tapped row. If the
                    // old selection was above, the height is not added: with the tapped row at top
                    // 300 and height 100, the margin is 400 or 300.
                    val height = if (lastPosition == -1 || lastPosition >= position){
                        view.height
                    }else{
                        0
                    }
                    var addMarginTop = top + height
                    val layoutParams = bindView.llPositionTrade.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.setMargins(0,addMarginTop,0,0)
                    bindView.llPositionTrade.layoutParams = layoutParams
                }
        }
    }

    //汇总持仓点击
    private fun positionTotalItemClick(view: View, position: Int){
        // Same selection and panel logic as positionItemClick but over the summary list; any
        // exception in the flow is caught and dropped, so a failed tap changes no views.
        lifecycleScope.launch {
            flow {
                lastPosition = -1
                positionTotalDetailList.forEachIndexed { index, ins ->
                    if (ins.isSel){
                        lastPosition = index
                    }
                }
                positionTotalDetailList.forEachIndexed { index, it ->
                    if (index == position){
                        it.isSel = !it.isSel
                    }else{
                        it.isSel = false
                    }
                }
                // In summary mode orderLot is the summed openLot of every position with that
                // contract and side.
                positionBean = positionTotalDetailList[position]
                side = positionBean.side
                orderLot = positionBean.openLot
                emit(positionBean)
            }.flowOn(Dispatchers.IO)
                .catch { }
                .collect{
                    val parent = parentFragment as (TradeFragment)
                    parent.setPositionOrderLot(orderLot)
                    parent.resetContractInfo(positionBean)       //交易页更新合约
                    tradePositionLeftAdapter.setList(positionTotalDetailList)
                    tradePositionRightAdapter.setList(positionTotalDetailList)
                    if (it.isSel){
                        bindView.llPositionTrade.visible()
                    }else{
                        bindView.llPositionTrade.gone()
                    }
                    val top = view.top
                    val height = if (lastPosition == -1 || lastPosition >= position){
                        view.height
                    }else{
                        0
                    }
                    var addMarginTop = top + height
                    val layoutParams = bindView.llPositionTrade.layoutParams as ConstraintLayout.LayoutParams
                    layoutParams.setMargins(0,addMarginTop,0,0)
                    bindView.llPositionTrade.layoutParams = layoutParams
                }
        }
    }

    //请求询情平仓
    private fun considerationToClosePositions(){
        // The panel and selection are cleared first; side still holds the last tapped row's value,
        // so the parent receives it.
        val parent = parentFragment as (TradeFragment)
        gonePositionTradeHint()
        restartDataToSel()
        parent.considerationToClosePositions(side)
    }

    //请求市价平仓
    private fun marketToClosePositions(){
        // Same order as above, passing the stored side for a market close.
        val parent = parentFragment as (TradeFragment)
        gonePositionTradeHint()
        restartDataToSel()
        parent.marketToClosePositions(side)
    }

    //请求超价平仓
    private fun supToClosePositions(){
        // Same order, passing the stored side.
        val parent = parentFragment as (TradeFragment)
        gonePositionTradeHint()
        restartDataToSel()
        parent.supToClosePositions(side)
    }

    //止盈止损
    private fun sPsL(){
        // Unlike the other actions this one passes the whole stored position, not just its side.
        val parent = parentFragment as (TradeFragment)
        gonePositionTradeHint()
        restartDataToSel()
        parent.sPsL(positionBean)
    }

    //反手交易
    private fun backHandTrade(){
        // Same order, passing the stored side for a reverse trade.
        val parent = parentFragment as (TradeFragment)
        gonePositionTradeHint()
        restartDataToSel()
        parent.backHandTrade(side)
    }

    /**
     * Runs on the main thread and expects msg to be the raw JSON text of a socket message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventMessage){
        val message = event.msg as String
        val msgId = event.msgId
        // Quote messages update prices and profit inside a flow on Dispatchers.IO; the catch below
        // ends the whole update without any view change if parsing or arithmetic throws.
        if (msgId == WebSocketEvent.QUOTE.event) {
            lifecycleScope.launch {
                flow {
                    val stockBean = GsonUtil.gson.fromJson(message, StockBean::class.java)
                    // A message without data, or with an empty data list, ends the flow with no
                    // emission, so nothing on screen changes.
                    val list = stockBean.data?: return@flow
                    if (list.isEmpty()) return@flow
                    val bean = list[0]
                    positionDetailList.forEach {
                        // The match key is instrumentNo, then exchangeNo, then "_" and contractNo;
                        // for instrument "AB", exchange "X" and contract "01" the symbol must be
                        // "ABX_01".
                        val symbol = it.instrumentNo+it.exchangeNo + "_${it.contractNo}"
                        if (stockBean.symbol == symbol){
                            it.lastPrice = bean.last_price
                            // Text that BigDecimal cannot parse throws here and is swallowed by
                            // the catch.
                            val newLastPrice  = BigDecimal(it.lastPrice)
                            val newOpenPrice  = BigDecimal(it.openPrice)
                            val contractSize = BigDecimal(it.contractSize)
                            val openLot = BigDecimal(it.openLot)
                            // Worked case: a buy opened at 100 with last price 103, 2 lots and
                            // contract size 10 gives (103-100)*2*10 = 60 and spread 3; a sell with
                            // the same numbers gives -60 and -3.
                            if (it.side == SideType.BUY_MARKET.type || it.side == SideType.BUY_LIMIT.type){
                                //买单持仓盈亏 = （当前最新价-开仓价）*持仓量*点值
                                it.floatingProfitAndLoss = newLastPrice.subtract(newOpenPrice).multiply(openLot).multiply(contractSize).toString()
                                // 差价 = 最新价- 开仓价
                                it.spread = newLastPrice.subtract(newOpenPrice).toString()
                            }else{
                                //卖单持仓盈亏 = （开仓价-当前最新价）*持仓量*点值
                                it.floatingProfitAndLoss =  newOpenPrice.subtract(newLastPrice).multiply(openLot).multiply(contractSize).toString()
                                // 差价 = 开仓价- 最新价
                                it.spread = newOpenPrice.subtract(newLastPrice).toString()
                            }
                            //计算保证金
                            it.margin = getMargin(it.exchangeNo+it.instrumentNo,it.side,it.contractSize, it.lastPrice)
                        }
                    }
                    // Summary entries take only last price and margin here; their profit and
                    // spread come from the next pass.
                    positionTotalDetailList.forEach {
                        val symbol = it.instrumentNo+it.exchangeNo + "_${it.contractNo}"
                        if (stockBean.symbol == symbol){
                            it.lastPrice = bean.last_price
                            //计算保证金
                            it.margin = getMargin(it.exchangeNo+it.instrumentNo,it.side,it.contractSize, it.lastPrice)
                        }
                    }
                    // For each summary entry this adds up the profit and spread of matching
                    // positions and counts them. The spread becomes their average, rounded HALF_UP
                    // to as many decimals as the tick size has after NumberFormatUtil.format0.
                    positionTotalDetailList.forEach { total ->
                        var pl = 0.0
                        var newSpread = 0.0
                        var posVolume = 0
                        positionDetailList.forEach { detail->
                            if (total.contractCode== detail.contractCode && total.side == detail.side){
                                total.lastPrice = detail.lastPrice
                                pl += detail.floatingProfitAndLoss.toDouble()
                                newSpread += detail.spread.toDouble()
                                posVolume += 1
                            }
                        }
                        // A zero sum writes "0" and skips the division, which also covers the case
                        // where no position matched and posVolume is 0; spreads of 2 and -2 give
                        // "0" as well.
                        if (newSpread == 0.0){
                            total.spread = "0"
                        }else{
                            // Spreads 3 and 4 over 2 positions give 3.5 at scale 1, and 4 at scale
                            // 0 because of HALF_UP.
                            val value =  BigDecimal(newSpread).divide(BigDecimal(posVolume),BigDecimal(NumberFormatUtil.format0(total.tickSize.toDouble())).scale(),RoundingMode.HALF_UP)
                            total.spread =value.toString()
                        }
                        total.floatingProfitAndLoss = pl.toString()
                    }
                    // Only rows of the list on screen whose symbol matches are emitted, each
                    // paired with its index in that list.
                    val dataList = if (positionType == 1) positionDetailList else positionTotalDetailList
                    dataList.forEachIndexed{ index,item ->
                        val symbol = item.instrumentNo+item.exchangeNo + "_${item.contractNo}"
                        if (stockBean.symbol == symbol){
                            val posData = createNotifyData(index,item)
                            emit(posData)
                        }

                    }

                }.flowOn(Dispatchers.IO)
                    .catch { }
                    .collect{
                        // Rebinds a row only if its index lies within the right list's visible
                        // range and no scroll is running; rows off screen are not rebound here.
                        val layoutManager =  bindView.rvTradeListRight.layoutManager as LinearLayoutManager
                        val firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition()
                        val lastVisibleItemPos = layoutManager.findLastVisibleItemPosition()
                        if (it.position in firstVisibleItemPos..lastVisibleItemPos && !isRvScrolling){
                            tradePositionRightAdapter.setData(it.position,it.data)
                        }
                        //更新浮动盈亏汇总
                        floatingProfitAll = 0.0
                        positionDetailList.forEach { item->
                            floatingProfitAll = (BigDecimal(floatingProfitAll).add(BigDecimal(floatingProfitAndLossConverter(item.currencyName,item.floatingProfitAndLoss)))).toDouble()
                        }
                        bindView.tvCollectFloatingProfitAndLoss.text =  floatingProfitAll.toString().formatPrice2()
                    }
            }
        }else if (msgId == WebSocketEvent.BOOK.event){ //五档行情
            // Book messages are parsed on the main thread and only set bid and ask on matching
            // detail positions; no row is redrawn.
            val bean = GsonUtil.gson.fromJson(message, WsBookEventBean::class.java)
            val list = bean.data?: return
            if (list.isEmpty()) return
            val wsBook = list[0]
            positionDetailList.forEach {
                val symbol = it.instrumentNo+it.exchangeNo + "_${it.contractNo}"
                if (bean.symbol == symbol) {
                    it.bidPrice = wsBook.bid1_price
                    it.askPrice =  wsBook.ask1_price
                }
            }
        }
    }

    /**
     * The PositionDetail built for the constructor is replaced at once by bean, so the result
     * carries the caller's object and index.
     */
    fun createNotifyData(index: Int,bean: PositionDetail):NotifyData<PositionDetail>{
        val posData = NotifyData<PositionDetail>(data = PositionDetail())
        posData.position = index
        posData.data = bean
        return posData
    }

    /**
     * Gives each position its contractSize and currencyName by matching instrumentNo against
     * instrument codes in every group; a later match overwrites an earlier one, and no match
     * leaves the fields as they were.
     */
    private fun resetPositionList(positionDetailList: CopyOnWriteArrayList<PositionDetail>){
        //填充点值，计价币种
        val instrumentMap = InstrumentListProvide.list
        positionDetailList.forEach {
            for (mutableList in instrumentMap) {
                mutableList.value.forEach { instrument ->
                    if (it.instrumentNo == instrument.code) {
                        it.contractSize = instrument.contractSize
                        it.currencyName = instrument.tradeCurrency
                    }
                }
            }
        }
        //按合约和方向去重
        val seen = HashSet<List<Any>>()
        // The key list compares by value in the HashSet, so only the first position for each
        // contractCode and side pair is kept, which is the newest after the sort.
        val distinctList = mutableListOf<PositionDetail>()
        for (item in positionDetailList) {
            val key = listOf(item.contractCode, item.side)
            if (seen.add(key)) {
                distinctList.add(item)
            }
        }
        //生成汇总列表
        run {
            // Copies each kept position so that later writes to the summary's openLot, spread and
            // profit do not change the detail rows.
            distinctList.forEach { distinct ->
                val sub =  distinct.copy()
                positionTotalDetailList.add(sub)
            }
        }
        //填充tickSize
        run {
            // Looks up tickSize by contractCode and uses "1" when the contract has none; break
            // leaves only the inner loop, so a match in a later group overwrites the value.
            val contractList = ContractListProvide.list
            positionTotalDetailList.forEach {
                for (mutableList in contractList) {
                    for (contract in mutableList.value) {
                        if (it.contractCode == contract.code) {
                            it.tickSize = contract.tickSize?:"1"
                            break
                        }
                    }
                }
            }
        }
        //汇总持仓数量
        run {
            // openLot has to be whole-number text for toInt. Example: buys of 2 and 3 lots on one
            // contract plus a sell of 1 lot give summary lots 5 and 1 and a collectNum of 6.
            collectNum = 0
            positionTotalDetailList.forEach { total ->
                var floatOpenLot = 0
                positionDetailList.forEach { detail->
                    if (total.contractCode== detail.contractCode && total.side == detail.side){
                        floatOpenLot += detail.openLot.toInt()
                    }
                }
                total.openLot = floatOpenLot.toString()
                val openLot = BigDecimal(total.openLot)
                collectNum += openLot.toInt()
            }
        }
    }

}
