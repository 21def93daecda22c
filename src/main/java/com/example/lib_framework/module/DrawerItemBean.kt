package com.example.lib_framework.module

import android.graphics.drawable.Drawable

//侧边菜单项
class DrawerItemBean(val title: String, val icon: Drawable)
