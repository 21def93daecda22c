/*
 * Bubble popup with chart settings: a horizontal row of four sub-chart count choices, three
 * clickable setting rows and a switch that toggles line drawing. Callers must register all three
 * callbacks (the auxiliary-number listener, the type click and the draw-line callback) before the
 * user can tap, because they are lateinit and the click handlers invoke them directly. The hide
 * flag and the saved switch state are read once in onCreate, so hideAuxiliaryNum must be called
 * before the popup is shown.
 */
package com.example.lib_main.weights

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.lib_common.utils.SpUtils
import com.example.lib_framework.adapter.AuxiliaryNumAdapter
import com.example.lib_framework.ext.gone
import com.example.lib_framework.module.AuxiliaryNumBean
import com.example.lib_main.R
import com.lxj.xpopup.core.BubbleAttachPopupView
import com.suke.widget.SwitchButton

class ChartSetPopWindow(context: Context) : BubbleAttachPopupView(context) {

    private lateinit var onDrawLineClick:(isCheck:Boolean)->Unit

    private lateinit var onClick:((type:Int)->Unit)
    private lateinit var onAuxiliaryNumClickListener:OnAuxiliaryNumClickListener
    private val myAuxiliaryNumAdapter:AuxiliaryNumAdapter by lazy {
        AuxiliaryNumAdapter()
    }
    /**
     * Set by hideAuxiliaryNum; when true, onCreate hides the count label, its list and the
     * draw-line row.
     */
    private var hideAuxiliaryNum=false

    override fun getImplLayoutId()= R.layout.chart_set_popup

    override fun onCreate() {
        super.onCreate()
        val rv = findViewById<RecyclerView>(R.id.rv)
        val tvSubgraphIndexNum = findViewById<TextView>(R.id.tv_subgraph_index_num)
        val llDrawLine = findViewById<LinearLayout>(R.id.ll_draw_line)
        val llCommonCycle = findViewById<LinearLayout>(R.id.ll_common_cycle)
        val llMasterChartSet = findViewById<LinearLayout>(R.id.ll_master_chart_set)
        val llAuxiliaryChartSet = findViewById<LinearLayout>(R.id.ll_auxiliary_chart_set)
        val sw = findViewById<SwitchButton>(R.id.sw)
        // The list starts with "1" selected, and its beans are changed in place on each tap.
        val list= listOf(
            AuxiliaryNumBean("1",true),
            AuxiliaryNumBean("2",false),
            AuxiliaryNumBean("3",false),
            AuxiliaryNumBean("4",false)
            )
        if (hideAuxiliaryNum){
            tvSubgraphIndexNum.gone()
            rv.gone()
            llDrawLine.gone()
        }
        myAuxiliaryNumAdapter.setList(list)
        rv.layoutManager=LinearLayoutManager(rv.context,RecyclerView.HORIZONTAL,false)
        rv.adapter=myAuxiliaryNumAdapter
        // Passes the tapped count as an Int, then marks only the tapped position as selected; for
        // example, p = 2 sends 3 and leaves only "3" with sel true before the adapter is
        // refreshed.
        myAuxiliaryNumAdapter.setOnItemClickListener{ _, _, p ->
            onAuxiliaryNumClickListener.click(list[p].num.toInt())
            var i=0
            list.forEach {
                it.sel=i==p
                ++i
            }
            myAuxiliaryNumAdapter.setList(list)
        }
        llCommonCycle.setOnClickListener {
            onClick.invoke(1)
        }

        llMasterChartSet.setOnClickListener {
            onClick.invoke(3)
        }
        llAuxiliaryChartSet.setOnClickListener {
            onClick.invoke(4)
        }

        // The switch state persists under the "showDrawLine" key and defaults to on when nothing
        // is saved; each change is written back before the callback runs.
        sw.setChecked(SpUtils.getBoolean("showDrawLine",true))
        sw.setOnCheckedChangeListener { _, isChecked ->
            SpUtils.put("showDrawLine",isChecked)
            onDrawLineClick.invoke(isChecked)
        }
    }

    fun hideAuxiliaryNum(){
        hideAuxiliaryNum=true
    }

    fun setAuxiliaryNumClickListener(onAuxiliaryNumClickListener: OnAuxiliaryNumClickListener) {
        this.onAuxiliaryNumClickListener = onAuxiliaryNumClickListener
    }

    fun setOnClickListener(onClick: (type: Int) -> Unit) {
        this.onClick = onClick
    }

    fun setOnDrawLineClickListener(onDrawLineClick: (isCheck: Boolean) -> Unit) {
        this.onDrawLineClick = onDrawLineClick
    }

    interface  OnAuxiliaryNumClickListener{
        fun click(num:Int)
    }

}
