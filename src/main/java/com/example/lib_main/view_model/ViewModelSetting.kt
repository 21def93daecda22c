package com.example.lib_main.view_model

import com.example.lib_net.viewmoudel.BaseViewModel

/**
 * 设置页的 ViewModel: 设置项都直接存于本地, 没有网络请求
 */
class ViewModelSetting : BaseViewModel()
