package com.example.lib_main.ui.fragment

import com.alibaba.fastjson.JSONObject
import com.example.lib_common.module.UserCache
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.getDp2px
import com.example.lib_framework.ext.gone
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.PriceType
import com.example.lib_framework.manager.FileManager
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.module.CurrencyBean
import com.example.lib_framework.module.OrderBean
import com.example.lib_framework.module.PositionDetail
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTradeBinding
import com.example.lib_main.module.ContractArg
import com.example.lib_main.module.SearchArg
import com.example.lib_main.view_model.ViewModelContract
import com.example.lib_main.weights.DrawerPopup
import com.example.lib_main.weights.SelCurrencyPopup
import com.github.yf.stockchart.util.NumberFormatUtil
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.enums.PopupPosition
import java.math.BigDecimal

class TradeFragment: BaseMvvmFragment<FragmentTradeBinding, ViewModelContract>() {

    private var mPopupCurrencySel: SelCurrencyPopup ? = null
    private var mPopupDrawer: DrawerPopup ? = null

    private var currencyList : List<CurrencyBean>? = null

    private var totalReceivedRate = "0"

    private var positionDetailList = mutableListOf<PositionDetail>()

    private var changeOrderBean: OrderBean ? = null

    var orderPrice = ""
    private var orderLot = ""

    var tickSize = ""

    var contractInfoBean:ContractInfoBean ? = null

    var allCacheDir = mutableListOf<String>()

    private var changePriceType: PriceType ? = null

    private var changeBidPrice = "0"
    private var changeAskPrice = "0"
    private var changeLastPrice = "0"

    /**
     *  初始化点击事件
     */
    private fun initClick() =bindView.run {

        ivBack.onClick {
            activity?.finish()
        }
        llSearch.onClick {
            navigate("/main/activity/search",SearchArg("/main/activity/contract"))
        }
        ivPl.onClick {
            navigate("/main/activity/profit_loss_open",ContractArg(contractInfoBean))
        }

        ivRefresh.onClick {
            // The list is cleared before reloading so the fresh position data does not add to the
            // old entries.
            positionDetailList.clear()
            viewModel.getTradPositionData { }
        }
        rlCurrency.onClick {
            XPopup.Builder(requireContext())
                    .atView(rlCurrency)
                    .offsetY(getDp2px(2))
                    .hasShadowBg(false)
                    .popupAnimation(PopupAnimation.ScrollAlphaFromTop)
                    .asCustom(getMPopupCurrencySel())
                    .show()
        }
        ivMenu.onClick {
            XPopup.Builder(requireContext())
                    .isDestroyOnDismiss(true)
                    .hasShadowBg(false)
                    .popupPosition(PopupPosition.Right)//右边
                    .asCustom(getMPopupDrawer())
                    .show()
            // The cache size is measured each time the drawer opens, and a null result is shown as
            // an empty string.
            val cacheSize = FileManager.getTotalCacheSize(requireContext(), allCacheDir)?:""
            getMPopupDrawer().setCacheSize(cacheSize)
        }

        rlChangePrice.setOnClickListener {
            rlChangePrice.gone()
        }

        //确认调价
        tvChangeEnter.onClick {

            if(changeOrderBean != null){
                val price = calculateChangeOrderPrice(changeOrderBean!!.side)
                // A result of "0" means no quote exists for this side, so nothing is sent and the
                // change panel stays open with its current state.
                if (price == "0"){
                    toast(UiUtil.getResString(requireContext(),R.string.s_no_offer_at_present))
                    return@onClick
                }
                // The order fields are copied into the request, the volume comes from the lot
                // count the +/- buttons may have changed, and the price is the one just
                // recalculated.
                JSONObject().apply {
                    this["exchange_no"] = changeOrderBean?.exchangeNo
                    this["commodity_type"] = changeOrderBean?.commodity_type
                    this["commodity_no"] = changeOrderBean?.instrumentNo
                    this["contract_no"] = changeOrderBean?.contractNo
                    this["order_sys_id"] = changeOrderBean?.id
                    this["volume"] = changeOrderBean?.orderLot
                    this["flag"] = changeOrderBean?.flag
                    this["price"] = price

                    viewModel.modifyOrder(this) { }
                }
                // After sending, the price type, the order and the cached bid, ask and last prices
                // go back to their defaults, so the next order opened in the panel starts fresh.
                // "0" is the value meaning no quote.
                changePriceType = PriceType.LIMIT_PRICE
                changeOrderBean = null
                changeBidPrice = "0"
                changeAskPrice = "0"
                changeLastPrice = "0"

                rlChangePrice.gone()

            }
        }
        //委托价格+
        tvChangePricePlus.onClick {
            // A blank price is skipped because BigDecimal cannot parse an empty string.
            if(changeOrderBean?.orderPrice.isNullOrEmpty()){
                return@onClick
            }
            // The price steps up by one tick, and an empty tick size counts as 1. BigDecimal keeps
            // the sum exact, so "100.5" plus a tick of "0.5" gives "101.0" without floating-point
            // drift.
            changeOrderBean!!.orderPrice =
                (BigDecimal(changeOrderBean!!.orderPrice).add(
                    BigDecimal(  NumberFormatUtil.format0(changeOrderBean!!.tickSize.ifEmpty { "1" }.toDouble()))))
                    .toString()

            setEditText(etChangePrice,changeOrderBean!!.orderPrice)
        }
        //委托价格-
        tvChangePriceMinus.onClick {
            if(changeOrderBean?.orderPrice.isNullOrEmpty()) return@onClick
            // The price can go down only while it is above one tick, so it never reaches zero or
            // below. For example, a price of 0.5 with a tick of 0.5 stays unchanged.
            if (changeOrderBean!!.orderPrice.toDouble() > changeOrderBean!!.tickSize.toDouble()){
                changeOrderBean!!.orderPrice =
                    (BigDecimal(changeOrderBean!!.orderPrice).subtract(
                        BigDecimal(NumberFormatUtil.format0(changeOrderBean!!.tickSize.ifEmpty { "1" }.toDouble()))))
                        .toString()
                setEditText(etChangePrice,changeOrderBean!!.orderPrice)
            }

        }
        //委托手数+
        tvChangeLotPlus.onClick {
            // A blank lot count is skipped for the same reason before the count is incremented.
            if(changeOrderBean?.orderLot.isNullOrEmpty()) return@onClick
            changeOrderBean!!.orderLot =
                (BigDecimal(changeOrderBean!!.orderLot).add(BigDecimal(1))).toString()

            setEditText(etChangeLot,changeOrderBean!!.orderLot)

        }
        //委托手数-
        tvChangeLotMinus.onClick {
            if(changeOrderBean?.orderLot.isNullOrEmpty()) return@onClick
            // The lot count never drops below 1. A count of 2 becomes 1, and at 1 the tap does
            // nothing.
            if (changeOrderBean!!.orderLot.toInt() > 1){
                changeOrderBean!!.orderLot =
                    (BigDecimal(changeOrderBean!!.orderLot).subtract(BigDecimal(1))).toString()

                setEditText(etChangeLot,changeOrderBean!!.orderLot)
            }

        }
        getLogOutHintPopWindow().setClickListener {
            viewModel.logout { }
        }
        getMPopupCurrencySel().setClickListener { position, item ->
            UserCache.putCurrency(item.title + item.enName)
            tvCurrencyTitle.text = item.title
            tvCurrencyType.text = item.enName
            currencyExchange()
        }

        getMPopupDrawer().setClickListener( object : DrawerPopup.OnClickListener{
            override fun click(position: Int) {
                // The positions follow the row order of the drawer, and any other position is
                // ignored.
                when(position){
                    0 -> {
                        //设置
                        navigate("/main/activity/setting")
                    }
                    1 -> {
                        //自选合约管理
                        navigate("/main/activity/optional_contract_management")
                    }
                    2 -> {
                        //关于我们
                        navigate("/main/activity/about_us")

                    }
                    3 -> {
                        //服务器
                        navigate("/main/activity/server")
                    }
                    4 -> {
                        //清除缓存
                        clearCache()
                    }
                    5 -> {
                        //修改密码
                        navigate("/login/activity/password")
                    }
                    6 -> {
                        //注销
                        showLogOutHintPop()
                    }
                }
            }
        })
    }

}
