/*
 * Single API client, built by HttpManager on first access only.
 */
package com.example.lib_net.manager

object ApiManager {

    val api: ApiInterface by lazy { HttpManager.createHttpClient() }
}
