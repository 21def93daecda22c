package com.example.lib_main.ui.fragment

import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.bindFragment
import com.example.lib_framework.ext.getDp2px
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.helper.TradeType
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.utils.UiUtil
import com.example.lib_keyboard.KeyType
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTradeBinding
import com.example.lib_main.view_model.ViewModelContract
import com.lxj.xpopup.XPopup
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class TradeFragment : BaseMvvmFragment<FragmentTradeBinding, ViewModelContract>() {

    // 交易方向
    private var positionSideType: Int = 0

    // 价格类型 市价、限价
    private lateinit var positionOrderType: OrderType

    // 委托有效期
    private var positionExpireType: Int = 0

    // 交易下单 限价
    internal lateinit var positionOrderPrice: String

    // 手数
    private lateinit var positionOrderLot: String

    // 买价
    internal lateinit var bidPrice: String

    // 卖价
    internal lateinit var askPrice: String

    // 最新价格
    internal lateinit var lastPrice: String

    // 下单限定价格 公用 下单限定价格
    internal lateinit var orderPrice: String

    // 修改的订单
    private var changeOrderBean: OrderBean? = null

    // 买单持仓数量
    private var positionBuyNum: Int = 0

    // 卖单持仓数量
    private var positionSellNum: Int = 0

    // 持仓明细
    private lateinit var positionDetailList: List<PositionDetail>

    // 持仓 明细 1 汇总 2
    private var positionType: Int = 1

    // 成交 明细 1  全部 2
    private var transactionType: Int = 1

    // 最小变动价格
    internal lateinit var tickSize: String

    // 当前持仓方向
    internal var currentPositionSide: Int = -1

    // 反手默认价格类型
    private var handBackDefaultPriceType: Int = 1

    // 交易类型
    private lateinit var positionTradeType: TradeType

    // 订阅的 品种+交易所 id
    internal var exchangeIdList: MutableList<String> = mutableListOf()

    // 订阅的 合约 id
    internal var contractIdList: MutableList<String> = mutableListOf()

    internal lateinit var contractInfoBean: ContractInfoBean

    // 反手
    fun backHandTrade(side: Int) {
        var currentSide = side
        // Reverse flips the held side: a buy position (limit or market) is answered with a sell
        // and a sell position with a buy. Any other side value is passed through unchanged.
        if (side == SideType.BUY_LIMIT.type || side == SideType.BUY_MARKET.type) {
            currentSide = SideType.SELL.type
        } else if (side == SideType.SELL_LIMIT.type || side == SideType.SELL_MARKET.type) {
            currentSide = SideType.BUY.type
        }
        positionSideType = currentSide
        // Reversing closes the current position and opens the same size the other way, so the lot
        // is doubled, e.g. "3" becomes "6". Throws NumberFormatException if positionOrderLot is
        // empty or not numeric.
        positionOrderLot = (BigDecimal(positionOrderLot) * BigDecimal(2)).toString()
        positionTradeType = TradeType.BACK
        when (handBackDefaultPriceType) {
            PriceType.OPPONENT_PRICE.type -> {
                positionOrderType = OrderType.LIMIT
                // Opponent price: a buy here is priced at bidPrice and a sell at askPrice.
                positionOrderPrice = if (positionSideType == SideType.BUY.type) {
                    bidPrice
                } else {
                    askPrice
                }
            }
            // Market orders keep whatever positionOrderPrice already held; it is not reset here.
            PriceType.MARKET_PRICE.type -> {
                positionOrderType = OrderType.MARKET
            }
            PriceType.NEWEST_PRICE.type -> {
                positionOrderType = OrderType.LIMIT
                positionOrderPrice = lastPrice
            }
            PriceType.SUR_PRICE.type -> {
                positionOrderType = OrderType.LIMIT
                val askPrice = BigDecimal(askPrice)
                val bidPrice = BigDecimal(bidPrice)
                val tickSize = BigDecimal(tickSize)
                // Surpass price: buying pays above the ask and selling goes below the bid by
                // tickSize * orderDefaultSup, e.g. ask 100.5, tick 0.5, sup 2 gives a buy price of
                // 101.5.
                val defaultSup = BigDecimal(contractInfoBean.orderDefaultSup)
                positionOrderPrice = if (positionSideType == SideType.BUY.type) {
                    (askPrice + tickSize * defaultSup).toString()
                } else {
                    (bidPrice - tickSize * defaultSup).toString()
                }
            }
            else -> {
                // An unknown handBackDefaultPriceType falls back to a market order.
                positionOrderType = OrderType.MARKET
            }
        }
        // The reverse order is always immediate-or-cancel, whatever expiry was chosen before.
        positionExpireType = ExpireType.IOC.type
        // 弹出提示
        positionTradeHintPopWindow.setHint(positionOrderHint)
        showPositionTradeHint()
    }

    // 改单
    fun changePrice(order: OrderBean) {
        changeOrderBean = order
        // The contract is added to the fragment-wide subscription lists and also subscribed on its
        // own, so only this one contract is sent to subscribeQuote and subscribeBook. Repeated
        // calls add duplicates to exchangeIdList and contractIdList.
        exchangeIdList.add(order.instrumentNo + order.exchangeNo)
        contractIdList.add(order.contractNo)
        val exchangeIds = mutableListOf<String>()
        val contractIds = mutableListOf<String>()
        exchangeIds.add(order.instrumentNo + order.exchangeNo)
        contractIds.add(order.contractNo)
        viewModel.subscribeQuote(exchangeIds, contractIds)
        viewModel.subscribeBook(exchangeIds, contractIds)
        bindView.rlChangePrice.visible()
        bindView.etChangePrice.setHint("")
        bindView.etChangeLot.setHint("")
        // Reads back from changeOrderBean, which was just set to order and so is non-null here.
        bindView.etChangePrice.setText(changeOrderBean!!.orderPrice)
        bindView.etChangeLot.setText(changeOrderBean!!.orderLot)
        bindView.tvChangeTitle.setText(order.contractCode)
        bindView.tvChangeSide.setText(
            UiUtil.getSideType(
                requireContext(),
                order.side
            )
        )
    }

    // 更新数字键盘文本
    private fun updatePrice(price: String, type: Int) {// "价格+" "价格-" "数量+" "数量-"
        when (type) {
            // Price keys update both the price field and the buy/sell button captions; quantity
            // keys only touch the quantity field.
            KeyType.PricePlus.type, KeyType.PriceMinus.type -> {
                setEditPriceText(price)
                setTradeText(price)
            }
            KeyType.NumPlus.type, KeyType.NumMinus.type -> {
                setEditNumText(price)
            }
        }
    }

    // 设置默认值
    private fun setEditHint(price: String) {//更新 默认值
        // Clearing orderPrice and the field makes the hint the effective default price; the trade
        // buttons show the hint price.
        orderPrice = ""
        // 清空输入框
        bindView.etPrice.setText("")
        // 给输入款设置hint
        bindView.etPrice.setHint(price)
        setTradeText(price)
    }

    // 设置修单默认数据
    private fun setChangeEditHint(price: String) {//更新 默认值
        // Clears the stored price of the order being edited so the hint, not a stale value, is
        // used. This does nothing when no order is being changed.
        changeOrderBean?.orderPrice = ""
        // 清空输入框
        bindView.etChangePrice.setText("")
        // 给输入款设置hint
        bindView.etChangePrice.setHint(price)
    }

    // 设置价格
    private fun setEditPriceText(text: String) {
        bindView.etPrice.setText(text)
        // The cursor is moved to the end so further key input appends.
        bindView.etPrice.setSelection(text.length)
    }

    private fun setEditText(et: EditText, text: String) {
        et.setText(text)
        et.setSelection(text.length)
    }

    // 设置数量
    private fun setEditNumText(text: String) {
        bindView.etNum.setText(text)
        bindView.etNum.setSelection(text.length)
    }

    // 设置下单文本
    private fun setTradeText(text: String) {
        bindView.tvBuyTx.setText(text + UiUtil.getResString(requireContext(), R.string.s_market_buy))
        bindView.tvSellTx.setText(
            text + UiUtil.getResString(
                requireContext(),
                R.string.s_market_sell
            )
        )
    }

    // 初始化 tab
    private fun initTradeTab() {
        tradeAdapter.setList(tradeAdapterList)
        bindView.tradeRv.apply {
            adapter = tradeAdapter
            layoutManager = GridLayoutManager(requireContext(), 5)
        }
        tradeAdapter.setOnItemClickListener { _, _, position ->
            var selPosition = 0
            tradeAdapterList.forEachIndexed { index, tradeAdapterBean ->
                if (tradeAdapterBean.isSel) {
                    selPosition = index
                }
                tradeAdapterBean.isSel = index == position
            }
            // 如果点击的还是 第一个
            if (selPosition == position && position == 0) {
                positionType = if (positionType == 1) {
                    tradeAdapterList[0].name =
                        UiUtil.getResString(requireContext(), R.string.s_position_all)
                    2
                } else {
                    tradeAdapterList[0].name =
                        UiUtil.getResString(requireContext(), R.string.s_position_detail)
                    1
                }
                contractPositionFragment.setPositionType(positionType)
            }
            // Tapping the already selected fourth tab toggles transactions between type 1 and 2 in
            // the same way.
            if (selPosition == position && position == 3) {
                transactionType = if (transactionType == 1) {
                    tradeAdapterList[3].name =
                        UiUtil.getResString(requireContext(), R.string.s_trade_all)
                    2
                } else {
                    tradeAdapterList[3].name =
                        UiUtil.getResString(requireContext(), R.string.s_trade_all_detail)
                    1
                }
                contractTransactionFragment.setTransactionType(transactionType)
            }
            tradeAdapter.setList(tradeAdapterList)
            // Page indexes match the tab order in initViewPager, so the tab position is used
            // directly as the page.
            bindView.vp.currentItem = position
        }
    }

    // 初始化 viewPage
    private fun initViewPager() {
        val list = listOf<Fragment>(
            contractPositionFragment,
            contractEntryOrderFragment,
            contractEntrustFragment,
            contractTransactionFragment,
            contractChartFragment
        )
        bindView.vp.bindFragment(childFragmentManager, lifecycle, list)
        // Swiping is disabled so pages change only through the tabs, keeping tab selection and
        // page in step.
        bindView.vp.isUserInputEnabled = false
        // All pages are kept alive so switching tabs does not recreate the child fragments.
        bindView.vp.offscreenPageLimit = list.size
    }

    // 一键平仓
    internal fun updateCloseOutPositionNum() {
        // 初始化买单
        bindView.tvCloseAPositionBuy.setText(if (positionBuyNum == 0) UiUtil.getResString(
            requireContext(),
            R.string.s_no_position
        ) else UiUtil.getResString(requireContext(), R.string.s_amount) + "(" + positionBuyNum + ")")
        // 初始化卖单
        bindView.tvCloseAPositionSell.setText(if (positionSellNum == 0) UiUtil.getResString(
            requireContext(),
            R.string.s_no_position
        ) else UiUtil.getResString(requireContext(), R.string.s_amount) + "(" + positionSellNum + ")")
        // 获取当前的持仓方向
        var detail =
            positionDetailList.sortedByDescending { it.side }
                .find { it.contractCode == contractInfoBean.code }
        if (detail == null) {
            setCloseAPositionTxEmpty()
        } else {
            // 只获取一次方向
            if (currentPositionSide == -1) {
                currentPositionSide = detail.side
            }
            // A buy position is closed with a sell, so its button shows the sell count; otherwise
            // the buy count is shown.
            if (currentPositionSide == SideType.BUY_MARKET.type || detail.side == SideType.BUY_LIMIT.type) {
                setCloseAPositionTxBuy()
            } else {
                setCloseAPositionTxSell()
            }
        }
    }

    // 一键平仓 持仓为空
    private fun setCloseAPositionTxEmpty() {
        // With no position the close button still carries the sell caption, but the count reads as
        // no position.
        bindView.tvCloseAPositionTx.setText(UiUtil.getResString(requireContext(), R.string.s_close_a_position_sell))
        bindView.tvCloseAPosition.setText(UiUtil.getResString(requireContext(), R.string.s_no_position))
    }

    // 一键平仓 买单
    private fun setCloseAPositionTxBuy() {
        bindView.tvCloseAPositionTx.setText(UiUtil.getResString(requireContext(), R.string.s_close_a_position_sell))
        bindView.tvCloseAPosition.setText(
            UiUtil.getResString(
                requireContext(),
                R.string.s_amount
            ) + "(" + positionSellNum + ")"
        )
    }

    // 一键平仓 卖单
    private fun setCloseAPositionTxSell() {
        bindView.tvCloseAPositionTx.setText(UiUtil.getResString(requireContext(), R.string.s_close_a_position_buy))
        bindView.tvCloseAPosition.setText(
            UiUtil.getResString(
                requireContext(),
                R.string.s_amount
            ) + "(" + positionBuyNum + ")"
        )
    }

    // 展示 退出 提示窗口
    private fun showLogOutHintPop() {
        logOutHintPopWindow.setHint(UiUtil.getResString(requireContext(), R.string.s_enter_log_out))
        XPopup.Builder(requireContext())
            .hasShadowBg(false)
            .isTouchThrough(true)
            .isCenterHorizontal(true)
            .borderRadius(getDp2px(10f))
            .asCustom(logOutHintPopWindow)
            .show()
    }

    /**
     * 清空 缓存
     */
    private fun clearCache() {
        // Runs an empty flow on the IO dispatcher, collected in lifecycleScope so it is cancelled
        // with the fragment's lifecycle.
        lifecycleScope.launch {
            flow {
                emit(Unit)
            }.flowOn(Dispatchers.IO).collect {
            }
        }
    }
}
