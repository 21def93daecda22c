/*
 * Shows a searchable list of contracts and opens the tapped one. initData loads every contract
 * into allContractList on an IO thread. Each edit of the search field filters that list by name or
 * exchange number into searchList, and the two toggle buttons narrow it further through filterList
 * into showList, which the adapter displays. Item clicks index into showList, so it must stay the
 * list last given to the adapter. Tapping an item's child view flips its collected flag and adds
 * it to or removes it from the optional contracts through ContractManager.
 */
package com.example.lib_main.ui.activity

import android.text.Editable
import android.text.TextWatcher
import androidx.databinding.library.baseAdapters.BR
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.example.lib_framework.base.BaseMvvmActivity
import com.example.lib_framework.ext.onClick
import com.example.lib_framework.helper.ContractDataProvide
import com.example.lib_framework.manager.CacheManager
import com.example.lib_framework.manager.ContractManager
import com.example.lib_framework.module.ContractInfoBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R
import com.example.lib_main.adapter.SearchAdapter
import com.example.lib_main.databinding.ActivitySearchBinding
import com.example.lib_main.module.ContractArg
import com.example.lib_main.module.SearchArg
import com.example.lib_main.view_model.ViewModelSearch
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

/**
 * The layout defaults to activity_search and is handed to the base class through getLayoutRes.
 */
class SearchActivity(private val layoutRes: Int = R.layout.activity_search) : BaseMvvmActivity<ActivitySearchBinding, ViewModelSearch>() {
    /**
     * Toggled by tvMajor; when true, filterList keeps only contracts whose isMajor() is true.
     */
    var filterMajor = false
    /**
     * Toggled by tvOptional; when true, filterList keeps only contracts marked collected.
     */
    var filterOptional = false
    var allContractList : List<ContractInfoBean> = ArrayList()
    var searchList : List<ContractInfoBean> = emptyList()
    var showList : List<ContractInfoBean> = emptyList()
    /**
     * Created on first use, so initRv and the listeners in initClick share the same adapter.
     */
    private val searchAdapter: SearchAdapter by lazy {
        SearchAdapter()
    }
    /**
     * Read from the cache once, on first access; it picks the highlight background of a selected
     * toggle.
     */
    private val uiMode by lazy {
        CacheManager.instance.getCacheString(CacheManager.KEY_UI_MODE,CacheManager.DEFAULT_UI_MODE)
    }
    /**
     * The route for a tapped result, taken from the launch arguments in initView.
     */
    private var aRouter = ""

    override fun getLayoutRes(): Int {
        return layoutRes
    }

    override fun bindVariableId(): Int {
        return BR.viewModel
    }


    override fun initView() {
        super.initView()
        // The launching intent must carry a SearchArg under "arg"; the cast throws if it is
        // missing or of another type. It is read before initClick, whose item listener uses it.
        aRouter = (intentExtras.getSerializable("arg") as SearchArg).aRouter
        initRv()
        initClick()
        initEditListener()
    }

    /**
     * Starts the background load that later searches filter.
     */
    override fun initData() {
        initContractList()
    }

    private fun initRv(){
        bindingView.rv.adapter = searchAdapter
        bindingView.rv.layoutManager = LinearLayoutManager(this,RecyclerView.VERTICAL,false)
        // The cast assumes the list keeps a SimpleItemAnimator. Turning off change animations
        // stops rows redrawn by setList from cross-fading.
        val itemAnimator =  bindingView.rv.itemAnimator as SimpleItemAnimator
        itemAnimator.supportsChangeAnimations = false
        bindingView.rv.setHasFixedSize(true)
    }

    private fun initClick(){
        bindingView.ivBack.onClick {
            finish()
        }
        // A selected toggle gets white text and a filled background that depends on uiMode; an
        // unselected one gets grey text and an outline.
        bindingView.tvMajor.onClick {
            filterMajor = !filterMajor
            bindingView.tvMajor.apply {
                if(filterMajor){
                    setTextColor(UiUtil.getResColor(R.color.white))
                    if(uiMode == "whiteUIMode"){
                        setBackgroundResource(R.drawable.bg_rect_3e3e_4)
                    }else {
                        setBackgroundResource(R.drawable.bg_rect_6162_4)
                    }
                }else{
                    setTextColor(UiUtil.getResColor(R.color.color_9a9a))
                    setBackgroundResource(R.drawable.bg_rect_line_7070_4)
                }
            }
            // Filtering runs on the main thread, like the search. Its result replaces the adapter
            // contents, and a failure shows the network-error toast.
            lifecycleScope.launch {
                flow {
                    emit(filterList())
                }.catch {
                        toast(UiUtil.getResString(this@SearchActivity, R.string.s_network_error))
                    }.collect {
                        searchAdapter.setList(it)
                    }
            }
        }
        bindingView.tvOptional.onClick {
            filterOptional = !filterOptional
            bindingView.tvOptional.apply {
                if(filterOptional){
                    setTextColor(UiUtil.getResColor(R.color.white))
                    if(uiMode == "whiteUIMode"){
                        setBackgroundResource(R.drawable.bg_rect_3e3e_4)
                    }else {
                        setBackgroundResource(R.drawable.bg_rect_6162_4)
                    }
                }else{
                    setTextColor(UiUtil.getResColor(R.color.color_9a9a))
                    setBackgroundResource(R.drawable.bg_rect_line_7070_4)
                }
            }
            lifecycleScope.launch {
                flow {
                    emit(filterList())
                }.catch {
                    }.collect {
                        searchAdapter.setList(it)
                    }
            }
        }
        // position indexes showList, which matches the adapter because every setList call in this
        // class passes the result of filterList or showList itself.
        searchAdapter.setOnItemClickListener { _, _, position ->
            navigateAndFinish(aRouter, ContractArg(showList[position]))
        }
        // Flips collected on the row at position and saves the change, then hands the same
        // showList back to the adapter. The list is not filtered again, so with the optional
        // toggle on, an item just uncollected stays visible until the next toggle or edit.
        searchAdapter.setOnItemChildClickListener { _, _, position ->
            lifecycleScope.launch {
                flow {
                    for ((index,item) in showList.withIndex()){
                        if(index == position){
                            item.collected = !item.collected
                            if(item.collected){
                                ContractManager.addOptionalContract(item)
                            }else {
                                ContractManager.removeOptionalContract(item)
                            }
                        }
                    }
                    emit(showList)
                }.catch {
                    toast(UiUtil.getResString(this@SearchActivity, R.string.s_network_error))
                }.collect {
                    searchAdapter.setList(it)
                }
            }
        }
    }

    /**
     * Dark-theme colours for the background, back icon and search field.
     */
    override fun initNightModeUI() {
        bindingView.clCon.setBackgroundResource(R.color.color_020)
        bindingView.ivBack.setImageResource(R.mipmap.icon_back)
        bindingView.etSearch.setBackgroundResource(R.drawable.bg_rect_6162_4)
    }

    /**
     * Light-theme counterparts of the night-mode resources.
     */
    override fun initWhiteModeUI() {
        bindingView.clCon.setBackgroundResource(R.color.color_fbf)
        bindingView.ivBack.setImageResource(R.mipmap.icon_back_white)
        bindingView.etSearch.setBackgroundResource(R.drawable.bg_rect_eff0_4)
    }

    /**
     * Example: searchList holds 5 contracts, 2 of them major and 1 of those collected. With major
     * on, 2 rows remain; with both toggles on, 1 remains. The result is also kept in showList for
     * the click handlers.
     */
    fun filterList():List<ContractInfoBean>{
        // Each call starts again from searchList, so turning a toggle off brings back the rows it
        // had hidden.
        showList = searchList
        if(filterMajor){
            showList = showList.filter {
                it.isMajor()
            }
        }
        if(filterOptional){
            showList = showList.filter {
                it.collected
            }
        }
        return showList
    }

    /**
     * 获取合约数据
     */
    private fun initContractList(){
        // The collector does nothing and failures are dropped. The loaded list is used only
        // through allContractList, so a search made before loading ends filters the empty initial
        // list.
        lifecycleScope.launch {
            flow {
                allContractList = ContractDataProvide.getContractTotalList()
                emit(allContractList)
            }.flowOn(Dispatchers.IO)
                .catch {

                }.collect {

                }
        }
    }

    private fun initEditListener(){
        bindingView.etSearch.addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Each change to the text starts a new search coroutine.
            override fun afterTextChanged(s: Editable?) {
                getSearchList()
            }

        })
    }

    private fun getSearchList(){
        lifecycleScope.launch {
            flow {
                // Surrounding spaces are trimmed, and the query is uppercased before matching. For
                // example, " cu " matches a name or exchange number containing "CU".
                val s = bindingView.etSearch.text.toString().trim()
                    // The toggles are left to filterList, so turning one off later brings its
                    // rows back.
                    val list = allContractList.filter {
                        (it.name.contains(s.uppercase()) || it.exchangeNo.contains(s.uppercase()))
                    }
                    // searchList and showList are written on the main thread, where the click
                    // handlers read them, so each search lands in order and a tapped row is the
                    // row shown.
                    searchList = list
                // contains("") is true for every contract, so without this check a blank field
                // would list them all. Instead, it shows nothing.
                if (s.isEmpty()) {
                    searchList = ArrayList()
                }
                emit(filterList())
            }.catch {

                }.collect {
                    searchAdapter.setList(it)
                }
        }
    }

}
