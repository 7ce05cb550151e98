/*
 * Holds image URLs, starting empty, with appPageFlag defaulting to 4.
 */
package cn.torrelin.partner.model

import com.biz.util.Lists

class ImageInfo() {
    var imgUrls: ArrayList<String> = Lists.newArrayList()
    var appPageFlag = 4
}
