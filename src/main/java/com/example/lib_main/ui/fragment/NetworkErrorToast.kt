/*
 * Shows the network error string from resources as a toast on this fragment.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R

/**
 * name: NetworkErrorToast
 */
internal fun TimeLineChartFragment.showNetworkError() {
    toast(UiUtil.getResString(requireContext(), R.string.s_network_error))
}
