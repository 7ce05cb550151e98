/*
 * Hands the pager fragments and titles straight from the given lists, which are kept without
 * copying.
 */
package com.biz.base;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over fragments with their titles, paired by index. Pages learn their visibility through
 * setUserVisibleHint.
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final List<String> titles;

    public FragmentAdapter(FragmentManager fm, List<Fragment> fragments, List<String> titles) {
        // This behaviour sends setUserVisibleHint as pages change, which BaseLazyFragment checks
        // before its lazyLoad.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles may be null or shorter than the fragments: with 3 fragments and 2 titles, page 2
        // has no title.
        return titles == null || position >= titles.size() ? null : titles.get(position);
    }
}
