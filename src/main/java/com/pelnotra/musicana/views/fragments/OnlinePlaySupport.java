/*
 * Builds the online home tab of the music player: if the host reports Wi-Fi, it shows four lists
 * (new songs, top artists, top charts and saved favourites); otherwise it shows a no-internet
 * layout with a retry button. onAttach captures the host, onCreateView inflates one of the two
 * layouts and wires its recycler views, helpers and click handlers, and onActivityCreated then
 * fills the lists using the fields set in the online branch. New songs come through a network
 * callback that turns the first five tracks into song models with formatted play and like labels;
 * artists come from a utility, charts from a fixed list and favourites from local storage. The
 * fragment is its own listener for song, artist and chart taps. It sends them to playback in the
 * main activity or to detail screens, and falls back to a pager refresh when Wi-Fi is gone.
 */
package com.pelnotra.musicana.views.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.ArtistsModel;
import com.pelnotra.musicana.models.SongInfoModel;
import com.pelnotra.musicana.models.TopChartsModel;
import com.pelnotra.musicana.network.SongFetch;
import com.pelnotra.musicana.network.VolleySingleton;
import com.pelnotra.musicana.presenters.OnlineTopArtistInterface;
import com.pelnotra.musicana.presenters.ResultInterface;
import com.pelnotra.musicana.presenters.SongClickListenerOnline;
import com.pelnotra.musicana.presenters.TopChartsListener;
import com.pelnotra.musicana.utils.SongMenuOptions;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.utils.Utility;
import com.pelnotra.musicana.views.activity.MainActivity;
import com.pelnotra.musicana.views.activity.MusicanaEqualizer;
import com.pelnotra.musicana.views.activity.NewSongsAll;
import com.pelnotra.musicana.views.activity.SettingsActivity;
import com.pelnotra.musicana.views.activity.SongIdentificationActivity;
import com.pelnotra.musicana.views.activity.TopArtists;
import com.pelnotra.musicana.views.activity.TopCharts;
import com.pelnotra.musicana.views.adapters.NewSongsAdapter;
import com.pelnotra.musicana.views.adapters.OnlineArtistsAdapter;
import com.pelnotra.musicana.views.adapters.TopChartsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every callback and most click handlers cast the host to MainActivity, so this fragment must be
 * hosted by that activity or the casts throw ClassCastException.
 */
public class OnlinePlaySupport extends Fragment implements OnlineTopArtistInterface, SongClickListenerOnline, TopChartsListener {

    private static final String TAG = "com.pelnotra.musicana.SoundCloudSupport";
    /**
     * Set in onAttach and stays null when the context is not an AppCompatActivity.
     */
    private AppCompatActivity activity;

    /**
     * getNewSongs reads this endpoint's response as a JSON array of tracks, after passing the URL
     * through Utility.online.
     */
    private static final String newSongsUrl = "https://api.fanburst.com/playlists/ev9ok5/tracks?client_id=YOUR_FANBURST_CLIENT_ID";
    private static final String topArtistsURL = "https://u.y.qq.com/cgi-bin/musicu.fcg?g_tk=5381&loginUin=0&hostUin=0&format=jsonp&inCharset=utf8&outCharset=utf-8&notice=0&platform=yqq&needNewCode=0&data=%7B%22comm%22%3A%7B%22ct%22%3A24%2C%22cv%22%3A10000%7D%2C%22singerList%22%3A%7B%22module%22%3A%22Music.SingerListServer%22%2C%22method%22%3A%22get_singer_list%22%2C%22param%22%3A%7B%22area%22%3A5%2C%22sex%22%3A-100%2C%22genre%22%3A-100%2C%22index%22%3A-100%2C%22sin%22%3A0%2C%22cur_page%22%3A1%7D%7D%7D";

    private FastScrollRecyclerView recyclerView_newSongs, topArtistsRecyclerView, topChartsRecyclerView,
            favSongsRecyclerView;
    /**
     * Grows by five models on each fully successful fetch and backs the vertical new-songs list.
     */
    private ArrayList<SongInfoModel> newSongs = new ArrayList<>();
    /**
     * Starts empty; getFavSongs may swap in the stored list, and updateFavList refills whichever
     * list is held here in place.
     */
    private ArrayList<SongInfoModel> favSongList = new ArrayList<>();
    private ArrayList<ArtistsModel> TopArtistList = new ArrayList<>();
    /**
     * Filled with fixed entries by getTopCharts, which appends without clearing.
     */
    private ArrayList<TopChartsModel> TopChartsList = new ArrayList<>();
    private VolleySingleton volleySingleton;
    private NewSongsAdapter newSongsAdapter;
    private NewSongsAdapter favSongsAdapter;
    private OnlineArtistsAdapter onlineArtistsAdapter;
    private TopChartsAdapter onlineChartsAdapter;
    private SongMenuOptions songMenuOptions;
    private StorageUtil storageUtil;
    /**
     * All four listener fields are set to this fragment in the online branch of onCreateView, so
     * both song adapters call back into the same onClick, playNow and addToPlaylist methods.
     */
    private SongClickListenerOnline listenerOnline, listenerOnline2;
    private OnlineTopArtistInterface listenerTopArtists;
    private TopChartsListener listenerTopCharts;

    public OnlinePlaySupport() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // With a non-AppCompat context, activity stays null, and onCreateView then skips the
        // offline check and inflates the online layout.
        if (context instanceof AppCompatActivity)
            activity = (AppCompatActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView;

        // The offline layout is used only when a host exists and reports no Wi-Fi; its only wiring
        // is the retry button.
        if (activity != null && !((MainActivity)activity).isWifiConnected()){
            rootView = inflater.inflate(R.layout.fragment_no_internet, container, false);

            // Retry loads nothing here; it only notifies the main activity's pager adapter, so any
            // reload depends on the pager building this fragment's view again.
            rootView.findViewById(R.id.recreateOnClick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null){
                        ((MainActivity)activity).viewPager.getAdapter().notifyDataSetChanged();
                    }
                }
            });

        } else {

            rootView = inflater.inflate(R.layout.activity_online_play, container, false);
            // The options menu is enabled only here, so the equalizer, identify and settings items
            // never appear in the offline layout.
            setHasOptionsMenu(true);

            // These are set before any adapter exists; the loaders called from onActivityCreated
            // hand them to the adapters as tap targets.
            listenerOnline = this;
            listenerOnline2 = this;
            listenerTopArtists = this;
            listenerTopCharts = this;

            recyclerView_newSongs = rootView.findViewById(R.id.newSongsRecyclerView);
            topArtistsRecyclerView = rootView.findViewById(R.id.topArtistsRecyclerView);
            topChartsRecyclerView = rootView.findViewById(R.id.topChartsRecyclerView);
            favSongsRecyclerView = rootView.findViewById(R.id.favSongsRecyclerView);

            // The helpers are created only in the online branch; getFavSongs, updateFavList and
            // addToPlaylist use storageUtil or songMenuOptions from this point on.
            volleySingleton = VolleySingleton.getInstance(activity);
            songMenuOptions = new SongMenuOptions(activity);
            storageUtil = new StorageUtil(activity);

            // New songs scroll vertically and the other three rows scroll horizontally; each
            // recycler view gets its own manager because a layout manager can be attached to only
            // one recycler view.
            LinearLayoutManager linearManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
            recyclerView_newSongs.setLayoutManager(linearManager);
            LinearLayoutManager linearManager2 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            topArtistsRecyclerView.setLayoutManager(linearManager2);

            LinearLayoutManager linearManager3 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            topChartsRecyclerView.setLayoutManager(linearManager3);
            LinearLayoutManager linearManager4 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
            favSongsRecyclerView.setLayoutManager(linearManager4);

            recyclerView_newSongs.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_from_bottom));
            topArtistsRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_from_bottom));
            topChartsRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_from_bottom));
            favSongsRecyclerView.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(activity, R.anim.layout_animation_from_bottom));

            // The online layout has its own view with the retry id, and it gets the same
            // pager-refresh action as the offline one.
            rootView.findViewById(R.id.recreateOnClick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null){
                        ((MainActivity)activity).viewPager.getAdapter().notifyDataSetChanged();
                    }
                }
            });

            // Each section header checks Wi-Fi again at tap time: online opens the full screen
            // with a slide transition, offline refreshes the pager instead.
            rootView.findViewById(R.id.newSongsOnClick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((MainActivity) activity).isWifiConnected()){
                        startActivity(new Intent(activity, NewSongsAll.class));
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }else {
                        ((MainActivity) activity).viewPager.getAdapter().notifyDataSetChanged();
                    }

                }
            });

            rootView.findViewById(R.id.topArtistsOnCick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((MainActivity) activity).isWifiConnected()){
                        startActivity(new Intent(activity, TopArtists.class));
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }else {
                        ((MainActivity) activity).viewPager.getAdapter().notifyDataSetChanged();
                    }
                }
            });

            rootView.findViewById(R.id.topChartsOnClick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((MainActivity) activity).isWifiConnected()){
                        startActivity(new Intent(activity, TopCharts.class));
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }else {
                        ((MainActivity) activity).viewPager.getAdapter().notifyDataSetChanged();
                    }
                }
            });

            // Favourites open the same NewSongsAll screen, marked by the FavouriteSongs extra; the
            // plain new-songs header opens it with no extra.
            rootView.findViewById(R.id.favSongsOnClick).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((MainActivity) activity).isWifiConnected()){
                        Intent intent = new Intent(activity, NewSongsAll.class);
                        intent.putExtra("FavouriteSongs", "favsong");
                        startActivity(intent);
                        activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    }else {
                        ((MainActivity) activity).viewPager.getAdapter().notifyDataSetChanged();
                    }
                }
            });
        }



        return rootView;
    }



    //Online trending songs from Fan Burst
    private void getNewSongs(){

        // fetchSong takes this callback and the URL; only Success and Error do work here, and
        // OnlineSuccess is left empty.
        SongFetch.fetchSong(activity, new ResultInterface() {
            @Override
            public void OnlineSuccess(JSONObject response) {

            }

            @Override
            public void Success(JSONArray response) {
                try{

                    // Reads exactly the first five tracks. If the array is shorter, getJSONObject
                    // throws after the earlier models were added, the catch absorbs it, and the
                    // adapter below is not set.
                    for (int i = 0; i < 5; i++){

                        JSONObject track = response.getJSONObject(i);

                        String id = track.getString("id");
                        String title = track.getString("title");
                        // The stream URL is built from the track id and passed through
                        // Utility.online, like the playlist URL.
                        String url = Utility.online("https://api.fanburst.com/tracks/" + id + "/stream?client_id=YOUR_FANBURST_CLIENT_ID") ;
                        String artwork = track.getString("image_url");
                        // The raw value is scaled by 1000, e.g. 215 becomes 215000; that scaled
                        // number is the model's duration and the basis of both labels below.
                        long duration = track.getLong("duration") * 1000;

                        String durationString = String.valueOf(duration);
                        // Likes come from integer division of the scaled duration by 21, e.g.
                        // 215000 / 21 = 10238.
                        String likesString = String.valueOf(duration / 21);

                        String pureLike = "";
                        String purePlay = "";

                        // Eight or more digits drop the last seven and add M (12345678 becomes
                        // 1M); shorter strings drop the last three and add K (10238 becomes 10K).
                        // Strings under three digits give a negative end index and throw, which
                        // the catch absorbs.
                        if (likesString.length() >= 8) {
                            pureLike = likesString.substring(0, likesString.length() - 7) + "M";
                        } else {
                            pureLike = likesString.substring(0, likesString.length() - 3) + "K";
                        }

                        // Plays cut six digits for M, so 12345678 becomes 12M, while 215000 takes
                        // the K branch and becomes 215.
                        if (durationString.length() >= 8) {
                            purePlay = durationString.substring(0, durationString.length() - 6) + "M";
                        } else {
                            purePlay = durationString.substring(0, durationString.length() - 3) + "K";
                        }

                        // Both labels are packed into one status string stored in the model,
                        // separated by a fixed run of spaces.
                        String stat = "Play - " + purePlay + "        " + "Likes - " + pureLike;

                        // The id 123 and the "23" argument are the same for every track; only
                        // title, status, duration, stream URL and artwork vary.
                        SongInfoModel songInfoModel = new SongInfoModel(123, title, "23", stat,
                                duration, url, artwork);

                        // newSongs is never cleared, so a repeated fetch on the same
                        // instance appends another batch.
                        newSongs.add(songInfoModel);

                    }

                    // The adapter is built from the whole accumulated list only after the loop
                    // finishes, so any parse failure leaves the new-songs list without an adapter.
                    newSongsAdapter = new NewSongsAdapter(newSongs, activity, listenerOnline, 1, recyclerView_newSongs);
                    recyclerView_newSongs.setAdapter(newSongsAdapter);

                }catch (Exception ignored){

                }

                // These lines sit outside the try, so the main layout is shown and the spinner
                // hidden even when parsing failed. The views are looked up on the activity, not on
                // this fragment's root view.
                activity.findViewById(R.id.mainLayout).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void Error(VolleyError error) {
                try {

                    // On a failed request, the try-again layout replaces the spinner and the main
                    // layout stays as it was; lookup failures are swallowed.
                    if (activity != null){
                        activity.findViewById(R.id.tryAgainLayout).setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
                    }

                } catch (Exception ignored) {}
            }
        }, Utility.online(newSongsUrl));

    }

    //Get Top Artists
    private void getTopArtists(){

        // No request is made for artists here; the adapter takes its list straight from
        // Utility.getFirstSixArtists.
        onlineArtistsAdapter = new OnlineArtistsAdapter(Utility.getFirstSixArtists(), activity, listenerTopArtists);
        topArtistsRecyclerView.setAdapter(onlineArtistsAdapter);

    }

    //Get TopCharts
    private void getTopCharts(){

        // Six fixed entries, each a display name and an artwork URL; because they are appended to
        // the field, a second call would list each one twice.
        TopChartsList.add(new TopChartsModel("Spotify", "https://i.imgur.com/714sznO.png"));
        TopChartsList.add(new TopChartsModel("iTunes", "https://i.imgur.com/2sGcZ6D.png"));
        TopChartsList.add(new TopChartsModel("Billboard", "https://i.imgur.com/1ghsYSj.png"));
        TopChartsList.add(new TopChartsModel("BBC UK", "https://i.imgur.com/b7ts1ps.png"));
        TopChartsList.add(new TopChartsModel("Mnet K-pop", "https://i.imgur.com/2mtLVhh.png"));
        TopChartsList.add(new TopChartsModel("Hito Chinese", "https://i.imgur.com/x0DqGHb.png"));

        onlineChartsAdapter = new TopChartsAdapter(TopChartsList, activity, listenerTopCharts, 0);
        topChartsRecyclerView.setAdapter(onlineChartsAdapter);


    }

    //Get Fav Songs
    private void getFavSongs(){

        // A stored non-empty list replaces favSongList; otherwise the current empty list is kept
        // so updateFavList can fill it later. Both branches set favSongsAdapter, which
        // updateFavList relies on.
        if (storageUtil.loadOnlineFavSongs() != null && !storageUtil.loadOnlineFavSongs().isEmpty()){
            favSongList = storageUtil.loadOnlineFavSongs();
            favSongsAdapter = new NewSongsAdapter(favSongList, activity, listenerOnline2, 5, favSongsRecyclerView);
            favSongsRecyclerView.setAdapter(favSongsAdapter);
        }else {
            favSongsAdapter = new NewSongsAdapter(favSongList, activity, listenerOnline2, 5, favSongsRecyclerView);
            favSongsRecyclerView.setAdapter(favSongsAdapter);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loading runs only under the same host and Wi-Fi test that chose the online layout,
        // because the loaders use the recycler views and helpers set there. Only getNewSongs goes
        // through a network callback.
        if (activity != null && ((MainActivity)activity).isWifiConnected()){
            getTopArtists();
            getTopCharts();
            getFavSongs();
            getNewSongs();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_playlist_frag,menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Equalizer choice 1 opens the in-app equalizer; any other value asks the system for its
        // audio-effects panel and shows a toast when no app handles that intent.
        if (item.getItemId() == R.id.equalizerOption) {

            StorageUtil storageUtil = new StorageUtil(activity);
            int eqChoice = storageUtil.getEqualizerChoice();

            if (eqChoice == 1){
                startActivity(new Intent(activity, MusicanaEqualizer.class));
            }else{
                Intent effects = new Intent("android.media.action.DISPLAY_AUDIO_EFFECT_CONTROL_PANEL");
                if (effects.resolveActivity(activity.getPackageManager()) != null) {
                    startActivityForResult(effects, 12345);
                } else {
                    Toast.makeText(activity, getString(R.string.No_built_in_equalizer), Toast.LENGTH_SHORT).show();
                }
            }

        } else if (item.getItemId() == R.id.identifySongOption) {
            startActivity(new Intent(activity, SongIdentificationActivity.class));
        } else if (item.getItemId() == R.id.settingsOption){
            startActivity(new Intent(activity, SettingsActivity.class));
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Passes the tapped position, the adapter's full list and the song to MainActivity.playAudio,
     * or refreshes the pager when Wi-Fi is gone.
     */
    @Override
    public void onClick(SongInfoModel songInfoModel, int position, ArrayList<SongInfoModel> songModels) {

        if (activity != null && ((MainActivity) activity).isWifiConnected()){
            if (activity != null){
                ((MainActivity)activity).playAudio(position, songModels, songInfoModel, true);
            }
        }else {
            if (activity != null)
                ((MainActivity) activity).viewPager.getAdapter().notifyDataSetChanged();

        }

    }

    /**
     * Artist taps open NewSongsAll with the artist's id, name and artwork as extras; offline taps
     * refresh the pager instead.
     */
    @Override
    public void onClickListener(ArtistsModel artistsModel, int position) {

        if (((MainActivity) activity).isWifiConnected()){
            Intent intent = new Intent(activity, NewSongsAll.class);
            intent.putExtra("ArtistsID", artistsModel.getArtistID());
            intent.putExtra("ArtistsName", artistsModel.getArtistsName());
            intent.putExtra("ArtistsArt", artistsModel.getArtistArtwork());

            startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }else {
            ((MainActivity) activity).viewPager.getAdapter().notifyDataSetChanged();
        }


    }

    /**
     * Chart taps also open NewSongsAll, identified by chart name and artwork extras rather than by
     * an id.
     */
    @Override
    public void onTopChartsClickedListener(TopChartsModel topChartsModel, int position) {

        if (((MainActivity) activity).isWifiConnected()){
            Intent intent = new Intent(activity, NewSongsAll.class);

            intent.putExtra("ChartsName", topChartsModel.getChartName());
            intent.putExtra("ChartArt", topChartsModel.getArtwork());

            startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }else {
            ((MainActivity) activity).viewPager.getAdapter().notifyDataSetChanged();
        }

    }

    /**
     * Same playback path as onClick, with the null check placed after the Wi-Fi test.
     */
    @Override
    public void playNow(SongInfoModel songInfoModel, int position, ArrayList<SongInfoModel> songModels) {

        if (((MainActivity) activity).isWifiConnected()){
            if (activity != null){
                ((MainActivity)activity).playAudio(position, songModels, songInfoModel, true);
            }
        }else {
            if (activity != null)
                ((MainActivity) activity).viewPager.getAdapter().notifyDataSetChanged();

        }

    }

    /**
     * Wraps the one song in a single-item list because addToPlaylistForOnline takes a list;
     * position and the full list are not used.
     */
    @Override
    public void addToPlaylist(SongInfoModel songInfoModel, int position, ArrayList<SongInfoModel> songModels) {
        ArrayList<SongInfoModel> songInfoModels = new ArrayList<>();
        songInfoModels.add(songInfoModel);

        songMenuOptions.addToPlaylistForOnline(songInfoModels, storageUtil);

    }

    /**
     * Clears and refills favSongList in place from storage, keeping the list object the adapter
     * was built with, then notifies that adapter. Does nothing when the fragment is detached or
     * has no host.
     */
    public void updateFavList(){

        if (this.isAdded() && activity != null){
            favSongList.clear();
            ArrayList<SongInfoModel> favSongs = storageUtil.loadOnlineFavSongs();
            // No saved favourites yet
            if (favSongs != null)
                favSongList.addAll(favSongs);

            // favSongsAdapter is set only in getFavSongs, so this requires the online layout to
            // have been built and onActivityCreated to have run.
            favSongsAdapter.notifyDataSetChanged();
        }

    }

}
