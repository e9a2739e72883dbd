/*
 * Currency entry that can pass through Android Parcels. writeToParcel writes the eight fields in
 * constructor order, storing booleans as 1 or 0 ints. CREATOR reads the fields back in that same
 * order.
 */
package app.currency.model

import android.os.Parcel
import android.os.Parcelable

data class Currency(
    val unit: String = "",
    val linkImage: String = "USD",
    var value: Double = 1.0,
    val name: String = "",
    var check: Boolean = false,
    var rate: Double = -1.0,
    val isRecently: Boolean = false,
    var isUpdateValue: Boolean = false
): Parcelable {

    /**
     * The write order must match the argument order in createFromParcel, since reordering either
     * side shifts every later value.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(unit)
        out.writeString(linkImage)
        out.writeDouble(value)
        out.writeString(name)
        out.writeInt(if (check) 1 else 0)
        out.writeDouble(rate)
        out.writeInt(if (isRecently) 1 else 0)
        out.writeInt(if (isUpdateValue) 1 else 0)
    }

    override fun describeContents() = 0

    companion object CREATOR : Parcelable.Creator<Currency> {
        /**
         * Any nonzero int read back becomes true.
         */
        override fun createFromParcel(parcel: Parcel) = Currency(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readDouble(),
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readDouble(),
            parcel.readInt() != 0,
            parcel.readInt() != 0
        )

        override fun newArray(size: Int) = arrayOfNulls<Currency>(size)
    }
}
