/*
 * Name and value entry that nests further entries as children, forming a tree.
 */
package cn.torrelin.partner.model

class FeedbackException(
        var name: String? = null,
        var value: String? = null,
        var children: MutableList<FeedbackException>? = null
)
