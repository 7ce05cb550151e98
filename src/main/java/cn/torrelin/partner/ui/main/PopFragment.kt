package cn.torrelin.partner.ui.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import cn.torrelin.partner.R

/**
 * The overlay MainActivity puts over its window when the user may open a settlement account; a tap closes it.
 */
class PopFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_pop_layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.setOnClickListener { parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss() }
    }
}
