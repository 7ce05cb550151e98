/*
 * Lets the user pick a product type: it asks the view model to load types, which the inherited
 * observer then shows. On OK it posts the chosen entry, or a default, to getType and goes back.
 */
package cn.torrelin.partner.ui.filter

import android.os.Bundle
import android.view.View
import android.widget.Button
import cn.torrelin.partner.R
import cn.torrelin.partner.dao.FilterEntity

class ProductTypeFragment:BaseFilterFragment() {
    override fun getType():String {
        return "type"
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.loadType()
        view.findViewById<Button>(R.id.btn_ok).setOnClickListener { v ->
            if (v.tag!=null){
                // postValue hands the update to the main thread later, so observers get it after
                // onBackPressed has already run.
                mViewModel.getType.postValue(v.tag as FilterEntity)
            } else {
                // nothing selected: fall back to the default category entry
                mViewModel.getType.postValue(FilterEntity("","商品品类"))
            }
            onBackPressed()
        }
        mViewModel.type.observe(this,observer)
    }
}
