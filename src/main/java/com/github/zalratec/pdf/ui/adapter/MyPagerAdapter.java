/*
 * Supplies the two home tabs, recent files and all files, to a ViewPager through
 * FragmentPagerAdapter, with their titles read from string resources once at construction. getItem
 * builds a new fragment for a tab index and records it in a map, which getFragmentAtPosition later
 * reads to reach that fragment.
 */
package com.github.zalratec.pdf.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.bs.reader.pdfviewer.R;
import com.github.zalratec.pdf.base.BaseFragment;
import com.github.zalratec.pdf.ui.fragment.AllFileFragment;
import com.github.zalratec.pdf.ui.fragment.RecentlyFragment;

import java.util.HashMap;

public class MyPagerAdapter extends FragmentPagerAdapter {

    /**
     * Tab indexes; they match the order of tabTitles, whose length of 2 is the page count.
     */
    public static final int TAB_RECENTLY = 0;
    public static final int TAB_ALL_FILE = 1;

    private String tabTitles[];

    /**
     * Holds the last fragment getItem built for each index; getFragmentAtPosition returns null for
     * an index that getItem has not yet been called with.
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, BaseFragment> mPageReferenceMap = new HashMap<>();

    public MyPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        tabTitles = new String[]{
                context.getString(R.string.recently),
                context.getString(R.string.all_file)
        };
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment f = null;
        switch (position) {
            case TAB_RECENTLY:
                f = new RecentlyFragment();
                break;
            case TAB_ALL_FILE:
                f = new AllFileFragment();
                break;
        }

        // A later call for the same index replaces the earlier entry.
        mPageReferenceMap.put(position, f);
        return f;
    }

    public BaseFragment getFragmentAtPosition(int position) {
        return mPageReferenceMap.get(position);
    }

    @Override
    public int getCount() {
        return tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Index as used by the ViewPager, from 0 to getCount minus 1.
        return tabTitles[position];
    }
}
