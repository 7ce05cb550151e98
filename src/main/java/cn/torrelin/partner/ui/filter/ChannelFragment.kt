/*
 * Channel panel: after the base setup it loads the channel list and shows it through the shared
 * observer. On OK it posts the picked entity, or a placeholder entity, to getChannel, then closes
 * through onBackPressed.
 */
package cn.torrelin.partner.ui.filter

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button

import cn.torrelin.partner.R
import cn.torrelin.partner.dao.FilterEntity

class ChannelFragment : BaseFilterFragment() {

    override fun getType(): String {
        return "channel"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mViewModel.loadChannel()

        view.findViewById<Button>(R.id.btn_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (view.tag != null) {
                    // postValue hands the value to the main thread later, so observers see the
                    // choice after this click returns.
                    mViewModel.getChannel.postValue(view.tag as FilterEntity)
                } else {
                    mViewModel.getChannel.postValue(FilterEntity("", "渠道"))
                }
                onBackPressed()
            }
        })

        mViewModel.channel.observe(this@ChannelFragment, observer)
    }
}
