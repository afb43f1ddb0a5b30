/*
 * Shows paged search results for a query passed in the fragment arguments, fetched as JSON track
 * arrays through SongFetch. onAttach stores the host activity, onCreateView builds the list,
 * adapter and scroll listener, and onActivityCreated reads the query and requests the first page
 * at offset 0. When the scroll listener calls onLoadMore, currentOffset advances and the next page
 * is requested. Each reply's tracks become SongInfoModel rows appended to SearchedSongsList, which
 * is the list the adapter shows. Taps and menu actions on a row come back through the
 * SongClickListenerOnline methods and go to the host activity or the playlist menu.
 */
package com.pelnotra.musicana.views.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.RecyclerViewScrollListener;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.network.SongFetch;
import com.pelnotra.musicana.presenters.OnLoadMoreListener;
import com.pelnotra.musicana.presenters.ResultInterface;
import com.pelnotra.musicana.presenters.SongClickListenerOnline;
import com.pelnotra.musicana.utils.SongMenuOptions;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.utils.Utility;
import com.pelnotra.musicana.views.activity.SearchSongOnline;
import com.pelnotra.musicana.views.adapters.NewSongsAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoundcloudFragment extends Fragment implements OnLoadMoreListener, SongClickListenerOnline {
    private AppCompatActivity activity;
    /**
     * newSongsAdapter is built on this same list, so rows appended here appear after
     * notifyDataSetChanged; nothing clears it, so pages pile up in request order.
     */
    private ArrayList<SongInfoModel> SearchedSongsList = new ArrayList<>();
    private NewSongsAdapter newSongsAdapter;
    private SongClickListenerOnline listenerOnline;
    private RecyclerView searchResultRecyclerview;
    private SongMenuOptions songMenuOptions;
    private ProgressBar searchProgress, loadMoreProgress;
    private LinearLayoutManager linearLayoutManager;
    private StorageUtil storageUtil;
    /**
     * Track offset of the last page requested: it starts at 0 and rises by 20 on each onLoadMore
     * that sends a request.
     */
    private Integer currentOffset = 0;
    private String query = "";
    private LinearLayout noResultLayout;
    /**
     * Length of the most recent non-empty reply; an empty reply leaves it unchanged, so it stays 0
     * only while no track has ever arrived.
     */
    private int responseLength = 0;

    /*fetching search results from SoundCloud*/
    private void getSoundcloudSearchResults(String query, int offset) {
        // offset counts tracks, not pages, and limit caps each reply at 20
        // tracks. query is appended to the URL as it is.
        String url=Utility.online("http://api.soundcloud.com/tracks.json?client_id=YOUR_SOUNDCLOUD_CLIENT_ID&q="+query+"&limit=20&offset="+offset);

        // The reply arrives later in Success or Error, and offset is captured from the enclosing
        // call, so each callback knows whether it answers the first page or a load-more.
        SongFetch.fetchSong(activity, new ResultInterface() {
            @Override
            public void Success(JSONArray response) {
                try {
                    if (response.length() != 0) {
                        responseLength = response.length();

                        for (int i = 0; i < response.length(); i++) {
                            final JSONObject songObj = response.getJSONObject(i);
                            String songName = songObj.getString("title");
                            // Strips each parenthesised part and the one space after it,
                            // non-greedily so separate groups go one by one: "Song (Remix) Live"
                            // becomes "Song Live".
                            songName=songName.replaceAll("\\(.*?\\) ?", "");
                            long songDuration=songObj.getLong("duration");
                            String songMediaURL=songObj.getString("id");
                            String artwork=songObj.getString("artwork_url");

                            // Both counters shown on the row are derived from the duration value,
                            // then shortened with K or M by cutting trailing digits.
                            String playCount= String.valueOf(songDuration);
                            String likesCount=String.valueOf(songDuration/21);
                            String likesCountFormatted;
                            String playCountFormatted;


                            // For likes, M cuts 7 digits, so 12345678 becomes "1M"; from 4 to 7
                            // digits, 3 are cut, so 45678 becomes "45K"; fewer than 4 digits show
                            // as they are.
                            if (likesCount.length()>=8) {
                                likesCountFormatted = likesCount.substring(0, likesCount.length() - 7)+"M";
                            }
                            else if (likesCount.length()>=4) {
                                likesCountFormatted = likesCount.substring(0, likesCount.length() - 3)+"K";
                            }
                            else
                                likesCountFormatted = likesCount;

                            // For plays, M cuts 6 digits, so 12345678 becomes "12M"; from 4 to 7
                            // digits, 3 are cut, so 1234 becomes "1K".
                            if (playCount.length()>=8) {
                                playCountFormatted = playCount.substring(0, playCount.length() - 6)+"M";
                            }
                            else if (playCount.length()>=4) {
                                playCountFormatted = playCount.substring(0, playCount.length() - 3)+"K";
                            }
                            else
                                playCountFormatted = playCount;

                            // The track id read above is replaced by a stream URL built from it,
                            // and that URL is what the row keeps as its media URL for playback.
                            songMediaURL=Utility.online("http://api.soundcloud.com/tracks/"+songMediaURL+"/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID");

                            // When present, the artwork URL has "large" replaced with "t500x500"
                            // before it is stored.
                            SongInfoModel infoModel = new SongInfoModel(123, songName, "123",
                                    "Play - "+playCountFormatted+"        Likes - "+likesCountFormatted, songDuration, songMediaURL, (artwork==null) ? "" : artwork.replace("large","t500x500"));

                            SearchedSongsList.add(infoModel);
                        }
                        // The first-page spinner hides once any page with tracks lands, and the
                        // list redraws with the appended rows.
                        searchProgress.setVisibility(View.GONE);
                        newSongsAdapter.notifyDataSetChanged();
                        // Only load-more requests show loadMoreProgress, so only they need to hide
                        // it here.
                        if (offset != 0) {
                            loadMoreProgress.setVisibility(View.GONE);
                        }
                    }else{
                        // An empty load-more page only ends the results shown: the no-result
                        // layout is for an empty first page.
                        searchProgress.setVisibility(View.GONE);
                        if (offset == 0)
                            noResultLayout.setVisibility(View.VISIBLE);
                        loadMoreProgress.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    searchProgress.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void Error(VolleyError error) {
                searchProgress.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.GONE);
            }

            @Override
            public void OnlineSuccess(JSONObject response) {

            }
        }, url);
    }

    /*init all views*/
    private void initViews(View view) {
        // Needs activity from onAttach, because the layout manager, menu options, storage and
        // adapter below are all built with it.
        noResultLayout = view.findViewById(R.id.noResultLayout);
        searchResultRecyclerview = view.findViewById(R.id.searchResultRecyclerview);
        linearLayoutManager = new LinearLayoutManager(activity);
        searchResultRecyclerview.setLayoutManager(linearLayoutManager);

        // Connects scrolling of the result list to onLoadMore on this fragment.
        RecyclerViewScrollListener recyclerViewScrollListener = new RecyclerViewScrollListener();
        recyclerViewScrollListener.setLinearLayoutManager(linearLayoutManager);
        recyclerViewScrollListener.setLoadMoreListener(this);
        searchResultRecyclerview.addOnScrollListener(recyclerViewScrollListener);

        searchProgress = view.findViewById(R.id.search_progress);
        loadMoreProgress = view.findViewById(R.id.loadMoreProgress);

        listenerOnline = this;
        songMenuOptions = new SongMenuOptions(activity);

        storageUtil = new StorageUtil(activity);

        searchResultRecyclerview.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_from_bottom));
        // The adapter shares SearchedSongsList with the fetch callbacks and reports row clicks
        // back to this fragment.
        newSongsAdapter = new NewSongsAdapter(SearchedSongsList, activity, listenerOnline, 2, searchResultRecyclerview);
        searchResultRecyclerview.setAdapter(newSongsAdapter);
    }

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel, int position, ArrayList<SongInfoModel> allSongs) {
        // Only the chosen song goes into the one-element list that is handed to
        // addToPlaylistForOnline.
        ArrayList<SongInfoModel> infoModels = new ArrayList<>();
        infoModels.add(songInfoModel);
        songMenuOptions.addToPlaylistForOnline(infoModels, storageUtil);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so the views the first fetch touches already exist; without
        // arguments no search starts and the list stays empty.
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            query = getArguments().getString("query");
            getSoundcloudSearchResults(query, currentOffset);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an AppCompatActivity host is stored; any other host leaves activity null.
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
    }

    @Override
    public void onClick(SongInfoModel songInfoModel, int position, ArrayList<SongInfoModel> allSongs) {
        ((SearchSongOnline) activity).playAudio(position, allSongs, songInfoModel, true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onLoadMore() {
        // If nothing has arrived for the first page, no request is made and the no-result layout
        // stays visible.
        if (currentOffset == 0 && responseLength == 0) {
            noResultLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.INVISIBLE);
        } else {
            // The offset grows by the limit per load-more: 0, 20, 40, and so on.
            currentOffset = currentOffset + 20;
            // The next page is requested before the spinner shows, and that request's callbacks
            // hide the spinner again.
            getSoundcloudSearchResults(query, currentOffset);
            loadMoreProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void playNow(SongInfoModel songInfoModel, int position, ArrayList<SongInfoModel> allSongs) {
        ((SearchSongOnline) activity).playAudio(position, allSongs, songInfoModel, true);
    }
}
