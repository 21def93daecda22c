package com.example.lib_main.ui.fragment

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import com.example.lib_common.module.UserCache
import com.example.lib_framework.base.BaseMvvmFragment
import com.example.lib_framework.ext.formatPrice2
import com.example.lib_framework.manager.SubscribeData
import com.example.lib_framework.module.WsFundEventBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.databinding.FragmentTradeBinding
import com.example.lib_main.view_model.ViewModelContract
import java.math.BigDecimal
import java.math.RoundingMode

@SuppressLint("SetTextI18n")
class TradeFragment : BaseMvvmFragment<FragmentTradeBinding, ViewModelContract>() {

    private var equity: String? = null
    private var riskRatio: String? = null
    private var available: String? = null
    private var balance: String? = null

    override fun initViewModelClass(): Class<ViewModelContract> {
        return ViewModelContract::class.java
    }

    override fun initViewBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): FragmentTradeBinding {
        return FragmentTradeBinding.inflate(layoutInflater)
    }


    @SuppressLint("SuspiciousIndentation")
    private fun currencyExchange() {
        val equityTotal = WsFundEventBean()
        equityTotal.currency_group_no = "TOTAL"//对所有币种折算 TOTAL
        equityTotal.currency_no = "Base"//折算到基准币种 Base

        val iterator = SubscribeData.fundList.entries.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            val it = next.value

            // Entries already expressed in the base currency are skipped so they are not converted
            // and added a second time.
            if (it.currency_no == "Base") {//Base表示基准币种
            } else {
                //币种转换
                equityTotal.apply {
                    // Each amount is multiplied by its trade_rate and added to the running total;
                    // BigDecimal(String) throws if any of these fields is null, empty or not
                    // numeric.
                    equity =
                        BigDecimal(it.equity).multiply(BigDecimal(it.trade_rate)).add(BigDecimal(equity)).toString()
                    available =
                        BigDecimal(it.available).multiply(BigDecimal(it.trade_rate)).add(BigDecimal(available))
                            .toString()
                    account_maintenance_margin =
                        BigDecimal(it.account_maintenance_margin).multiply(BigDecimal(it.trade_rate))
                            .add(BigDecimal(account_maintenance_margin)).toString()
                }
            }
        }

        // The map key is group plus currency, so the total is stored under "TOTALBase".
        val readyPutEquityTotal = equityTotal.currency_group_no + equityTotal.currency_no
        // Writing this entry back into fundList means a later call will iterate over it too,
        // because it is keyed with currency "Base" and is then skipped by the check below.
        SubscribeData.fundList[readyPutEquityTotal] = equityTotal


        //按币种分组逐个汇总
        val it = SubscribeData.currencyTitleList.iterator()
        while (it.hasNext()) {
            val next = it.next()
            val currencyTitle = WsFundEventBean()
            currencyTitle.currency_group_no = next
            currencyTitle.currency_no = "Base"

            // This pass runs after the TOTAL entry is inserted, so it also sees entries stored by
            // earlier group passes.
            val itFundList = SubscribeData.fundList.iterator()
            while (itFundList.hasNext()) {
                val nextFundList = itFundList.next()
                val itTheCurrentNotExchange = nextFundList.value

                if (itTheCurrentNotExchange.currency_group_no == next) {
                    //币种转换
                    currencyTitle.apply {
                        equity =
                            BigDecimal(itTheCurrentNotExchange.equity).multiply(BigDecimal(itTheCurrentNotExchange.trade_rate)).add(BigDecimal(equity)).toString()
                        available =
                            BigDecimal(itTheCurrentNotExchange.available).multiply(BigDecimal(itTheCurrentNotExchange.trade_rate)).add(BigDecimal(available))
                                .toString()
                        account_maintenance_margin =
                            BigDecimal(itTheCurrentNotExchange.account_maintenance_margin).multiply(BigDecimal(itTheCurrentNotExchange.trade_rate))
                                .add(BigDecimal(account_maintenance_margin)).toString()
                    }
                }
            }

            val readyPutItToFundList = currencyTitle.currency_group_no + currencyTitle.currency_no
            SubscribeData.fundList[readyPutItToFundList] = currencyTitle
        }

        //当前选中的折算币种，计算风险率
        val seclectExchange = SubscribeData.fundList[UserCache.currency]
        if (seclectExchange!=null){
            equity = seclectExchange.equity
            available = seclectExchange.available
            balance = seclectExchange.balance
            riskRatio = "0"
            val oneHundred = BigDecimal(100)
            val account_maintenance_margin = BigDecimal(seclectExchange.account_maintenance_margin)
            // equity was just assigned from the selected entry, so it is non-null here unless that
            // entry's equity field itself is null.
            val equityBig = BigDecimal(equity!!)
            // Division runs only when both values are non-zero, so a zero equity never reaches
            // divide; otherwise riskRatio stays "0".
            if (account_maintenance_margin.signum()!=0&&equityBig.signum()!=0){
                // Ratio is rounded half-up to five decimals before scaling to a percent, e.g. 250
                // / 10000 = 0.02500, times 100 gives 2.50000.
                val divide = account_maintenance_margin.divide(equityBig,5, RoundingMode.HALF_UP).multiply(oneHundred).toString()
                riskRatio = divide.formatPrice2()
            }
        }else{
            equity = "0"
            available = "0"
            balance = "0"
        }

        bindView.tvEquity.text = UiUtil.getResString(requireContext(), R.string.s_equity) + ":" + equity?.formatPrice2()
        bindView.tvBalance.text = UiUtil.getResString(requireContext(), R.string.s_balance) + ":" + available?.formatPrice2()
        // riskRatio is shown without formatPrice2 because it was already formatted when it was
        // computed.
        bindView.tvRiskRatio.text = UiUtil.getResString(requireContext(), R.string.s_riskRatio) + ":" + riskRatio + "%"
    }

}
