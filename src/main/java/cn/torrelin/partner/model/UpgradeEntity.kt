/*
 * An available app version: its number, its notes, whether the update is forced, and a download
 * address with a preset default.
 */
package cn.torrelin.partner.model

class UpgradeEntity(
        var versionNumber: String="",//版本号
        var instructions: String="",//更新说明
        var coerce: Boolean = false,//是否强制更新
        var url: String = "https://sj.qq.com/myapp/detail.htm?apkName=io.dcloud.H5F5B371D")//更新地址
