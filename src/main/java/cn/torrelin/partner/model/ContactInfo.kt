/*
 * Holds contact and enterprise owner details as mutable fields, with phones kept as Long
 * defaulting to 0 and text defaulting to empty.
 */
package cn.torrelin.partner.model

class ContactInfo {

    /**
     * 对外联系人电话
     */
    var contactPhone: Long = 0

    /**
     * 对外联系人姓名
     */
    var contactName = ""

    /**
     * 企业法人姓名
     */
    var legalRepresentativeName = ""

    /**
     * 企业股东手机
     */
    var enterpriseOwnerPhone: Long = 0;

    /**
     * 企业股东身份证号
     */
    var enterpriseOwnerIdCard = ""

    /**
     * 进入页面标识
     */
    var  appPageFlag = 1
}
