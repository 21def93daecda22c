package com.example.lib_main.ui.fragment

import com.example.lib_common.module.UserCache
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.visible
import com.example.lib_framework.manager.DrawLineOrderManager
import com.example.lib_framework.utils.FinishActivityManager
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTimeLineBinding
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_net.manager.HttpManager
import com.github.yf.stockchart.StockChartConfig
import com.github.yf.stockchart.childchart.kchart.KChartConfig
import unnamed.DrawLineView

/**
 * Chart screen for one contract, with a flash-order panel and a drawn-line panel.
 */
class TimeLineChartFragment :
    BaseMvvmFragment<FragmentTimeLineBinding, ViewModelContract>() {

    /**
     * chartConfig holds the chart background and its K-line entities, and kChartConfig holds the
     * line color. Both are recolored by the two theme methods.
     */
    private val chartConfig = StockChartConfig()
    private val kChartConfig = KChartConfig()
    private var kLineEndTime = 0L
    private var showDrawLine = false
    private var contractId: String? = null
    private var orderPrice: String? = null

    /**
     * Dark theme. Each view changed here must also be set in initWhiteModeUI, or it keeps the
     * previous theme's look after a switch.
     */
    override fun initNightModeUI() {
        super.initNightModeUI()
        bindView.ivBack.setImageResource(R.mipmap.icon_back)
        bindView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.ivMenu.setImageResource(R.mipmap.icon_menu)
        bindView.ivRefresh.setImageResource(R.mipmap.icon_refresh)
        bindView.ivFlashOrder.setImageResource(R.mipmap.icon_flash_order)
        bindView.ivSearch.setImageResource(R.mipmap.icon_search)
        bindView.ivDrawOrder.setImageResource(R.mipmap.icon_draw_order)
        bindView.ivCollect.setImageResource(R.mipmap.icon_collect)
        // Theme colors reach the chart only through these config objects, not through the view.
        chartConfig.setBackgroundColor(UiUtil.getResColor(R.color.color_020))
        kChartConfig.setLineChartColor(UiUtil.getResColor(R.color.white))
        bindView.includePrice.layoutChartPriceBg.setBackgroundResource(R.color.color_020)
        bindView.includePrice.tvSellPriceTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvSellNum.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvBuyPriceTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvBuyNum.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvPositionQtyTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvPositionQty.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvTotalQtyTx.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.tvTotalQty.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includePrice.layoutChartPriceLine1.setBackgroundResource(R.color.color_2828)
        bindView.includePrice.layoutChartPriceLine2.setBackgroundResource(R.color.color_2828)
        bindView.includePrice.layoutChartPriceLine3.setBackgroundResource(R.color.color_2828)
        bindView.includePrice.layoutChartPriceLine4.setBackgroundResource(R.color.color_2828)
        bindView.includePrice.layoutChartPriceLine5.setBackgroundResource(R.color.color_2828)
        bindView.includeOrder.layoutFlashOrderRoot.setBackgroundResource(R.color.color_2626)
        bindView.includeOrder.etNum.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includeOrder.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includeOrder.etPrice.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includeOrder.etPrice.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includeDrawLine.layoutDrawLine.setBackgroundResource(R.color.color_2626)
        bindView.includeDrawLine.etNum.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.includeDrawLine.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.rlMasterType.setBackgroundResource(R.drawable.bg_rect_4747_2)
        bindView.rlAuxiliaryType.setBackgroundResource(R.drawable.bg_rect_4747_2)
        bindView.ivMasterType.setImageResource(R.mipmap.triangle_down)
        bindView.ivAuxiliaryType.setImageResource(R.mipmap.triangle_down)
        bindView.tvMasterType.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvAuxiliaryType.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        bindView.tvHighlightInfo.setTextColor(UiUtil.getResColor(R.color.color_f2f2))
        // The keyboard is refreshed last so that it follows the theme just applied.
        getSafeKeyboard().updateUIByMode()
    }

    /**
     * Light theme, the mirror of initNightModeUI. It covers the same views with light resources.
     */
    override fun initWhiteModeUI() {
        super.initWhiteModeUI()
        bindView.ivBack.setImageResource(R.mipmap.icon_back_white)
        bindView.tvTitle.setTextColor(UiUtil.getResColor(R.color.color_020))
        bindView.ivMenu.setImageResource(R.mipmap.icon_menu_white)
        bindView.ivRefresh.setImageResource(R.mipmap.icon_refresh_white)
        bindView.ivFlashOrder.setImageResource(R.mipmap.icon_flash_order_white)
        bindView.ivSearch.setImageResource(R.mipmap.icon_search_white)
        bindView.ivDrawOrder.setImageResource(R.mipmap.icon_draw_order_white)
        bindView.ivCollect.setImageResource(R.mipmap.icon_collect_white)
        chartConfig.setBackgroundColor(UiUtil.getResColor(R.color.white))
        kChartConfig.setLineChartColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.layoutChartPriceBg.setBackgroundResource(R.color.white)
        bindView.includePrice.tvSellPriceTx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvSellNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvBuyPriceTx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvBuyNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvPositionQtyTx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvPositionQty.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvTotalQtyTx.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.tvTotalQty.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includePrice.layoutChartPriceLine1.setBackgroundResource(R.color.color_f2f2)
        bindView.includePrice.layoutChartPriceLine2.setBackgroundResource(R.color.color_f2f2)
        bindView.includePrice.layoutChartPriceLine3.setBackgroundResource(R.color.color_f2f2)
        bindView.includePrice.layoutChartPriceLine4.setBackgroundResource(R.color.color_f2f2)
        bindView.includePrice.layoutChartPriceLine5.setBackgroundResource(R.color.color_f2f2)
        bindView.includeOrder.layoutFlashOrderRoot.setBackgroundResource(R.color.color_E8E8)
        bindView.includeOrder.etNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includeOrder.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includeOrder.etPrice.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includeOrder.etPrice.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includeDrawLine.layoutDrawLine.setBackgroundResource(R.color.color_E8E8)
        bindView.includeDrawLine.etNum.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.includeDrawLine.etNum.setHintTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.rlMasterType.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
        bindView.rlAuxiliaryType.setBackgroundResource(R.drawable.bg_rect_f2f2_2)
        bindView.ivMasterType.setImageResource(R.mipmap.triangle_down_white)
        bindView.ivAuxiliaryType.setImageResource(R.mipmap.triangle_down_white)
        bindView.tvMasterType.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.tvAuxiliaryType.setTextColor(UiUtil.getResColor(R.color.color_1a1a))
        bindView.tvHighlightInfo.setTextColor(UiUtil.getResColor(R.color.color_2828))
        getSafeKeyboard().updateUIByMode()
    }

    /**
     * Observers are bound to the fragment as lifecycle owner, so this should run once per fragment
     * instance to avoid duplicate callbacks.
     */
    private fun initLiveData() {
        viewModel.logoutLiveData.observe(this) {
            // Only a data payload equal to "success" ends the session; any other reply, or a null
            // response, leaves the user logged in and on this screen.
            if (it?.data == "success") {
                // Teardown order: local user data is cleared and network connections closed before
                // every activity is finished, then the login route is opened as the only remaining
                // screen.
                UserCache.clearUserInfo()
                HttpManager.onClosing()
                FinishActivityManager.finishAll()
                navigate("/login/activity/login")
            }
        }
        viewModel.toLoginLiveData.observe(this) {
            // A false value is ignored, so the logout request goes out only when a login is
            // actually demanded; its callback is empty because logoutLiveData handles the result.
            if (it) {
                viewModel.logout { }
            }
        }
        viewModel.oneTimeLiveData.observe(this) {
            // The loading indicator is dismissed even when the payload is null, so a failed load
            // does not leave it spinning.
            dismissLoading()
            it?.let {
                // The master and auxiliary type selectors become visible only after the first
                // non-null batch of entries arrives.
                bindView.rlAuxiliaryType.visible()
                bindView.rlMasterType.visible()
                // Entities are set on the config before the drawn lines are attached and the chart
                // is redrawn, so notifyChanged renders both from the same data.
                chartConfig.setKEntities(it)
                // Drawn lines are looked up by the current contractId, which may still be null at
                // this point.
                val list = DrawLineOrderManager.getDrawLineListById(contractId)
                bindView.chart.setDrawLineList(list)
                // One redraw covers both the new entities and the restored drawn lines.
                bindView.chart.notifyChanged()
            }
        }
        viewModel.oneEndTimeLiveData.observe(this) {
            // Kept as the end time of the latest loaded K-line batch; it stays 0 until the first
            // value arrives.
            kLineEndTime = it
        }
        // Observed with an empty body, so a created order causes no UI change here.
        viewModel.createOrderLiveData.observe(this) { }
        // The chart reports price changes from its drawn line as strings; they are only forwarded
        // to the order form while showDrawLine is true.
        bindView.chart.setOrderPriceChangeListener(object : DrawLineView.OrderPriceChangeListener {
            override fun orderPriceChange(price: String) {
                if (showDrawLine) {
                    // The price is kept in orderPrice as well as written to the price field, so
                    // the reported value survives even if the field text is edited afterwards.
                    orderPrice = price
                    bindView.includeOrder.etPrice.setText(orderPrice)
                }
            }
        })
    }
}
