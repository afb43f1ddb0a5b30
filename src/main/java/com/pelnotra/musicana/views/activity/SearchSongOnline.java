/*
 * Shows online search results for the query in the "Resultquery" intent extra as two tabs. Each
 * tab is a fragment that receives the same query through SearchOnlineAdapter. The query is logged
 * as an Answers search event before the tabs are built. Without the extra, the pager is given no
 * adapter.
 */
package com.pelnotra.musicana.views.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SearchEvent;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.views.adapters.SearchOnlineAdapter;
import com.pelnotra.musicana.views.fragments.FanburstFragment;
import com.pelnotra.musicana.views.fragments.SoundcloudFragment;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

public class SearchSongOnline extends BaseActivity {

    private static final String TAG = SearchSongOnline.class.getName();
    private ViewPager searchViewpager;
    private SmartTabLayout viewpagertab;
    private SearchOnlineAdapter searchOnlineAdapter;

    public void goBackFromSearch(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_searchsong_online, findViewById(R.id.container));

        searchViewpager = findViewById(R.id.search_viewpager);
        viewpagertab = findViewById(R.id.viewpagertab);
        // setUpSearchLists replaces this adapter with a new one.
        searchOnlineAdapter = new SearchOnlineAdapter(getSupportFragmentManager());

        if (getIntent().hasExtra("Resultquery")) {
            String resultQuery = getIntent().getExtras().getString("Resultquery");
            Answers.getInstance().logSearch(new SearchEvent().putQuery(resultQuery));
            setUpSearchLists(resultQuery);
        }
    }

    private void setUpSearchLists(String query) {

        searchOnlineAdapter = new SearchOnlineAdapter(getSupportFragmentManager());
        // Tab titles are the singular playlist string followed by " 1" and " 2".
        searchOnlineAdapter.addFragment(new FanburstFragment(), getString(R.string.Playlist_singular) + " 1", query);
        searchOnlineAdapter.addFragment(new SoundcloudFragment(), getString(R.string.Playlist_singular) + " 2", query);
        searchViewpager.setAdapter(searchOnlineAdapter);
        // Called after setAdapter, so the tab strip can read the pages the pager already has.
        viewpagertab.setViewPager(searchViewpager);
    }
}
