/*
 * Runs on Robolectric: it gets the intent that EffectsActivity starts from its add and load
 * buttons, then opens AudioLoadActivity with it over a real folder tree in the app's external
 * files folder. Rows are found by their adapter text and tapped through the list's item-click
 * path. It checks the "." and ".." rows, folder counts, going in and up to "/", the toasts for a
 * non-audio file and for the top folder, and that picking a .wav returns its path.
 */
package com.garlato.silkaudioeffects.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.garlato.silkaudioeffects.EffectsActivity;
import com.garlato.silkaudioeffects.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioLoadActivityTest {

    /** The position of the row that shows this name. */
    private static int position(AudioLoadActivity activity, String name) {
        ListView list = activity.getListView();
        // Linear search by equals. A name that is not shown fails the test with an AssertionError
        // naming it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(name)) return i;
        }
        throw new AssertionError("no row " + name);
    }

    private static android.view.View row(AudioLoadActivity activity, int position) {
        ListView list = activity.getListView();
        // A null convertView makes the adapter build a fresh row, so rows can be read whether or
        // not they are laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row that shows this name, as ListView hands a tap to its listener. */
    private static void tap(AudioLoadActivity activity, String name) {
        int i = position(activity, name);
        // The position doubles as the row id, as the listener would get it from a real tap.
        activity.getListView().performItemClick(row(activity, i), i, i);
    }

    private static String count(AudioLoadActivity activity, String name) {
        return ((TextView) row(activity, position(activity, name)).findViewById(R.id.explorer_count_tv)).getText().toString();
    }

    @Test
    public void browsesFoldersAndReturnsAPickedAudioFile() throws Exception {
        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        effects.findViewById(R.id.fab_add).performClick();
        effects.findViewById(R.id.fab_load).performClick();
        // Robolectric records the intent but does not launch the activity, so the test builds it
        // itself with this intent.
        Intent request = shadowOf(effects).getNextStartedActivity();
        assertEquals(AudioLoadActivity.class.getName(), request.getComponent().getClassName());

        // The album row listed at the start shows that browsing begins in this folder.
        File start = new File(effects.getExternalFilesDir(null), "SilkAudio");
        File album = new File(start, "album");
        assertTrue(album.mkdirs());
        File song = new File(album, "song.wav");
        assertTrue(song.createNewFile());
        // A file of another type, to check the wrong-format toast.
        assertTrue(new File(album, "notes.txt").createNewFile());

        AudioLoadActivity activity = Robolectric.buildActivity(AudioLoadActivity.class, request).setup().get();
        // "." and ".." always lead the list, ahead of any entry.
        assertEquals(".", activity.getListView().getAdapter().getItem(0));
        assertEquals("..", activity.getListView().getAdapter().getItem(1));
        // The count is 2, so both the .wav and the .txt file are counted.
        assertEquals("2", count(activity, "album"));

        tap(activity, "album");
        assertEquals(album.getAbsolutePath(), activity.curDir);
        tap(activity, "notes.txt");
        // startsWith allows text after the wrong_format message.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.wrong_format)));
        tap(activity, "..");
        assertEquals(start.getAbsolutePath(), activity.curDir);

        // Up and up until the top folder, where ".." stays put and says so.
        for (int i = 0; i < 40 && !"/".equals(activity.curDir); i++) {
            tap(activity, "..");
        }
        assertEquals("/", activity.curDir);
        // At "/", ".." leaves curDir unchanged and shows last_folder instead.
        tap(activity, "..");
        assertEquals("/", activity.curDir);
        assertEquals(activity.getString(R.string.last_folder), ShadowToast.getTextOfLatestToast());

        // Dropping the leading slash and splitting gives each folder from the root down, e.g.
        // "/a/b/album" gives a, b, album.
        for (String folder : album.getAbsolutePath().substring(1).split("/")) {
            tap(activity, folder);
        }
        tap(activity, "song.wav");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The picked path comes back under the "filename" extra.
        assertEquals(song.getAbsolutePath(), shadowOf(activity).getResultIntent().getStringExtra("filename"));
    }
}
