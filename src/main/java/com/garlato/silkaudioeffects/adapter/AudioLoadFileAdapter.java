/*
 * Fills a RecyclerView list of audio files from a list of AudioFiles, one row per entry using the
 * audio_item layout. Each bound row shows the entry's title and an image. The image is the picture
 * embedded in the file, read through MediaMetadataRetriever and loaded by Glide, or a generic
 * audio-file drawable when there is none. Tapping a row hands that entry's path to the click
 * listener given at construction.
 */
package com.garlato.silkaudioeffects.adapter;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garlato.silkaudioeffects.R;
import com.garlato.silkaudioeffects.listener.AudioLoadFileClickListener;
import com.garlato.silkaudioeffects.model.AudioFiles;

import java.io.IOException;
import java.util.ArrayList;

public class AudioLoadFileAdapter extends RecyclerView.Adapter<AudioLoadFileAdapter.MyViewHolder> {
    private ArrayList<AudioFiles> audioFiles;
    private Context context;
    /**
     * Static, so every instance shares it, and the most recently constructed adapter decides which
     * listener receives clicks.
     */
    private static AudioLoadFileClickListener fileRecyclerViewClickListener;

    public AudioLoadFileAdapter(Context mContext, ArrayList<AudioFiles> mFiles, AudioLoadFileClickListener clicklistener) {
        audioFiles = mFiles;
        context = mContext;
        fileRecyclerViewClickListener = clicklistener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.audio_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {

        holder.audioName.setText(audioFiles.get(position).getTitle());

        // The file at the entry's path is opened again each time a row is bound, so scrolling back
        // to a row re-reads its art.
        byte[] image = getAlbumArt(audioFiles.get(position).getPath());
        if (image != null) {
            Glide.with(context)
                    .asBitmap()
                    .load(image)
                    .into(holder.audioImage);
        } else {
            Glide.with(context)
                    .load(R.drawable.ic_audio_file)
                    .into(holder.audioImage);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is read from the list at click time, using the position captured when
                // this row was bound.
                String path = audioFiles.get(position).getPath();
                fileRecyclerViewClickListener.audioFileItemClick(path);
            }
        });


    }

    @Override
    public int getItemCount() {
        return audioFiles.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView audioImage;
        TextView audioName;

        public MyViewHolder(View itemView) {
            super(itemView);
            audioImage = itemView.findViewById(R.id.image_audio);
            audioName = itemView.findViewById(R.id.audio_name);
        }
    }

    /**
     * Returns the embedded picture bytes, or null when the file has none. A RuntimeException from
     * setDataSource is swallowed, and release is wrapped because it declares a checked
     * IOException.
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
