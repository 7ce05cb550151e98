/*
 * Pairs a picture code with a uuid; both are required at construction.
 */
package cn.torrelin.partner.model

class Captcha {
    var picCode: String
    var uuid: String

    constructor(picCode: String, uuid: String) {
        this.picCode = picCode
        this.uuid = uuid
    }
}
