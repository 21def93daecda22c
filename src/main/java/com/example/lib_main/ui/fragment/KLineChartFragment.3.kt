package com.example.lib_main.ui.fragment

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.getDp2px
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.LanguageType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.manager.ContractManager
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentKLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.childchart.timebar.TimeBarConfig
import com.github.yf.stockchart.util.NumberFormatUtil
import com.google.gson.reflect.TypeToken
import java.math.BigDecimal
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class KLineChartFragment : BaseMvvmFragment<FragmentKLineBinding, ViewModelContract>() {

    private var currentChartTabIndex = 0
    private var currentPositionSide = 0
    var collected = false
    private var languageType: Int = LanguageType.CHINESE.type
    private var tradePositionThreeBtn: Boolean = true
    private var tradeDefaultPriceType: Int = 0
    private var showTradeHintPop: Boolean = false
    private var contractId = ""
    private lateinit var tickSize: String
    private lateinit var contractSubId: String
    private lateinit var contractInfoBean: ContractInfoBean
    private lateinit var orderType: OrderType
    private var expireType: Int = ExpireType.DAY.type
    private lateinit var priceType: PriceType
    private lateinit var chartType: ChartType
    private lateinit var risesAndFallsMode: String
    var uiMode: String = ""
    private var showChartXTime = false
    private lateinit var lastPrice: String
    private lateinit var askPrice: String
    private lateinit var bidPrice: String
    private lateinit var orderPrice: String
    private lateinit var orderLot: String

    private var masterAllTypeList: List<ChartTargetBean> = ArrayList()
    private var auxiliaryAllList: List<ChartTargetBean> = ArrayList()

    private var exchangeIdList: MutableList<String> = ArrayList()
    private var contractIdList: MutableList<String> = ArrayList()
    private val chartConfig = StockChartConfig()
    private val timeBarConfig = TimeBarConfig()
    private lateinit var chartPeriodCacheList: List<ChartType>

    public override fun initData() {
        super.initData()
        val navController = NavHostFragment.findNavController(this)
        val it =
            navController.graph.arguments["bundle"]
        // The cast throws if the nav graph has no "bundle" argument default, so this fragment must
        // only be reached through a graph that supplies one.
        val bundle = it?.defaultValue as Bundle
        contractInfoBean = bundle.getSerializable("arg") as ContractInfoBean

        // The sub id joins instrument and exchange numbers, then "_" and the contract number, for
        // example "AB" + "CD" + "_" + "2406" gives "ABCD_2406".
        contractSubId = contractInfoBean.instrumentNo + contractInfoBean.exchangeNo + "_" + contractInfoBean.contractNo
        contractId = contractInfoBean.name

        exchangeIdList.add(contractInfoBean.instrumentNo + contractInfoBean.exchangeNo)
        contractIdList.add(contractInfoBean.contractNo)
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
            }
        }
        initPriceTx()
        updateContractInfo(contractInfoBean)
        setChartTargetPopWindowData()

    }

    override fun onPause() {
        super.onPause()
        // The indicator selections are saved as JSON on every pause so they survive the fragment
        // being recreated.
        val json = SpUtils.gson.toJson(masterAllTypeList)
        SpUtils.mkv.encode("masterChartTargetList", json)


        val json1 = SpUtils.gson.toJson(auxiliaryAllList)
        SpUtils.mkv.encode("auxiliaryChartTargetList", json1)


        // Every stream is dropped while paused; onHiddenChanged opens them again when the fragment
        // is shown.
        unSubscribe()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (SpUtils.getString("uiModel", "nightUIMode") == "whiteUIMode") {
                initWhiteModeUI()
            } else {
                initNightModeUI()
            }

            // The chart subscription uses the current chartType's subscribeType; unSubscribe must
            // see the same chartType, or the chart stream it cancels will not match the one opened
            // here.
            viewModel.subscribeChart(exchangeIdList, contractIdList, chartType.subscribeType)
            subscribe()
        } else {
            unSubscribe()

        }
    }

    private fun subscribe() {
        viewModel.subscribeQuote(exchangeIdList, contractIdList)
        viewModel.subscribeBook(exchangeIdList, contractIdList)
    }

    fun unSubscribe() {
        // chartType is lateinit and is only set in updateContractInfo, so this throws if called
        // before initData has run.
        viewModel.unSubscribeChart(exchangeIdList, contractIdList, chartType.subscribeType)
        viewModel.unSubscribeQuote(exchangeIdList, contractIdList)
        viewModel.unSubscribeBook(exchangeIdList, contractIdList)
    }


    private fun initPriceTx() {
        bindView.includePrice.tvSellPrice.text = "-"
        bindView.includePrice.tvSellNum.text = "-"
        bindView.includePrice.tvBuyPrice.text = "-"
        bindView.includePrice.tvBuyNum.text = "-"
        bindView.includePrice.tvPositionQty.text = "-"
        bindView.includePrice.tvTotalQty.text = "-"
        bindView.includePrice.tvLastPrice.text = "-"
        bindView.includePrice.tvChange.text = "-"
    }


    fun updateContractInfo(contractInfoBean: ContractInfoBean) {
        // Prices are reset to "0" so values from the previous contract are not reused before new
        // quotes arrive.
        bidPrice = "0"
        askPrice = "0"
        lastPrice = "0"
        orderPrice = "0"
        contractSubId = contractInfoBean.instrumentNo + contractInfoBean.exchangeNo + "_" + contractInfoBean.contractNo
        contractId = contractInfoBean.name
        orderLot = contractInfoBean.orderDefaultNum
        currentPositionSide = 0

        // A missing tick size is treated as 1. The formatted tick string also sets the contract's
        // decimal scale, so "0.25" gives scale 2 and "1" gives scale 0.
        tickSize = NumberFormatUtil.format0((contractInfoBean.tickSize ?: "1").toDouble())
        NumberFormatUtil.setContractScale(BigDecimal(tickSize).scale())

        safeKeyboard.setTickSize(tickSize)
        // The subscription lists always hold exactly one exchange/contract pair, so they are
        // cleared before the new pair is added; appending alone would keep streaming the previous
        // contract.
        exchangeIdList.clear()
        contractIdList.clear()

        exchangeIdList.add(contractInfoBean.instrumentNo + contractInfoBean.exchangeNo)
        contractIdList.add(contractInfoBean.contractNo)

        collected = ContractManager.contractCollected(contractInfoBean)
        val decodeString = SpUtils.mkv.decodeString("chartPeriodList")
        val list: List<ChartType> = if (decodeString == null) {
            ArrayList()
        } else {
            // The !! makes a stored value that parses to null fail loudly rather than produce an
            // empty tab list.
            SpUtils.gson.fromJson<List<ChartType>>(decodeString, object : TypeToken<List<ChartType>>() {}.type)!!
        }
        // Fall back to the default period tabs when nothing is cached
        chartPeriodCacheList = list.ifEmpty { mutableListOf(ChartType.D1, ChartType.M1, ChartType.M5, ChartType.M15, ChartType.M30, ChartType.H1, ChartType.H2, ChartType.H4, ChartType.W1, ChartType.MN1, ChartType.S15, ChartType.M3, ChartType.M10) }
        // A cached period list can be shorter than the previous one, so a tab index left over from
        // an earlier contract would point past its end; it resets to the first tab.
        if (chartPeriodCacheList.size <= currentChartTabIndex) {
            currentChartTabIndex = 0
        }
        chartType = chartPeriodCacheList[currentChartTabIndex]
        initTimeBarTypeByChartType()

        // More than seven period tabs need the arrow to open the full list.
        if (chartPeriodCacheList.size > 7) {
            bindView.ivTabArrow.visible()
        } else {
            bindView.ivTabArrow.gone()
        }

        languageType = SpUtils.getInt("languageType", LanguageType.CHINESE.type)
        bindView.tvTitle.text = when (languageType) {
            LanguageType.CHINESE.type -> contractInfoBean.instrumentCnName
            LanguageType.CHINESE_TRADITIONAL.type -> contractInfoBean.instrumentTwName
            else -> contractInfoBean.instrumentEnName
        }
        bindView.tvCode.text = contractInfoBean.name
        if (uiMode == "whiteUIMode") {
            bindView.ivCollect.setImageResource(if (collected) R.mipmap.icon_collect_sel else R.mipmap.icon_collect_white)
        } else {
            bindView.ivCollect.setImageResource(if (collected) R.mipmap.icon_collect_sel else R.mipmap.icon_collect)
        }
        bindView.run {
            includePrice.tvSellNum.text = "-"
            includePrice.tvSellPrice.text = "-"
            includePrice.tvBuyPrice.text = "-"
            includePrice.tvBuyNum.text = "-"
            includePrice.tvPositionQty.text = "-"
            includePrice.tvTotalQty.text = "-"
            includePrice.tvLastPrice.text = "-"
            includePrice.tvChange.text = "-"

        }

        // State is reset before the new contract is set, so data requested next is not merged with
        // the old contract's.
        viewModel.resetState()
        viewModel.setContractInfo(contractInfoBean.instrumentNo + contractInfoBean.exchangeNo, contractInfoBean.contractNo, chartType)
        viewModel.getChartData { }
        viewModel.getTradPositionData { }
        showChartXTime = SpUtils.getBoolean("showChartXTime", true)
        // A zero label size hides the time-axis labels without removing the time bar.
        timeBarConfig.labelTextSize = if (showChartXTime) getDp2px(11f) else 0f
        showTradeHintPop = SpUtils.getBoolean("showTradeHintPop", true)
        tradePositionThreeBtn = SpUtils.getBoolean("tradePositionThreeBtn", true)
        risesAndFallsMode = SpUtils.getString("risesAndFallsModel", "red_rises_and_green_falls")
        // Rise and fall colours swap between the two modes, and the buy and sell backgrounds swap
        // with them, so buy always matches the rising colour.
        if (risesAndFallsMode == "red_rises_and_green_falls") {
            chartConfig.riseColor = UiUtil.getResColor(R.color.kline_up_color)
            chartConfig.downColor = UiUtil.getResColor(R.color.kline_down_color)
            bindView.includeOrder.rlBuy.setBackgroundResource(R.drawable.bg_rect_c145_4)
            bindView.includeOrder.rlSell.setBackgroundResource(R.drawable.bg_rect_4faa_4)
        } else {
            chartConfig.riseColor = UiUtil.getResColor(R.color.kline_down_color)
            chartConfig.downColor = UiUtil.getResColor(R.color.kline_up_color)
            bindView.includeOrder.rlBuy.setBackgroundResource(R.drawable.bg_rect_4faa_4)
            bindView.includeOrder.rlSell.setBackgroundResource(R.drawable.bg_rect_c145_4)

        }
        tradeDefaultPriceType = SpUtils.getInt("orderDefaultPriceType", PriceType.MARKET_PRICE.type)
        priceType = getDefaultPriceType(tradeDefaultPriceType)
        // Market orders are sent as IOC and limit orders as DAY; the order type and expiry are
        // chosen together from the default price type.
        if (priceType.type == PriceType.MARKET_PRICE.type) {
            orderType = OrderType.MARKET
            expireType = ExpireType.IOC.type
        } else {
            orderType = OrderType.LIMIT
            expireType = ExpireType.DAY.type
        }
        setEditHint(UiUtil.getPriceType(requireContext(), priceType.type))
        // Quote and book subscriptions use the freshly rebuilt id lists and so always follow the
        // contract set above.
        subscribe()
    }


}
