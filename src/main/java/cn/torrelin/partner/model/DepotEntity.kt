/*
 * Node of an organisation tree whose unitType names a level such as group, region, province, city,
 * depot or merchant, with checked and isExpand flags for a selection list. Children sit in
 * chindren: list copies them, isAllChecked and isAllProvinceChecked test selection one and two
 * levels down, and depotList flattens the grandchildren. Equality and hashing use orders, code and
 * name, while sorting uses code alone. Parceling recurses through the child list.
 */
package cn.torrelin.partner.model

import android.os.Parcel
import android.os.Parcelable
import com.biz.util.Lists

class DepotEntity(
        var name: String = "",//名字
        var code: String = "",//唯一编码
        var orders: Int = 0,//排序
        var checked: Boolean = false,//是否选中
        var isExpand: Boolean = false,//是否展开
        var unitType: String? = null,//组织角色 MERCHANT_GROUP-集团/REGIONAL-区/PROVINCIAL-省/MUNICIPAL-市/DEPOT-仓库/MERCHANT-加盟商
        var chindren: MutableList<DepotEntity>? = null//子类
) : Comparable<DepotEntity>, Parcelable {

    /**
     * checked, isExpand, unitType and children are ignored, so toggling selection never changes
     * equality or hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        other as DepotEntity
        if (orders != other.orders) return false
        if (code != other.code) return false
        if (name != other.name) return false
        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + orders
        return result
    }

    val id: String get() = code
    val title: String get() = name
    /**
     * True when each child has all of its own children checked; with no children it returns true,
     * since 0 equals 0.
     */
    val isAllProvinceChecked: Boolean get() {
        val list = list
        return list.filter { it.isAllChecked }.size == list.size
    }

    /**
     * Example: three children with two checked gives 2 against 3, so false; null or empty children
     * gives true.
     */
    val isAllChecked: Boolean get() {
        val list = list
        return list.filter { it.checked }.size == list.size
    }

    /**
     * Builds a new list on each call, so adding to it leaves chindren unchanged.
     */
    val list: MutableList<DepotEntity> get() {
        val result = Lists.newArrayList<DepotEntity>()
        if (Lists.isNotEmpty(chindren)) {
            result.addAll(chindren!!)
        }
        return result
    }

    /**
     * Precondition: every child must have a non-null chindren list, or the !! assert throws.
     */
    val depotList: MutableList<DepotEntity> get() {
        val result = Lists.newArrayList<DepotEntity>()
        if (Lists.isNotEmpty(chindren)) {
            for (entity in chindren!!) {
                result.addAll(entity.chindren!!)
            }
        }
        return result
    }

    /**
     * Compares code strings lexically, so "10" sorts before "9".
     */
    override fun compareTo(other: DepotEntity): Int {
        return code.compareTo(other.code)
    }

    /**
     * writeTypedList writes each child through its own writeToParcel, so the whole subtree is
     * written depth-first.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(name)
        writeString(code)
        writeInt(orders)
        writeInt((if (checked) 1 else 0))
        writeInt((if (isExpand) 1 else 0))
        writeString(unitType)
        writeTypedList(chindren)
    }

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DepotEntity> = object : Parcelable.Creator<DepotEntity> {
            override fun createFromParcel(source: Parcel): DepotEntity = DepotEntity(source)
            override fun newArray(size: Int): Array<DepotEntity?> = arrayOfNulls(size)
        }
    }

    /**
     * Booleans are rebuilt from the 1/0 ints; createTypedArrayList rebuilds the children with
     * CREATOR, and a null child list written earlier reads back as null.
     */
    constructor(source: Parcel) : this(
            source.readString()!!,
            source.readString()!!,
            source.readInt(),
            source.readInt() == 1,
            source.readInt() == 1,
            source.readString(),
            source.createTypedArrayList(DepotEntity.CREATOR)
    )
}
