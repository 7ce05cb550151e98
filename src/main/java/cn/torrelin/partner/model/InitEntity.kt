/*
 * Carries startup data: four FilterEntity option lists, plus openBank (default false) and
 * serviceTel (default empty).
 */
package cn.torrelin.partner.model

import cn.torrelin.partner.dao.FilterEntity

class InitEntity(
        var commodityAttrCombox: List<FilterEntity>,
        var commodityclassCombox: List<FilterEntity>,
        var channelCombox: List<FilterEntity>,
        var systemconfigCombox: List<FilterEntity>,
        var openBank: Boolean = false,
        var serviceTel: String = ""
)
