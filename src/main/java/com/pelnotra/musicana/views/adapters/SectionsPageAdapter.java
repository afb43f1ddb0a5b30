/*
 * Supplies a view pager with fragments and tab titles registered through addFragment, returning
 * the stored instances rather than creating new ones.
 */
package com.pelnotra.musicana.views.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelnotra.musicana.views.fragments.OnlinePlaySupport;

import java.util.ArrayList;
import java.util.List;

public class SectionsPageAdapter extends FragmentStatePagerAdapter {

    public final List<Fragment> FragmentList = new ArrayList<>();
    private final List<String> FragmentTitleList = new ArrayList<String>();

    public SectionsPageAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment, String title, int position) {
        // The fragment is inserted at the given index, shifting later ones along, while its title
        // is simply appended to the end.
        FragmentList.add(position, fragment);
        FragmentTitleList.add(title);
    }

    @Override
    public int getCount() {
        return FragmentList.size();
    }

    public Fragment getFragment(int position) {
        return FragmentList.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        return FragmentList.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return FragmentTitleList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Pages implementing OnlinePlaySupport report POSITION_NONE, so the pager rebuilds them on
        // each notifyDataSetChanged; every other page keeps its state.
        return object instanceof OnlinePlaySupport ?
                POSITION_NONE :
                POSITION_UNCHANGED;
    }

}
