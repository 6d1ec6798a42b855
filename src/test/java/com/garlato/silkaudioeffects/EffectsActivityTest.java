/*
 * Drives EffectsActivity under Robolectric through its effect list, microphone recording, playback
 * controls, saving, sharing and custom-settings dialog. Saves and plays run on the activity's
 * worker thread while the test runs the main looper by hand. The helpers therefore poll in real
 * time and advance the looper in between, until an expected file, toast or view state appears. A
 * saved file is found in the effects folder by its name prefix and accepted only once its length
 * matches its WAV header. Each accepted file is remembered, so a later save with the same prefix
 * must produce a new file.
 */
package com.garlato.silkaudioeffects;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.garlato.silkaudioeffects.utils.Constants;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class EffectsActivityTest {

    /**
     * With nothing loaded or recorded, the activity works on this bundled sound, so its samples
     * are what an unchanged save must reproduce.
     */
    private static final File TEST_WAV = new File("src/main/assets/test.wav");

    /** FileProvider keeps its roots in a static map, and every test gets a new files folder. */
    @Before
    public void forgetFileProviderRoots() {
        // The map is private, so it is reached by reflection. Without the clear, a share would
        // resolve against roots cached from an earlier test's folder.
        ReflectionHelpers.<HashMap<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    private EffectsActivity start() {
        // setup runs create, start and resume and shows the window; idling then runs whatever the
        // activity posted during those steps.
        EffectsActivity activity = Robolectric.buildActivity(EffectsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void idleFor(long millis) {
        // Moves the paused main looper's clock forward without sleeping, running each posted or
        // delayed message that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Waits in real time for the worker thread, running what it hands to the main thread. */
    private static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 20 ms, about ten seconds. Each round sleeps so the worker can make
        // progress, then advances the looper so the work it posted runs.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idleFor(20);
        }
        // Checked once more after the loop, so a timeout fails with the given description.
        assertTrue(what, condition.getAsBoolean());
    }

    private static File effectsFolder() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null) + Constants.EFFECTS_FOLDER);
    }

    private final Set<String> seen = new HashSet<>();

    /** A new file saved under this prefix, once the engine has written it whole. */
    private File saved(String prefix) throws InterruptedException {
        // A one-element array, because the lambda can only capture effectively final locals.
        File[] found = new File[1];
        waitFor(prefix + " saved", () -> {
            for (File file : effectsFolder().listFiles()) {
                // A canonical WAV header is 44 bytes, with the data size as a little-endian int at
                // offset 40. A shorter file, or one whose length is not 44 plus that size, is
                // still being written; for example, a data size of 16000 means a complete file of
                // 16044 bytes.
                long declared = file.length() >= 44 ? readInt(file, 40) + 44L : -1;
                // Names already returned are skipped, so two saves under one prefix give two
                // files. If several new complete files match, the last one listed wins.
                if (file.getName().startsWith(prefix) && file.length() == declared && !seen.contains(file.getName())) {
                    found[0] = file;
                }
            }
            return found[0] != null;
        });
        // seen is an instance field, so it spans only the current test.
        seen.add(found[0].getName());
        return found[0];
    }

    private static void toast(String text) throws InterruptedException {
        // The toast is raised from work posted by the worker, so it appears only as the looper is
        // advanced.
        waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The save's check has run: it hides the spinner. */
    private static void reported(EffectsActivity activity) throws InterruptedException {
        waitFor("the report", () -> activity.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
    }

    private static View control(EffectsActivity activity, int button) {
        // The lookup is confined to the bottom sheet because each list row also has a button_play.
        return activity.findViewById(R.id.control_buttons_sheet).findViewById(button);
    }

    private static int readInt(File file, int at) {
        try {
            byte[] b = Files.readAllBytes(file.toPath());
            // Little-endian: the byte at at is the lowest. Masking with 0xff stops bytes above 127
            // from extending their sign into the higher bits.
            return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
        } catch (IOException e) {
            // With -1 the declared length is 43, which no file of at least 44 bytes can equal, so
            // saved keeps waiting.
            return -1;
        }
    }

    private static int sheet(EffectsActivity activity) {
        // Returns one of BottomSheetBehavior's STATE_ constants. The tests expect EXPANDED while
        // playing and HIDDEN once playback ends or stops.
        return BottomSheetBehavior.from(activity.findViewById(R.id.control_buttons_sheet)).getState();
    }

    /** Picks a file in the folder browser, as the add menu's load button does. */
    private static void load(EffectsActivity activity, File file) {
        // The load button is reached by opening the add menu first, as a user would.
        activity.findViewById(R.id.fab_add).performClick();
        activity.findViewById(R.id.fab_load).performClick();
        // Answers the browser activity that load started with RESULT_OK and the file's path under
        // the filename extra.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("filename", file.getPath()));
    }

    private View row(EffectsActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // RecyclerView lays out only the rows on screen. Scrolling and idling first makes a holder
        // exist for a far row such as 42; otherwise the lookup returns null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheEffectsWithTheirControlsAndTheAdBanner() {
        EffectsActivity activity = start();
        assertEquals("Effects", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // 43 rows in all: row 0 is the custom-settings row that the dialog test opens, and row 42
        // is the last effect.
        assertEquals(43, list.getAdapter().getItemCount());
        View last = row(activity, 42);
        assertEquals("Hole", ((android.widget.TextView) last.findViewById(R.id.textViewName)).getText().toString());
        assertNotNull(((android.widget.ImageView) last.findViewById(R.id.imageView)).getDrawable());
        assertEquals("Tunnel", ((TextView) row(activity, 39).findViewById(R.id.textViewName)).getText().toString());
        for (int id : new int[]{R.id.button_play, R.id.button_share, R.id.button_save}) {
            assertEquals(View.VISIBLE, last.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_add).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fabMic).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_ads_banner).getVisibility());
    }

    @Test
    public void theAdsOffPreferenceRemovesTheBanner() {
        // commit writes synchronously, so the flag is stored before start creates the activity;
        // the banner is then already gone after setup.
        RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putBoolean(Constants.PREFS_ADS_OFF, true).commit();
        assertEquals(View.GONE, start().findViewById(R.id.ll_ads_banner).getVisibility());
    }

    @Test
    public void recordsFromTheMicrophoneAndTheRecordingBecomesTheInput() throws Exception {
        EffectsActivity activity = start();
        FloatingActionButton mic = activity.findViewById(R.id.fabMic);
        mic.performClick();
        // The recorder is a private field, so it is read by reflection to reach its shadow.
        MediaRecorder recorder = ReflectionHelpers.getField(activity, "mediaRecorder");
        ShadowMediaRecorder shadow = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadow.getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadow.getAudioSource());
        String path = shadow.getOutputPath();
        File records = new File(activity.getExternalFilesDir(null) + Constants.RECORDS_FOLDER);
        // The output goes in the records folder under app-specific external storage, named record_
        // plus digits with a .wav extension.
        assertTrue(path, path.matches(records.getPath() + "/record_\\d+\\.wav"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.chronometer).getVisibility());
        assertEquals(R.drawable.ic_stop, shadowOf(mic.getDrawable()).getCreatedFromResId());

        mic.performClick();
        // A second tap stops the recorder and releases it, hides the chronometer and turns the
        // icon back to the microphone.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadow.getState());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chronometer).getVisibility());
        assertEquals(R.drawable.ic_mic, shadowOf(mic.getDrawable()).getCreatedFromResId());
        // What the phone's recorder wrote there.
        Wav recording = Wav.tone(300, 8000, 0.2);
        // The shadow recorder writes no audio, so a tone is written to the chosen path after the
        // stop. The save then reads whatever that path holds.
        recording.write(new File(path));
        row(activity, 1).findViewById(R.id.button_save).performClick();
        // Row 1 saves under normal_ without change, so its samples must equal the recording's.
        assertArrayEquals(recording.samples, Wav.read(saved("normal_")).samples);
        // Lets the first save's report and any delayed work finish before recording again.
        idleFor(2000);

        // Saving while recording stops the recorder first and takes the new recording.
        mic.performClick();
        // Each recording gets a new recorder, so its shadow and output path are taken again.
        ShadowMediaRecorder second = shadowOf((MediaRecorder) ReflectionHelpers.getField(activity, "mediaRecorder"));
        recording.write(new File(second.getOutputPath()));
        row(activity, 11).findViewById(R.id.button_save).performClick();
        // The save itself stopped the running recorder; no second mic tap was made.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, second.getState());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.chronometer).getVisibility());
        // Echo lengthens the sound, so more frames than the recording shows the effect ran on the
        // new file.
        assertTrue(Wav.read(saved("echo_")).frames() > recording.frames());
    }

    @Test
    public void playsWithTheRowsEffectAndTheControlsPauseResumeAndStopIt() throws Exception {
        EffectsActivity activity = start();
        // A copy-on-write list, because the callback can add from any thread while the loop below
        // reads it.
        List<Thread> sheetThreads = new CopyOnWriteArrayList<>();
        BottomSheetBehavior.from(activity.findViewById(R.id.control_buttons_sheet))
                .addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                    @Override
                    public void onStateChanged(View sheet, int state) {
                        sheetThreads.add(Thread.currentThread());
                    }

                    @Override
                    public void onSlide(View sheet, float offset) {
                    }
                });
        row(activity, 1).findViewById(R.id.button_play).performClick();
        // With no input loaded, the activity warns with this toast and still plays the bundled
        // sound.
        assertEquals(activity.getString(R.string.load_or_record), ShadowToast.getTextOfLatestToast());
        idleFor(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(activity));

        // The bundled tone lasts a second: paused, it does not end.
        Thread.sleep(300);
        control(activity, R.id.button_pause).performClick();
        // Sleeps past the sound's length while it is paused; the sheet staying expanded after
        // idling shows playback did not end.
        Thread.sleep(1500);
        idleFor(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(activity));
        // Play on the sheet resumes the paused sound, which then runs to its end.
        control(activity, R.id.button_play).performClick();
        waitFor("the end hides the controls", () -> sheet(activity) == BottomSheetBehavior.STATE_HIDDEN);
        // Every sheet change, including the one at the end of playback, must have been applied on
        // the main thread.
        for (Thread thread : sheetThreads) assertEquals(Looper.getMainLooper().getThread(), thread);

        // Play is open again; stop ends even a paused playback, so the worker is free to save.
        row(activity, 1).findViewById(R.id.button_play).performClick();
        idleFor(500);
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheet(activity));
        Thread.sleep(300);
        control(activity, R.id.button_pause).performClick();
        // Stop is pressed from the paused state, where playback would never end by itself.
        control(activity, R.id.button_stop).performClick();
        idleFor(500);
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheet(activity));
        // If the stopped playback still held the single worker, this save would never run and
        // saved would time out.
        row(activity, 2).findViewById(R.id.button_save).performClick();
        assertNotNull(saved("speedup_"));
    }

    @Test
    public void savesTheInputWithTheRowsEffect() throws Exception {
        EffectsActivity activity = start();
        row(activity, 1).findViewById(R.id.button_save).performClick();
        File normal = saved("normal_");
        // The success toast comes after the file is complete.
        toast(activity.getString(R.string.file_saved));
        assertArrayEquals(Wav.read(TEST_WAV).samples, Wav.read(normal).samples);

        row(activity, 11).findViewById(R.id.button_save).performClick();
        // The echo output is longer than the input, which shows the effect was applied.
        assertTrue(Wav.read(saved("echo_")).frames() > Wav.read(TEST_WAV).frames());
        // Lets each save report before the next one starts.
        idleFor(2000);
        row(activity, 39).findViewById(R.id.button_save).performClick();
        assertNotNull(saved("tunnel_"));
        idleFor(2000);

        File unreadable = new File(activity.getExternalFilesDir(null), "song.mp3");
        // Content that is not WAV data, so reading it as the input fails.
        Files.write(unreadable.toPath(), "ID3 not a wav".getBytes());
        load(activity, unreadable);
        row(activity, 2).findViewById(R.id.button_save).performClick();
        toast(activity.getString(R.string.save_error));
        // Only the normal, echo and tunnel files remain: the failed save left nothing behind.
        assertEquals(3, effectsFolder().list().length);
    }

    @Test
    public void sharesTheSavedEffectThroughTheFileProvider() throws Exception {
        EffectsActivity activity = start();
        // Share first saves the row's effect under its prefix, then offers that file.
        row(activity, 8).findViewById(R.id.button_share).performClick();
        File chorus = saved("chorus_");
        // The chooser starts only after the worker's save finishes, so it is polled for.
        waitFor("the chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // A content URI from the app's FileProvider authority, not a file path, is what reaches
        // the receiving app.
        assertEquals("com.garlato.silkaudioeffects.provider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(chorus.getName()));

        // Loading a path that does not exist makes the next share report the file as missing.
        load(activity, new File(activity.getExternalFilesDir(null), "missing.wav"));
        row(activity, 8).findViewById(R.id.button_share).performClick();
        toast(activity.getString(R.string.file_not_found));
    }

    @Test
    public void savesQueuedBehindABusyWorkerKeepTheirEffectsAndReportOnceWritten() throws Exception {
        EffectsActivity activity = start();
        // The one worker is busy, as with a long input, while a save and a share are asked for.
        CountDownLatch busy = new CountDownLatch(1);
        // Occupies the activity's executor with a task that waits on the latch. The save and share
        // asked for next must queue behind it.
        ReflectionHelpers.<ExecutorService>getField(activity, "fixedThreadPool").execute(() -> {
            try {
                busy.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        row(activity, 1).findViewById(R.id.button_save).performClick();
        row(activity, 11).findViewById(R.id.button_share).performClick();
        idleFor(2000);
        // The latest toast is still the no-input warning, and the spinner stays visible: neither
        // queued task has reported yet.
        assertEquals(activity.getString(R.string.load_or_record), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());

        // Releasing the latch lets the queued save and share run in the order they were asked for.
        busy.countDown();
        // Each queued task kept the effect of the row that asked for it: normal for row 1, echo
        // for row 11.
        assertArrayEquals(Wav.read(TEST_WAV).samples, Wav.read(saved("normal_")).samples);
        File echo = saved("echo_");
        assertTrue(Wav.read(echo).frames() > Wav.read(TEST_WAV).frames());
        waitFor("the chooser", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(activity.getString(R.string.file_saved), ShadowToast.getTextOfLatestToast());
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared URI points at the echo file the queued share wrote.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith(echo.getName()));
    }

    private static int progress(Dialog dialog, int bar) {
        // Reads a bar's progress from the dialog; the bar id must exist in its layout.
        return ((SeekBar) dialog.findViewById(bar)).getProgress();
    }

    @Test
    public void mySetsDialogHandsItsValuesToTheFirstRow() throws Exception {
        EffectsActivity activity = start();
        // Tapping row 0's image opens its settings dialog; later its name does the same.
        row(activity, 0).findViewById(R.id.imageView).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        int[] bars = {R.id.seekbar_chorus_mix, R.id.seekbar_chorus_rate, R.id.seekbar_chorus_depth, R.id.seekbar_distortion,
                R.id.seekbar_echo_delay, R.id.seekbar_echo_feedback, R.id.seekbar_gain, R.id.seekbar_flange_mix,
                R.id.seekbar_flange_depth, R.id.seekbar_flange_rate, R.id.seekbar_itech_wetdrymix, R.id.seekbar_itecho_feedback,
                R.id.seekbar_releasetime, R.id.seekbar_pitch, R.id.seekbar_tremolo_frequency, R.id.seekbar_tremolo_depth,
                R.id.seekbar_tremolo_skew, R.id.seekbar_tremolo_spread};
        // Expected starting progress of each bar, matched to bars by index.
        int[] defaults = {50, 1, 3, 5, 500, 50, 80, 50, 100, 0, 50, 50, 10, 10, 5, 10, 10, 10};
        for (int i = 0; i < bars.length; i++) assertEquals(defaults[i], progress(dialog, bars[i]));

        ((SeekBar) dialog.findViewById(R.id.seekbar_echo_delay)).setProgress(1000);
        // The label next to a bar shows its progress as it changes.
        assertEquals("1000", ((TextView) dialog.findViewById(R.id.textview_echo_delay)).getText().toString());
        // OK closes the dialog and keeps the values for row 0's later saves.
        dialog.findViewById(R.id.button_ok).performClick();
        assertFalse(dialog.isShowing());
        row(activity, 0).findViewById(R.id.button_save).performClick();
        Wav longEcho = Wav.read(saved("my_sets_"));
        // Waits for the spinner to hide, so the next save starts only after this one has reported.
        reported(activity);

        row(activity, 0).findViewById(R.id.textViewName).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // The dialog reopens with the value kept from the last OK.
        assertEquals(1000, progress(dialog, R.id.seekbar_echo_delay));
        ((SeekBar) dialog.findViewById(R.id.seekbar_echo_delay)).setProgress(100);
        dialog.findViewById(R.id.button_ok).performClick();
        row(activity, 0).findViewById(R.id.button_save).performClick();
        Wav shortEcho = Wav.read(saved("my_sets_"));
        assertTrue(shortEcho.frames() > Wav.read(TEST_WAV).frames());
        // A delay of 100 still lengthens the input, but by less than a delay of 1000 did.
        assertTrue(shortEcho.frames() < longEcho.frames());
        reported(activity);

        row(activity, 0).findViewById(R.id.imageView).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.button_def_sets).performClick();
        // Reset puts every bar back to its starting value and confirms with a toast.
        assertEquals(activity.getString(R.string.changes_reseted), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < bars.length; i++) assertEquals(defaults[i], progress(dialog, bars[i]));
        // Cancel closes the dialog without applying the values on screen.
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theSeventhPlayToEndOffersAnInterstitial() throws Exception {
        EffectsActivity activity = start();
        // A short loaded tone keeps each of the seven plays brief.
        load(activity, Wav.tone(440, 8000, 0.3).write(new File(activity.getExternalFilesDir(null), "short.wav")));
        View spinner = activity.findViewById(R.id.progressBar);
        // Each play must end and hide the sheet before the next one starts. Only at the end of the
        // seventh counted play does the spinner become visible.
        for (int play = 1; play <= 7; play++) {
            row(activity, 1).findViewById(R.id.button_play).performClick();
            if (play == 3) {
                // A play asked for while one runs is ignored and does not count.
                row(activity, 2).findViewById(R.id.button_play).performClick();
            }
            // After play 7 the spinner shows while the interstitial is offered; after plays 1 to 6
            // it stays hidden.
            int spinnerAfter = play == 7 ? View.VISIBLE : View.INVISIBLE;
            waitFor("play " + play + " ends", () -> sheet(activity) == BottomSheetBehavior.STATE_HIDDEN
                    && spinner.getVisibility() == spinnerAfter);
        }
        idleFor(700);
        // 700 ms more of looper time leaves the spinner hidden again.
        assertEquals(View.INVISIBLE, spinner.getVisibility());
    }

    @Test
    public void leavingTheScreenStopsThePlayback() throws Exception {
        // Built through a controller so the test can later drive pause, stop and destroy.
        ActivityController<EffectsActivity> controller = Robolectric.buildActivity(EffectsActivity.class).setup();
        EffectsActivity activity = controller.get();
        row(activity, 1).findViewById(R.id.button_play).performClick();
        Thread.sleep(300);
        control(activity, R.id.button_pause).performClick();
        controller.pause();
        // Paused playback never ends by itself: only the release on pause frees the worker.
        row(activity, 3).findViewById(R.id.button_save).performClick();
        // This save can run only after the pause has freed the worker.
        assertNotNull(saved("speeddown_"));
        // Completes the lifecycle, so the activity is torn down before the next test.
        controller.stop().destroy();
    }
}
