package cn.torrelin.partner.model

class EnterpriseOpenInfo {

    var bankCode: String? = null
    var bankCardCode: String? = null
    var bankAccountName: String? = null

    /**
     * 字段类型
     * 补充信息0不申请联动优势用户
     * 补充店铺信息1申请联动优势用户
     * 补充企业信息2申请联动优势用户
     * 开户信息3申请联动优势用户
     */
    var appPageFlag = 3

    /**
     * bankAccountType: 82-对公 42-对私
     */
    var bankAccountType: Int = 0

}
