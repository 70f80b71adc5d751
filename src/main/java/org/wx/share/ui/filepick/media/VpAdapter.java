/*
 * Gives the pager the fragment at each position from the list and the tab title from the parallel
 * array; the list's size sets the page count.
 */
package org.wx.share.ui.filepick.media;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The tabs of MediaActivity: fragment i under titles[i].
 */
public class VpAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragmentList;
    private String[] titles;

    public VpAdapter(FragmentManager fm, List<Fragment> fragmentList, String[] titles) {
        super(fm);
        // Keeps the caller's list itself, so later changes to it change the pages.
        this.fragmentList = fragmentList;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Throws if titles has fewer entries than fragmentList.
        return titles[position];
    }
}
