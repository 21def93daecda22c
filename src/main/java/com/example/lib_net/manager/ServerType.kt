/*
 * Two server kinds with integer codes: RealDiskServer 2, AnalogServer 1.
 */
package com.example.lib_net.manager

enum class ServerType(val type: Int) {
    RealDiskServer(2), AnalogServer(1)
}
