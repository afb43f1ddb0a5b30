/*
 * Pages online search results across two tabs. Each tab is a new fragment built in getItem that
 * receives the search text under the "query" argument: position 0 gets FanburstFragment and
 * position 1 gets SoundcloudFragment. addFragment records the page count and the tab titles, and
 * the query it was last given is the one every page receives.
 */
package com.pelnotra.musicana.views.adapters;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelnotra.musicana.views.fragments.FanburstFragment;
import com.pelnotra.musicana.views.fragments.SoundcloudFragment;

import java.util.ArrayList;

public class SearchOnlineAdapter extends FragmentStatePagerAdapter {

    private ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
    private ArrayList<String> fragmentTitleList = new ArrayList<>();
    private String query = "";

    public SearchOnlineAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title, String query) {
        fragmentArrayList.add(fragment);
        fragmentTitleList.add(title);
        // Each call overwrites the shared query, so pages created afterwards all search for the
        // last value passed.
        this.query = query;
    }

    @Override
    public int getCount() {
        return fragmentArrayList.size();
    }

    public Fragment getFragment(int position) {
        // Returns the instance given to addFragment, which is a different object from the one
        // getItem creates for that position.
        return fragmentArrayList.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new FanburstFragment();
                Bundle args = new Bundle();
                args.putString("query", query);
                fragment.setArguments(args);
                break;

            case 1:
                fragment = new SoundcloudFragment();
                Bundle args2 = new Bundle();
                args2.putString("query", query);
                fragment.setArguments(args2);
                break;
        }
        return fragment;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return fragmentTitleList.get(position);
    }
}
