/*
 * Reactive completion action that does nothing, for callers that need one.
 */
package cn.torrelin.partner.ui.feedback

import io.reactivex.functions.Action

val NoOpAction = Action { }
