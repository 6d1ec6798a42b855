/*
 * Shows a list of effects as cards built from the card_effects layout. Each card carries the
 * DataModel's image and name plus play, share and save buttons. Every control on a card reports
 * back to one RecyclerViewClickListener with the card's adapter position, so the listener must map
 * positions back to effects itself. The icon and the name both fire the same image-click callback,
 * while the three buttons each fire their own.
 */
package com.garlato.silkaudioeffects.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudioeffects.R;
import com.garlato.silkaudioeffects.listener.RecyclerViewClickListener;
import com.garlato.silkaudioeffects.model.DataModel;

import java.util.ArrayList;

public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.MyViewHolder> {

    /**
     * Effects in display order; a row's index here is the position passed to every callback.
     */
    private ArrayList<DataModel> dataSet;
    /**
     * Static, so it is shared by all instances, and the last adapter built decides where clicks go.
     */
    private static RecyclerViewClickListener recyclerViewClickListener;
    Context context;
    /**
     * Static nested holder that caches the five views of a card so binding does no further
     * lookups.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder{
        ImageView imageViewIcon;
        TextView textViewItemName;
        ImageButton imageButtonPlay;
        ImageButton imageButtonShare;
        ImageButton imageButtonSave;

        public MyViewHolder(View itemView) {
            super(itemView);
            imageViewIcon = itemView.findViewById(R.id.imageView);
            textViewItemName= itemView.findViewById(R.id.textViewName);
            imageButtonPlay = itemView.findViewById(R.id.button_play);
            imageButtonShare = itemView.findViewById(R.id.button_share);
            imageButtonSave = itemView.findViewById(R.id.button_save);
        }
    }

    public EffectsAdapter(ArrayList<DataModel> data, RecyclerViewClickListener itemListener) {
        this.dataSet = data;
        recyclerViewClickListener = itemListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_effects, parent, false);
        MyViewHolder myViewHolder = new MyViewHolder(view);
        // Records the inflating parent's context on the adapter, overwritten each time a new
        // holder is created.
        context = parent.getContext();
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // getImage yields a drawable resource id, passed directly to setImageResource.
        holder.imageViewIcon.setImageResource(dataSet.get(position).getImage());
        // Listeners are created anew on every bind, so each one captures the position this holder
        // currently shows.
        holder.imageViewIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewClickListener.recyclerViewImageClick(position);
            }
        });
        holder.textViewItemName.setText(dataSet.get(position).getName());
        holder.textViewItemName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name counts as tapping the image: both route to
                // recyclerViewImageClick.
                recyclerViewClickListener.recyclerViewImageClick(position);
            }
        });
        holder.imageButtonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Play, share and save each get their own callback, all keyed by the same
                // position.
                recyclerViewClickListener.recyclerViewPlayClick(position);
            }
        });
        holder.imageButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewClickListener.recyclerViewShareClick(position);
            }
        });
        holder.imageButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewClickListener.recyclerViewSaveClick(position);
            }
        });


    }

    @Override
    public int getItemCount() {
        // One card per DataModel; an empty list shows no cards.
        return dataSet.size();
    }

    public void change() {

    }
}
