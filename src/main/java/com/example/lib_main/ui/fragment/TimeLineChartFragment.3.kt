package com.example.lib_main.ui.fragment

import android.os.Bundle
import androidx.navigation.fragment.findNavController
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.dp2px
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.helper.ExpireType
import com.example.lib_framework.helper.OrderType
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.manager.ContractManager
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.databinding.FragmentTimeLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.kchart.KChartConfig
import com.github.yf.stockchart.childchart.timebar.TimeBarConfig
import com.github.yf.stockchart.util.NumberFormatUtil
import com.github.yf.stockchart.util.TargetUtil
import java.math.BigDecimal

/**
 * Time-line chart screen: contract setup from the navigation arguments, order
 * defaults, quote subscriptions, and the chart target lists kept in local storage.
 */
class TimeLineChartFragment : BaseMvvmFragment<FragmentTimeLineBinding, ViewModelContract>() {

    private val auxiliaryTitleXOffset = 20f.dp2px
    lateinit var contractInfoBean: ContractInfoBean
    private val chartConfig = StockChartConfig()
    private val kChartConfig = KChartConfig()
    private val timeBarConfig = TimeBarConfig()
    private lateinit var contractId: String
    private lateinit var orderType: OrderType
    private lateinit var priceType: PriceType
    private var expireType: Int = 0
    private lateinit var orderPrice: String
    private lateinit var orderLot: String
    private lateinit var bidPrice: String
    private lateinit var askPrice: String
    lateinit var lastPrice: String
    private lateinit var tickSize: String
    private val mChildChartFactories = mutableMapOf<Int, AbsChildChartFactory<*>>()
    private var auxiliaryNum = 0
    private lateinit var exchangeIdList: MutableList<String>
    private lateinit var contractIdList: MutableList<String>
    lateinit var uiMode: String
    private lateinit var risesAndFallsMode: String
    private var currentPositionSide = 0
    private var showChartXTime = false
    private var showTradeHintPop = false
    private var tradeDefaultPriceType = 0
    private lateinit var masterTypeList: MutableList<ChartTargetBean>
    private lateinit var auxiliaryTypeList: MutableList<ChartTargetBean>
    private lateinit var masterAllTypeList: List<ChartTargetBean>
    private lateinit var auxiliaryAllList: List<ChartTargetBean>
    private var tradePositionThreeBtn = false
    var collected = false
    private lateinit var contractSubId: String

    override fun initData() {
        // The contract comes from the default value of the nav graph's "bundle" argument under the
        // key "arg". If that argument or the serialized bean is missing, the casts throw.
        contractInfoBean =
            (findNavController().graph.arguments["bundle"]?.defaultValue as Bundle).getSerializable("arg") as ContractInfoBean
        contractId = contractInfoBean.name
        // The subscription id joins instrument and exchange with no separator, then the contract
        // number after an underscore. For example "X", "Y", "Z" gives "XY_Z".
        contractSubId = "${contractInfoBean.instrumentNo}${contractInfoBean.exchangeNo}_${contractInfoBean.contractNo}"
        bidPrice = "0"
        askPrice = "0"
        lastPrice = "0"
        orderPrice = "0"
        orderLot = contractInfoBean.orderDefaultNum
        currentPositionSide = 0
        // A missing tick size is treated as 1. The formatted string is then the single source for
        // both keyboard input and display precision.
        tickSize = NumberFormatUtil.format0(
            (contractInfoBean.tickSize ?: "1").toDouble()
        )
        // Display decimals follow the tick size's scale. A tick of "0.01" gives scale 2 and a tick
        // of "1" gives 0, so prices round to the same step the contract trades in.
        NumberFormatUtil.setContractScale(BigDecimal(tickSize).scale())
        safeKeyboard.setTickSize(tickSize)
        // The exchange and contract lists are parallel: the entry at the same index in each
        // describes one contract. Every subscribe and unsubscribe call passes both together.
        exchangeIdList.add("${contractInfoBean.instrumentNo}${contractInfoBean.exchangeNo}")
        contractIdList.add(contractInfoBean.contractNo)
        collected = ContractManager.contractCollected(
            contractInfoBean
        )
        getBindView().tvTitle.text = contractInfoBean.name
        initPriceTx()
        if (uiMode == "whiteUIMode") {
            getBindView().ivCollect.setImageResource(
                if (collected) com.example.lib_main.R.mipmap.icon_collect_sel else com.example.lib_main.R.mipmap.icon_collect_white
            )
        } else {
            getBindView().ivCollect.setImageResource(
                if (collected) com.example.lib_main.R.mipmap.icon_collect_sel else com.example.lib_main.R.mipmap.icon_collect
            )
        }
        viewModel.getOneTimeChartData(
            "${contractInfoBean.instrumentNo}${contractInfoBean.exchangeNo}",
            contractInfoBean.contractNo,
            ChartType.M1.type
        )
        viewModel.getTradPositionData { }
        // These flags default to true when nothing has been saved yet.
        showChartXTime = SpUtils.getBoolean("showChartXTime", true)
        // Time labels are hidden by setting their text size to 0 instead of removing the time bar,
        // so the chart layout stays the same.
        timeBarConfig.labelTextSize = if (showChartXTime) 11f.dp2px else 0f
        tradePositionThreeBtn = SpUtils.getBoolean("tradePositionThreeBtn", true)
        showTradeHintPop = SpUtils.getBoolean("showTradeHintPop", true)

        risesAndFallsMode = SpUtils.getString(
            "risesAndFallsModel",
            "red_rises_and_green_falls"
        )
        // Any value other than the default mode swaps both the chart rise/fall colours and the
        // buy/sell button backgrounds, so colour meaning stays consistent across chart and order
        // panel.
        if (risesAndFallsMode == "red_rises_and_green_falls") {
            chartConfig.riseColor = UiUtil.getResColor(com.example.lib_main.R.color.kline_up_color)
            chartConfig.downColor = UiUtil.getResColor(com.example.lib_main.R.color.kline_down_color)
            getBindView().includeOrder.rlBuy.setBackgroundResource(com.example.lib_main.R.drawable.bg_rect_c145_4)
            getBindView().includeOrder.rlSell.setBackgroundResource(com.example.lib_main.R.drawable.bg_rect_4faa_4)
        } else {
            chartConfig.riseColor = UiUtil.getResColor(com.example.lib_main.R.color.kline_down_color)
            chartConfig.downColor = UiUtil.getResColor(com.example.lib_main.R.color.kline_up_color)
            getBindView().includeOrder.rlBuy.setBackgroundResource(com.example.lib_main.R.drawable.bg_rect_4faa_4)
            getBindView().includeOrder.rlSell.setBackgroundResource(com.example.lib_main.R.drawable.bg_rect_c145_4)
        }
        // The stored default price type falls back to market price when no preference exists.
        tradeDefaultPriceType =
            SpUtils.getInt("orderDefaultPriceType", PriceType.MARKET_PRICE.type)
        priceType = getDefaultPriceType(tradeDefaultPriceType)
        // A market price always pairs with a MARKET order and IOC expiry. Every other price type
        // becomes a LIMIT order that expires at DAY end.
        if (priceType.type == PriceType.MARKET_PRICE.type) {
            orderType = OrderType.MARKET
            expireType = ExpireType.IOC.type
        } else {
            orderType = OrderType.LIMIT
            expireType = ExpireType.DAY.type
        }
        setEditHint(UiUtil.getPriceType(requireContext(), priceType.type))
        setChartTargetPopData()
        // Subscription runs last, after the lists it reads have received this contract.
        subscribe()
    }

    /**
     * The full target lists, shown and hidden, are saved here so that setChartTargetPopData
     * restores the user's choices next time. The keys must match the ones read there.
     */
    override fun onPause() {
        super.onPause()
        SpUtils.mkv.encode("masterChartTargetList", SpUtils.gson.toJson(masterAllTypeList))
        SpUtils.mkv.encode("auxiliaryChartTargetList", SpUtils.gson.toJson(auxiliaryAllList))
        // This unsubscribe balances the subscribe done in initData or when the fragment is shown
        // again.
        unSubscribe()
    }

    /**
     * The UI mode is re-read from storage each time the fragment becomes visible, since it may
     * have changed while hidden. Quote streams run only while the fragment is visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (SpUtils.getString(
                    "uiModel",
                    "nightUIMode"
                ) == "whiteUIMode"
            ) {
                initWhiteModeUI()
            } else {
                initNightModeUI()
            }
            subscribe()

        } else {
            unSubscribe()
        }
    }

    private fun subscribe() {
        viewModel.subscribeChart(
            exchangeIdList,
            contractIdList,
            ChartType.M1.subscribeType
        )
        viewModel.subscribeQuote(exchangeIdList, contractIdList)
        viewModel.subscribeBook(exchangeIdList, contractIdList)
    }

    private fun unSubscribe() {
        viewModel.unSubscribeChart(
            exchangeIdList,
            contractIdList,
            ChartType.M1.subscribeType
        )
        viewModel.unSubscribeQuote(exchangeIdList, contractIdList)
        viewModel.unSubscribeBook(exchangeIdList, contractIdList)
    }

    private fun initPriceTx() {
        getBindView().includePrice.tvSellPrice.text = "-"
        getBindView().includePrice.tvSellNum.text = "-"
        getBindView().includePrice.tvBuyPrice.text = "-"
        getBindView().includePrice.tvBuyNum.text = "-"
        getBindView().includePrice.tvPositionQty.text = "-"
        getBindView().includePrice.tvTotalQty.text = "-"
        getBindView().includePrice.tvLastPrice.text = "-"
        getBindView().includePrice.tvChange.text = "-"
    }

    private fun setChartTargetPopData() {
        // When nothing is stored, the defaults show MA on the main chart and VOL below it. The
        // numeric field orders the entries.
        val list1 =
            SpUtils.getList<ChartTargetBean>("masterChartTargetList")
                .ifEmpty {
                    mutableListOf<ChartTargetBean>(
                        ChartTargetBean(
                            "MA",
                            1,
                            true
                        ),
                        ChartTargetBean(
                            "EMA",
                            2,
                            false
                        ),
                        ChartTargetBean(
                            "BOLL",
                            3,
                            false
                        ),
                        ChartTargetBean(
                            "CLEAR",
                            4,
                            false
                        )
                    )
                }
        val list2 =
            SpUtils.getList<ChartTargetBean>("auxiliaryChartTargetList")
                .ifEmpty {
                    mutableListOf<ChartTargetBean>(
                        ChartTargetBean(
                            "VOL",
                            1,
                            true
                        ),
                        ChartTargetBean(
                            "MACD",
                            2,
                            false
                        ),
                        ChartTargetBean(
                            "KDJ",
                            3,
                            false
                        ),
                        ChartTargetBean(
                            "RSI",
                            4,
                            false
                        )
                    )
                }
        val masterNewList = mutableListOf<ChartTargetBean>()
        val auxiliaryNewList = mutableListOf<ChartTargetBean>()
        // Only the entries marked as shown decide what the chart draws. Hidden entries stay in the
        // full lists so they can be saved and re-enabled.
        for (item in list1) {
            if (item.isShow)
                masterNewList.add(item)
        }
        for (item in list2) {
            if (item.isShow)
                auxiliaryNewList.add(item)
        }
        // The main chart is rebuilt only when the set of shown targets differs from the current
        // one. This avoids a needless chart refresh.
        if (masterNewList != masterTypeList) {
            masterTypeList.clear()
            masterAllTypeList = list1
            initMasterChartSet()
            // The first shown main target becomes the main chart index, and its title is shifted
            // right by the fixed offset.
            kChartConfig.index = TargetUtil.getMasterChartTarget(masterTypeList[0].chartType)
            kChartConfig.index?.textMarginLeft = auxiliaryTitleXOffset
            getBindView().chart.notifyChanged()
        }
        if (auxiliaryNewList != auxiliaryTypeList) {
            auxiliaryTypeList.clear()
            auxiliaryAllList = list2
            initAuxiliaryChartSet()
            // Existing auxiliary child charts are cleared before re-adding, so repeated calls do
            // not stack duplicate panels.
            clearAuxiliaryChart()
            mChildChartFactories.forEach {
                // Factories whose key is at most auxiliaryNum are attached. For example,
                // auxiliaryNum 2 attaches the keys 0, 1 and 2.
                if (it.key < auxiliaryNum + 1)
                    chartConfig.addChildCharts(it.value)
            }
            getBindView().chart.notifyChanged()
        }
    }

    /**
     * Maps a stored integer back to a PriceType. Any value that matches none of the listed types
     * becomes MARKET_PRICE, so an unknown stored value still yields a usable default.
     */
    private fun getDefaultPriceType(defaultPriceType: Int): PriceType {
        return if (defaultPriceType == PriceType.OPPONENT_PRICE.type) {
            PriceType.OPPONENT_PRICE
        } else if (defaultPriceType == PriceType.BUY_ONE_PRICE.type) {
            PriceType.BUY_ONE_PRICE
        } else if (defaultPriceType == PriceType.SELL_ONE_PRICE.type) {
            PriceType.SELL_ONE_PRICE
        } else if (defaultPriceType == PriceType.SUR_PRICE.type) {
            PriceType.SUR_PRICE
        } else if (defaultPriceType == PriceType.NEWEST_PRICE.type) {
            PriceType.NEWEST_PRICE
        } else if (defaultPriceType == PriceType.SUR_PRICE.type) {
            PriceType.SUR_PRICE
        } else {
            PriceType.MARKET_PRICE
        }
    }

}
