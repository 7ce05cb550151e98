/*
 * The three states a Resource can report: success, error or loading.
 */
package cn.torrelin.partner.vo

enum class  Status{
    SUCCESS,ERROR,LOADING
}
