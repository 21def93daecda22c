/*
 * Declares no fields or members, so an instance carries no data.
 */
package com.example.lib_framework.module

class CaptchaBean
