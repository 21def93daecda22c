/*
 * Deletes the files in every cache directory and the external cache, then after half a second
 * emits the recomputed total cache size.
 */
package com.example.lib_main.ui.fragment

import com.example.lib_framework.manager.FileManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun TradeFragment.clearCacheFlow(collector: FlowCollector<String>) {
    allCacheDir.forEach {
        FileManager.delAllFile(it)
    }
    FileManager.delAllFile(requireContext().externalCacheDir?.absolutePath ?: "")
    delay(500)
    val cache = FileManager.getTotalCacheSize(requireContext(), allCacheDir)
    collector.emit(cache)

}
