/*
 * Hosts the main library screen: a seven-page tabbed pager of song, online, artist, album, genre,
 * playlist and folder fragments, a side menu, a search box and a scrolling background image.
 * onCreate inflates the layout, sets the saved or default wallpaper, builds the side menu and
 * pager and registers a local broadcast receiver that later refreshes pages by fixed index. Search
 * text and the back button are routed by the pager's current page index, so that index order must
 * stay the same in setupViewPager, actionReceiver, onSearch and the tab icon switch. The paused
 * flag from onPause/onResume gates some broadcasts.
 */
package com.pelnotra.musicana.views.activity;

import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.audiofx.AudioEffect;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.eftimoff.viewpagertransformers.AccordionTransformer;
import com.eftimoff.viewpagertransformers.DrawFromBackTransformer;
import com.eftimoff.viewpagertransformers.ForegroundToBackgroundTransformer;
import com.eftimoff.viewpagertransformers.RotateUpTransformer;
import com.eftimoff.viewpagertransformers.ZoomOutSlideTransformer;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.FolderModel;
import com.pelnotra.musicana.models.GenresModel;
import com.pelnotra.musicana.models.PlaylistsModel;
import com.pelnotra.musicana.utils.StorageUtil;
import com.pelnotra.musicana.views.HTextViewOverriden.HTextView;
import com.pelnotra.musicana.views.ResideMenu.ResideMenu;
import com.pelnotra.musicana.views.ResideMenu.ResideMenuItem;
import com.pelnotra.musicana.views.adapters.SectionsPageAdapter;
import com.pelnotra.musicana.views.fragments.Albums;
import com.pelnotra.musicana.views.fragments.Artists;
import com.pelnotra.musicana.views.fragments.Genres;
import com.pelnotra.musicana.views.fragments.My_Files;
import com.pelnotra.musicana.views.fragments.OnlinePlaySupport;
import com.pelnotra.musicana.views.fragments.Playlists;
import com.pelnotra.musicana.views.fragments.Songs;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements SlidingUpPanelLayout.PanelSlideListener {

    private static final String TAG = "MainActivity";
    private SectionsPageAdapter adapter;
    /**
     * Main tab pager; the page indices used across this class (0 songs through 6 folders) are the
     * order setupViewPager adds fragments in.
     */
    public ViewPager viewPager , slidingUpViewpager;
    private CircleImageView openResideMenuImageView;
    private Toolbar toolbar;
    private SectionsPageAdapter sectionsPageAdapter;
    private HorizontalScrollView scrollView;
    private AppBarLayout app_bar;
    private SmartTabLayout smartTabLayout;
    private SearchView search_view;
    private ImageView viewPagerBackground;
    private int width;
    private int height ;
    private ResideMenuItem equalizer, settings, rateus ,identifysong;
    private ResideMenu resideMenu;
    private HTextView headerTextView;
    private StorageUtil storageUtil;
    /**
     * True between onPause and onResume; the receiver uses it to refresh songs only while the
     * screen is hidden and to collapse the panel only while it is visible.
     */
    private boolean isPaused = false;

    /**
     * Mirrors whether viewPager is currently absent from the side menu's ignored views;
     * setResideMenuEnabled compares against it so the view is never added or removed twice.
     */
    boolean resideMenuEnabled = true;

    /**
     * Local broadcast receiver that compares the intent action against fixed strings and updates
     * the matching fragment by its pager index; each branch checks isAdded before calling into the
     * fragment.
     */
    BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            /* background change receiver*/
            if (intent.getAction().equals("com.pelnotra.musicana.ACTION_CHANGE_BACKGROUND")) {
                // A background change must carry a "background_uri" string extra; when it is
                // missing, nothing is changed.
                Bundle bundle = intent.getExtras();
                String uri_string = bundle.getString("background_uri");
                if (null != uri_string) {
                    Uri image_uri = Uri.parse(uri_string);
                    // Disk caching is turned off so that a new image saved under the same URI is
                    // not served from the cache; the same URI is then passed to the side menu so
                    // both backgrounds match.
                    Glide.with(MainActivity.this).load(image_uri)
                            .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).dontAnimate())
                            .into(viewPagerBackground);
                    resideMenu.setBackground(image_uri);
                }
            }  /* update playlist name receiver*/
            else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_UPDATE_PLAYLIST_NAME")) {
                // Index 5 is the Playlists page, and the cast depends on setupViewPager adding
                // Playlists at that position.
                Playlists playlists = (Playlists) adapter.getFragment(5);
                if (playlists.isAdded())
                    playlists.updatePlaylist();
            } /* update song tags receiver*/
            else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_UPDATE_SONG_TAGS")) {
                // Tag, folder filter and duration filter changes all trigger the same full reload
                // of the Songs page at index 0.
                Songs songs = (Songs) adapter.getFragment(0);
                if (songs.isAdded())
                    songs.updateSongs();
            }
            /* update song for folder filter receiver*/
            else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_UPDATE_SONG_FOLDER_FILTER")) {
                Songs songs = (Songs) adapter.getFragment(0);
                if (songs.isAdded()){
                    songs.updateSongs();
                }
            }
            /* update song for duration filter receiver*/
            else if(intent.getAction().equals("com.pelnotra.musicana.ACTION_UPDATE_SONG_DURATION_FILTER")) {
                Songs songs = (Songs) adapter.getFragment(0);
                if (songs.isAdded()){
                    songs.updateSongs();
                }
            }
            /* update viewpager receiver*/
            else if(intent.getAction().equals("com.pelnotra.musicana.UPDATE_MAINACTIVITY_VIEWPAGER")) {
                // This refresh runs only while the activity is paused, so the song list is rebuilt
                // before it is seen again rather than in front of the user.
                if(isPaused){
                    Songs songs = (Songs) adapter.getFragment(0);
                    if (songs.isAdded()){
                        songs.updateSongs();
                    }
                }
            }
            /* slide down sliding uplayout receiver*/
            else if(intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_DOWN")) {
                // The panel is collapsed only while this screen is in the foreground.
                if(!isPaused){
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
            /* update favourites receiver*/
            else if(intent.getAction().equals("com.pelnotra.musicana.ACTION_UPDATE_FAV")){
                // Index 1 is the online page, which holds the favourites list.
                OnlinePlaySupport onlinePlaySupport = (OnlinePlaySupport) adapter.getFragment(1);
                if (onlinePlaySupport.isAdded()){
                    onlinePlaySupport.updateFavList();
                }
            }

        }
    };

    /**
     * This function register background changer receiver
     *
     */
    private void registerBackgroundChangeReceiver() {
        // Each action listed here needs a matching branch in actionReceiver to have any effect;
        // the registration is undone in onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pelnotra.musicana.ACTION_CHANGE_BACKGROUND");
        intentFilter.addAction("com.pelnotra.musicana.ACTION_UPDATE_PLAYLIST_NAME");
        intentFilter.addAction("com.pelnotra.musicana.ACTION_UPDATE_SONG_TAGS");
        intentFilter.addAction("com.pelnotra.musicana.ACTION_UPDATE_SONG_FOLDER_FILTER");
        intentFilter.addAction("com.pelnotra.musicana.ACTION_UPDATE_SONG_DURATION_FILTER");
        intentFilter.addAction("com.pelnotra.musicana.UPDATE_MAINACTIVITY_VIEWPAGER");
        intentFilter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        intentFilter.addAction("com.pelnotra.musicana.ACTION_SLIDE_DOWN");
        intentFilter.addAction("com.pelnotra.musicana.ACTION_UPDATE_FAV");
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, intentFilter);
    }

      /* Sets up our Residemenu*/
    private void setUpMenu() {
        // Builds the side menu, attaches it to this activity and adds four items, each of which
        // opens another screen or the store.
        resideMenu = new ResideMenu(this);
        resideMenu.attachToActivity(this);
        // Scale applied by the side menu; 0.6f is passed as given.
        resideMenu.setScaleValue(0.6f);
        equalizer = new ResideMenuItem(this, R.drawable.ic_action_equalizer, getString(R.string.Equalizer_heading));
        identifysong = new ResideMenuItem(this, R.drawable.ic_action_audio, getString(R.string.Identify_song_heading));
        settings = new ResideMenuItem(this, R.drawable.ic_action_settings, getString(R.string.Settings_heading));
        rateus = new ResideMenuItem(this, R.drawable.ic_action_star, getString(R.string.Rate_us_heading));
        equalizer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A stored equalizer choice of 1 opens the in-app equalizer; any other value tries
                // the system audio effect panel instead.
                if (storageUtil.getEqualizerChoice() == 1) {
                    Intent i = new Intent(MainActivity.this, MusicanaEqualizer.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
                    // resolveActivity guards the launch, so a device with no handler for this
                    // action shows a toast instead of throwing ActivityNotFoundException.
                    if (i.resolveActivity(getPackageManager()) != null) {
                        startActivityForResult(i, 12345);
                    } else {
                        Toast.makeText(MainActivity.this, R.string.No_built_in_equalizer, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               Intent i = new Intent(MainActivity.this, SettingsActivity.class) ;
                startActivity(i);
            }
        });

        identifysong.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SongIdentificationActivity.class) ;
                startActivity(i);
            }
        });
        rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the store app entry for this package; if no app handles the market scheme,
                // the catch opens the same page in the web store.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }

            }
        });

        // Every item is added with the same direction argument, 0, which openResideMenuOnClick
        // also passes to openMenu.
        resideMenu.addMenuItem(equalizer, 0);
        resideMenu.addMenuItem(settings, 0);
        resideMenu.addMenuItem(identifysong, 0);
        resideMenu.addMenuItem(rateus, 0);
        resideMenu.setSwipeDirectionDisable(1);

    }

    /**
     * @return Residemanu ontouch event handled
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch on the window is passed to the side menu first, and its return value is what
        // the activity reports, so swipe gestures can open it.
        return  resideMenu.dispatchTouchEvent(ev);
    }

    /**
     * This overriden fun handles chain of clicks
     */
    @Override
    public void onBackPressed() {
        // Back is handled in steps: collapse an expanded panel, then close an open search, then
        // return to the first tab with smooth scrolling, and only on the first tab with nothing
        // open move the whole task to the background instead of finishing the activity.
        if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
        {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }else if(!search_view.isIconified()){
            search_view.setIconified(true);
        }else if(viewPager.getCurrentItem() != 0){
            viewPager.setCurrentItem(0 , true);
        }else{
            moveTaskToBack(true);
        }
    }

    /* This function is to get reference of all the callable views from the main layout file */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Crash reporting is started before any views are set up, so errors during the rest of
        // onCreate are reported.
        Fabric.with(this, new Crashlytics());
        // The container comes from the layout set by the base class in super.onCreate, and
        // activity_main is inflated into it, so every findViewById below depends on that order.
        FrameLayout container = findViewById(R.id.container);
        View mainActivityView = LayoutInflater.from(this).inflate(R.layout.activity_main ,null );
        container.addView(mainActivityView);
        openResideMenuImageView =  findViewById(R.id.openResideMenuImageView);
        viewPager = findViewById(R.id.viewpager);
        scrollView = findViewById(R.id.scroll_view);
        app_bar = findViewById(R.id.app_bar);
        toolbar = findViewById(R.id.toolbar);
        smartTabLayout = findViewById(R.id.viewpagertab);
        headerTextView = findViewById(R.id.headerTextView);
        setSupportActionBar(toolbar);
        // Stored preferences supply the wallpaper, equalizer choice and pager animation read
        // later.
        storageUtil = new StorageUtil(this);
        sectionsPageAdapter = new SectionsPageAdapter(getSupportFragmentManager());

        viewPagerBackground = findViewById(R.id.parallaxImage);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        // The background is made 170 pixels wider than the screen so it has room to scroll
        // sideways as pages change; on a 1080 pixel wide screen it is at least 1250 pixels.
        viewPagerBackground.setMinimumWidth((width + 170));
        // The worker thread posts straight to the UI thread, so the wallpaper is set there;
        // because onCreate itself runs on the UI thread, the posted task runs after onCreate
        // returns, when setUpMenu has already created resideMenu.
        Thread setbg = new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An empty saved wallpaper value means none was chosen, so the bundled
                        // default image is used and the side menu background is left unchanged.
                        if(!storageUtil.getWallpaperStatus().isEmpty()){
                            resideMenu.setBackground(Uri.parse(storageUtil.getWallpaperStatus()));
                            viewPagerBackground.setImageURI(Uri.parse(storageUtil.getWallpaperStatus()));
                        }
                        else{
                            viewPagerBackground.setImageResource(R.drawable.default_wallpaper);
                        }
                    }
                });

            }
        });
        setbg.start();
        // The side menu must exist before setupViewPager, which calls setResideMenuEnabled and so
        // uses resideMenu.
        setUpMenu();
        // nowPlayingScreensContainer is an inherited field; when present it is excluded from side
        // menu gestures.
        if(nowPlayingScreensContainer != null){
            resideMenu.addIgnoredView(nowPlayingScreensContainer);
        }
        setupViewPager(viewPager);
        // The tab strip is bound after setupViewPager has given the pager its adapter and custom
        // tab views.
        smartTabLayout.setViewPager(viewPager);
        registerBackgroundChangeReceiver();
        // Posting waits until the header view has been attached and laid out before the first
        // heading animation starts.
        headerTextView.post(new Runnable() {
            @Override
            public void run() {
                headerTextView.animateText(getString(R.string.Song_heading));
            }
        });
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_item, menu);
        final MenuItem menuItem = menu.findItem(R.id.action_search);
        // search_view is assigned here, so code that reads it, such as onBackPressed, relies on
        // the options menu having been created first.
        search_view = (SearchView) menuItem.getActionView();

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        if (searchManager != null) {
            search_view.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        }
        search_view.setSubmitButtonEnabled(true);
        search_view.setQueryHint(getString(R.string.Search_query));

        // The inner text, close and go views are found through the support library's own view ids
        // and restyled with white text and custom icons.
        final EditText searchEditText = search_view.findViewById(R.id.search_src_text); // get edit text from search view
        searchEditText.setHintTextColor(Color.WHITE);
        searchEditText.setTextColor(Color.WHITE);
        ImageView closeButton = search_view.findViewById(R.id.search_close_btn);
        closeButton.setImageResource(R.drawable.ic_action_close);
        ImageView goButton = search_view.findViewById(R.id.search_go_btn);
        goButton.setImageResource(R.drawable.ic_action_keyboard_arrow_right);
        // Closing the search shows the tab strip and toolbar again; returning false keeps the
        // SearchView's own close behaviour.
        search_view.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                    smartTabLayout.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.VISIBLE);
                return false;
            }
        });
        search_view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke filters whichever page is showing, so the query goes to a
                // different list depending on the current tab.
                int pos = viewPager.getCurrentItem();
                onSearch(newText,pos);
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Clearing focus dismisses the keyboard after a submit.
                search_view.clearFocus();
                int position = viewPager.getCurrentItem();
                // A submit does something only on the online page at index 1; on every other page
                // the live filtering from onQueryTextChange is all that happens.
                if(position == 1) {
                    if (isWifiConnected()) {
                        Intent i = new Intent(MainActivity.this, SearchSongOnline.class);
                        i.putExtra("Resultquery" , query);
                        startActivity(i);
                    } else {
                        // Without Wi-Fi no search screen is opened, and the pager adapter is only
                        // told to refresh its pages.
                        viewPager.getAdapter().notifyDataSetChanged();
                    }

                }
                // Returning false lets the SearchView also carry out its default submit handling.
                return false;
            }
        });

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so the receiver does not outlive this activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Read by actionReceiver to choose between refreshing hidden pages and acting on the
        // visible screen.
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * @param query that is entered by the user in searchview
     * @param position is the viewpager's current position
     */
    public void onSearch(String query , int position) {
        // Pages 0, 2 and 3 filter through their adapter's Filter; only the song page lowercases
        // the query first. Page 1 has no branch, so typing there filters nothing.
        if(position == 0){
            if(adapter!=null){
                Songs songs = (Songs) adapter.getFragment(position);
                if(songs != null && songs.songAdapter != null) {
                    // A null query leaves the song list as it is.
                    if (query != null)
                        songs.songAdapter.getFilter().filter(query.toLowerCase());
                }
            }
        }
        else if(position ==2){
            if(adapter!=null){
                // Each adapter branch skips silently while the fragment or its adapter does not
                // exist yet.
                Artists artistsFragment = (Artists) adapter.getFragment(position);
                if(artistsFragment != null && artistsFragment.artistsAdapter != null){
                    artistsFragment.artistsAdapter.getFilter().filter(query);
                }
            }
        }
        else if(position ==3){
            if(adapter!=null){
                Albums albumsFragment = (Albums) adapter.getFragment(position);
                if(albumsFragment != null && albumsFragment.albumsAdapter != null){
                    albumsFragment.albumsAdapter.getFilter().filter(query);
                }
            }
        }
        else if(position ==4){
            // Pages 4 to 6 build a new list by case-insensitive substring match and hand it to the
            // fragment; for example the query "Ro" keeps a genre named "Rock" because "rock"
            // contains "ro", and an empty query keeps every entry.
            Genres genresFragment = (Genres) adapter.getFragment(position);
            ArrayList<GenresModel> searchlist = new ArrayList<>();
            for (GenresModel genres : genresFragment.Genrelist) {
                if (genres.getGenreName().toLowerCase().contains(query.toLowerCase())) {
                    searchlist.add(genres);
                }
            }
            genresFragment.SearchedGenres(searchlist);
        }
        else if(position ==5){
            Playlists playlistsFragment = (Playlists) adapter.getFragment(position);
            ArrayList<PlaylistsModel> searchlist = new ArrayList<>();
            for (PlaylistsModel playlistsModel : playlistsFragment.playlists) {
                // Playlists are matched on the value of getPlaylistTypes.
                if (playlistsModel.getPlaylistTypes().toLowerCase().contains(query.toLowerCase())) {
                    searchlist.add(playlistsModel);
                }
            }
            playlistsFragment.SearchedPlaylists(searchlist);
        }
        else if(position ==6){
            My_Files myFilesFragment = (My_Files) adapter.getFragment(position);
            ArrayList<FolderModel> searchlist = new ArrayList<>();
            for (FolderModel folderModel : myFilesFragment.myFolder) {
                // Folders are matched on their folder name.
                if (folderModel.getFolderName().toLowerCase().contains(query.toLowerCase())) {
                    searchlist.add(folderModel);
                }
            }
            myFilesFragment.Searchedfolders(searchlist);
        }
    }

    public void openResideMenuOnClick(View view) {
        // Opens the side menu with direction 0, the same value the menu items were added with.
        resideMenu.openMenu(0);
    }


    /**
     * @param enabled
     * This function responsible for enabling disabling the residemenu based on boolean
     */
    public void setResideMenuEnabled(boolean enabled) {
        // Enabling removes viewPager from the side menu's ignored views and disabling adds it, and
        // the guard skips calls that would not change the state.
        if (resideMenuEnabled != enabled) {
            if (enabled) {
                resideMenu.removeIgnoredView(viewPager);
            } else {
                resideMenu.addIgnoredView(viewPager);
            }
            this.resideMenuEnabled = enabled;
        }
    }
    /**
     * Add Fragments to viewPager
     * @param viewPager  a resource to viewpager
     *
     */
    public void setupViewPager(ViewPager viewPager) {
        // The fragments are added in a fixed index order, 0 to 6, that the receiver, onSearch,
        // onBackPressed, onPageSelected and the tab icon switch all rely on.
        adapter = new SectionsPageAdapter(getSupportFragmentManager());
        final LayoutInflater inflater = LayoutInflater.from(this);
        final Resources res = getResources();
        adapter.addFragment(new Songs(), getString(R.string.Song_heading) , 0);
        adapter.addFragment(new OnlinePlaySupport(), getString(R.string.Online_heading), 1);
        adapter.addFragment(new Artists(), getString(R.string.Artists_heading) , 2);
        adapter.addFragment(new Albums(), getString(R.string.Albums_heading) , 3);
        adapter.addFragment(new Genres(), getString(R.string.Genres_heading) , 4);
        adapter.addFragment(new Playlists(), getString(R.string.Playlists_heading), 5);
        adapter.addFragment(new My_Files(), getString(R.string.Folder_heading), 6);
        // Stored animation values 1 to 5 each select one page transformer; any other value leaves
        // the pager's default transition.
        if(storageUtil.getViewPagerAnim() == 1){
            viewPager.setPageTransformer(false, new AccordionTransformer());
        }
        else if(storageUtil.getViewPagerAnim() == 2){
            viewPager.setPageTransformer(false, new ForegroundToBackgroundTransformer());
        }
        else if(storageUtil.getViewPagerAnim() == 3){
            viewPager.setPageTransformer(false, new RotateUpTransformer());
        }
        else if(storageUtil.getViewPagerAnim() == 4){
            viewPager.setPageTransformer(false, new DrawFromBackTransformer());
        }
        else if(storageUtil.getViewPagerAnim() == 5){
            viewPager.setPageTransformer(false, new ZoomOutSlideTransformer());
        }
        // A limit of 7 covers all six neighbours of any page, so once each page's fragment is
        // created it stays attached, letting the receiver and search reach any page.
        viewPager.setOffscreenPageLimit(7);
        viewPager.setAdapter(adapter);
        // Each tab shows only an icon chosen by its position.
        smartTabLayout.setCustomTabView(new SmartTabLayout.TabProvider() {
            @Override
            public View createTabView(ViewGroup container, int position, PagerAdapter adapter) {
                View view = inflater.inflate(R.layout.custom_tab_icon, container, false);
                ImageView icon = view.findViewById(R.id.custom_tab_icon);
                switch (position) {
                    case 0:
                        icon.setImageDrawable(res.getDrawable(R.drawable.ic_action_audio));
                        break;
                    case 1:
                        icon.setImageDrawable(res.getDrawable(R.drawable.ic_action_online));
                        break;
                    case 2:
                        icon.setImageDrawable(res.getDrawable(R.drawable.ic_action_artist));
                        break;
                    case 3:
                        icon.setImageDrawable(res.getDrawable(R.drawable.ic_action_album));
                        break;
                    case 4:
                        icon.setImageDrawable(res.getDrawable(R.drawable.ic_action_genre));
                        break;
                    case 5:
                        icon.setImageDrawable(res.getDrawable(R.drawable.ic_action_playlist));
                        break;
                    case 6:
                        icon.setImageDrawable(res.getDrawable(R.drawable.ic_action_folder));
                        break;
                    default:
                        // Positions outside 0 to 6 have no icon, so a pager with more pages than
                        // these cases fails here.
                        throw new IllegalStateException("Invalid position: " + position);

                }
                return view;
            }
        });
        // The first page is shown, and the side menu starts disabled until a page selection
        // enables it.
        viewPager.setCurrentItem(0);
        setResideMenuEnabled(false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                // Gives the background scroll per pixel of pager scroll, so the background's extra
                // width is used up exactly by the last page. With a 1250 pixel background, a 1080
                // pixel pager and 7 pages: 170 / (1080 × 6) ≈ 0.0262.
                private float computeFactor() {
                    return (float) (viewPagerBackground.getWidth() - viewPager.getWidth())
                            / (viewPager.getWidth() * (viewPager.getAdapter().getCount() - 1));
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // Converts the in-page offset into total scroll across all pages: on page 6
                    // with zero offset this is 6 × 1080 = 6480, times 0.0262 ≈ 170, the full extra
                    // background width.
                    positionOffsetPixels = positionOffsetPixels +(position * viewPager.getWidth());
                    scrollView.scrollTo((int) (positionOffsetPixels * computeFactor()), 0);
                }

                @Override
                public void onPageSelected(int position) {
                    // Only the first page enables the side menu; every other page disables it, and
                    // each page also animates its own heading.
                    if(position == 0){
                        setResideMenuEnabled(true);
                        headerTextView.animateText(getString(R.string.Song_heading));
                    }
                    else if(position == 1){
                        setResideMenuEnabled(false);
                        headerTextView.animateText(getString(R.string.Online_heading));

                    }
                    else if(position == 2){
                        headerTextView.animateText(getString(R.string.Artists_heading));
                        setResideMenuEnabled(false);

                    }
                    else if(position == 3){
                        headerTextView.animateText(getString(R.string.Albums_heading));
                        setResideMenuEnabled(false);

                    }
                    else if(position == 4){
                        headerTextView.animateText(getString(R.string.Genres_heading));
                        setResideMenuEnabled(false);

                    }
                    else if(position == 5){
                        headerTextView.animateText(getString(R.string.Playlists_heading));
                        setResideMenuEnabled(false);

                    }
                    else if(position == 6){
                        headerTextView.animateText(getString(R.string.Folder_heading));
                        setResideMenuEnabled(false);

                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }
