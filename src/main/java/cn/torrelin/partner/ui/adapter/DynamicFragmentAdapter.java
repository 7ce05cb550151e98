/*
 * Pager adapter over a replaceable list of Fragment objects, built on FragmentStatePagerAdapter.
 * updateData swaps the list and triggers notifyDataSetChanged, which makes the pager ask
 * getItemPosition about each shown fragment. Fragments no longer in the list then go to
 * destroyItem, which removes them directly. instantiateItem makes the pager show the list's
 * current fragment even when the base class still holds an older one for that slot. saveState
 * returns null, so no page state goes into the saved instance state.
 */
package cn.torrelin.partner.ui.adapter;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class DynamicFragmentAdapter extends FragmentStatePagerAdapter {
    /**
     * Public and mutable; it is the single source for getItem, getCount and the position checks,
     * so edits outside updateData take effect only after notifyDataSetChanged.
     */
    public List<Fragment> mFragments = new ArrayList<Fragment>();
    /**
     * Kept for the manual add and remove transactions that bypass the base class.
     */
    private FragmentManager mFragmentManager;

    public DynamicFragmentAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        mFragmentManager = fm;
        if (fragments == null) return;
        mFragments.addAll(fragments);
    }

    public void updateData(List<Fragment> fragments) {
        if (fragments == null) return;
        mFragments.clear();
        mFragments.addAll(fragments);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    /**
     * Example: list [A,B] replaced by [B,C]; B keeps position 0, A gets POSITION_NONE and is
     * destroyed.
     */
    @Override
    public int getItemPosition(Object object) {
        // 已添加且仍在列表中的 Fragment 保持其位置，否则让 ViewPager 重新创建
        Fragment fragment = (Fragment) object;
        if (fragment.isAdded() && mFragments.contains(object)) {
            return mFragments.indexOf(fragment);
        }
        return PagerAdapter.POSITION_NONE;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The base class may hand back a fragment it cached for this slot before the list was
        // replaced.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        Fragment newFragment = mFragments.get(position);
        if (fragment == newFragment) return fragment;
        // Committed now so the fragment is attached before the pager uses the returned object.
        mFragmentManager.beginTransaction().add(container.getId(), newFragment).commitNowAllowingStateLoss();
        return newFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // 已不在列表中的 Fragment 直接从 FragmentManager 移除
        if (mFragments.contains(fragment)) {
            // Fragments still in the list go through the base class, which records their state.
            super.destroyItem(container, position, fragment);
        } else {
            mFragmentManager.beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
    }

    @Override
    public Parcelable saveState() {
        return null;
    }
}
