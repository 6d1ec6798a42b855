/*
 * Reuses the effects adapter unchanged for the records folder. It passes the context, the list and
 * the listener straight through, so the rows, buttons and reported positions behave the same.
 */
package com.garlato.silkaudioeffects.adapter;

import android.content.Context;

import com.garlato.silkaudioeffects.listener.StorageFileClickListener;
import com.garlato.silkaudioeffects.model.StorageFile;

import java.util.ArrayList;

/**
 * The records list works as the effects list does.
 */
public class StorageRecordsFilesAdapter extends StorageEffectsFilesAdapter {

    public StorageRecordsFilesAdapter(Context context, ArrayList<StorageFile> storageFiles, StorageFileClickListener clickListener) {
        super(context, storageFiles, clickListener);
    }
}
