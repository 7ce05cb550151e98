/*
 * A heading with its display text and a resource id, which default to empty and zero.
 */
package cn.torrelin.partner.model

class TitleEntity (var title:String,var text:String="",var resId:Int =0){
}
