/*
 * Shows a two-column grid of artists from Utility.getArtists() under a collapsing app bar with
 * blurred header art, inside the container view that BaseActivity provides. The activity passes
 * itself to the adapter as the listener, so a tap comes back through onClickListener and opens
 * NewSongsAll with that artist's id, name and artwork. Local slide broadcasts collapse the
 * inherited sliding panel, and back first collapses an expanded panel before leaving.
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
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.ArtistsModel;
import com.pelnotra.musicana.presenters.OnlineTopArtistInterface;
import com.pelnotra.musicana.utils.Utility;
import com.pelnotra.musicana.views.adapters.TopArtistsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.fabric.sdk.android.Fabric;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class TopArtists extends BaseActivity implements OnlineTopArtistInterface{
    private static final String TAG = "com.pelnotra.musicana.views.activity.TopArtists";
    private FastScrollRecyclerView recyclerView_topArtists;
    private TopArtistsAdapter topArtistsAdapter;
    private RequestQueue songQueue;
    private Context context;
    private OnlineTopArtistInterface listenerTopArtists;
    /**
     * Gates the slide-down collapse in slideReceiver; onResume resets it to false.
     */
    private boolean isPaused = false;
    private ImageView backToArtist2, backToArtist;

    /**
     * Builds the adapter from Utility.getArtists() on the main thread and hides the progress bar
     * right away. The layout animation is set before the adapter so it plays when the items are
     * first laid out.
     */
    private void getTopArtists() {
        LayoutAnimationController animation = AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom);
        recyclerView_topArtists.setLayoutAnimation(animation);

        topArtistsAdapter = new TopArtistsAdapter(Utility.getArtists(), context, listenerTopArtists);
        recyclerView_topArtists.setAdapter(topArtistsAdapter);

        // hide the progress bar now that you have the artists
        findViewById(R.id.onlineProgressLoad).setVisibility(View.GONE);
    }

    private void registerTopArtistsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_DOWN");
        // Registered in onCreate and unregistered in onDestroy, so the panel reacts to broadcasts
        // only while this activity exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(slideReceiver, filter);
    }

    //broadcast receiver
    BroadcastReceiver slideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both actions collapse the panel; slide-down does so only while isPaused is false.
            if (intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_UP")) {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }else if (intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_DOWN")) {
                if (!isPaused) {
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Back collapses an expanded panel first; only a second press leaves the screen.
        if(slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else
            super.onBackPressed();
    }

    @Override
    public void onClickListener(ArtistsModel artistsModel, int position) {
        // Passes the tapped artist's id, name and artwork as extras under the keys NewSongsAll
        // reads, then slides the new screen in from the right.
        Intent intent = new Intent(TopArtists.this, NewSongsAll.class);
        intent.putExtra("ArtistsID",artistsModel.getArtistID());
        intent.putExtra("ArtistsName", artistsModel.getArtistsName());
        intent.putExtra("ArtistsArt", artistsModel.getArtistArtwork());
        startActivity(intent);
        overridePendingTransition(R.anim.right_in , R.anim.left_out );
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());

        // findViewById needs R.id.container to be in the layout already, so BaseActivity's
        // onCreate must set its content view first; the top_artists layout is inflated into it.
        FrameLayout frameLayout = findViewById(R.id.container);

        LayoutInflater inflater = LayoutInflater.from(this);
        View contentView = inflater.inflate(R.layout.top_artists, null, false);
        // Add the inflated content to the frame layout.
        frameLayout.addView(contentView);

        context = this;
        // The activity is its own OnlineTopArtistInterface, so adapter clicks arrive at
        // onClickListener above.
        listenerTopArtists = this;
        songQueue = Volley.newRequestQueue(this);
        recyclerView_topArtists = findViewById(R.id.recyclerView_topArtists);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist = findViewById(R.id.backToArtist);
        final AppBarLayout appBarLayout = findViewById(R.id.app_bar);

        // register broadcast receiver for the slide panel actions
        registerTopArtistsReceiver();

        findViewById(R.id.onlineProgressLoad).setVisibility(View.VISIBLE);

        // Two columns scrolling vertically; set before getTopArtists attaches the adapter.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView_topArtists.setLayoutManager(gridLayoutManager);

        // The same remote image fills the circular center view with a placeholder and, blurred and
        // cross-faded over 200 ms, the parallax header.
        Glide.
                with(this)
                .asBitmap()
                .load("https://images.unsplash.com/photo-1516450360452-9312f5e86fc7?ixlib=rb-0.3.5&ixid=eyJhcHBfaWQiOjEyMDd9&s=5b811266a4cf56733a98b08047ffe3ed&auto=format&fit=crop&w=500&q=80")
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into((ImageView) findViewById(R.id.centerCircularIV));

        Glide.
                with(this)
                .asBitmap()
                .load("https://images.unsplash.com/photo-1516450360452-9312f5e86fc7?ixlib=rb-0.3.5&ixid=eyJhcHBfaWQiOjEyMDd9&s=5b811266a4cf56733a98b08047ffe3ed&auto=format&fit=crop&w=500&q=80")
                .apply(new RequestOptions().transform(new BlurTransformation(70)))
                .transition(BitmapTransitionOptions.withCrossFade(200))
                .into((ImageView) findViewById(R.id.parallaxImage));

        // Called after the layout manager is set and the receiver registered, so the grid can lay
        // out the new adapter at once.
        getTopArtists();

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

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the bar is fully expanded and -totalScrollRange when
                // fully collapsed. The second back button shows only when fully collapsed, e.g.
                // range 300 and verticalOffset = -300; at every other offset it is hidden.
                if(Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange())
                    backToArtist2.setVisibility(View.VISIBLE);
                else if(verticalOffset == 0)
                    backToArtist2.setVisibility(View.INVISIBLE);
                else
                    backToArtist2.setVisibility(View.INVISIBLE);
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on every resume so slide-down broadcasts collapse the panel again.
        isPaused = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slideReceiver);
    }
}
