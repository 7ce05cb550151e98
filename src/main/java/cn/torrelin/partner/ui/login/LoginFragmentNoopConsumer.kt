/*
 * Consumer of strings that holds the login fragment and does nothing.
 */
package cn.torrelin.partner.ui.login

import io.reactivex.functions.Consumer

internal class LoginFragmentNoopConsumer<T>(private val fragment: LoginFragment) : Consumer<String> {
    @Throws(Exception::class)
    override fun accept(s: String) {


    }
}
