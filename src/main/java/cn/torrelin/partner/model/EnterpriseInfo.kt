/*
 * Holds an enterprise name and licence number for a form step, with appPageFlag defaulting to 2
 * and merchantType to PERSONAL (1).
 */
package cn.torrelin.partner.model

class EnterpriseInfo {


    var enterpriseName: String? = null
    var businessLicenseNo: String? = null


    /**
     * 字段类型
     * 补充信息0不申请联动优势用户
     * 补充店铺信息1申请联动优势用户
     * 补充企业信息2申请联动优势用户
     * 开户信息3申请联动优势用户
     */
    var appPageFlag = 2

    /**
     * 商户类型，取值见 PERSONAL、ENTERPRISE
     */
    var merchantType = 1

    companion object {
        const val ENTERPRISE = 2
        const val PERSONAL = 1
    }
}
