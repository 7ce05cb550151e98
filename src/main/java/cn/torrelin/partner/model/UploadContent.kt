/*
 * Describes one uploaded file by its local path, type, optional thumbnail and remote url. It
 * implements Parcelable so it can be passed between Android components. writeToParcel and the
 * Parcel constructor must use the same order of four strings, or the fields come back swapped.
 */
package cn.torrelin.partner.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

class UploadContent(var path: String,// 绝对路径
                    var type: String,
                    var thumbnail: String, //缩略图地址，可能为空
                    var url : String? ="") : Parcelable{
    /**
     * Uses the thumbnail for display, and falls back to the local path when the thumbnail is
     * empty.
     */
    val image:String get() {
        return if(TextUtils.isEmpty(thumbnail)) {
            path
        }else {
            thumbnail
        }
    }

    /**
     * Reads the strings in the order writeToParcel writes them; !! throws if any string read is
     * null.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readString()!!,
            source.readString()!!
    )

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(path)
        dest.writeString(type)
        dest.writeString(thumbnail)
        dest.writeString(url)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UploadContent> = object : Parcelable.Creator<UploadContent> {
            override fun createFromParcel(source: Parcel): UploadContent = UploadContent(source)
            override fun newArray(size: Int): Array<UploadContent?> = arrayOfNulls(size)
        }
    }
}
