/*
 * Binds each StorageFile in a list owned by the caller to a storage_item row that shows its file
 * name. A tap on the row, or on its play, share or delete button, becomes a call on the one
 * StorageFileClickListener, carrying the row's position. The listener looks the file up by that
 * position, so positions must index the same list this adapter holds. The view holder finds the
 * four views once per inflated row. Binding only sets the text and replaces the click handlers, so
 * a recycled row reports the position it was last bound with.
 */
package com.garlato.silkaudioeffects.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudioeffects.R;
import com.garlato.silkaudioeffects.listener.StorageFileClickListener;
import com.garlato.silkaudioeffects.model.StorageFile;

import java.util.ArrayList;

/**
 * Lists stored files by name and forwards a tap on the row or its play, share and delete buttons
 * to the listener as a row position.
 */
public class StorageEffectsFilesAdapter extends RecyclerView.Adapter<StorageEffectsFilesAdapter.MyViewHolder> {

    /**
     * Used only to get a LayoutInflater when a new row is inflated.
     */
    private Context context;
    /**
     * The assignment keeps the caller's list itself, not a copy. Removing an entry there therefore
     * changes getItemCount at once, and the caller must notify the adapter before the rows are
     * laid out again.
     */
    private ArrayList<StorageFile> storageFiles;
    private StorageFileClickListener storageFileClickListener;

    public StorageEffectsFilesAdapter(Context context, ArrayList<StorageFile> storageFiles, StorageFileClickListener clickListener) {
        this.context = context;
        this.storageFiles = storageFiles;
        this.storageFileClickListener = clickListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the row's layout params come from it.
        View view = LayoutInflater.from(context).inflate(R.layout.storage_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // position is the adapter index at this bind. Each handler below captures it, so a row
        // that is not bound again after the list changes still reports the index it was bound
        // with.
        holder.fileName.setText(storageFiles.get(position).getFileName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storageFileClickListener.storageFileItemClick(position);
            }
        });
        holder.buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storageFileClickListener.storageFilePlayClick(position);
            }
        });
        holder.buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storageFileClickListener.storageFileShareClick(position);
            }
        });
        holder.buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                storageFileClickListener.storageFileDeleteClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Read from the shared list on every call, so it follows entries the caller adds or
        // removes.
        return storageFiles.size();
    }

    /**
     * Static, so a holder keeps no reference to the adapter. The four views are looked up once in
     * the constructor rather than on every bind.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        TextView fileName;
        ImageButton buttonPlay;
        ImageButton buttonShare;
        ImageButton buttonDelete;

        public MyViewHolder(View itemView) {
            super(itemView);
            fileName = itemView.findViewById(R.id.textViewName);
            buttonPlay = itemView.findViewById(R.id.button_play);
            buttonShare = itemView.findViewById(R.id.button_share);
            buttonDelete = itemView.findViewById(R.id.button_delete);
        }
    }
}
