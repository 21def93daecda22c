package com.example.lib_framework.base

import java.io.Serializable

/**
 * 页面跳转参数, 以 "arg" 放入 Intent
 */
open class BaseArg : Serializable
