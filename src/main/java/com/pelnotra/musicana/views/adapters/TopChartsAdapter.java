/*
 * Shows chart entries in a RecyclerView, each row a name and a circular artwork image, and reports
 * row clicks to a TopChartsListener. The view type given to the constructor applies to every row.
 * onCreateViewHolder uses it to pick one of two row layouts for the whole list, and
 * onBindViewHolder fills whichever holder class it received in the same way. The list is kept by
 * reference, so changes the caller makes show after the usual notify calls.
 */
package com.pelnotra.musicana.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.TopChartsModel;
import com.pelnotra.musicana.presenters.TopChartsListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class TopChartsAdapter extends RecyclerView.Adapter {


    /**
     * The empty list is always replaced by the constructor argument, which is stored as given and
     * not copied.
     */
    private ArrayList<TopChartsModel> topChartsList = new ArrayList<>();

    private TopChartsListener listener;
    private Context context;
    /**
     * One value for the whole adapter; it decides which row layout every row uses.
     */
    private int viewType;

    public TopChartsAdapter(ArrayList<TopChartsModel> topChartsList, Context context, TopChartsListener listener, int viewType) {
        this.topChartsList = topChartsList;
        this.context =  context;
        this.listener = listener;
        this.viewType = viewType;

    }

    @Override
    public int getItemCount() {
        return topChartsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports the same type, so a single list never mixes the two holder
        // classes.
        return viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The branch follows the holder class that onCreateViewHolder chose from the view type;
        // both branches do the same work on their own fields.
        if (holder instanceof ViewHolder) {
            TopChartsModel model = topChartsList.get(position);

            ((ViewHolder) holder).chartName.setText(model.getChartName());
            // Glide loads the artwork as a bitmap into the circular image and shows the
            // placeholder drawable while it loads.
            Glide.with(context)
                    .asBitmap()
                    .load(model.getArtwork())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                    .into(((ViewHolder) holder).chartImage);
            ((ViewHolder) holder).bind(model, holder.getLayoutPosition());
        } else if (holder instanceof ViewHolder1) {
            TopChartsModel model = topChartsList.get(position);

            ((ViewHolder1) holder).chartName.setText(model.getChartName());
            Glide.with(context)
                    .asBitmap()
                    .load(model.getArtwork())
                    .apply(new RequestOptions().placeholder(R.drawable.placeholder))
                    .into(((ViewHolder1) holder).chartImage);
            ((ViewHolder1) holder).bind(model, holder.getLayoutPosition());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Log.e("Viewtype: ", String.valueOf(viewType));

        RecyclerView.ViewHolder viewHolder = null;

        // View type 0 gets the row_artists_online layout with ViewHolder; any other value, for
        // example 1, gets row_artists_online_main with ViewHolder1.
        if (viewType == 0) {
            viewHolder = new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_artists_online, parent, false));
        } else {
            viewHolder = new ViewHolder1(LayoutInflater.from(context).inflate(R.layout.row_artists_online_main, parent, false));
        }

        return viewHolder;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView chartName;
        private CircleImageView chartImage;

        public ViewHolder(View itemView) {
            super(itemView);
            chartName = itemView.findViewById(R.id.onlineArtistsTV);
            chartImage = itemView.findViewById(R.id.onlineArtistsIV);
        }

        /**
         * A new click listener is set on each bind, so a recycled row reports the model and
         * position of its latest binding, not an earlier one.
         */
        public void bind(final TopChartsModel topChartsModel, final int pos) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTopChartsClickedListener(topChartsModel, pos);
                }
            });
        }
    }

    public class ViewHolder1 extends RecyclerView.ViewHolder {


        private TextView chartName;
        private CircleImageView chartImage;

        /**
         * Looks up the same ids as ViewHolder, so both row layouts need onlineArtistsTV and
         * onlineArtistsIV for the fields to be found.
         */
        public ViewHolder1(View itemView) {
            super(itemView);

            chartName = itemView.findViewById(R.id.onlineArtistsTV);
            chartImage = itemView.findViewById(R.id.onlineArtistsIV);
        }

        public void bind(final TopChartsModel topChartsModel, final int pos) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTopChartsClickedListener(topChartsModel, pos);
                }
            });
        }
    }
}
