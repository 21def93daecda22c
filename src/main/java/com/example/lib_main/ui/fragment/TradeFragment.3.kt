package com.example.lib_main.ui.fragment

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.example.lib_common.module.UserCache
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.manager.AppManager
import com.example.lib_framework.module.BaseBean
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.FinishActivityManager
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTradeBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_net.manager.HttpManager
import com.github.yf.stockchart.util.NumberFormatUtil
import java.math.BigDecimal

public class TradeFragment : BaseMvvmFragment<FragmentTradeBinding,
        ViewModelContract>() {

    /**
     * 合约信息对象
     */
    lateinit var contractInfoBean: ContractInfoBean

    /**
     * 委托类型
     */
    lateinit var orderType: OrderType

    /**
     * 价格类型
     */
    lateinit var priceType: PriceType

    /**
     * 有效期
     */
    var expireType = 0

    /**
     * 持仓委托类型,默认市价委托,平仓型市价单有效期默认为IOC立即成交剩余撤销
     */
    private lateinit var positionOrderType: OrderType

    /**
     * 默认委托手数
     */
    private var orderLot: String? = null

    /**
     * 最小变动单位
     */
    lateinit var tickSize: String

    /**
     * 当前操作仓位方向
     */
    var currentPositionSide: Int = 0

    /**
     * 手数面板的反手默认点击价格类型,默认市价
     */
    private var handBackDefaultPriceType = 0

    /**
     * 交易面板的默认价格类型
     */
    private var tradeDefaultPriceType = 0

    /**
     * 是否需要显示交易面板提示框
     */
    private var showTradeHintPop = false

    /**
     * 是否开启三按钮
     */
    private var tradePositionThreeBtn = false

    /**
     * 行情订阅和取消接口参数
     */
    lateinit var exchangeIdList: MutableList<String>
    lateinit var contractIdList: MutableList<String>

    lateinit var contractSubId: String

    override fun initData() {
        super.initData()
        // The contract arrives as the navigation graph's default argument "bundle", not as a
        // per-destination argument; if it is absent or not a Bundle the cast throws, and a missing
        // "arg" fails the next cast.
        val contractInfoBeanArgs =
            findNavController().graph.arguments["bundle"]?.defaultValue as Bundle
        contractInfoBean =
            contractInfoBeanArgs.getSerializable("arg") as ContractInfoBean

        // Subscription key joins instrumentNo and exchangeNo directly, then "_" and contractNo,
        // matching the exchange id later added in subscribe().
        contractSubId =
            contractInfoBean.instrumentNo + contractInfoBean.exchangeNo + "_" + contractInfoBean.contractNo
        //contractInfoBean赋值给fragment
        getContractChartFragment().setData(contractInfoBean)

        bindView.tvTitle.text = contractInfoBean.name

        bindView.tvUserName.text = UserCache.accountId
        bindView.tvVersion.text = "V " + AppManager.getAppVersionName(requireContext())

        bindView.tvSearchTx.text = contractInfoBean.name

        orderLot = contractInfoBean.orderDefaultNum
        // -1 means no position side has been chosen yet.
        currentPositionSide = -1
        setEditNumText(orderLot)

        //初始化精度
        tickSize = NumberFormatUtil.format0(
            (contractInfoBean.tickSize ?: "1")
                .ifEmpty { "1" }
                .toDouble()
        )
        // Price display scale follows the decimals of the formatted tick size, so it must be set
        // before the keyboard and price fields use tickSize.
        NumberFormatUtil.setContractScale(BigDecimal(tickSize).scale())
        getSafeKeyboard().setTickSize(tickSize)
        initPriceTx()
        //是否开启三按钮
        tradePositionThreeBtn = SpUtils.getBoolean("tradePositionThreeBtn", true)
        initTradePositionBtn()

        //初始化买卖按钮背景
        bindView.llBuy.setBackgroundResource(R.drawable.bg_rect_c145_4)
        bindView.llSell.setBackgroundResource(R.drawable.bg_rect_4faa_4)
        showTradeHintPop = SpUtils.getBoolean("showTradeHintPop", true)

        //获取设置反手价格类型及交易面板默认价格类型
        handBackDefaultPriceType =
            SpUtils.getInt("handBackDefaultPriceType", PriceType.MARKET_PRICE.type)
        tradeDefaultPriceType =
            SpUtils.getInt("orderDefaultPriceType", PriceType.MARKET_PRICE.type)
        // Unknown stored values map to market price in getDefaultPriceType.
        priceType = getDefaultPriceType(tradeDefaultPriceType)

        // Market orders pair with IOC expiry, every other price type pairs with a limit order
        // valid for the day; order type and position order type always start equal.
        if (priceType.type == PriceType.MARKET_PRICE.type) {
            orderType = OrderType.MARKET
            positionOrderType = OrderType.MARKET
            expireType = ExpireType.IOC.type
        } else {
            orderType = OrderType.LIMIT
            positionOrderType = OrderType.LIMIT
            expireType = ExpireType.DAY.type
        }
        setEditHint(UiUtil.getPriceType(requireContext(), priceType.type))
        // Subscribing appends to exchangeIdList and contractIdList, so both must be initialised
        // before initData runs.
        subscribe()
        viewModel.selFund { }
    }

    override fun onPause() {
        super.onPause()
        // Pausing unsubscribes and empties the lists, so each later subscribe() starts from one
        // entry per contract.
        unSubscribe()
    }

    /**
     * Showing the fragment again reapplies the UI mode stored under "uiModel" and resubscribes;
     * night mode is used for any value other than "whiteUIMode".
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (SpUtils.getString("uiModel", "nightUIMode") == "whiteUIMode") {
                initWhiteModeUI()
            } else {
                initNightModeUI()
            }
            // If the fragment becomes visible without an intervening onPause, subscribe() adds the
            // same ids again and the lists hold duplicates.
            subscribe()
        }
    }

    /**
     * 行情订阅
     */
    private fun subscribe() {
        // The exchange id is instrumentNo followed directly by exchangeNo, with no separator.
        exchangeIdList.add(contractInfoBean.instrumentNo + contractInfoBean.exchangeNo)
        contractIdList.add(contractInfoBean.contractNo)
        viewModel.subscribeQuote(exchangeIdList, contractIdList)
        viewModel.subscribeBook(exchangeIdList, contractIdList)
    }

    /**
     * 取消订阅
     */
    private fun unSubscribe() {
        // The same lists used for subscribing are sent for cancelling, so they are cleared only
        // after both unsubscribe calls.
        viewModel.unSubscribeQuote(exchangeIdList, contractIdList)
        viewModel.unSubscribeBook(exchangeIdList, contractIdList)
        exchangeIdList.clear()
        contractIdList.clear()
    }

    /**
     * 网络请求
     */
    private fun initNet() {
        viewModel.getTradPositionData { }
        viewModel.getOrderToday { }
        viewModel.getTradExecutionData { }
    }

    /**
     * 初始化行情
     */
    fun initPriceTx() {
        bindView.tvLastPrice.text = "-"
        bindView.tvLastNum.text = "-"
        bindView.tvSellPrice.text = "-"
        bindView.tvSellNum.text = "-"
        bindView.tvBuyPrice.text = "-"
        bindView.tvBuyNum.text = "-"
    }

    /**
     * 设置点击按钮样式
     */
    private fun initTradePositionBtn() {
        // With three buttons the single close button replaces the separate buy-close and
        // sell-close buttons; the two layouts are never shown together.
        if (tradePositionThreeBtn) {
            bindView.llCloseAPositionBuy.gone()
            bindView.llCloseAPositionSell.gone()
            bindView.llCloseAPosition.visible()
        } else {
            bindView.llCloseAPositionBuy.visible()
            bindView.llCloseAPositionSell.visible()
            bindView.llCloseAPosition.gone()
        }
    }

    /**
     * 获取设置中默认交易价格类型
     */
    private fun getDefaultPriceType(priceType: Int): PriceType {
        // Matches the stored integer against each PriceType's type; anything else, including the
        // market type itself, yields MARKET_PRICE.
        return when {
            priceType == PriceType.OPPONENT_PRICE.type -> {
                PriceType.OPPONENT_PRICE
            }

            priceType == PriceType.BUY_ONE_PRICE.type -> {
                PriceType.BUY_ONE_PRICE
            }

            priceType == PriceType.SELL_ONE_PRICE.type -> {
                PriceType.SELL_ONE_PRICE
            }

            priceType == PriceType.SUR_PRICE.type -> {
                PriceType.SUR_PRICE
            }

            priceType == PriceType.NEWEST_PRICE.type -> {
                PriceType.NEWEST_PRICE
            }

            else -> {
                PriceType.MARKET_PRICE
            }
        }
    }

    /**
     * Night and white mode set the same views in the same order; a view added to one should be
     * added to the other.
     */
    override fun initNightModeUI() {
        super.initNightModeUI()
        bindView.ivBack.setImageResource(R.mipmap.icon_back)
        bindView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvUserName.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvVersion.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.ivMenu.setImageResource(R.mipmap.icon_menu)
        bindView.ivPl.setImageResource(R.mipmap.icon_zyzs_order)
        bindView.ivRefresh.setImageResource(R.mipmap.icon_refresh)
        bindView.llTitle.setBackgroundResource(R.color.color_6162)
        bindView.tvEquity.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvCurrencyType.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvCurrencyTitle.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvBalance.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvRiskRatio.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.llSearch.setBackgroundResource(R.drawable.bg_rect_line_6767)
        bindView.tvSearchTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.etNum.setBackgroundResource(R.drawable.bg_rect_line_6767)
        bindView.etNum.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.etPrice.setBackgroundResource(R.drawable.bg_rect_line_6767)
        bindView.etPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.etPrice.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.clPrice.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
        bindView.tvLast.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvSell.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvBuy.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.llCloseAPositionSell.setBackgroundResource(R.drawable.bg_rect_636a_4)
        bindView.llCloseAPositionBuy.setBackgroundResource(R.drawable.bg_rect_636a_4)
        bindView.tvLastPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvSellPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        bindView.tvBuyPrice.setTextColor(UiUtil.getResColor(R.color.color_ccc))
        // Adapter and keyboard keep their own mode styling and are refreshed after the fragment's
        // views.
        getTradeAdapter().updateUIMode()
        getSafeKeyboard().updateUIByMode()
    }

    override fun initWhiteModeUI() {
        super.initWhiteModeUI()
        bindView.ivBack.setImageResource(R.mipmap.icon_back_white)
        bindView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.tvUserName.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.tvVersion.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.ivMenu.setImageResource(R.mipmap.icon_menu_white)
        bindView.ivPl.setImageResource(R.mipmap.icon_zyzs_order_white)
        bindView.ivRefresh.setImageResource(R.mipmap.icon_refresh_white)
        bindView.llTitle.setBackgroundResource(R.color.color_fdf8)
        bindView.tvEquity.setTextColor(UiUtil.getResColor(R.color.color_ab8d))
        bindView.tvCurrencyType.setTextColor(UiUtil.getResColor(R.color.color_ab8d))
        bindView.tvCurrencyTitle.setTextColor(UiUtil.getResColor(R.color.color_ab8d))
        bindView.tvBalance.setTextColor(UiUtil.getResColor(R.color.color_ab8d))
        bindView.tvRiskRatio.setTextColor(UiUtil.getResColor(R.color.color_ab8d))
        bindView.llSearch.setBackgroundResource(R.drawable.bg_rect_line_afaf)
        bindView.tvSearchTx.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.etNum.setBackgroundResource(R.drawable.bg_rect_line_afaf)
        bindView.etNum.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.etPrice.setBackgroundResource(R.drawable.bg_rect_line_afaf)
        bindView.etPrice.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.etPrice.setHintTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.clPrice.setBackgroundResource(R.drawable.bg_rect_efef_4)
        bindView.tvLast.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
        bindView.tvSell.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
        bindView.tvBuy.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
        bindView.llCloseAPositionSell.setBackgroundResource(R.drawable.bg_rect_6d81_4)
        bindView.llCloseAPositionBuy.setBackgroundResource(R.drawable.bg_rect_6d81_4)
        bindView.tvLastPrice.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
        bindView.tvSellPrice.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
        bindView.tvBuyPrice.setTextColor(UiUtil.getResColor(R.color.color_3e3e))
        getTradeAdapter().updateUIMode()
        getSafeKeyboard().updateUIByMode()
    }

    /**
     * Applies night mode to each child page; these are separate from initNightModeUI and must be
     * called on their own.
     */
    fun initFragmentNightModeUI() {
        getContractPositionFragment().initNightModeUI()
        getContractEntrustFragment().initNightModeUI()
        getContractEntryOrderFragment().initNightModeUI()
        getContractTransactionFragment().initNightModeUI()
        getContractChartFragment().initNightModeUI()
    }

    fun initFragmentWhiteModeUI() {
        getContractPositionFragment().initWhiteModeUI()
        getContractEntrustFragment().initWhiteModeUI()
        getContractEntryOrderFragment().initWhiteModeUI()
        getContractTransactionFragment().initWhiteModeUI()
        getContractChartFragment().initWhiteModeUI()
    }


    private fun initLiveData() {
        // Only a logout response whose data is exactly "success" clears the session and returns to
        // the login screen.
        viewModel.logoutLiveData.observe(this) { logoutNetData: BaseBean? ->
            if ("success" == logoutNetData?.data) {
                // User data is cleared and the connection closed before every activity is finished
                // and login is opened.
                UserCache.clearUserInfo()
                HttpManager.onClosing()
                FinishActivityManager.finishAll()
                navigate("/login/activity/login")
            }
        }
        // A not-logged-in signal triggers a server logout, whose success then goes through the
        // logout observer above.
        viewModel.toLoginLiveData.observe(this) { notLogin: Boolean ->
            if (notLogin) {
                viewModel.logout { }
            }
        }
    }


}
