/*
 * Holds version details; only version is non-nullable, the others may be null.
 */
package com.example.lib_framework.module

data class VersionBean (
		val content: String?,
		val downlink: String?,
		val title: String?,
		val version: String){
}
