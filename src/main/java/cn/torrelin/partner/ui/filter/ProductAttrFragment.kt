/*
 * Product attribute panel, built like the channel panel: it starts the attribute load and shows
 * results through the shared observer. On OK it posts the tagged entity, or a placeholder built
 * from a fixed string, to getAttr. It then closes via onBackPressed, whose hide puts "attr" on
 * dismiss.
 */
package cn.torrelin.partner.ui.filter

import android.os.Bundle
import android.view.View
import android.widget.Button

import cn.torrelin.partner.R
import cn.torrelin.partner.dao.FilterEntity

class ProductAttrFragment : BaseFilterFragment() {

    override fun getType(): String {
        return "attr"
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.loadAttr()

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (view.tag != null) {
                    mViewModel.getAttr.postValue(view.tag as FilterEntity)
                } else {
                    mViewModel.getAttr.postValue(FilterEntity("", "商品属性"))
                }
                onBackPressed()
            }
        })

        mViewModel.attr.observe(this, observer)
    }
}
