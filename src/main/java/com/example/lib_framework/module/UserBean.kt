/*
 * Carries a user's token and id and makes them Parcelable.
 */
package com.example.lib_framework.module

import android.os.Parcel
import android.os.Parcelable

data class UserBean(val token: String? =null, val id: Int = 0): android.os.Parcelable {
	/**
	 * Reads the string and then the int, the same order writeToParcel writes them; the orders must
	 * match.
	 */
	constructor(parcel: Parcel) : this(parcel.readString(), parcel.readInt()) {
	}
	
	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(token)
		parcel.writeInt(id)
	}
	
	override fun describeContents(): Int {
		return 0
	}
	
	/**
	 * Named CREATOR so Android can find the Parcelable creator as a static field.
	 */
	companion object CREATOR : Parcelable.Creator<UserBean> {
		override fun createFromParcel(parcel: Parcel): UserBean {
			return UserBean(parcel)
		}
		
		override fun newArray(size: Int): Array<UserBean?> {
			return arrayOfNulls(size)
		}
	}
}
