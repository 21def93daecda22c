package com.example.lib_main.ui.fragment

import com.example.lib_common.module.UserCache
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.visible
import com.example.lib_framework.helper.ChartType
import com.example.lib_framework.helper.SideType
import com.example.lib_framework.manager.DrawLineOrderManager
import com.example.lib_framework.module.ChartTargetBean
import com.example.lib_framework.utils.FinishActivityManager
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentKLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_net.manager.HttpManager
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.childchart.base.AbsChildChartFactory
import com.github.yf.stockchart.childchart.kchart.KChartFactory
import com.github.yf.stockchart.childchart.kdjchart.KdjChartFactory
import com.github.yf.stockchart.childchart.macdchart.MacdChartFactory
import com.github.yf.stockchart.childchart.rskchart.RsiChartFactory
import com.github.yf.stockchart.childchart.timebar.TimeBarFactory
import com.github.yf.stockchart.childchart.volumechart.VolumeChartFactory
import com.github.yf.stockchart.listener.OnDrawLineChangeListener
import com.github.yf.stockchart.listener.OnLoadMoreListener
import com.github.yf.stockchart.listener.OnLoadRightEndListener
import unnamed.DrawLineView

class KLineChartFragment : BaseMvvmFragment<FragmentKLineBinding, ViewModelContract>() {

    private lateinit var chartType: ChartType
    private val mChildChartFactories: MutableMap<Int, AbsChildChartFactory<*>> = mutableMapOf() //所有指标图类型
    private val auxiliaryChartTargetList: MutableMap<Int, AbsChildChartFactory<*>> = mutableMapOf()
    private val chartConfig = StockChartConfig()
    private var volumeChartFactory: VolumeChartFactory? = null
    private var kChartFactory: KChartFactory? = null
    private var macdChartFactory: MacdChartFactory? = null
    private var kdjChartFactory: KdjChartFactory? = null
    private var rsiChartFactory: RsiChartFactory? = null
    private var timeBarFactory: TimeBarFactory? = null

    private var showDrawLine = false
    private var contractId: String? = null
    private var exchangeIdList: List<String>? = null
    private var contractIdList: List<String>? = null
    private var auxiliaryTypeIndex = 0
    private var auxiliaryNum = 0
    private var clickSideType: SideType? = null
    private var orderPrice: String? = null
    private var orderLot: String? = null
    private var masterTypeList: MutableList<ChartTargetBean> = mutableListOf()
    private var masterAllTypeList: MutableList<ChartTargetBean> = mutableListOf()
    private var isChartRightEnd = false

    private fun resetAuxiliaryChart(chartFactory: AbsChildChartFactory<*>) {
        // The replacement is stored before clearing, so the loop below re-adds the new factory and
        // not the old one at that slot.
        mChildChartFactories[auxiliaryTypeIndex] = chartFactory
        clearAuxiliaryChart()
        // Re-add only the auxiliary charts within the currently shown count
        for ((index, factory) in mChildChartFactories) {
            // Index 0 is never set in these maps, so with auxiliaryNum N this keeps indexes 1..N.
            // Example: auxiliaryNum 2 keeps indexes 1 and 2 and drops 3 and 4.
            if (index < auxiliaryNum + 1) {
                chartConfig.addChildCharts(factory)
            }
        }
    }

    // Removes every child chart except the K chart and the time bar
    private fun clearAuxiliaryChart() {
        // Removal goes through the iterator so the list can shrink while it is walked. Calling
        // remove on the list inside a for-each would throw a concurrent modification error.
        val iterator = chartConfig.childChartFactories.iterator()
        while (iterator.hasNext()) {
            val factory = iterator.next()
            // Both factories must already be built by initStockChart; the !! throws if this runs
            // earlier.
            if (factory != kChartFactory!! && factory != timeBarFactory!!) {
                iterator.remove()
            }
        }
    }

    private fun initObserve() {
        viewModel.logoutLiveData.observe(this, {
            // Only the exact "success" string clears the session. Any other reply, or a null one,
            // leaves the user logged in.
            if (it?.data == "success") {
                UserCache.clearUserInfo()
                HttpManager.onClosing()
                FinishActivityManager.finishAll()
                navigate("/login/activity/login")
            }
        })

        viewModel.toLoginLiveData.observe(this, {
            // A null value throws here, so this LiveData must only post non-null booleans.
            if (it!!) {
                viewModel.logout { }
            }
        })

        viewModel.chartLiveData.observe(this, {
            if (it != null) {
                bindView.rlMasterType.visible()
                bindView.rlAuxiliaryType1.visible()
                val drawLineList = DrawLineOrderManager.getDrawLineListById(contractId)
                bindView.chart.setDrawLineList(drawLineList)
                // With add set, the new page of candles is older history and goes on the left of
                // the existing data. Otherwise the whole data set is replaced.
                if (it.add) {
                    chartConfig.appendLeftKEntities(it.chart!!)
                    bindView.chart.notifyChanged()
                } else {
                    chartConfig.setKEntities(it.chart!!)
                    bindView.chart.notifyChanged()
                }
                // Runs after every non-null load, including each left-side page, with the same
                // exchange and contract lists.
                viewModel.subscribeChart(exchangeIdList, contractIdList, chartType.subscribeType)
            }
            // Both arrows are enabled even when the result is null, so a failed load still lets
            // the user switch again.
            bindView.ivTriangleLeft.isEnabled = true
            bindView.ivTriangleRight.isEnabled = true
        })

        bindView.chart.setOrderPriceChangeListener(object :
            DrawLineView.OrderPriceChangeListener {
            override fun orderPriceChange(price: String) {
                // Price changes are copied into the order form only while the draw-line panel is
                // open.
                if (showDrawLine) {
                    orderPrice = price
                    bindView.includeOrder.etPrice.setText(orderPrice)
                }
            }

        })
    }

    private fun resetDrawLineView() {
        // goneDrawLineView is called both before and after the order info is reset, so the view
        // stays hidden after setOrderId, setOrderSide and setChange.
        bindView.chart.goneDrawLineView()
        bindView.chart.drawLineInfo.setOrderId("")
        bindView.chart.drawLineInfo.setOrderSide(0)
        bindView.chart.drawLineInfo.setChange(false)
        bindView.chart.goneDrawLineView()
        bindView.includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_6162_4)
        bindView.includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
        bindView.includeDrawLine.tvDel.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
        bindView.includeDrawLine.tvSave.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
        bindView.includeDrawLine.tvAdd.setBackgroundResource(R.drawable.bg_rect_6162_4)
    }

    private fun initStockChart() {
        initKChart()
        initVolumeChart()
        initTimeBar()
        initMacdChart()
        initKdjChart()
        initRsiChart()

        //保存指标图类型工厂
        auxiliaryChartTargetList[1] = volumeChartFactory!!
        auxiliaryChartTargetList[2] = macdChartFactory!!
        auxiliaryChartTargetList[3] = kdjChartFactory!!
        auxiliaryChartTargetList[4] = rsiChartFactory!!


        // 设置默认指标图
        chartConfig.addChildCharts(kChartFactory!!)
        chartConfig.addChildCharts(timeBarFactory!!)
        chartConfig.addChildCharts(volumeChartFactory!!)

        //设置缩放参数
        chartConfig.scaleFactorMax = 3f
        chartConfig.scaleFactorMin = 1f
        chartConfig.setScrollSmoothly(true) //惯性滑动
        chartConfig.setScrollAble(true) //是否允许滚动
        chartConfig.setScaleAble(true) //是否允许缩放
        chartConfig.gridHorizontalLineCount = 4 //设置x轴的格子个数
        chartConfig.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLeftLoadMore() {
                // Loading older data moves the view away from the newest candle, so the right-end
                // flag is cleared before the request.
                isChartRightEnd = false
                viewModel.getChartData { }
            }

            override fun onRightLoadMore() {
            }
        })
        //加载到最右边
        chartConfig.setOnLoadRightEndListener(object :
            OnLoadRightEndListener {
            override fun OnLoadRightEnd() {
                isChartRightEnd = true
            }
        })
        chartConfig.setOnDrawLineChangeListener(object : OnDrawLineChangeListener {
            override fun onDrawLineChange(orderSide: Int, orderLot: String) {
                // Any side value other than BUY is shown and stored as SELL.
                if (orderSide == SideType.BUY.type) {
                    bindView.includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_ff8d_4)
                    bindView.includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_6162_4)
                    clickSideType = SideType.BUY
                } else {
                    bindView.includeDrawLine.tvBuyType.setBackgroundResource(R.drawable.bg_rect_left_6162_4)
                    bindView.includeDrawLine.tvSellType.setBackgroundResource(R.drawable.bg_rect_right_ff8d_4)
                    clickSideType = SideType.SELL
                }
                this@KLineChartFragment.orderLot = orderLot
                bindView.includeDrawLine.etNum.setText(orderLot)
                bindView.includeOrder.etNum.setText(orderLot)
                bindView.chart.drawLineInfo.setChange(true)
                bindView.includeDrawLine.tvDel.setBackgroundResource(R.drawable.bg_rect_a742_4)
                bindView.includeDrawLine.tvSave.setBackgroundResource(R.drawable.bg_rect_6162_4)
                bindView.includeDrawLine.tvAdd.setBackgroundResource(R.drawable.bg_rect_3e3e_4)
            }
        })

        // These calls come after every factory and listener is set. initMasterChartSet reads
        // masterAllTypeList, so that list must be filled before initStockChart runs.
        initMasterChartSet()
        initAuxiliaryChartSet()

        //监听主图区域
        bindView.chart.viewTreeObserver.addOnGlobalLayoutListener(MyOnGlobalLayoutListener())
    }

    private fun initMasterChartSet() {
        // masterTypeList is appended to and never cleared, so a second call would list each
        // visible type twice.
        for (bean in masterAllTypeList) {
            if (bean.isShow) {
                masterTypeList.add(bean)
            }
        }
        // Select the first visible master chart type by default
        masterTypeList.forEachIndexed { index, bean ->
            bean.isSel = index == 0
        }
        myMasterChartTargetPopWindow.setTitle(UiUtil.getResString(requireContext(), R.string.s_master_chart_pointer))
        myMasterChartTargetPopWindow.setData(masterTypeList)
        // This throws if no type in masterAllTypeList has isShow set.
        bindView.tvMasterType.text = masterTypeList[0].title
    }
}
