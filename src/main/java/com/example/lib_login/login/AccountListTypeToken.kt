/*
 * Captures List<AccountBean> as a runtime type so Gson can deserialize account lists.
 */
package com.example.lib_login.login

import com.example.lib_framework.module.AccountBean
import com.google.gson.reflect.TypeToken

class AccountListTypeToken : TypeToken<List<AccountBean>>()
