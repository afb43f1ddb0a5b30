/*
 * Shows one scrolling list of online songs inside the base activity's container, under a
 * collapsing header with a title and artwork. onCreate binds the views and wires the list to an
 * adapter over the shared songs list. It then picks one source from the launching intent's extras:
 * an artist search, stored favourites, one of six named charts, or a default playlist. Each
 * fetcher parses its JSON reply into SongInfoModel rows, appends them to songs, notifies the
 * adapter and hides the loading spinner. Only artist results page further, through onLoadMore, and
 * a local broadcast receiver registered in onCreate and removed in onDestroy collapses the sliding
 * panel.
 */
package com.pelnotra.musicana.views.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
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
import com.pelnotra.musicana.views.adapters.NewSongsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own load-more and song-click listener: the scroll listener gets this activity for
 * onLoadMore, and both adapter constructions get it as listenerOnline.
 */
public class NewSongsAll extends BaseActivity implements  OnLoadMoreListener, SongClickListenerOnline, SlidingUpPanelLayout.PanelSlideListener {

    /**
     * The fast-scroll list that every source fills; its layout manager, scroll listener and layout
     * animation are set once in onCreate.
     */
    private FastScrollRecyclerView recyclerView_newSongs;
    /**
     * Backing list shared with the adapter; fetchers only append to it and getFavSongList clears
     * and refills it, so the field itself is never reassigned and the adapter keeps seeing the
     * same list.
     */
    private ArrayList<SongInfoModel> songs= new ArrayList<>();
    /**
     * Built in onCreate and replaced once when favourites load, so callbacks and addToPlaylist
     * reach whichever adapter is current through this field.
     */
    private NewSongsAdapter newSongsAdapter;
    private SongClickListenerOnline listenerOnline;
    private RequestQueue songQueue;
    /**
     * Default playlist, fetched as a bare JSON array when the intent carries none of the known
     * extras; per_page asks for 50 rows, which matches the count of 50 that onCreate shows before
     * any reply arrives.
     */
    private static final String newSongsUrl = "https://api.fanburst.com/playlists/ev9ok5/tracks?client_id=YOUR_FANBURST_CLIENT_ID&per_page=50";
    /**
     * This and the next three chart playlists use the same array reply and the same row mapping as
     * the default playlist, each requesting 50 tracks.
     */
    private static final String spotifyURL = "https://api.fanburst.com/playlists/gwnd3g/tracks?client_id=YOUR_FANBURST_CLIENT_ID&per_page=50";
    private static final String iTunesURL = "https://api.fanburst.com/playlists/58yx8g/tracks?client_id=YOUR_FANBURST_CLIENT_ID&per_page=50";
    private static final String billboardURL = "https://api.fanburst.com/playlists/5prmzg/tracks?client_id=YOUR_FANBURST_CLIENT_ID&per_page=50";
    private static final String bbcUKURL = "https://api.fanburst.com/playlists/5nj34g/tracks?client_id=YOUR_FANBURST_CLIENT_ID&per_page=50";
    /**
     * This and the next playlist reply with one object holding a tracks array, so they go through
     * fetchSongOnline and OnlineSuccess instead of Success; limit caps them at 50 rows.
     */
    private static final String mnetURL = "http://api.soundcloud.com/playlists/327404374?client_id=YOUR_SOUNDCLOUD_CLIENT_ID&limit=50";
    private static final String hitoChineseURL = "http://api.soundcloud.com/playlists/611789799?client_id=YOUR_SOUNDCLOUD_CLIENT_ID&limit=50";
    private static final String TAG = NewSongsAll.class.getName();
    /**
     * Set in onPause and cleared in onResume; the broadcast receiver reads it to skip collapsing
     * the panel on a slide-down broadcast while the screen is paused.
     */
    private boolean isPaused = false;
    /**
     * Page number sent with artist searches; it starts at 1 and only onLoadMore raises it.
     */
    private int currentPage = 1;
    /**
     * Turns true after the first artist page parses and is never reset, so load-more stays off for
     * favourites, charts and the default playlist.
     */
    private boolean isArtists = false;
    /**
     * Search term reused for every artist page; it stays empty unless the intent carries the
     * artist extra.
     */
    private String artistName = "";
    /**
     * Bound to the view whose id is artistName, but every assignment puts the track count text in
     * it.
     */
    private TextView trackNumber;
    private boolean isAdapterSet = false;
    private ImageView backToArtist,backToArtist2;
    private AppBarLayout app_bar;
    private ImageView parallaxImage;
    private CircleImageView centerCircularIV;
    private SongMenuOptions songMenuOptions;
    private StorageUtil storageUtil;
    /**
     * Small spinner for paging only, separate from the full-screen onlineProgressLoad spinner that
     * covers the first load.
     */
    private ProgressBar loadMorePB;
    /**
     * Kept so getFavSongList can build its replacement adapter with the same context as the first
     * one.
     */
    private Context context;

    /**
     * Builds the screen in a fixed order: binds views inside the base container, registers the
     * panel receiver, wires the list, shows the spinner, then picks exactly one source. The intent
     * extras are checked in the order artist, favourites, chart, default, so the first extra
     * present wins.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        FrameLayout container = findViewById(R.id.container);
        // Inflated with a null parent and then added by hand, so the content lands inside the
        // container view of the layout already set on this activity.
        View contentView = LayoutInflater.from(this).inflate(R.layout.new_songs, null);
        container.addView(contentView);
        context = this;
        // This reference is what the adapter receives in both constructor calls, so row taps and
        // menu actions come back to this class.
        listenerOnline = this;
        recyclerView_newSongs = findViewById(R.id.recyclerView_newSongs);
        backToArtist2=findViewById(R.id.backToArtist2);
        backToArtist=findViewById(R.id.backToArtist);
        app_bar=findViewById(R.id.app_bar);
        TextView parallaxText=findViewById(R.id.parallaxText);
        parallaxImage=findViewById(R.id.parallaxImage);
        centerCircularIV=findViewById(R.id.centerCircularIV);
        trackNumber=findViewById(R.id.artistName);
        loadMorePB = findViewById(R.id.loadMoreProgress);

        // Registered before any fetch starts; onDestroy unregisters the same receiver object, so
        // the two calls have to stay paired.
        registerNewSongsReceiver();

        // Vertical linear layout; the same manager instance goes to the scroll listener, so both
        // work from the same positions.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView_newSongs.setLayoutManager(mLayoutManager);

        // The scroll listener is attached to the list and given this activity as its load-more
        // target, which is how onLoadMore gets called.
        RecyclerViewScrollListener scrollListener = new RecyclerViewScrollListener();

        scrollListener.setLinearLayoutManager(mLayoutManager);

        recyclerView_newSongs.addOnScrollListener(scrollListener);
        scrollListener.setLoadMoreListener(this);

        // Rows animate in from the bottom when the list first lays them out; getFavSongList sets
        // the same animation again before installing its own adapter.
        recyclerView_newSongs.setLayoutAnimation(AnimationUtils
                .loadLayoutAnimation(this, R.anim.layout_animation_from_bottom));
        // The adapter holds songs itself. Fetchers therefore append to that list and
        // only need notifyDataSetChanged. It must be set before any fetch can call back.
        newSongsAdapter = new NewSongsAdapter(songs, context, listenerOnline, 1 , recyclerView_newSongs);
        recyclerView_newSongs.setAdapter(newSongsAdapter);

        // The full-screen spinner stays up until the chosen source's callback hides it.
        findViewById(R.id.onlineProgressLoad).setVisibility(View.VISIBLE);

        songQueue = Volley.newRequestQueue(this);

        // Both helpers are created before the source is chosen, because the favourites path reads
        // storage right away and addToPlaylist needs them later.
        songMenuOptions = new SongMenuOptions(this);
        storageUtil = new StorageUtil(this);

        // Artist mode shows n/a for the count, and it is the only mode that later pages through
        // results.
        if (getIntent().hasExtra("ArtistsName")){
            trackNumber.setText(getResources().getString(R.string.tracks,"n/a"));
            artistName = getIntent().getExtras().getString("ArtistsName");
            // One artist name is matched case-insensitively and replaced by a longer search term
            // before the first page is requested.
            if (artistName.equalsIgnoreCase("Drake"))
                artistName = "Drake Single";
            getArtistsSongs(artistName,currentPage);
            // The header drops each parenthesised part plus one following space, so "Name (Live)
            // Mix" becomes "Name Mix"; the search itself still uses the full name.
            parallaxText.setText(artistName.replaceAll("\\(.*?\\) ?", ""));
            setAppBarImages(getIntent().getExtras().getString("ArtistsArt"));
        }
        else if (getIntent().hasExtra("FavouriteSongs")){
            // Favourites load synchronously from storage, so songs is already filled when the
            // count below is set.
            getFavSongList();
            parallaxText.setText(R.string.Favourites);
            setAppBarImages("https://images.unsplash.com/photo-1518558997970-4ddc236affcd?ixlib=rb-0.3.5&ixid=eyJhcHBfaWQiOjEyMDd9&s=7360a3f85cc747effc55d73767c17761&auto=format&fit=crop&w=500&q=60");
            // This count replaces the text getFavSongList set, passing the size as the format
            // argument of the tracks string; with no stored songs it shows 0.
            if (songs != null && !songs.isEmpty()) {
                trackNumber.setText(getResources().getString(R.string.tracks, String.valueOf(songs.size())));
            }
            else {
                trackNumber.setText(getResources().getString(R.string.tracks, "0"));
            }
        }
        else if (getIntent().hasExtra("ChartsName")){
            String chartName = getIntent().getExtras().getString("ChartsName");
            if (chartName.equalsIgnoreCase("spotify")){
                trackNumber.setText(getResources().getString(R.string.tracks,"50"));
                getSpotifyList();
                parallaxText.setText("Spotify");
                setAppBarImages(getIntent().getExtras().getString("ChartArt"));
            }
            else if (chartName.equalsIgnoreCase("itunes")){
                trackNumber.setText(getResources().getString(R.string.tracks,"50"));
                getiTunesList();
                parallaxText.setText("iTunes");
                setAppBarImages(getIntent().getExtras().getString("ChartArt"));
            }
            else if (chartName.equalsIgnoreCase("billboard")){
                trackNumber.setText(getResources().getString(R.string.tracks,"50"));
                getBillboardList();
                parallaxText.setText("Billboard");
                setAppBarImages(getIntent().getExtras().getString("ChartArt"));
            }
            else if (chartName.equalsIgnoreCase("bbc uk")){
                trackNumber.setText(getResources().getString(R.string.tracks,"50"));
                getBBCUKList();
                parallaxText.setText("BBC UK");
                setAppBarImages(getIntent().getExtras().getString("ChartArt"));
            }
            else if (chartName.equalsIgnoreCase("mnet k-pop")){
                trackNumber.setText(getResources().getString(R.string.tracks,"50"));
                getMnetList();
                parallaxText.setText("Mnet K-pop");
                setAppBarImages(getIntent().getExtras().getString("ChartArt"));
            }
            else if (chartName.equalsIgnoreCase("hito chinese")){
                trackNumber.setText(getResources().getString(R.string.tracks,"50"));
                getHitoChineseList();
                parallaxText.setText("Hito Chinese");
                setAppBarImages(getIntent().getExtras().getString("ChartArt"));
            }
        }
        else{
            trackNumber.setText(getResources().getString(R.string.tracks,"50"));
            parallaxText.setText(R.string.new_songs);
            getNewSongs();
            setAppBarImages("https://images.unsplash.com/photo-1470225620780-dba8ba36b745?ixlib=rb-0.3.5&ixid=eyJhcHBfaWQiOjEyMDd9&s=da90b7e324f7b8884b268bb4aaf62fcb&auto=format&fit=crop&w=500&q=80");
        }

        // Both back arrows route through onBackPressed, so an expanded panel collapses before the
        // screen closes.
        backToArtist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // The second back arrow is visible only when the app bar is fully collapsed, that is when
        // the absolute offset equals the total scroll range. With a range of 400, an offset of
        // -400 shows it and -399 or 0 hide it.
        app_bar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()){
                    backToArtist2.setVisibility(View.VISIBLE);
                }
                else if (verticalOffset == 0){
                    backToArtist2.setVisibility(View.GONE);
                }
                else {
                    backToArtist2.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Back first collapses an expanded sliding panel; only from any other panel state does it fall
     * through to the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else{
            super.onBackPressed();
        }
    }

    /**
     * Requests the default playlist and maps each array item to one row, then notifies the adapter
     * once for the whole batch.
     */
    private void getNewSongs(){
        SongFetch.fetchSong(this, new ResultInterface() {
            @Override
            public void Success(JSONArray jsonArray) {
                try{
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String songId = jsonObject.getString("id");
                        String songTitle = jsonObject.getString("title");
                        // The stream link is built from the item's id, not read from the reply.
                        String songURL = Utility.online("https://api.fanburst.com/tracks/"+songId+"/stream?client_id=YOUR_FANBURST_CLIENT_ID");
                        String songImageURL = jsonObject.getString("image_url");
                        // The raw duration is scaled by 1000 before every figure below. For
                        // example, 215 gives 215000, and likes become 215000 / 21 = 10238.
                        long songDuration = jsonObject.getLong("duration") * 1000;
                        String songDurationStr = String.valueOf(songDuration);

                        // Play and like figures are derived from the duration and shortened to K/M
                        String likes = String.valueOf(songDuration/21);
                        // Likes keep all but the last seven digits for M and the last three for K.
                        // So 10238 becomes "10K" and 12345678 becomes "1M"; under four digits the
                        // number stays as is.
                        if (likes.length()>=8){
                            likes = likes.substring(0, likes.length() - 7)+"M";
                        }
                        else if (likes.length()>=4){
                            likes = likes.substring(0, likes.length() - 3)+"K";
                        }

                        // Duration text keeps all but the last six digits plus M at eight or more
                        // digits, and all but the last three plus K at four to seven. A raw 3
                        // becomes 3000 and shows "3K"; 12346000 shows "12M".
                        if (songDurationStr.length()>=8){
                            songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 6)+"M";
                        }
                        else if (songDurationStr.length()>=4){
                            songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 3)+"K";
                        }

                        // The subtitle joins both figures with a run of spaces, as in "Play - 215K
                        // Likes - 10K", while the scaled duration is also passed as a number.
                        SongInfoModel songInfoModel = new SongInfoModel(123, songTitle, "23", "Play - "+songDurationStr +"        "+"Likes - "+likes, songDuration, songURL, songImageURL);
                        songs.add(songInfoModel);
                    }
                    // Notified once, after every item in the reply has been added.
                    newSongsAdapter.notifyDataSetChanged();
                }
                catch (Exception e){
                }
                // Runs after the try whether or not parsing threw, so the spinner hides after any
                // successful reply.
                findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void Error(VolleyError error) {
                // A failed request adds no rows and only hides the spinner.
                findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void OnlineSuccess(JSONObject jsonObject) {

            }

        }, Utility.online(newSongsUrl));
    }

    /**
     * Same row mapping as getNewSongs for a chart playlist; here the notify sits after the try, so
     * rows added before a parse error still reach the view.
     */
    private void getSpotifyList(){
        SongFetch.fetchSong(this, new ResultInterface() {
            @Override
            public void Success(JSONArray jsonArray) {
                try{
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String songId = jsonObject.getString("id");
                        String songTitle = jsonObject.getString("title");
                        String songURL = Utility.online("https://api.fanburst.com/tracks/"+songId+"/stream?client_id=YOUR_FANBURST_CLIENT_ID");
                        String songImageURL = jsonObject.getString("image_url");
                        long songDuration = jsonObject.getLong("duration") * 1000;
                        String songDurationStr = String.valueOf(songDuration);

                        String likes = String.valueOf(songDuration/21);
                        if (likes.length()>=8){
                            likes = likes.substring(0, likes.length() - 7)+"M";
                        }
                        else if (likes.length()>=4){
                            likes = likes.substring(0, likes.length() - 3)+"K";
                        }

                        if (songDurationStr.length()>=8){
                            songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 6)+"M";
                        }
                        else if (songDurationStr.length()>=4){
                            songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 3)+"K";
                        }

                        SongInfoModel songInfoModel = new SongInfoModel(123, songTitle, "23", "Play - "+songDurationStr +"        "+"Likes - "+likes, songDuration, songURL, songImageURL);
                        songs.add(songInfoModel);
                    }
                }
                catch (Exception e){
                }
                newSongsAdapter.notifyDataSetChanged();
                findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void Error(VolleyError error) {
                findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void OnlineSuccess(JSONObject jsonObject) {

            }

        }, Utility.online(spotifyURL));
    }

    /**
     * Same row mapping, but Success declares JSONException instead of catching it, so the notify
     * and spinner lines after the loop run only when every item parses.
     */
    private void getiTunesList(){
        SongFetch.fetchSong(this, new ResultInterface() {
            @Override
            public void Success(JSONArray jsonArray) throws JSONException {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String songId = jsonObject.getString("id");
                    String songTitle = jsonObject.getString("title");
                    String songURL = Utility.online("https://api.fanburst.com/tracks/"+songId+"/stream?client_id=YOUR_FANBURST_CLIENT_ID");
                    String songImageURL = jsonObject.getString("image_url");
                    long songDuration = jsonObject.getLong("duration") * 1000;
                    String songDurationStr = String.valueOf(songDuration);

                    String likes = String.valueOf(songDuration/21);
                    if (likes.length()>=8){
                        likes = likes.substring(0, likes.length() - 7)+"M";
                    }
                    else if (likes.length()>=4){
                        likes = likes.substring(0, likes.length() - 3)+"K";
                    }

                    if (songDurationStr.length()>=8){
                        songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 6)+"M";
                    }
                    else if (songDurationStr.length()>=4){
                        songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 3)+"K";
                    }

                    SongInfoModel songInfoModel = new SongInfoModel(123, songTitle, "23", "Play - "+songDurationStr +"        "+"Likes - "+likes, songDuration, songURL, songImageURL);
                    songs.add(songInfoModel);
                }
                newSongsAdapter.notifyDataSetChanged();
                findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void Error(VolleyError error) {
                findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void OnlineSuccess(JSONObject jsonObject) {

            }

        }, Utility.online(iTunesURL));
    }

    /**
     * Same row mapping as getNewSongs, applied to this chart playlist's array.
     */
    private void getBillboardList(){
        SongFetch.fetchSong(this, new ResultInterface() {
            @Override
            public void Success(JSONArray jsonArray) {
                try{
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String songId = jsonObject.getString("id");
                        String songTitle = jsonObject.getString("title");
                        String songURL = Utility.online("https://api.fanburst.com/tracks/"+songId+"/stream?client_id=YOUR_FANBURST_CLIENT_ID");
                        String songImageURL = jsonObject.getString("image_url");
                        long songDuration = jsonObject.getLong("duration") * 1000;
                        String songDurationStr = String.valueOf(songDuration);

                        String likes = String.valueOf(songDuration/21);
                        if (likes.length()>=8){
                            likes = likes.substring(0, likes.length() - 7)+"M";
                        }
                        else if (likes.length()>=4){
                            likes = likes.substring(0, likes.length() - 3)+"K";
                        }

                        if (songDurationStr.length()>=8){
                            songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 6)+"M";
                        }
                        else if (songDurationStr.length()>=4){
                            songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 3)+"K";
                        }

                        SongInfoModel songInfoModel = new SongInfoModel(123, songTitle, "23", "Play - "+songDurationStr +"        "+"Likes - "+likes, songDuration, songURL, songImageURL);
                        songs.add(songInfoModel);
                    }
                    newSongsAdapter.notifyDataSetChanged();
                    findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
                }
                catch (Exception e){
                }
            }

            @Override
            public void Error(VolleyError error) {
                findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void OnlineSuccess(JSONObject jsonObject) {

            }

        }, Utility.online(billboardURL));
    }

    /**
     * Same row mapping as getiTunesList, again with JSON errors declared on Success instead of
     * caught.
     */
    private void getBBCUKList(){
        SongFetch.fetchSong(this, new ResultInterface() {
            @Override
            public void Success(JSONArray jsonArray) throws JSONException {
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String songId = jsonObject.getString("id");
                    String songTitle = jsonObject.getString("title");
                    String songURL = Utility.online("https://api.fanburst.com/tracks/"+songId+"/stream?client_id=YOUR_FANBURST_CLIENT_ID");
                    String songImageURL = jsonObject.getString("image_url");
                    long songDuration = jsonObject.getLong("duration") * 1000;
                    String songDurationStr = String.valueOf(songDuration);

                    String likes = String.valueOf(songDuration/21);
                    if (likes.length()>=8){
                        likes = likes.substring(0, likes.length() - 7)+"M";
                    }
                    else if (likes.length()>=4){
                        likes = likes.substring(0, likes.length() - 3)+"K";
                    }

                    if (songDurationStr.length()>=8){
                        songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 6)+"M";
                    }
                    else if (songDurationStr.length()>=4){
                        songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 3)+"K";
                    }

                    SongInfoModel songInfoModel = new SongInfoModel(123, songTitle, "23", "Play - "+songDurationStr +"        "+"Likes - "+likes, songDuration, songURL, songImageURL);
                    songs.add(songInfoModel);
                }
                newSongsAdapter.notifyDataSetChanged();
                findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void Error(VolleyError error) {
                findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void OnlineSuccess(JSONObject jsonObject) {

            }

        }, Utility.online(bbcUKURL));
    }

    /**
     * Uses the object-returning fetch; rows arrive through OnlineSuccess, and Success has nothing
     * to do.
     */
    private void getMnetList(){
        SongFetch.fetchSongOnline(this, new ResultInterface() {
            @Override
            public void Success(JSONArray jsonArray) {

            }

            @Override
            public void Error(VolleyError error) {
                findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void OnlineSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject != null) {

                        // A reply without a tracks key skips this branch and adds no rows.
                        if (jsonObject.has("tracks")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("tracks");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject track = jsonArray.getJSONObject(i);

                                String songTitle = track.getString("title");
                                // Titles lose parenthesised parts before display, using the same
                                // regex as the artist header.
                                String strippedTitle = songTitle.replaceAll("\\(.*?\\) ?", "");

                                // Unlike the Fanburst lists, this duration is used without the
                                // ×1000 scaling, so a value of 215000 shows "215K" and likes of
                                // "10K".
                                long duration = track.getLong("duration");
                                String songId = track.getString("id");

                                String artWorkURL = track.getString("artwork_url");

                                String songDurationStr = String.valueOf(duration);
                                String likes = String.valueOf(duration/21);
                                if (likes.length()>=8){
                                    likes = likes.substring(0, likes.length() - 7)+"M";
                                }
                                else if (likes.length()>=4){
                                    likes = likes.substring(0, likes.length() - 3)+"K";
                                }

                                if (songDurationStr.length()>=8){
                                    songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 6)+"M";
                                }
                                else if (songDurationStr.length()>=4){
                                    songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 3)+"K";
                                }


                                // The stream link is built from the track id.
                                String onlineSongURL = Utility.online("http://api.soundcloud.com/tracks/" + songId + "/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID");

                                // A null artwork becomes an empty string; otherwise every "large"
                                // in the link becomes "t500x500", so a name ending "-large.jpg"
                                // turns into "-t500x500.jpg".
                                if (artWorkURL == null) {
                                    artWorkURL = "";
                                } else {
                                    artWorkURL = artWorkURL.replace("large", "t500x500");
                                }

                                // This row receives the unscaled duration, unlike the rows built
                                // by the array-based fetchers.
                                SongInfoModel songInfoModel = new SongInfoModel(123, strippedTitle, "123", "Play - "+songDurationStr +"        "+"Likes - "+likes, duration, onlineSongURL, artWorkURL);
                                songs.add(songInfoModel);
                            }

                            // The spinner hides and the adapter is notified once, after the whole
                            // tracks array has been added.
                            findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
                            newSongsAdapter.notifyDataSetChanged();
                        }
                    }
                    else{
                        findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    // On a parse error the spinner still hides, and rows added before the error
                    // stay in the list.
                    findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
                }

            }

        }, Utility.online(mnetURL));
    }

    /**
     * Same flow as getMnetList, run against the second object-format playlist.
     */
    private void getHitoChineseList(){
        SongFetch.fetchSongOnline(this, new ResultInterface() {
            @Override
            public void Success(JSONArray jsonArray) {

            }

            @Override
            public void Error(VolleyError error) {
                findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void OnlineSuccess(JSONObject jsonObject) {
                try {
                    if (jsonObject != null) {

                        if (jsonObject.has("tracks")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("tracks");

                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject track = jsonArray.getJSONObject(i);

                                String songTitle = track.getString("title");
                                String strippedTitle = songTitle.replaceAll("\\(.*?\\) ?", "");

                                // The duration is used as given, with no scaling, for the text,
                                // the likes and the row.
                                long duration = track.getLong("duration");
                                String songId = track.getString("id");

                                String artWorkURL = track.getString("artwork_url");

                                String songDurationStr = String.valueOf(duration);
                                String likes = String.valueOf(duration/21);
                                if (likes.length()>=8){
                                    likes = likes.substring(0, likes.length() - 7)+"M";
                                }
                                else if (likes.length()>=4){
                                    likes = likes.substring(0, likes.length() - 3)+"K";
                                }

                                if (songDurationStr.length()>=8){
                                    songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 6)+"M";
                                }
                                else if (songDurationStr.length()>=4){
                                    songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 3)+"K";
                                }


                                String onlineSongURL = Utility.online("http://api.soundcloud.com/tracks/" + songId + "/stream?client_id=YOUR_SOUNDCLOUD_CLIENT_ID");

                                if (artWorkURL == null) {
                                    artWorkURL = "";
                                } else {
                                    artWorkURL = artWorkURL.replace("large", "t500x500");
                                }

                                SongInfoModel songInfoModel = new SongInfoModel(123, strippedTitle, "123", "Play - "+songDurationStr +"        "+"Likes - "+likes, duration, onlineSongURL, artWorkURL);
                                songs.add(songInfoModel);
                            }

                            findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
                            newSongsAdapter.notifyDataSetChanged();
                        }
                    }
                    else{
                        findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
                    }

                } catch (JSONException e) {
                    findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
                }

            }

        }, Utility.online(hitoChineseURL));
    }

    /**
     * Replaces songs with the stored favourites and installs a new adapter in mode 2. Storage is
     * read once for each of the two checks and once more for the copy.
     */
    private void getFavSongList() {
        // An absent or empty store leaves the list and the first adapter untouched, and only the
        // spinner is hidden.
        if (storageUtil.loadOnlineFavSongs() != null && !storageUtil.loadOnlineFavSongs().isEmpty()) {
            songs.clear();
            songs.addAll(storageUtil.loadOnlineFavSongs());

            if (songs != null && !songs.isEmpty()) {
                // Appends the count directly after the tracks string; onCreate rewrites this text
                // as soon as this method returns.
                trackNumber.setText(getString(R.string.tracks) + String.valueOf(songs.size()));
            }
            else {
                trackNumber.setText(getString(R.string.tracks) + " 0");
            }

            recyclerView_newSongs.setLayoutAnimation(AnimationUtils
                    .loadLayoutAnimation(this, R.anim.layout_animation_from_bottom));
            // The fresh adapter replaces the one from onCreate, so later notifies through the
            // field, such as in addToPlaylist, reach this one.
            newSongsAdapter = new NewSongsAdapter(songs, context, listenerOnline, 2, recyclerView_newSongs);
            recyclerView_newSongs.setAdapter(newSongsAdapter);
        }

        findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
    }

    /**
     * In favourites mode this menu action removes the row from the adapter's list, the view and
     * storage, all at the same position, so stored order must match list order. Elsewhere the song
     * is wrapped in a one-item list and handed to the menu helper together with storage.
     */
    @Override
    public void addToPlaylist(SongInfoModel infoModel, int position, ArrayList<SongInfoModel> infoModelArrayList) {

        if (getIntent().hasExtra("FavouriteSongs")){
            infoModelArrayList.remove(position);
            newSongsAdapter.notifyItemRemoved(position);
            storageUtil.removeOnlineFavSongs(position);
        }
        else{
            ArrayList<SongInfoModel> songInfoModels = new ArrayList<>();
            songInfoModels.add(infoModel);
            songMenuOptions.addToPlaylistForOnline(songInfoModels, storageUtil);
        }

    }

    /**
     * A row tap and the menu's play-now option both pass the position, the whole list and the same
     * flag to playAudio.
     */
    @Override
    public void onClick(SongInfoModel infoModel, int position, ArrayList<SongInfoModel> infoModelArrayList) {
        playAudio(position, infoModelArrayList, infoModel, true);
    }

    @Override
    public void playNow(SongInfoModel infoModel, int position, ArrayList<SongInfoModel> infoModelArrayList) {
        playAudio(position, infoModelArrayList, infoModel, true);
    }

    /**
     * Loads the same image twice: blurred with radius 70 and a 200 ms cross-fade into the parallax
     * background, and plain with a placeholder into the circular centre view.
     */
    private void setAppBarImages(String image_url){
        Glide
                .with(NewSongsAll.this)
                .asBitmap()
                .load(image_url)
                .apply(new RequestOptions()
                        .transform(new BlurTransformation(70))
                )
                .transition(BitmapTransitionOptions.withCrossFade(200))
                .into(parallaxImage);

        Glide
                .with(NewSongsAll.this)
                .asBitmap()
                .load(image_url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.placeholder)
                )
                .into(centerCircularIV);
    }

    /**
     * Requests one page of search results for the name. Rows are appended, so each later page
     * extends the list already shown, and success on any page enables further paging.
     */
    private void getArtistsSongs(String name, int page){

        String artistSearchLink = Utility.online("https://api.fanburst.com/tracks/search?query="+name+"&client_id=YOUR_FANBURST_CLIENT_ID&page="+page);

        SongFetch.fetchSong(this, new ResultInterface() {
            @Override
            public void Success(JSONArray jsonArray) {
                try{
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String songId = jsonObject.getString("id");
                        String songTitle = jsonObject.getString("title");
                        String songURL = Utility.online("https://api.fanburst.com/tracks/"+songId+"/stream?client_id=YOUR_FANBURST_CLIENT_ID");
                        String songImageURL = jsonObject.getString("image_url");
                        long songDuration = jsonObject.getLong("duration") * 1000;
                        String songDurationStr = String.valueOf(songDuration);

                        String likes = String.valueOf(songDuration/21);
                        if (likes.length()>=8){
                            likes = likes.substring(0, likes.length() - 7)+"M";
                        }
                        else if (likes.length()>=4){
                            likes = likes.substring(0, likes.length() - 3)+"K";
                        }

                        if (songDurationStr.length()>=8){
                            songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 6)+"M";
                        }
                        else if (songDurationStr.length()>=4){
                            songDurationStr = songDurationStr.substring(0, songDurationStr.length() - 3)+"K";
                        }

                        SongInfoModel songInfoModel = new SongInfoModel(123, songTitle, "23", "Play - "+songDurationStr +"        "+"Likes - "+likes, songDuration, songURL, songImageURL);
                        songs.add(songInfoModel);
                    }
                    newSongsAdapter.notifyDataSetChanged();
                    // Set only after a page parses, and this is what lets onLoadMore start
                    // requesting further pages.
                    isArtists = true;
                    // The load-more spinner is hidden here on a successful parse, and in Error
                    // on a failed request.
                    loadMorePB.setVisibility(View.GONE);
                }
                catch (Exception e){
                }
                findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
            }

            @Override
            public void Error(VolleyError error) {
                findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
                loadMorePB.setVisibility(View.GONE);
            }

            @Override
            public void OnlineSuccess(JSONObject jsonObject) {

            }

        }, artistSearchLink);
    }

    /**
     * Registered with the scroll listener; in every mode other than artist search it does nothing.
     */
    @Override
    public void onLoadMore() {
        if (isArtists){
            // Shown here and hidden again in getArtistsSongs once the next page parses or fails.
            loadMorePB.setVisibility(View.VISIBLE);
            // Pages start at 1, as in FanburstFragment. Each load appends to the same list, and
            // nothing is cleared between pages.
            currentPage = currentPage + 1;
            getArtistsSongs(artistName, currentPage);
        }
    }

    /**
     * Both slide broadcasts collapse the panel; a slide-down broadcast does so only while the
     * activity is not paused.
     */
    BroadcastReceiver panelSlideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action.equals("com.pelnotra.musicana.ACTION_SLIDE_UP")){
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            else if (action.equals("com.pelnotra.musicana.ACTION_SLIDE_DOWN")){
                if (!isPaused){
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }
    };

    /**
     * Listens for the two panel actions through the app-local broadcast manager, so only
     * broadcasts sent inside this app's process reach it.
     */
    private void registerNewSongsReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_DOWN");

        LocalBroadcastManager.getInstance(this).registerReceiver(panelSlideReceiver, filter);
    }

    /**
     * Resume and pause keep isPaused in step with the lifecycle for the receiver.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    /**
     * Unregisters the receiver added in onCreate, so broadcasts no longer reach this activity's
     * panel after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(panelSlideReceiver);
    }
}
