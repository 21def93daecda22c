/*
 * Error handler for the lot-count flow; its body is empty.
 */
package com.example.lib_main.ui.fragment

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun  onEventNumBeanFlowError(collector: FlowCollector<OnEventNumBean>,e: Throwable){

}
