/*
 * Lets the user browse folders as a list, starting at a SilkAudio folder, and pick an audio file
 * whose absolute path is returned to the caller. showDir sets curDir, builds the sorted entry list
 * through getList and filterFiles, and hands it to LoadAdapter. The click listener reads the
 * tapped name back and either navigates with showDir or, for a supported extension, returns
 * through fileIntent. curDir is the shared state: filterFiles and the click handler both resolve
 * names against it. checkFilesExtension and directoryIntent instead return a folder, but only once
 * counterFiles shows it holds matching audio.
 */
package com.garlato.silkaudioeffects.ui;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlato.silkaudioeffects.R;
import com.garlato.silkaudioeffects.adapter.LoadAdapter;
import com.garlato.silkaudioeffects.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class AudioLoadActivity extends ListActivity {


    private static String LOG_TAG = "LoadActivity";
    /**
     * Computed once when the class loads; onCreate replaces the starting folder, so curDir only
     * holds this value until then.
     */
    public static String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();


    public String curDir = ROOT;
    public String parentDir = curDir;
    String filename, directory, intentType;

    Context context = null;
    /**
     * When true, getList keeps only subdirectories, so audio files are not listed.
     */
    public boolean FOLDER_SELECTION = false;

    public static final String FILENAME = "filename";
    public static final String DIRECTORY = "directory";
    /**
     * Count of matching audio files found by checkFilesExtension; it only grows there and is reset
     * to zero in onPause and onStop, so counts from several calls add up until then.
     */
    private int counterFiles = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.explorer_list_view);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(getString(R.string.open_file));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        FloatingActionButton fab = findViewById(R.id.btn_cancel);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        ListView lv = getListView();
        lv.setTextFilterEnabled(true);

        context = this;

        // On Android 10 and later the start folder is SilkAudio inside the app's own external
        // files directory; earlier versions use SilkAudio at the root of shared external storage.
        // parentDir mirrors it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            curDir = new File(getExternalFilesDir(null), "SilkAudio").getAbsolutePath();
            parentDir = curDir;
        } else {
            curDir = new File(Environment.getExternalStorageDirectory(), "SilkAudio").getAbsolutePath();
            parentDir = curDir;
        }


        Bundle extras = getIntent().getExtras();
        // The click listener is only installed when the launching intent carries extras, so
        // without them rows can be seen but do not react to taps.
        if (extras != null) {
            intentType = extras.getString("intent");

            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent,
                                        View item, int position, long id) {

                    // The name comes from the row's TextView, so it must match the entry string
                    // LoadAdapter was given.
                    String file = (String) ((TextView) item.findViewById(R.id.explorer_tv)).getText();


                    // "." redraws the current folder; ".." moves up one level, or shows a toast
                    // when curDir has no parent, such as at the filesystem root.
                    if (file == "." || file == "..") {
                        if (file == ".") {
                            showDir(new File(curDir).getAbsolutePath());
                        } else {
                            if (new File(curDir).getParentFile() != null) {
                                showDir(new File(curDir).getParent());
                            } else {
                                Utils.showToast(AudioLoadActivity.this, getString(R.string.last_folder));
                            }
                        }
                    } else {
                        // Names are relative to curDir, which showDir set when this listing was
                        // built.
                        File sel = new File(curDir + "/" + file);
                        if (sel.isDirectory()) {
                            showDir(sel.getAbsolutePath());
                        } else {
                            filename = sel.getAbsolutePath();
                            // Extension checks are case-sensitive, so song.mp3 is accepted but
                            // song.MP3 falls through to the wrong-format toast.
                            if (filename.endsWith(".3gp") || filename.endsWith(".aac") || filename.endsWith(".amr") ||
                                    filename.endsWith(".flac") || filename.endsWith(".m4a") || filename.endsWith(".mp3") ||
                                    filename.endsWith(".mp4") || filename.endsWith(".ogg") || filename.endsWith(".wav") ||
                                    filename.endsWith(".wma"))
                                fileIntent();
                            else
                                Utils.showToast(AudioLoadActivity.this, getString(R.string.wrong_format) +
                                        " - 3gp, amr, flac, m4a, mp3, mp4, ogg, wav, wma");
                        }
                    }

                }
            });
        }

        showDir(curDir);
    }

    //check if directory has tracks and supports extensions
    public void checkFilesExtension(File dir) {

        // Counts files in dir ending in a supported extension, then lets directoryIntent decide;
        // if listFiles returns null, as for a non-directory or an unreadable path, nothing is
        // counted and no toast appears.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].getName().endsWith(".3gp") || files[i].getName().endsWith(".aac") ||
                        files[i].getName().endsWith(".amr") || files[i].getName().endsWith(".flac") ||
                        files[i].getName().endsWith(".m4a") || files[i].getName().endsWith(".mp3") ||
                        files[i].getName().endsWith(".mp4") || files[i].getName().endsWith(".ogg") ||
                        files[i].getName().endsWith(".wav") || files[i].getName().endsWith(".wma")) {
                    counterFiles++;
                }
            }
            directoryIntent();
        }
    }

    /**
     * Sends the chosen absolute path under FILENAME with RESULT_OK and closes the activity;
     * filename must already be set.
     */
    public void fileIntent() {
        Intent retIntent = new Intent();
        retIntent.putExtra(FILENAME, filename);
        setResult(Activity.RESULT_OK, retIntent);
        finish();
    }


    /**
     * Returns curDir under DIRECTORY when at least one match has been counted; otherwise it shows
     * a toast and the activity stays open.
     */
    public void directoryIntent() {
        if (counterFiles > 0) {
            directory = curDir;
            Intent retIntent = new Intent();
            retIntent.putExtra(DIRECTORY, directory);
            setResult(Activity.RESULT_OK, retIntent);
            finish();
        } else {
            Utils.showToast(this, getString(R.string.no_match_files));
        }
    }


    /**
     * Returns the folder's entry names with "." and ".." in front; a path that is not a readable
     * directory yields just those two. For a folder holding a.mp3 and b, the result is [".", "..",
     * "a.mp3", "b"].
     */
    public String[] getList(String curDir) {
        String[] fList = new String[]{};
        File sel = new File(curDir);
        if (sel.isDirectory()) {
            if (sel.list() != null)
                fList = sel.list();
        }

        // make sure to only display directories if so desired
        if (FOLDER_SELECTION)
            fList = filterFiles(fList);

        // Add the "." and ".." paths to the list
        String[] tmpArr = new String[fList.length + 2];
        tmpArr[0] = ".";
        tmpArr[1] = "..";
        System.arraycopy(fList, 0, tmpArr, 2, fList.length);
        return tmpArr;
    }

    /**
     * Resolves each name against the curDir field rather than a parameter, so curDir must point at
     * the folder the names came from.
     */
    public String[] filterFiles(String[] files) {
        List<String> result = new ArrayList<String>();
        for (String file : files) {
            File sel = new File(curDir + "/" + file);
            if (sel.isDirectory())
                result.add(file);
        }
        return result.toArray(new String[0]);
    }

    public void showDir(String dirPath) {
        // Set first because getList, through filterFiles, and the click handler resolve names
        // against curDir.
        curDir = dirPath;
        File sel = new File(dirPath);
        setTitle(sel.getAbsolutePath());
        String[] dirList = getList(sel.getAbsolutePath());
        // Plain case-sensitive string order: uppercase names come before lowercase ones, and "."
        // then ".." normally stay on top because '.' sorts below digits and letters.
        Arrays.sort(dirList, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        LoadAdapter adapter = new LoadAdapter(this, dirList, sel.getAbsolutePath());
        setListAdapter(adapter);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Clears the match count so a later folder check starts from zero; onStop does the same.
        counterFiles = 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED with no
        // extras.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        counterFiles = 0;
    }


}
