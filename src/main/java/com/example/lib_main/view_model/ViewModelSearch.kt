package com.example.lib_main.view_model

import com.example.lib_net.viewmoudel.BaseViewModel

/**
 *@描述 搜索页ViewModel: 搜索只过滤已加载的合约, 不请求接口
 */
class ViewModelSearch : BaseViewModel()
