/*
 * Feeds a two-page pager with fragments from TabFragmentFactory. The titles array sets both the
 * page count and each tab's title.
 */
package com.galvizo.familytime.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.galvizo.familytime.base.BaseFragment;
import com.galvizo.familytime.base.TabFragmentFactory;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * Adding a page needs a title here and a matching case in getItem.
     */
    private String[] titles = {"记录", "待办"};

    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 return null, but getCount limits the pager to those two.
        BaseFragment fragment = null;
        switch (position) {
            case 0:
                fragment = TabFragmentFactory.getFragment(0);
                break;

            case 1:
                fragment = TabFragmentFactory.getFragment(1);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return titles.length;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
