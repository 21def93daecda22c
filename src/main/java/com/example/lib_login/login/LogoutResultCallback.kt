/*
 * A logout result handler that ignores the Boolean it receives.
 */
package com.example.lib_login.login

val LogoutResultCallback: (Boolean) -> Unit = {
}
