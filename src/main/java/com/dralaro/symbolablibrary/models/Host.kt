/*
 * Holds a solution query and the settings for showing it, and makes them Parcelable. writeToParcel
 * flattens the fields, and the nested Creator reads them back in the same order.
 */
package com.dralaro.symbolablibrary.models

import android.os.Parcel
import android.os.Parcelable
import com.dralaro.symbolablibrary.models.userdata.UserSettings

/**
 * Specifies the context a solution is presented in.
 */

class Host(
    var query: SolutionQuery,
    var pageContext: String?,
    var solutionOrigin: String,
    var solutionReferrer: String?,
    var choices: String?,
    var stepOptions: UserSettings.StepOptions,
    var existingSolutionObject: String?
) : Parcelable {
    /**
     * Defaults: empty query, origin "unknown", steps hidden, every nullable field null.
     */
    constructor() : this(SolutionQuery.Empty, null, "unknown", null, null, UserSettings.StepOptions.hideSteps, null)

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Write order must match the reads in createFromParcel; stepOptions is written as its enum
     * name.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(query, flags)
        dest.writeString(pageContext)
        dest.writeString(solutionOrigin)
        dest.writeString(solutionReferrer)
        dest.writeString(choices)
        dest.writeString(stepOptions.name)
        dest.writeString(existingSolutionObject)
    }

    class Creator : Parcelable.Creator<Host> {
        override fun createFromParcel(parcel: Parcel): Host {
            // A null query or origin fails the !! checks, and an unknown step name makes valueOf
            // throw.
            return Host(
                parcel.readParcelable<SolutionQuery>(Host::class.java.getClassLoader())!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                UserSettings.StepOptions.valueOf(parcel.readString()!!),
                parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<Host?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Host> = Creator()
    }
}
