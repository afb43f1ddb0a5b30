/*
 * Displays genre names in a list and passes each tap to a listener with the tapped model, its
 * layout position and the row's LinearLayout, so the receiver can work on that row view directly.
 * The list is kept by reference exactly as passed in, with no filtering or copying.
 */
package com.pelnotra.musicana.views.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.GenresModel;

import java.util.ArrayList;

public class GenresAdapter extends RecyclerView.Adapter<GenresAdapter.GenresHolder>{

   private Context gContext;
   private ArrayList<GenresModel> Genrelist = new ArrayList<>();
   private GenreItemClickListener listenerGenre;

    public GenresAdapter(Context gContext, ArrayList<GenresModel> genrelist,GenreItemClickListener genreItemClickListener) {
        this.gContext = gContext;
        this.Genrelist = genrelist;
        listenerGenre = genreItemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return Genrelist == null ? 0 :Genrelist.size();
    }

    @Override
    public void onBindViewHolder(@NonNull GenresHolder holder, int position) {
            final GenresModel genre= Genrelist.get(position);
            holder.genreText.setText(genre.getGenreName());
            // The handler is rewired on each bind because holders are recycled, so it captures
            // this row's genre rather than the one shown before.
            holder.bind(genre,listenerGenre);
    }

    @Override
    public @NonNull
    GenresHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(gContext).inflate(R.layout.row_genre,parent,false);
        return new GenresHolder(view);
    }

    public interface GenreItemClickListener{
        /**
         * genreLayout is the same view that received the click.
         */
        void onClickListener(GenresModel genresModel,int position , LinearLayout genreLayout);
    }

      public class GenresHolder extends RecyclerView.ViewHolder{

        private TextView genreText;
        private LinearLayout genreLayout;
          public GenresHolder(View itemView) {
            super(itemView);
            genreText = itemView.findViewById(R.id.genreText);
            genreLayout = itemView.findViewById(R.id.genreLayout);
        }
          public void bind(final GenresModel genresModel, final GenresAdapter.GenreItemClickListener genreListener) {
              genreLayout.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View view) {
                      // The position is taken when the row is tapped, not when it is bound, so it
                      // reflects the row's current place in the layout.
                      genreListener.onClickListener(genresModel, getLayoutPosition(), genreLayout); } }); } }
}
