/*
 * Feeds a pager with the fragments in a list given at construction, one page per element in list
 * order. The list is kept by reference, so it must be non-null, and getCount reads its current
 * size.
 */
package com.drasalin.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter
{
    private List<Fragment> mfs;
    
    public TabFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments)
    {
        super(fm);
        this.mfs = fragments;
    }
    
    @Override
    public Fragment getItem(int postion)
    {
        return mfs.get(postion);
    }
    
    @Override
    public int getCount()
    {
        return mfs.size();
    }
    
}
