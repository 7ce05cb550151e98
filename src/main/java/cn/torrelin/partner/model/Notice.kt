/*
 * A notice that exposes its title, content and creation time through INotice and can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must use
 * the same field order: id, stick, content, title, createTime. Reordering either side would put
 * values into the wrong fields. isTop reads the stick value.
 */
package cn.torrelin.partner.model

import android.os.Parcel
import android.os.Parcelable

class Notice(
        var id: Long,
        var stick: Int,
        private val content: String,
        private val title: String,
        var createTime: String
) : INotice, Parcelable {

    override fun getTitle(): String {
        return title
    }

    override fun getContent(): String {
        return content.toString()
    }

    override fun getDate(): String {
        return createTime
    }

    /**
     * Reads fields in writeToParcel's order; a null string in the parcel throws here because of
     * !!.
     */
    constructor(source: Parcel) : this(
            source.readLong(),
            source.readInt(),
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
    )

    /**
     * Only a stick value of exactly 1 counts as pinned to the top.
     */
    fun isTop(): Boolean {
        return stick == 1
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeInt(stick)
        dest.writeString(content)
        dest.writeString(title)
        dest.writeString(createTime)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Notice> = object : Parcelable.Creator<Notice> {
            override fun createFromParcel(source: Parcel): Notice {
                return Notice(source)
            }

            override fun newArray(size: Int): Array<Notice?> {
                return arrayOfNulls(size)
            }
        }
    }
}
