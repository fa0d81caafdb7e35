/*
 * Data for a single map marker, made Parcelable by hand so it can be passed in a Bundle or Intent.
 * Folded markers nest as an optional list of the same type.
 */
package com.welnevia.ui.map

import android.os.Parcel
import android.os.Parcelable

/**
 * 标记点的信息
 */
data class MarkerInfo(
    val userId: String,
    val markerType: String,
    val latitude: Double,
    val longitude: Double,
    val icon: String,
    val name: String,
    val foldMarkerInfo: List<MarkerInfo>?
) : Parcelable {
    /**
     * Reads fields in exactly the order writeToParcel writes them. Changing one side without the
     * other misreads every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readDouble(),
        parcel.readDouble(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.createTypedArrayList(
            MarkerInfo.CREATOR
        )
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeString(markerType)
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
        parcel.writeString(icon)
        parcel.writeString(name)
        parcel.writeTypedList(foldMarkerInfo)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR because Android's Parcelable machinery looks up a static field with that name.
     */
    companion object CREATOR : Parcelable.Creator<MarkerInfo> {
        override fun createFromParcel(parcel: Parcel): MarkerInfo {
            return MarkerInfo(parcel)
        }

        override fun newArray(size: Int): Array<MarkerInfo?> {
            return arrayOfNulls(size)
        }
    }
}
