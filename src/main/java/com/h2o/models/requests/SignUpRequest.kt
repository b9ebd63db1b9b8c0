package com.h2o.models.requests

import android.os.Parcel
import android.os.Parcelable

/**
 * Body of /register.php and /update_profile.php. The sign-up screen fills the first four
 * properties and hands the request to ProfileActivity as an Intent extra (hence Parcelable), which
 * fills the rest; so every property is a var with a default. Property names are the JSON keys.
 */
data class SignUpRequest(
    var first_name: String? = null,
    var last_name: String? = null,
    var email: String? = null,
    var password: String? = null,
    var age: Int = 0,
    var gender: String? = null,
    var units: String? = null,
    var height_cm: Double? = null,
    var weight_kg: Double? = null,
    var height: Double? = null,
    var weight: Double? = null,
    var activity_level: String? = null,
    var birth_month: Int? = null,
    var birth_year: Int? = null
) : Parcelable {

    /** Reads the properties back in the order writeToParcel wrote them. */
    private constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readValue(Double::class.java.classLoader) as Double?,
        parcel.readString(),
        parcel.readValue(Int::class.java.classLoader) as Int?,
        parcel.readValue(Int::class.java.classLoader) as Int?
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(first_name)
        parcel.writeString(last_name)
        parcel.writeString(email)
        parcel.writeString(password)
        parcel.writeInt(age)
        parcel.writeString(gender)
        parcel.writeString(units)
        // writeValue keeps a null apart from 0.0, which the nullable numbers need.
        parcel.writeValue(height_cm)
        parcel.writeValue(weight_kg)
        parcel.writeValue(height)
        parcel.writeValue(weight)
        parcel.writeString(activity_level)
        parcel.writeValue(birth_month)
        parcel.writeValue(birth_year)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SignUpRequest> {
        override fun createFromParcel(parcel: Parcel): SignUpRequest = SignUpRequest(parcel)

        override fun newArray(size: Int): Array<SignUpRequest?> = arrayOfNulls(size)
    }
}
