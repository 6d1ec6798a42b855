/*
 * Lists the files in the app's records folder and lets the user play, share or delete each one,
 * while a header button slides a panel open and shut. Row callbacks arrive from
 * StorageRecordsFilesAdapter as positions into storageFiles, so the list and adapter must change
 * together; playback is handed to the host StorageActivity. The expand animation is built once, at
 * first draw, from the panel's measured height, while the collapse animation is rebuilt on every
 * use from its current height.
 */
package com.garlato.silkaudioeffects.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudioeffects.R;
import com.garlato.silkaudioeffects.StorageActivity;
import com.garlato.silkaudioeffects.adapter.StorageRecordsFilesAdapter;
import com.garlato.silkaudioeffects.listener.StorageFileClickListener;
import com.garlato.silkaudioeffects.model.StorageFile;
import com.garlato.silkaudioeffects.utils.Constants;
import com.garlato.silkaudioeffects.utils.Utils;

import java.io.File;
import java.util.ArrayList;

public class RecordsFragment extends Fragment implements StorageFileClickListener {

    private ImageButton btnExpand;
    private LinearLayout expandLayout;
    /**
     * Expand animation from 0 to the panel's measured height; null until the first pre-draw pass,
     * so expand() relies on the view having been drawn.
     */
    private ValueAnimator animator;
    private ArrayList<StorageFile> storageFiles;
    private StorageRecordsFilesAdapter storageFilesAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.storage_fragment, container, false);

        TextView title = view.findViewById(R.id.fragment_title);
        title.setText(getString(R.string.records));
        btnExpand = view.findViewById(R.id.button_expand);
        btnExpand.setImageResource(R.drawable.ic_dir_bottom);

        expandLayout = view.findViewById(R.id.expand_layout);
        // Runs just before the first frame; removing itself at once stops it from rerunning on
        // every later draw.
        expandLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                expandLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                // Hidden before the first frame, so the panel never shows open; the click handler
                // reads GONE as collapsed.
                expandLayout.setVisibility(View.GONE);

                // Measure the hidden layout once to build the expand animation
                final int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                final int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                // UNSPECIFIED specs let the panel report its natural height without a parent
                // limit; e.g. children needing 120 px give 120, and the expand animation runs 0 to
                // 120.
                expandLayout.measure(widthSpec, heightSpec);
                animator = slideAnimator(0, expandLayout.getMeasuredHeight());
                return true;
            }
        });

        btnExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapse only sets GONE when its animation ends, so a tap during a collapse
                // starts another collapse rather than an expand.
                if (expandLayout.getVisibility() == View.GONE) {
                    expand();
                } else {
                    collapse();
                }
            }
        });

        storageFiles = new ArrayList<>();
        String recordsPath;

        File recordsDirectory;
        // From Android Q the folder sits under the app's external files directory; before that
        // under the shared external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            recordsPath = getActivity().getExternalFilesDir(null) + Constants.RECORDS_FOLDER;
            recordsDirectory = new File(recordsPath);
        } else {
            recordsPath = Environment.getExternalStorageDirectory() + Constants.RECORDS_FOLDER;
            recordsDirectory = new File(recordsPath);
        }

        // listFiles returns null when the directory is missing or unreadable, leaving an empty
        // list; its order is whatever the file system gives.
        File[] files = recordsDirectory.listFiles();

        if(files != null) {
            for (File file : files) {
                String fileName = file.getName();
                String filePath = file.getPath();
                StorageFile storageFile = new StorageFile(fileName, filePath);
                storageFiles.add(storageFile);
            }
        }

        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        storageFilesAdapter = new StorageRecordsFilesAdapter(getContext(), storageFiles, this);
        recyclerView.setAdapter(storageFilesAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        return view;
    }

    private void expand() {
        expandLayout.setVisibility(View.VISIBLE);
        btnExpand.setImageResource(R.drawable.ic_dir_top);
        animator.start();
    }

    private void collapse() {
        // Starts from the current laid-out height, and only when it reaches 0 is the panel hidden
        // and the arrow reset.
        ValueAnimator collapseAnimator = slideAnimator(expandLayout.getHeight(), 0);
        collapseAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                expandLayout.setVisibility(View.GONE);
                btnExpand.setImageResource(R.drawable.ic_dir_bottom);
            }
            @Override
            public void onAnimationStart(Animator animation) {}
            @Override
            public void onAnimationCancel(Animator animation) {}
            @Override
            public void onAnimationRepeat(Animator animation) {}
        });
        collapseAnimator.start();
    }

    /**
     * Returns an unstarted animator that writes each interpolated int into the panel's layout
     * height, so after expanding the height stays fixed at the measured value.
     */
    private ValueAnimator slideAnimator(int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer)valueAnimator.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = expandLayout.getLayoutParams();
                layoutParams.height = value;
                expandLayout.setLayoutParams(layoutParams);
            }
        });
        return animator;
    }

    @Override
    public void storageFileItemClick(int position) {
        String playFilePath = storageFiles.get(position).getFilePath();
        ((StorageActivity)getActivity()).storageFilePlay(playFilePath);
    }

    @Override
    public void storageFilePlayClick(int position) {
        String playFilePath = storageFiles.get(position).getFilePath();
        ((StorageActivity)getActivity()).storageFilePlay(playFilePath);
    }

    @Override
    public void storageFileShareClick(int position) {
        // Without an attached activity there is no context to build the content URI, so the tap is
        // ignored.
        if (getActivity() != null) {
            String filePath = storageFiles.get(position).getFilePath();
            File fileShare = new File(filePath);
            // The authority must match a FileProvider declared for the app and the file must lie
            // in a path it exposes, or getUriForFile throws IllegalArgumentException.
            Uri sharePath = FileProvider.getUriForFile(getActivity(), "com.garlato.silkaudioeffects.provider", fileShare);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("audio/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, sharePath);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
        }
    }

    @Override
    public void storageFileDeleteClick(int position) {
        // A file already gone from disk still has its row removed and the toast shown.
        String filePath = storageFiles.get(position).getFilePath();
        File fileDelete = new File(filePath);
        if (fileDelete.exists()) {
            // A file that can't be deleted keeps its row.
            if (!fileDelete.delete()) return;
        }
        // Removing from storageFiles and then redrawing the whole list keeps adapter positions
        // aligned with the list, since later rows shift down by one.
        storageFiles.remove(position);
        storageFilesAdapter.notifyDataSetChanged();
        Utils.showToast(getActivity(), getString(R.string.file_deleted));
    }
}
