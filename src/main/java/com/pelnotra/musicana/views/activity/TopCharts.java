/*
 * Shows a fixed grid of chart tiles under a collapsing app bar and opens a song list for the chart
 * that is tapped. onCreate inflates the layout into the container view, sets up a two-column grid,
 * loads a blurred header image and a round center image with Glide, then fills the grid through
 * getTopCharts. The activity is its own TopChartsListener, so the adapter reports taps back to
 * onTopChartsClickedListener, which passes the chart name and artwork to NewSongsAll. A local
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, collapses
 * slidingUpPanelLayout on the slide-up and slide-down actions.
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
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.TopChartsModel;
import com.pelnotra.musicana.presenters.TopChartsListener;
import com.pelnotra.musicana.views.adapters.TopChartsAdapter;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.BlurTransformation;

public class TopCharts extends BaseActivity implements TopChartsListener {

    private FastScrollRecyclerView recyclerView_topCharts;
    private ImageView backToArtist2;
    private ImageView backToArtist;
    private TopChartsAdapter topChartsAdapter;
    private TopChartsListener listenerTopCharts;
    /**
     * Backing list handed to the adapter by reference; getTopCharts appends to it, so a second
     * call would add six more tiles instead of replacing them.
     */
    private ArrayList<TopChartsModel> TopChartsList = new ArrayList<>();
    /**
     * Gates the slide-down action in slideReceiver; onResume sets it back to false.
     */
    private boolean isPaused = false;

    /**
     * Appends six entries, each a display name and an artwork URL, then builds the adapter over
     * the list. recyclerView_topCharts and listenerTopCharts must already be assigned, so onCreate
     * calls this only after its findViewById lookups and the listener assignment.
     */
    private void getTopCharts() {
        TopChartsList.add(new TopChartsModel("Spotify", "https://i.imgur.com/714sznO.png"));
        TopChartsList.add(new TopChartsModel("iTunes", "https://i.imgur.com/2sGcZ6D.png"));
        TopChartsList.add(new TopChartsModel("Billboard", "https://i.imgur.com/1ghsYSj.png"));
        TopChartsList.add(new TopChartsModel("BBC UK", "https://i.imgur.com/b7ts1ps.png"));
        TopChartsList.add(new TopChartsModel("Mnet K-pop", "https://i.imgur.com/2mtLVhh.png"));
        TopChartsList.add(new TopChartsModel("Hito Chinese", "https://i.imgur.com/x0DqGHb.png"));

        // listenerTopCharts is this activity, so a tap on any tile arrives at
        // onTopChartsClickedListener.
        topChartsAdapter = new TopChartsAdapter(TopChartsList, this, listenerTopCharts, 10);
        recyclerView_topCharts.setAdapter(topChartsAdapter);
    }

    /**
     * The filter admits only the two slide actions; the same slideReceiver instance has to be
     * passed to unregisterReceiver in onDestroy for the pair to match.
     */
    private void registerTopChartsReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_UP");
        filter.addAction("com.pelnotra.musicana.ACTION_SLIDE_DOWN");
        LocalBroadcastManager.getInstance(this).registerReceiver(slideReceiver, filter);
    }

    /**
     * Back first collapses an expanded panel and leaves the activity only when the panel is in any
     * other state, so from an expanded panel it takes two presses to leave.
     */
    @Override
    public void onBackPressed() {
        if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED){
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Fabric.with(this, new Crashlytics());

        ((FrameLayout) findViewById(R.id.container))
                .addView(LayoutInflater.from(this).inflate(R.layout.top_charts, null));
        // Kept in a field so getTopCharts can hand the activity to the adapter as its listener.
        listenerTopCharts = this;
        // These views live in the top_charts layout just added to the container rather than set as
        // the content view, so the lookups must follow that addView.
        recyclerView_topCharts = findViewById(R.id.recyclerView_topCharts);
        backToArtist2 = findViewById(R.id.backToArtist2);
        backToArtist = findViewById(R.id.backToArtist);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);

        // Registered here and removed in onDestroy, so the receiver stays active for the whole
        // life of the activity, including while it is paused.
        registerTopChartsReceiver();

        // Two columns, so the six tiles form three rows.
        GridLayoutManager mGridLayoutManager =new GridLayoutManager(this, 2);
        recyclerView_topCharts.setLayoutManager(mGridLayoutManager);
        // The layout animation runs when the grid first lays out its tiles.
        recyclerView_topCharts.setLayoutAnimation(AnimationUtils.loadLayoutAnimation(this, R.anim.layout_animation_from_bottom));

        final ImageView parallaxImage = findViewById(R.id.parallaxImage);

        // The header uses the same remote photo as the round center image, blurred with
        // BlurTransformation at radius 70 and cross-faded in over 200 ms.
        Glide.with(this)
                .asBitmap()
                .load("https://images.unsplash.com/photo-1513357526676-ebd578990a2e?ixlib=rb-0.3.5&ixid=eyJhcHBfaWQiOjEyMDd9&s=232462cf14c24cc4ddedd11105d190b9&auto=format&fit=crop&w=1350&q=80")
                .apply(new RequestOptions().transform(new BlurTransformation(70)))
                .transition(BitmapTransitionOptions.withCrossFade(200))
                .into(parallaxImage);

        // Unlike the header, this copy is not blurred; the placeholder drawable shows until the
        // download finishes.
        final CircleImageView centerCircularIV = findViewById(R.id.centerCircularIV);
        Glide.with(this)
                .asBitmap()
                .load("https://images.unsplash.com/photo-1513357526676-ebd578990a2e?ixlib=rb-0.3.5&ixid=eyJhcHBfaWQiOjEyMDd9&s=232462cf14c24cc4ddedd11105d190b9&auto=format&fit=crop&w=1350&q=80")
                .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                .into(centerCircularIV);

        // Fills the grid; the views and listener it depends on are set above.
        getTopCharts();

        // Both back arrows go through onBackPressed, so a tap first collapses an expanded panel
        // just as the back key does.
        backToArtist2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        backToArtist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // backToArtist2 is shown only when the app bar is fully collapsed, that is when the
        // absolute offset equals the total scroll range. Example: with a range of 400, an offset
        // of -400 shows it, while 0 or -150 hide it; the last two branches both hide it.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if(Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange()) {
                    backToArtist2.setVisibility(View.VISIBLE);
                }
                else if(verticalOffset == 0) {
                    backToArtist2.setVisibility(View.INVISIBLE);
                }
                else {
                    backToArtist2.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    /**
     * Clears isPaused so slide-down broadcasts collapse the panel again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * Removes the receiver registered in onCreate; otherwise LocalBroadcastManager would keep
     * delivering to, and holding, this destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(slideReceiver);
    }

    /**
     * Opens NewSongsAll with the tapped chart's name under "ChartsName" and its artwork under
     * "ChartArt", then applies the right_in and left_out transition animations.
     */
    @Override
    public void onTopChartsClickedListener(TopChartsModel topChartsModel, int position) {
        Intent newSongsAll = new Intent(this,NewSongsAll.class);
        newSongsAll.putExtra("ChartsName",topChartsModel.getChartName());
        newSongsAll.putExtra("ChartArt",topChartsModel.getArtwork());

        startActivity(newSongsAll);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }

    /**
     * Both actions collapse the panel; slide-down does so only while isPaused is false. The
     * registered filter limits delivered intents to these two actions.
     */
    BroadcastReceiver slideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ( intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_UP") )
            {
                slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
            else if ( intent.getAction().equals("com.pelnotra.musicana.ACTION_SLIDE_DOWN") )
            {
                if (!isPaused){
                    slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        }
    };

}
