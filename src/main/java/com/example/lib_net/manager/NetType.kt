/*
 * Names the netType header values "1", "2" and "3" used by requests.
 */
package com.example.lib_net.manager

enum class NetType(val type: String) {
    STOCK("1"), CHART("2"), SERVER("3")
}
