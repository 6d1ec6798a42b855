/*
 * Lists the folders held in AudioUseActivity's static folders list and, when one is tapped, asks
 * the activity to replace this screen with the file list for that folder name. It reuses the
 * audiofile_load layout of the file list. Its back arrow finishes the whole host activity rather
 * than popping a fragment.
 */
package com.garlato.silkaudioeffects.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudioeffects.R;
import com.garlato.silkaudioeffects.adapter.AudioLoadFolderAdapter;
import com.garlato.silkaudioeffects.listener.AudioLoadFolderClickListener;
import com.garlato.silkaudioeffects.ui.AudioUseActivity;

public class AudioLoadFolderFragment extends Fragment implements AudioLoadFolderClickListener {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audiofile_load, container, false);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AudioUseActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(getString(R.string.app_name));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving this list ends the activity itself, unlike the file list, whose back
                // arrow returns here.
                getActivity().finish();
            }
        });

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);
        // Item changes don't resize the RecyclerView itself, so it can skip a full relayout when
        // rows change.
        recyclerView.setHasFixedSize(true);
        // An empty folders list leaves the RecyclerView without adapter and layout manager, so
        // nothing is drawn.
        if (AudioUseActivity.folders.size() >= 1) {
            recyclerView.setAdapter(new AudioLoadFolderAdapter(getContext(), AudioUseActivity.folders, this));
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        return view;
    }

    @Override
    public void audioFolderItemClick(String folderName) {
        ((AudioUseActivity)getActivity()).replaceWithFileFragment(folderName);
    }
}
