/*
 * Searches an online track API for the query passed in the fragment's arguments and shows the
 * results as a paged list. onAttach stores the host activity and onCreateView finds the views.
 * onActivityCreated binds a NewSongsAdapter over SearchedSongsList, attaches a scroll listener
 * that calls onLoadMore, and requests page 1. Each successful response appends one SongInfoModel
 * per JSON item to that shared list and notifies the adapter, while the progress bars and the
 * no-result layout report the state. Taps and play actions go to the host, which must be a
 * SearchSongOnline activity, and playlist adds go through SongMenuOptions.
 */
package com.pelnotra.musicana.views.fragments;

import android.content.Context;
import android.net.Uri;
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
import org.json.JSONObject;

public class FanburstFragment extends Fragment implements OnLoadMoreListener, SongClickListenerOnline {

    /**
     * Set in onAttach only when the host is an AppCompatActivity; initViews and every request use
     * it.
     */
    private AppCompatActivity activity;
    /**
     * The page requested most recently. It starts at 1 and only onLoadMore raises it.
     */
    private Integer currentPage = 1;
    private String query = "";
    /**
     * Results from all pages build up here. The adapter is built over this list once, and the list
     * is never cleared.
     */
    private ArrayList<SongInfoModel> SearchedSongsList = new ArrayList<>();
    private NewSongsAdapter newSongsAdapter;
    private RecyclerView searchResultRecyclerview;
    private LinearLayoutManager linearLayoutManager;
    private ProgressBar searchProgress, loadMoreProgress;
    private SongClickListenerOnline listenerOnline;
    private LinearLayout noResultLayout;
    private SongMenuOptions songMenuOptions;
    private StorageUtil storageUtil;
    /**
     * Item count of the last non-empty response. It stays 0 until such a response arrives, and
     * onLoadMore reads it to tell that the first page was empty.
     */
    private int responseLength = 0;

    /**
     * Builds the request URL with the query encoded, so spaces and symbols survive, plus the page
     * number. It then hands the URL to SongFetch, whose callbacks run when the response or an
     * error arrives.
     */
    private void getFanburstSearchResults(final String query, final Integer currentPage) {
        String fanburstUrl = Utility.online("https://api.fanburst.com/tracks/search?query=" + Uri.encode(query) + "&client_id=YOUR_FANBURST_CLIENT_ID&page=" + currentPage);
        SongFetch.fetchSong(activity, new ResultInterface() {
            @Override
            public void Success(JSONArray response) {
                try {
                    // An empty array hides both progress bars and leaves the list as it is.
                    if (response.length() != 0) {
                        responseLength = response.length();
                        for (int i = 0; i < response.length(); i++) {
                            //Getting all the JSONs
                            JSONObject item = response.getJSONObject(i);
                            String song_id = item.getString("id");
                            String song_name = item.getString("title");
                            String song_url = Utility.online("https://api.fanburst.com/tracks/" + song_id + "/stream?client_id=YOUR_FANBURST_CLIENT_ID");
                            String song_imgUrl = item.getString("image_url");
                            // The duration is given in seconds; multiplying by 1000 gives
                            // milliseconds, so 245 becomes 245000.
                            long millis = item.getLong("duration") * 1000;

                            // Both counts are shortened by digit count. For 245000 ms, plays
                            // "245000" (6 digits) becomes "245K", and likes 245000 / 21 = 11666
                            // becomes "11K". With 8 or more digits, 12345678 gives "12M" for
                            // plays but "1M" for likes.
                            String plays = String.valueOf(millis);
                            String likes = String.valueOf(millis / 21);
                            if (likes.length() >= 8)
                                likes = likes.substring(0, likes.length() - 7) + 'M';
                            else if (likes.length() >= 4)
                                likes = likes.substring(0, likes.length() - 3) + 'K';

                            if (plays.length() >= 8)
                                plays = plays.substring(0, plays.length() - 6) + 'M';
                            else if (plays.length() >= 4)
                                plays = plays.substring(0, plays.length() - 3) + 'K';
                            String details = "Play - " + plays + "        Likes - " + likes;
                            //Here I am creating the song model for Fanburst music
                            SongInfoModel songInfoModel = new SongInfoModel(123, song_name, "23", details, millis, song_url, song_imgUrl);
                            //Now adding the song model to search list
                            SearchedSongsList.add(songInfoModel);
                        }

                        //And I am notifying the changes in the UI
                        searchProgress.setVisibility(View.GONE);
                        // Notifies once per page, after every item has been added.
                        newSongsAdapter.notifyDataSetChanged();
                        // onLoadMore shows loadMoreProgress only for later pages, so only those
                        // pages need it hidden here.
                        if (currentPage != 1) {
                            loadMoreProgress.setVisibility(View.GONE);
                        }
                    } else {
                        searchProgress.setVisibility(View.GONE);
                        loadMoreProgress.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // A missing field or a parse failure ends this page. Items added before the
                    // failure stay in the list without a notify, and the no-result layout is
                    // shown.
                    searchProgress.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void Error(VolleyError volleyError) {
                //I am just showing the error any time
                searchProgress.setVisibility(View.GONE);
                noResultLayout.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.GONE);
            }

            @Override
            public void OnlineSuccess(JSONObject response) {
                //Intentional
            }
        }, fanburstUrl);
    }

    @Override
    public void addToPlaylist(SongInfoModel songInfoModel, int position, ArrayList<SongInfoModel> models) {
        // Wraps the single song in a new list because addToPlaylistForOnline takes a list.
        ArrayList<SongInfoModel> songInfoModelArrayList = new ArrayList<>();
        songInfoModelArrayList.add(songInfoModel);
        songMenuOptions.addToPlaylistForOnline(songInfoModelArrayList, storageUtil);
    }

    private void initViews(View view) {
        noResultLayout = view.findViewById(R.id.noResultLayout);

        searchResultRecyclerview = view.findViewById(R.id.searchResultRecyclerview);
        linearLayoutManager = new LinearLayoutManager(activity);
        searchResultRecyclerview.setLayoutManager(linearLayoutManager);

        searchProgress = view.findViewById(R.id.search_progress);
        loadMoreProgress = view.findViewById(R.id.loadMoreProgress);

        // Stored so that onActivityCreated can pass this fragment to the adapter as its click
        // listener.
        listenerOnline = this;

        songMenuOptions = new SongMenuOptions(activity);

        storageUtil = new StorageUtil(activity);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        searchResultRecyclerview.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_from_bottom));
        newSongsAdapter = new NewSongsAdapter(SearchedSongsList, activity, listenerOnline, 2, searchResultRecyclerview);
        searchResultRecyclerview.setAdapter(newSongsAdapter);

        RecyclerViewScrollListener recyclerViewScrollListener = new RecyclerViewScrollListener();
        recyclerViewScrollListener.setLinearLayoutManager(linearLayoutManager);
        recyclerViewScrollListener.setLoadMoreListener(this);
        // Scrolling calls onLoadMore through this listener; when it fires is decided inside
        // RecyclerViewScrollListener.
        searchResultRecyclerview.addOnScrollListener(recyclerViewScrollListener);
        // Without arguments no request is made and the list stays empty.
        if (getArguments() != null) {
            query = getArguments().getString("query");
            getFanburstSearchResults(query, currentPage);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that is not an AppCompatActivity leaves activity null.
        if (context instanceof AppCompatActivity)
            activity = (AppCompatActivity) context;
    }

    /**
     * The cast requires the host to be SearchSongOnline. The tapped song, its position and the
     * whole result list are passed on, with true as the last argument.
     */
    @Override
    public void onClick(SongInfoModel songInfoModel, int position, ArrayList<SongInfoModel> models) {
        ((SearchSongOnline) activity).playAudio(position, models, songInfoModel, true);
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
        // If page 1 produced no items (responseLength still 0), the no-result layout is shown and
        // no further page is requested. Otherwise the page number is raised before the call, so
        // after page 1 the next request asks for page 2.
        if (currentPage == 1 && responseLength == 0){
            noResultLayout.setVisibility(View.VISIBLE);
            loadMoreProgress.setVisibility(View.INVISIBLE);
        } else {
            getFanburstSearchResults(query, ++currentPage);
            loadMoreProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Behaves exactly like onClick and passes the same arguments to the host.
     */
    @Override
    public void playNow(SongInfoModel songInfoModel, int position, ArrayList<SongInfoModel> models) {
        ((SearchSongOnline) activity).playAudio(position, models, songInfoModel, true);
    }
}
