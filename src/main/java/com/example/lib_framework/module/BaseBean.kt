/*
 * Response holder with one nullable string data field.
 */
package com.example.lib_framework.module

class BaseBean(val data: String?)
