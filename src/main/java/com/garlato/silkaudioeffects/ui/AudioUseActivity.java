/*
 * Loads every audio track from the MediaStore into static lists, shows them through two fragments
 * and returns the track the user picks. getAllAudio fills allAudios with all tracks and folders
 * with one track per album. The folder fragment is shown first, replaceWithFileFragment swaps in
 * the file fragment for a chosen album, and replaceFileWithBackFolderFragment swaps back.
 * setReturnIntent ends the activity with the picked path. A banner ad is loaded unless ads are
 * turned off, and it is paused, resumed and destroyed along with the activity.
 */
package com.garlato.silkaudioeffects.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.garlato.silkaudioeffects.R;
import com.garlato.silkaudioeffects.fragment.AudioLoadFileFragment;
import com.garlato.silkaudioeffects.fragment.AudioLoadFolderFragment;
import com.garlato.silkaudioeffects.model.AudioFiles;
import com.garlato.silkaudioeffects.model.MyPreferences;

import java.util.ArrayList;

public class AudioUseActivity extends AppCompatActivity {

    /**
     * Static, so it outlives this activity; getAllAudio clears and refills it on each call.
     */
    public static ArrayList<AudioFiles> folders = new ArrayList<>();
    public static ArrayList<AudioFiles> allAudios;


    private AudioLoadFileFragment audioFileFragment;
    private AudioLoadFolderFragment audioFolderFragment;
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audiouse_load);

        new MyPreferences(this);

        allAudios = getAllAudio(this);

        // The same two fragment instances are reused for every swap; the folder list is added
        // first as the start screen.
        audioFileFragment = new AudioLoadFileFragment();
        audioFolderFragment = new AudioLoadFolderFragment();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.framelayout, audioFolderFragment);
        fragmentTransaction.commit();


        LinearLayout adsLayout = findViewById(R.id.ll_ads_banner);

        // adView stays null when ads are off, which is why the lifecycle methods check it before
        // use.
        if (MyPreferences.isAdsOff()) {
            adsLayout.setVisibility(View.GONE);
        } else {
            adsLayout.setVisibility(View.VISIBLE);

            // Banner Ad
            MobileAds.initialize(this);
            adView = findViewById(R.id.adView_banner);
            final AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }


    }

    /**
     * The album name reaches the file fragment as the "folder" argument.
     */
    public void replaceWithFileFragment(String albumName) {
        Bundle bundle = new Bundle();
        bundle.putString("folder", albumName);
        audioFileFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, audioFileFragment).commit();
    }

    public void replaceFileWithBackFolderFragment() {
        getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, audioFolderFragment).commit();
    }

    /**
     * The caller reads the chosen path from the "file" extra.
     */
    public void setReturnIntent(String path) {
        Intent intent = new Intent();
        intent.putExtra("file", path);
        setResult(RESULT_OK, intent);
        finish();
    }


    //get all local audios
    public ArrayList<AudioFiles> getAllAudio(Context context) {
        ArrayList<String> duplicate = new ArrayList<>();
        // folders is static, so drop entries left from an earlier load
        folders.clear();

        ArrayList<AudioFiles> tempAudioList = new ArrayList<>();
        // Cursor columns are read by index below, so this order must not change: 0 album, 1 title,
        // 2 duration, 3 path, 4 artist, 5 id.
        String[] projection = {
                MediaStore.Audio.Media.ALBUM,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media._ID
        };


        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        } else {
            uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        }

        // No selection or sort order is given, so every audio row comes back in the provider's
        // order; a null cursor leaves both lists empty.
        Cursor cursor = context.getContentResolver().query(uri, projection, null,
                null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                String album = cursor.getString(0);
                String title = cursor.getString(1);
                String duration = cursor.getString(2);
                String path = cursor.getString(3);
                String artist = cursor.getString(4);
                // The id column is read but its value is discarded.
                cursor.getString(5);

                AudioFiles allAudio = new AudioFiles(title, artist, path, album, duration);

                tempAudioList.add(allAudio);

                // Only the first track seen for each album goes into folders; for tracks in albums
                // A, B, A, the returned list gets three entries and folders two. Albums are
                // compared with equals, so a null album also counts once.
                if (!duplicate.contains(album)) {
                    folders.add(allAudio);
                    duplicate.add(album);
                }
            }

            cursor.close();
        }
        return tempAudioList;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adView != null)
            adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adView != null)
            adView.pause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }


}
