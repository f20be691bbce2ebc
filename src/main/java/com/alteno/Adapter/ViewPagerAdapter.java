/*
 * Creates the fragments for a tabbed pager. The tab count comes from the constructor, and getItem
 * builds a fresh View_Profile_Fragment for positions 0 and 1.
 */
package com.alteno.Adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.alteno.Fragment.View_Profile_Fragment;

public class ViewPagerAdapter extends FragmentStatePagerAdapter {

    int mNumOfTabs;

    public ViewPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new View_Profile_Fragment();
            case 1:
                return new View_Profile_Fragment();
            // Any other position gets null, so only the first two tabs have a fragment.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
