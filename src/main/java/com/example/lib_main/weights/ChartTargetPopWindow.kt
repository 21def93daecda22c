/*
 * Bottom popup that shows chart targets in a four-column grid and reports the chosen one. setData
 * gives the adapter its list and keeps the same list for click lookups, so adapter positions index
 * into it. setTitle works both before and after creation because the title is stored and then
 * applied in onCreate. A click listener must be set before any item is tapped.
 */
package com.example.lib_main.weights

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.lib_framework.R
import com.example.lib_framework.adapter.ChartTargetAdapter
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.module.ChartTargetBean
import com.lxj.xpopup.core.BottomPopupView

class ChartTargetPopWindow(context: Context) : BottomPopupView(context) {

    private val chartTargetAdapter:ChartTargetAdapter by lazy {
        ChartTargetAdapter()
    }

    private var list= listOf<ChartTargetBean>()

    /**
     * Null until onCreate runs, which lets setTitle skip the view update before creation.
     */
    private var tvTitle:TextView?=null

    private var titleStr=""

    private lateinit var onClickListener: ChartTargetPopWindow.OnClickListener
    override fun getImplLayoutId()= R.layout.popup_chaty_target_layout

    override fun onCreate() {
        super.onCreate()
        val ivClose = findViewById<ImageView>(R.id.iv_close)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        this.tvTitle=tvTitle
        this.tvTitle?.text=titleStr
        val rv = findViewById<RecyclerView>(R.id.rv)
        rv.layoutManager= GridLayoutManager(rv.context,4)
        rv.adapter=chartTargetAdapter
        ivClose.onClick {
            dismiss()
        }
        // Marks only the tapped position as selected, refreshes the grid, then reports that item's
        // title and chartType.
        chartTargetAdapter.setOnItemClickListener{ _, _, p ->
            list.forEachIndexed { index, chartTargetBean ->
                chartTargetBean.sel=index==p
            }
            chartTargetAdapter.setList(list)
            onClickListener.click(list[p].title,list[p].chartType)
        }
    }

    fun setClickListener(onClickListener: ChartTargetPopWindow.OnClickListener){
        this.onClickListener=onClickListener
    }

    fun setData(list: List<ChartTargetBean>){
        this.list=list
        chartTargetAdapter.setList(list)
    }

    fun setTitle(titleStr:String){
        this.titleStr=titleStr
        this.tvTitle?.text=titleStr
    }

    interface  OnClickListener{
        fun click(name:String, chartType:Int)
    }
}
