/*
 * Builds the drawer menu entries as label and icon pairs, in two variants that differ only in
 * their icon set. Each method makes a fresh list on every call, holding the same seven labels in
 * the same order: settings, optional contract management, about, customer service, clear cache,
 * change password and log out. Labels are resolved through the given context, while icons are
 * looked up without it.
 */
package com.example.lib_main.data

import android.content.Context
import com.example.lib_framework.module.DrawerItemBean
import com.example.lib_framework.utils.UiUtil
import com.example.lib_main.R

object DrawerDataProvide {


    /**
     * Uses the mipmaps without the _white suffix. Nothing is cached, so each call resolves every
     * string and drawable again.
     */
    fun getNightData(context: Context): List<DrawerItemBean> {
        val list = ArrayList<DrawerItemBean>()
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_settings),
                UiUtil.getResDrawable(R.mipmap.icon_setting)
            )
        )
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_optional_contract_management),
                UiUtil.getResDrawable(R.mipmap.icon_zxhy)
            )
        )
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_about),
                UiUtil.getResDrawable(R.mipmap.icon_about)
            )
        )
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_customer_service),
                UiUtil.getResDrawable(R.mipmap.icon_kf)
            )
        )
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_clear_cache),
                UiUtil.getResDrawable(R.mipmap.icon_clean)
            )
        )
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_change_password),
                UiUtil.getResDrawable(R.mipmap.icon_password)
            )
        )
        // Log out is the seventh and last entry, and the white list keeps it in the same position.
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_log_out),
                UiUtil.getResDrawable(R.mipmap.icon_quit)
            )
        )

        // The result is typed as a read-only List but is backed by a new ArrayList, so separate
        // calls never share a list.
        return list
    }

    /**
     * Mirrors getNightData entry for entry, swapping each icon for its _white mipmap. A position
     * therefore names the same item in both lists.
     */
    fun getWhiteData(context: Context): List<DrawerItemBean> {
        val list = ArrayList<DrawerItemBean>()
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_settings),
                UiUtil.getResDrawable(R.mipmap.icon_setting_white)
            )
        )
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_optional_contract_management),
                UiUtil.getResDrawable(R.mipmap.icon_zxhy_white)
            )
        )
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_about),
                UiUtil.getResDrawable(R.mipmap.icon_about_white)
            )
        )
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_customer_service),
                UiUtil.getResDrawable(R.mipmap.icon_kf_white)
            )
        )
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_clear_cache),
                UiUtil.getResDrawable(R.mipmap.icon_clean_white)
            )
        )
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_change_password),
                UiUtil.getResDrawable(R.mipmap.icon_password_white)
            )
        )
        list.add(
            DrawerItemBean(
                UiUtil.getResString(context, R.string.s_log_out),
                UiUtil.getResDrawable(R.mipmap.icon_quit_white)
            )
        )

        return list
    }
}
