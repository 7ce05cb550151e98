package cn.torrelin.partner.model

/**
 * Temporary OSS credentials for the certificate uploads.
 */
class OssEntity(
        var accessKeyId: String? = null,
        var accesskeySecret: String? = null,
        var bucket: String? = null,
        var endPoint: String? = null,
        var ossToken: String? = null
)
