/*
 * Contract for items that expose an optional title and an integer icon.
 */
package cn.torrelin.partner.api

interface IData {
    val title: String?

    val icon: Int
}
