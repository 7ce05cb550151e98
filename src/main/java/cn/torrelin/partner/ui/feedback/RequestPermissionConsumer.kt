/*
 * Folds each emitted Permission of the initial request into the shared flag, which stays true only
 * if every one is granted.
 */
package cn.torrelin.partner.ui.feedback

import com.tbruyelle.rxpermissions2.Permission

import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

class RequestPermissionConsumer(private val  allGrant: Ref.BooleanRef) : Consumer<Permission> {
    override fun accept(t: Permission) {
        if(t.granted){
            allGrant.element = allGrant.element and t.granted
        }else{
            allGrant.element = false
        }
    }
}
