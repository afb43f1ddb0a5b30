/*
 * Shows folders in a list, each row giving the folder's name and path, and reports taps to a
 * listener with the folder and its layout position. onCreateViewHolder builds only
 * FolderViewHolder rows, and that is what lets onBindViewHolder cast the generic holder it
 * receives before filling the text and wiring the click.
 */
package com.pelnotra.musicana.views.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnotra.musicana.R;
import com.pelnotra.musicana.models.FolderModel;

import java.util.ArrayList;

public class MyFilesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<FolderModel> FilesAndFolderList= new ArrayList<>();
    private MyFilesItemClickListener listener;
    public MyFilesAdapter(Context context,ArrayList<FolderModel> FilesList, MyFilesItemClickListener listener) {
        this.context=context;
        this.listener=listener;
        this.FilesAndFolderList= FilesList;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return FilesAndFolderList==null ? 0 : FilesAndFolderList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Both steps run on every bind; the handler must be replaced so that a recycled row
        // reports its new folder.
        final FolderModel folder= FilesAndFolderList.get(position);
        ((FolderViewHolder)holder).SetFolderName(folder);
        ((FolderViewHolder)holder).bindFolder(folder,listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view is not attached here; RecyclerView adds it itself, using the parent's layout
        // params.
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_myfiles,parent,false);
        return new FolderViewHolder(view);
    }

    public interface MyFilesItemClickListener {
        void folderonclicklistener(FolderModel folderModel, int position);
    }

    public class FolderViewHolder extends RecyclerView.ViewHolder {

        private TextView textView,folder_path;

        public FolderViewHolder(View itemView) {
            super(itemView);

            textView = itemView.findViewById(R.id.rowtext);
            folder_path = itemView.findViewById(R.id.folder_path);

        }
        /**
         * The name and path text both come from the model, so a row reused for another folder
         * keeps none of the old values.
         */
        public void SetFolderName (FolderModel folderModel){

            textView.setText(folderModel.getFolderName());
            folder_path.setText(folderModel.getFolderPath());
        }

        public void bindFolder(final FolderModel folderModel, final MyFilesItemClickListener listener) {

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read when the row is tapped, so it follows the row's current
                    // place in the layout.
                    listener.folderonclicklistener(folderModel, getLayoutPosition());

                }
            });
        }


    }
}
