/*
 * Registers a fake media library under the MediaStore authority, then opens AudioUseActivity with
 * the intent that EffectsActivity starts from its add and audio buttons. It checks that the list
 * first shows one row per album, then the chosen album's tracks. The tracks must survive a stop
 * and restart, the toolbar's button must lead back to the albums, and the picked track's path must
 * come back under "file". The helpers idle the main looper before reading or after tapping, so
 * queued list updates have run.
 */
package com.garlato.silkaudioeffects.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudioeffects.EffectsActivity;
import com.garlato.silkaudioeffects.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioUseActivityTest {

    /** The phone's MediaStore: three tracks on two albums, answering with the asked columns. */
    public static class AudioLibrary extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Road appears twice, so the album list checks that duplicates are merged into one
            // row, in first-seen order.
            String[][] tracks = {{"Road", "Intro", "/music/road/intro.mp3"},
                    {"Sea", "Waves", "/music/sea/waves.mp3"}, {"Road", "Outro", "/music/road/outro.mp3"}};
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] track : tracks) {
                List<Object> row = new ArrayList<>();
                // Values are added in projection order, so the cursor's columns line up with
                // whatever columns the activity asks for.
                for (String column : projection) {
                    switch (column) {
                        case MediaStore.Audio.Media.ALBUM: row.add(track[0]); break;
                        case MediaStore.Audio.Media.TITLE: row.add(track[1]); break;
                        case MediaStore.Audio.Media.DATA: row.add(track[2]); break;
                        // Any other column, such as an id, gets the string "1".
                        default: row.add("1");
                    }
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Returning true marks the provider ready. The write methods do nothing because the test
         * only queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static List<String> rows(Activity activity) {
        // Idling runs pending main-thread work so the RecyclerView has laid out its children. Only
        // attached children are read.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.audio_name)).getText().toString());
        }
        return names;
    }

    private static void tap(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // A name that is not shown gives index -1, which matches no child to click, so the test
        // fails.
        list.getChildAt(rows(activity).indexOf(name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsAlbumsThenTheirTracksAndReturnsAPickedTrack() {
        // Registered before any activity is built, so every MediaStore query reaches AudioLibrary.
        Robolectric.setupContentProvider(AudioLibrary.class, MediaStore.AUTHORITY);
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        effects.findViewById(R.id.fab_add).performClick();
        effects.findViewById(R.id.fab_audio).performClick();
        Intent request = shadowOf(effects).getNextStartedActivity();
        assertEquals(AudioUseActivity.class.getName(), request.getComponent().getClassName());

        // The controller is kept to drive the lifecycle later.
        ActivityController<AudioUseActivity> controller = Robolectric.buildActivity(AudioUseActivity.class, request).setup();
        AudioUseActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ads_banner).getVisibility());
        assertEquals(List.of("Road", "Sea"), rows(activity));

        tap(activity, "Road");
        assertEquals(List.of("Intro", "Outro"), rows(activity));
        // Back from the home screen, the tracks are still there to pick.
        controller.pause().stop().restart().resume();
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(List.of("Intro", "Outro"), rows(activity));

        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // The navigation button is found by type, as an ImageButton inside the toolbar, and each
        // such button is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Road", "Sea"), rows(activity));

        tap(activity, "Sea");
        tap(activity, "Waves");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // This screen uses the "file" extra, while the folder browser uses "filename".
        assertEquals("/music/sea/waves.mp3", shadowOf(activity).getResultIntent().getStringExtra("file"));
    }
}
