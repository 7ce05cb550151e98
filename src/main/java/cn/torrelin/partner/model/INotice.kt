/*
 * Contract for notice items, each giving non-null content, date and title strings.
 */
package cn.torrelin.partner.model

interface INotice {
    fun getContent():String;

    fun getDate():String;

    fun getTitle():String;
}
