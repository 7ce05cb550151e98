/*
 * Contract for entries that expose an optional name and an optional id.
 */
package cn.torrelin.partner.api

interface IDepot {
    val name: String?

    val id: String?
}
