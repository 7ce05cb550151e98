/*
 * A full-screen search page that shows a user's saved search keys for one type and records new
 * ones. In onAttach the subclass's initType value goes to SearchViewModel.setType, which posts the
 * entity that starts the history query. The view then observes history to fill a list of a title
 * row, one row per key and a clear button. Typing a key and pressing search or Enter, or tapping a
 * saved row, calls saveHistory. Each post to searchKeyEntity reloads the list and closes the
 * keyboard.
 */
package cn.torrelin.partner.ui.search

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import cn.torrelin.partner.R
import cn.torrelin.partner.dao.SearchKeyEntity
import cn.torrelin.partner.ui.base.IBaseFragment

import com.biz.base.BaseRecyclerViewAdapter
import com.biz.base.BaseViewHolder
import com.biz.base.FragmentBackHelper
import com.biz.util.DrawableHelper
import com.biz.util.Lists
import com.biz.util.Utils
import com.gyf.immersionbar.ImmersionBar

abstract class SearchFragment : IBaseFragment<SearchViewModel>(), FragmentBackHelper
{
    // Removes this fragment from the activity with a fade and returns true; the cancel button uses
    // the same path. commitAllowingStateLoss lets the removal go through without throwing even
    // after the activity's state has been saved.
    override fun onBackPressed(): Boolean
    {
        baseActivity.supportFragmentManager
                .beginTransaction()
                .setCustomAnimations(R.anim.abc_fade_in, R.anim.abc_fade_out)
                .remove(this)
                .commitAllowingStateLoss()
        return true
    }

    override fun onAttach(context: Context)
    {
        super.onAttach(context)
        // The view model has to exist before setType. Posting the type is what feeds the history
        // switchMap, so without it the list never loads.
        initViewModel(SearchViewModel::class.java, false, false)
        mViewModel.setType(initType())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? = inflater.inflate(R.layout.fragment_search_layout, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)
        // Sets a white window background so the page does not show the activity's own background.
        baseActivity.window.setBackgroundDrawableResource(R.color.white)
        view.findViewById<TextView>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?)
            {
                onBackPressed()
            }
        })
        view.findViewById<EditText>(R.id.edit_search)
                .setCompoundDrawablesWithIntrinsicBounds(DrawableHelper.getDrawable(baseActivity, R.drawable.vector_search),
                        null,
                        null,
                        null)

        view.findViewById<EditText>(R.id.edit_search).setOnKeyListener(object : View.OnKeyListener
        {
            override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean
            {
                // Acts on the search key or Enter only on release, so one press saves once. Returning
                // false leaves the key to the EditText's own handling.
                if ((keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_ENTER) && event.action == KeyEvent.ACTION_UP)
                {
                    // Drops focus whether or not the text is empty.
                    v.clearFocus()
                    var key = view.findViewById<EditText>(R.id.edit_search).text.toString()
                    if (!TextUtils.isEmpty(key))
                    {
                        dismissKeyboard()
                        mViewModel.saveHistory(key)
                    }
                }
                return false
            }
        })
        val adapter = IAdapter(mViewModel)
        view.findViewById<RecyclerView>(R.id.list).adapter = adapter
        // Every history emission rebuilds the adapter. line1 is shown only while at least one
        // entry exists.
        mViewModel.history.observe(this, object : Observer<List<SearchKeyEntity>>
        {
            override fun onChanged(t: List<SearchKeyEntity>?)
            {
                if (Lists.getLength(t) > 0)
                {
                    adapter.setList(t!!)
                    view.findViewById<View>(R.id.line1).visibility = View.VISIBLE
                }
                else
                {
                    adapter.clearAll()
                    view.findViewById<View>(R.id.line1).visibility = View.GONE
                }

            }
        })
        // Fires on every post, including the one from setType, so the keyboard also closes when
        // the page first loads.
        mViewModel.searchKeyEntity.observe(this, object : Observer<SearchKeyEntity>
        {
            override fun onChanged(t: SearchKeyEntity?)
            {
                dismissKeyboard()
            }

        })
    }

    // Hides the keyboard before the base pause work, so it does not stay open after leaving the
    // page.
    override fun onPause()
    {
        dismissKeyboard()
        super.onPause()
    }

    // Wraps the entries in extra rows. For example, 3 entries give 5 rows: row 0 is the title,
    // rows 1 to 3 show entries 0 to 2, and row 4 is the clear button. An empty list gives 0 rows,
    // so neither the title nor the button shows.
    private class IAdapter(val viewModel: SearchViewModel) : BaseRecyclerViewAdapter<SearchKeyEntity>()
    {

        // Title row first and clear button last, around the history entries
        override fun getItemCount(): Int =
                if (Lists.getLength(mList) > 0) super.getItemCount() + 2 else 0

        override fun getItemViewType(position: Int): Int
        {
            // Type 1 is the title and type 3 is the button. Entry rows take the base adapter's
            // type, and onBindViewHolder binds only type 0.
            return if (position == 0) 1 else if (position == itemCount - 1) 3 else super.getItemViewType(position)
        }

        /**
         * The title row and entry rows share one layout and differ only in colour. The title text
         * is set once here, since onBindViewHolder never binds it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder =
                if (viewType == 1)
                {
                    val holder = BaseViewHolder(inflater(R.layout.item_title_layout, parent))
                    holder.itemView.findViewById<TextView>(R.id.title).setTextColor(getColor(R.color.color_212121))
                    holder.itemView.findViewById<TextView>(R.id.title).setText("历史记录")
                    holder
                }
                else if (viewType == 3)
                {
                    // Builds the clear button in code. It is padded 48dp on each side and 24dp top
                    // and bottom, and has a pressed and a normal rounded stroke background.
                    val layout = FrameLayout(parent.context)
                    layout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    val padding = Utils.dip2px(parent.context, 48f)
                    layout.setPadding(padding, padding / 2, padding, padding / 2)
                    val button = Button(parent.context)

                    button
                            .setBackgroundDrawable(DrawableHelper.newSelector(DrawableHelper.createShapeStrokeDrawable(context, R.color.color_transparent, R.color.color_f5f5f5, 30),
                                    DrawableHelper.createShapeStrokeDrawable(context, R.color.color_transparent_half, R.color.color_f5f5f5, 30)))
                    button.setText("清空历史记录")
                    button.setTextColor(getColor(R.color.color_666666))
                    layout.addView(button)
                    button.setOnClickListener(object : View.OnClickListener
                    {
                        override fun onClick(v: View?)
                        {
                            // Passes the entries the adapter holds now, so only those rows are
                            // deleted.
                            viewModel.clearAll(list)
                        }
                    })
                    BaseViewHolder(layout)
                }
                else
                {
                    val holder = BaseViewHolder(inflater(R.layout.item_title_layout, parent))
                    holder.itemView.findViewById<TextView>(R.id.title).setTextColor(getColor(R.color.color_666666))
                    holder
                }

        override fun onBindViewHolder(holder: BaseViewHolder, position: Int)
        {
            if (getItemViewType(position) == 0)
            {
                // Subtracts one to skip the title row at position 0.
                val key = getItem(position - 1).searchValue;
                holder.itemView.findViewById<TextView>(R.id.title).setText(key)

                holder.itemView.setOnClickListener(object : View.OnClickListener
                {
                    override fun onClick(v: View?)
                    {
                        // Tapping a saved key saves it again, which refreshes its timestamp and
                        // reloads the list.
                        viewModel.saveHistory(key)
                    }
                })
            }
        }

    }


    override fun initImmersionBar()
    {
        // Uses view!!, so this throws if it is called while the fragment has no view.
        ImmersionBar.with(this)
                .titleBar(view!!.findViewById<View>(R.id.layout_title))
                .statusBarColor(R.color.white)
                .statusBarDarkFont(true, 0.2f)
                .init()
    }

    override fun isImmersionBarEnabled(): Boolean = true

    // Subclasses return the history type, for example 1 or 2. It is passed to setType and then
    // stored on every saved key and used to filter them.
    abstract fun initType(): Int
}
