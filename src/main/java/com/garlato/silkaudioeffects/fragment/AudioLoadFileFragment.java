/*
 * Lists the audio files whose album equals the folder name passed in the "folder" argument, taking
 * them from AudioUseActivity's shared allAudios list, and passes a tapped file's path back to that
 * activity. The toolbar's back arrow asks the activity to swap back to the folder list. Both the
 * host activity cast and the argument are used unchecked, so the fragment needs AudioUseActivity
 * as host and a "folder" argument.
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
import com.garlato.silkaudioeffects.adapter.AudioLoadFileAdapter;
import com.garlato.silkaudioeffects.listener.AudioLoadFileClickListener;
import com.garlato.silkaudioeffects.model.AudioFiles;
import com.garlato.silkaudioeffects.ui.AudioUseActivity;

import java.util.ArrayList;

public class AudioLoadFileFragment extends Fragment implements AudioLoadFileClickListener {

    private ArrayList<AudioFiles> audioFiles = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.audiofile_load, container, false);
        // The folder name both titles the toolbar and is compared with each file's album below; a
        // null value would fail at equals.
        String folderName = getArguments().getString("folder");

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ((AudioUseActivity)getActivity()).setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(folderName);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AudioUseActivity)getActivity()).replaceFileWithBackFolderFragment();
            }
        });

        // Starting from an empty list, j equals audioFiles.size() before each add, so add(j, ...)
        // appends and matches keep allAudios' order; e.g. matches at indexes 0 and 3 land at 0 and
        // 1.
        int j = 0;
        for (int i = 0; i < AudioUseActivity.allAudios.size(); i++) {
            if (folderName.equals(AudioUseActivity.allAudios.get(i).getAlbum())) {
                audioFiles.add(j, AudioUseActivity.allAudios.get(i));
                j++;
            }
        }

        RecyclerView recyclerView = view.findViewById(R.id.recycler_view);

        // With no matching file the RecyclerView gets no adapter or layout manager and shows
        // nothing.
        if (audioFiles.size() >= 1) {
            recyclerView.setAdapter(new AudioLoadFileAdapter(getContext(), audioFiles, this));
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // onCreateView appends to this field, so clearing it with the view keeps a recreated view
        // from listing each file twice.
        audioFiles.clear();
    }

    @Override
    public void audioFileItemClick(String filePath) {
        ((AudioUseActivity)getActivity()).setReturnIntent(filePath);
    }
}
