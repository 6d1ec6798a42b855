/*
 * Runs StorageActivity under Robolectric against empty files created in the app's records and
 * effects folders. It checks the count in each list, then expands and collapses a folder panel and
 * plays, shares and deletes a file. The main looper is advanced a second after each tap, so panel
 * animations and posted list updates finish. Media players are watched through a ShadowMediaPlayer
 * create listener, registered before the first play, so each new player is captured in creation
 * order.
 */
package com.garlato.silkaudioeffects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudioeffects.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StorageActivityTest {

    private static void idle() {
        // One second of looper time covers the expand and collapse animations and any posted list
        // update.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** FileProvider keeps its roots in a static map, and every test gets a new files folder. */
    @Before
    public void forgetFileProviderRoots() {
        // The share below needs FileProvider to read the roots for this test's folder.
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Test
    public void listsBothFoldersAndPlaysSharesAndDeletesAFile() throws Exception {
        File root = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // Created empty: the lists show any file, and playback uses shadow media info instead of
        // the file's content.
        File record = new File(root + Constants.RECORDS_FOLDER, "record_1.wav");
        File effect = new File(root + Constants.EFFECTS_FOLDER, "echo_1.wav");
        // createNewFile returns false if the file already exists, so a leftover file fails here.
        // It would throw if MyApplication had not made the folder.
        assertTrue(record.createNewFile());
        assertTrue(effect.createNewFile());
        assertTrue(new File(root + Constants.EFFECTS_FOLDER, "robot_1.wav").createNewFile());

        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        idle();
        View records = activity.findViewById(R.id.records_fragment);
        View effects = activity.findViewById(R.id.effects_fragment);
        RecyclerView recordList = records.findViewById(R.id.recyclerView);
        RecyclerView effectList = effects.findViewById(R.id.recyclerView);
        assertEquals(1, recordList.getAdapter().getItemCount());
        // One record and two effects, matching the files created above.
        assertEquals(2, effectList.getAdapter().getItemCount());

        View panel = effects.findViewById(R.id.expand_layout);
        // Panels start collapsed, and button_expand toggles them.
        assertEquals(View.GONE, panel.getVisibility());
        effects.findViewById(R.id.button_expand).performClick();
        idle();
        assertEquals(View.VISIBLE, panel.getVisibility());
        // A height above zero shows the panel was laid out once expanded.
        assertTrue(panel.getHeight() > 0);
        effects.findViewById(R.id.button_expand).performClick();
        idle();
        assertEquals(View.GONE, panel.getVisibility());

        records.findViewById(R.id.button_expand).performClick();
        idle();
        // The first row on screen in the records list, whose panel was expanded just before.
        View row = recordList.getChildAt(0);
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is added in creation order.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Registers the record as a 1000 ms file with no preparation delay, so the shadow player
        // can prepare and start it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(record.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        row.performClick();
        row.findViewById(R.id.button_play).performClick();
        // The row tap and the play tap each made a player. The first is ended because
        // storageFilePlay releases it before creating the next.
        assertEquals(2, players.size());
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(1).getState());
        assertEquals(DataSource.toDataSource(record.getPath()), players.get(1).getDataSource());

        row.findViewById(R.id.button_share).performClick();
        // Share starts the chooser at once, with no worker in between.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, and the stream extra inside it is the content URI for
        // the file.
        Uri shared = chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("com.garlato.silkaudioeffects.provider", shared.getAuthority());

        effects.findViewById(R.id.button_expand).performClick();
        idle();
        // Deleting the first effect row removes the file on disk and the list entry, and shows a
        // toast.
        effectList.getChildAt(0).findViewById(R.id.button_delete).performClick();
        idle();
        assertEquals(1, effectList.getAdapter().getItemCount());
        // One file is left in the effects folder, matching the one remaining row.
        assertEquals(1, new File(root + Constants.EFFECTS_FOLDER).list().length);
        assertEquals(activity.getString(R.string.file_deleted), ShadowToast.getTextOfLatestToast());
    }
}
