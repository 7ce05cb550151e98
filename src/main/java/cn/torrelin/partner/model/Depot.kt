/*
 * Store record that turns raw backend status codes into display labels and colours, exposes
 * storeCode and storeName as the id and name of IDepot, and can be sent between Android components
 * as a Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the
 * same order, or the fields are read back shifted.
 */
package cn.torrelin.partner.model

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import cn.torrelin.partner.api.IDepot

data class Depot(var storeName: String,//名字
                 val storeCode: String,//唯一编码
                 val isClose: Int,//(0：停止运营，1：运营中
                 val preSettlementInfo: String,//OPEN(已开通)NONACTIVATED(未开通),APPLYING(申请中),OPEN(已开通),CLOSED(已关闭),AUDIT_NOT_PASSED(审核不通过)
                 val onlineMerchantBank: String
) : IDepot, Parcelable {

    /**
     * Only 0 shows as closed; any other value, not just 1, shows as operating.
     */
    val depotStatus: String
        get() = if (isClose==0) "已关闭" else "运营中"

    /**
     * Codes outside the listed five fall back to the same closed label as CLOSED.
     */
    val bankStatus: String
        get() = when (preSettlementInfo) {
            "OPEN" -> "已开通"
            "AUDIT_NOT_PASSED" -> "审核不通过"
            "NONACTIVATED" -> "未开通"
            "APPLYING" -> "申请中"
            "CLOSED" -> "已关闭"
            else -> "已关闭"
        }

    /**
     * NONACTIVATED, CLOSED and unknown codes share the grey; the colour string is parsed again on
     * every read.
     */
    val bankStatusColor: Int
        get() = when (preSettlementInfo) {
            "OPEN" -> Color.parseColor("#28D3A6")
            "AUDIT_NOT_PASSED" -> Color.parseColor("#FF5657")
            "NONACTIVATED" -> Color.parseColor("#666666")
            "APPLYING" -> Color.parseColor("#3B9BFF")
            "CLOSED" -> Color.parseColor("#666666")
            else -> Color.parseColor("#666666")
        }

    override val id: String
        get() = storeCode

    override val name: String
        get() = storeName

    /**
     * Fields go out in primary-constructor order so the Parcel constructor can read them back one
     * for one.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(storeName)
        writeString(storeCode)
        writeInt(isClose)
        writeString(preSettlementInfo)
        writeString(onlineMerchantBank)

    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Depot> = object : Parcelable.Creator<Depot> {
            override fun createFromParcel(source: Parcel): Depot = Depot(source)
            override fun newArray(size: Int): Array<Depot?> = arrayOfNulls(size)
        }
    }

    /**
     * The !! asserts throw if the parcel holds a null string.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readString()!!,
            source.readString()!!
    )
}
