/*
 * Fills a RecyclerView with one row per AudioFiles entry, reusing the audio_item layout but
 * labelling each row with the entry's album name. The row image is the embedded picture of the
 * entry's file, loaded by Glide, or a folder drawable when no picture is found. A tap passes the
 * album name, not a path, to the listener given at construction, so the receiver works by album.
 */
package com.garlato.silkaudioeffects.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlato.silkaudioeffects.R;
import com.garlato.silkaudioeffects.listener.AudioLoadFolderClickListener;
import com.garlato.silkaudioeffects.model.AudioFiles;

import java.io.IOException;
import java.util.ArrayList;

public class AudioLoadFolderAdapter extends RecyclerView.Adapter<AudioLoadFolderAdapter.MyHolder> {

    private Context mContext;
    private ArrayList<AudioFiles> audioFolders;
    View view;
    /**
     * Static, so it is shared by every instance, and constructing another adapter redirects clicks
     * from rows already shown.
     */
    private static AudioLoadFolderClickListener folderRecyclerViewClickListener;
    public AudioLoadFolderAdapter(Context mContext, ArrayList<AudioFiles> audioFiles, AudioLoadFolderClickListener clicklistener){
        this.mContext = mContext;
        this.audioFolders = audioFiles;
        folderRecyclerViewClickListener = clicklistener;
    }

        @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflated row is also kept in the view field, which ends up holding whichever row was
        // inflated last.
        view = LayoutInflater.from(mContext).inflate(R.layout.audio_item, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder myHolder,final int position) {
        myHolder.folderName.setText(audioFolders.get(position).getAlbum());
        // The art comes from the entry's file path even though the row is labelled by album.
        byte[] image = getAlbumArt(audioFolders.get(position).getPath());

        if (image != null) {
            Glide.with(mContext)
                    .asBitmap()
                    .load(image)
                    .into(myHolder.folderImage);
        } else {
            Glide.with(mContext)
                    .load(R.drawable.ic_audio_folder)
                    .into(myHolder.folderImage);
        }
        myHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String album = audioFolders.get(position).getAlbum();
                // Clicks report the album name read at click time, using the position captured at
                // bind.
                folderRecyclerViewClickListener.audioFolderItemClick(album);

            }
        });
    }

    @Override
    public int getItemCount() {
        return audioFolders.size();
    }

    public class MyHolder extends RecyclerView.ViewHolder {

        TextView folderName;
        ImageButton folderMenu;
        ImageView folderImage;

        public MyHolder(@NonNull View itemView) {
            super(itemView);
            folderImage = itemView.findViewById(R.id.image_audio);
            folderName = itemView.findViewById(R.id.audio_name);
        }
    }

    /**
     * Returns the embedded picture bytes or null. A RuntimeException from setDataSource is
     * ignored, and release is wrapped because it declares a checked IOException.
     */
    private byte[] getAlbumArt(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(uri);
        } catch (RuntimeException ex) {
            // do nothing
        }
        byte[] art = retriever.getEmbeddedPicture();
        try {
            retriever.release();
        } catch (IOException ex) {
            // do nothing
        }
        return art;
    }
}
