/*
 * Lets the user record from the microphone or pick an audio file, then play, save or share it with
 * an effect chosen by list positions 0 to 42, each of which becomes a numeric mode for
 * EffectUtils. Click handlers on the UI thread pick the input path (a loaded file, a finished
 * recording or a bundled test asset), set mode and queue a PlayerThread or SaverThread on a
 * one-thread executor, so playback, saving and the follow-up file checks run in click order. Each
 * task copies the shared path and mode fields when it is queued. The isClickable flag, the bottom
 * sheet and the play counter form state shared with the playback-complete callback. A dialog of
 * sliders builds a custom set that position 0 then plays, and ads are set up only when preferences
 * leave them on.
 */
package com.garlato.silkaudioeffects;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.garlato.silkaudioeffects.adapter.EffectsAdapter;
import com.garlato.silkaudioeffects.listener.RecyclerViewClickListener;
import com.garlato.silkaudioeffects.model.DataModel;
import com.garlato.silkaudioeffects.model.MyData;
import com.garlato.silkaudioeffects.model.MyPreferences;
import com.garlato.silkaudioeffects.ui.AudioLoadActivity;
import com.garlato.silkaudioeffects.ui.AudioUseActivity;
import com.garlato.silkaudioeffects.utils.Constants;
import com.garlato.silkaudioeffects.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.fmod.FMOD;
import org.fmod.core.EffectUtils;

/**
 * The adapter reports image, play, share and save clicks back here by list position, and every
 * handler below reads that position as an effect index.
 */
public class EffectsActivity extends AppCompatActivity implements RecyclerViewClickListener {

    public int RequestCode = 1;
    private Context context = this;
    private Chronometer chronometer;
    private ProgressBar progressBar;
    /**
     * One player object used from two threads: the UI thread calls release, pause, play and
     * getMySets on it directly, while the worker thread calls effect and saveaudio from queued
     * tasks.
     */
    private EffectUtils effectUtils;
    /**
     * inputAudio is the path the next queued task will copy. It is chosen from loadedAudio,
     * outputRecord or the test asset at click time. outputEffect is likewise copied by a
     * SaverThread when it is constructed.
     */
    private String outputRecord, outputEffect, loadedAudio, inputAudio, effectsIntent;
    private File recordPath, effectPath;
    /**
     * Non-null only between startAudioRecording and stopAudioRecording, which nulls it after
     * release so a second stop finds nothing to stop.
     */
    private MediaRecorder mediaRecorder = null;
    /**
     * Effect index handed to EffectUtils. For positions 1 to 42 it equals the list position, and
     * position 0 gives 0 for the custom set or 1 otherwise.
     */
    private int mode = 0;
    /**
     * isAudioLoadOrRecord is set true on the first load or recording and nothing in this class
     * sets it false again, so the test asset is used only before then. isAudioLoaded picks
     * loadedAudio over the recording, and starting a new recording clears it, so the newer source
     * wins. isMySetsClicked turns true once OK is pressed in the custom-set dialog.
     */
    private boolean isAudioLoadOrRecord = false, isFabRecordClicked = false, isAudioLoaded = false,
    isMySetsClicked = false;
    private FloatingActionButton fabAdd, fabMic, fabLoad, fabAudio;
    private static final String LOG_TAG = "EffectsActivity";
    private BottomSheetBehavior mControlBehavior;
    /**
     * Set in onCreate to the latest activity that ran it, and returned by getInstance for code
     * that holds no reference to the activity.
     */
    private static EffectsActivity instance;
    /**
     * Bound to the main looper, so runnables posted from the worker thread, such as the share and
     * save checks, run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * isClickable gates play clicks so only one playback is started at a time. It is re-enabled by
     * playback completion, the stop button or any save. isToastShowed limits the hint about
     * loading or recording to one toast per activity instance.
     */
    private boolean isClickable = true, isToastShowed = false;
    private Animation fab_open, fab_close;
    private boolean isAddFabOpen = false;
    /**
     * The two request codes tell onActivityResult which screen answered, and each reads a
     * different extra name for the chosen path.
     */
    public int RequestCodeFile = 11, RequestCodeAudio = 12;
    private LinearLayout llAudio, llLoad;
    /**
     * Exactly one worker thread, which is what keeps queued play, save and check tasks strictly in
     * submission order.
     */
    private ExecutorService fixedThreadPool;
    /**
     * Rebound to new views every time the custom-set dialog opens, because each opening inflates a
     * fresh layout.
     */
    private SeekBar sBChorusMix, sBChorusRate, sBChorusDepth, sBDistortion, sBEchoDelay, sBEchoFeedback,
            sBGain, sBFlangeMix, sBFlangeDepth, sBFlangeRate, sBItechoWetdrymix, sBItechoFeedback,
            sBReleaseTime, sBPitch, sBTremoloFrequency, sBTremoloDepth, sBTremoloSkew, sBTremoloSpread;
    private TextView txtChorusMix, txtChorusRate, txtChorusDepth, txtDistortion, txtEchoDelay, txtEchoFeedback,
            txtGain, txtFlangeMix, txtFlangeDepth, txtFlangeRate, txtItechoWetdrymix, txtItechoFeedback,
            txtReleaseTime, txtPitch, txtTremoloFrequency, txtTremoloDepth, txtTremoloSkew, txtTremoloSpread;
    /**
     * The values handed to getMySets. For seven of them the slider progress is scaled first, and
     * the raw progress is kept in the matching Base field below.
     */
    private float chorus_mix, chorus_rate, chorus_depth, distortion, echo_delay, echo_feedback, gain, flange_mix,
            flange_depth, flange_rate, itecho_wetdrymix, itecho_feedback, release_time, pitch, tremolo_frequency,
            tremolo_depth, tremolo_skew, tremolo_spread;
    /**
     * Raw slider progress for the seven scaled values. It is kept so the dialog can put the slider
     * back where it was, since the scaled values can't be fed to setProgress directly.
     */
    private float distortionBase, flange_depthBase, gainBase, pitchBase, tremolo_depthBase,
            tremolo_skewBase, tremolo_spreadBase;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Counts accepted play clicks. audioPlayComplete offers the interstitial when it reads seven,
     * and it is reset there and when an ad is dismissed.
     */
    private int counterAd;
    private String AD_UNIT_ID_INTERSTITIAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.effects);
        // FMOD is started here and closed in onDestroy, so any effectUtils call falls inside that
        // window.
        FMOD.init(EffectsActivity.this);
        instance = this;
        // The new object is not kept. MyPreferences.isAdsOff is read through the class further
        // down.
        new MyPreferences(this.context);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getString(R.string.effects));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Tells the RecyclerView that item changes never resize it, which lets it skip a full
        // layout pass on each change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ArrayList<DataModel> data = new ArrayList<>();

        // Builds one row per entry of nameArray, using the same index in the four other arrays.
        // Each of them needs at least as many entries as nameArray, or the loop throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < MyData.nameArray.length; i++) {
            data.add(new DataModel(
                    MyData.imageArray[i],
                    MyData.nameArray[i],
                    MyData.btnPlayArray[i],
                    MyData.btnShareArray[i],
                    MyData.btnSaveArray[i]
            ));
        }
        // Passing this as the listener routes the row buttons to the recyclerView...Click methods
        // below.
        EffectsAdapter adapter = new EffectsAdapter(data, this);
        recyclerView.setAdapter(adapter);

        progressBar = findViewById(R.id.progressBar);
        // Kept invisible except while a save or share is pending or during the short wait before
        // an interstitial.
        progressBar.setVisibility(View.INVISIBLE);
        chronometer = findViewById(R.id.chronometer);
        llAudio = findViewById(R.id.ll_audio);
        llLoad = findViewById(R.id.ll_load);

        // Created once per activity and reused for every play and save. Each new task is preceded
        // by a release call on the same object.
        effectUtils = new EffectUtils();
        fixedThreadPool = Executors.newFixedThreadPool(1);

        // From Android Q on, both folders live under the app's own external files directory,
        // joined as a plain string with the folder constant. Older versions put them under the
        // shared external storage root, with the constant as a child name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            recordPath = new File( getExternalFilesDir(null) + Constants.RECORDS_FOLDER);
            effectPath = new File( getExternalFilesDir(null) + Constants.EFFECTS_FOLDER);
        } else {
            recordPath = new File(Environment.getExternalStorageDirectory(), Constants.RECORDS_FOLDER);
            effectPath = new File(Environment.getExternalStorageDirectory(), Constants.EFFECTS_FOLDER);
        }

        fabAdd = findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animations are loaded on each press, before animateAddFAB runs. Because the
                // menu can only be opened from here, fab_close is always loaded by the time
                // addFabsClose finds the menu open.
                fab_open = AnimationUtils.loadAnimation(EffectsActivity.this, R.anim.fab_open);
                fab_close = AnimationUtils.loadAnimation(EffectsActivity.this, R.anim.fab_close);
                animateAddFAB();
            }
        });

        fabAudio = findViewById(R.id.fab_audio);
        fabAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EffectsActivity.this, AudioUseActivity.class);
                // The answer arrives in onActivityResult under RequestCodeAudio, which reads the
                // chosen path from the "file" extra.
                intent.putExtra("intent", "file");
                startActivityForResult(intent, RequestCodeAudio);
            }
        });

        fabLoad = findViewById(R.id.fab_load);
        fabLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Choose load activity
                effectsIntent = "effects";
                Intent intent = new Intent(EffectsActivity.this, AudioLoadActivity.class);
                intent.putExtra("intent", effectsIntent);
                startActivityForResult(intent, RequestCodeFile);
            }
        });

        fabMic = findViewById(R.id.fabMic);
        fabMic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add menu is closed on both presses, whether a recording starts or stops.
                addFabsClose();
                if (!isFabRecordClicked) {
                    // Any running effect playback is stopped before the microphone is opened.
                    effectUtils.release();

                    // The millisecond timestamp keeps successive recordings in the same folder
                    // from sharing a name.
                    outputRecord =  recordPath.getAbsolutePath() + "/record_" + System.currentTimeMillis() + ".wav";
                    fabMic.setImageDrawable(getResources().getDrawable(R.drawable.ic_stop));
                    // Resetting the base to the current elapsed time makes the chronometer count
                    // from zero for this recording.
                    chronometer.setBase(SystemClock.elapsedRealtime());
                    chronometer.setVisibility(View.VISIBLE);
                    chronometer.start();
                    startAudioRecording();
                    // A fresh recording replaces any loaded file as the input: clearing
                    // isAudioLoaded makes later play and save clicks take inputAudio from the
                    // recording instead of loadedAudio.
                    isAudioLoadOrRecord = true;
                    isFabRecordClicked = true;
                    isAudioLoaded = false;
                } else {
                    fabMic.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic));
                    // stopAudioRecording also points inputAudio at the new file, so the next play
                    // uses it at once.
                    stopAudioRecording();
                    chronometer.stop();
                    chronometer.setVisibility(View.INVISIBLE);
                    isFabRecordClicked = false;
                }
            }
        });

        // The playback controls sheet can be hidden and starts hidden. Play clicks expand it, and
        // the stop button, playback completion and saves hide it again.
        mControlBehavior = BottomSheetBehavior.from(findViewById(R.id.control_buttons_sheet));
        mControlBehavior.setHideable(true);
        mControlBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        mControlBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {}
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {}
        });

        ImageButton buttonPause = findViewById(R.id.button_pause);
        buttonPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause and play act on the player at once on the UI thread rather than through
                // the worker queue, so they reach whatever playback is current.
                effectUtils.pause();
            }
        });

        ImageButton buttonPlay = findViewById(R.id.button_play);
        buttonPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                effectUtils.play();
            }
        });

        ImageButton buttonStop = findViewById(R.id.button_stop);
        buttonStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping hides the controls, ends playback and re-enables play clicks without
                // waiting for audioPlayComplete.
                mControlBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                effectUtils.release();
                isClickable = true;
            }
        });

        AD_UNIT_ID_INTERSTITIAL = getString(R.string.interstitial_id);
        final LinearLayout llAdsBanner = findViewById(R.id.ll_ads_banner);
        // With ads off, the banner is hidden and no interstitial is ever loaded, so interstitialAd
        // stays null and showInterstitial does nothing.
        if (MyPreferences.isAdsOff()){
            llAdsBanner.setVisibility(View.GONE);
        } else {
            llAdsBanner.setVisibility(View.VISIBLE);
            // The completion callback is empty, and the banner and interstitial requests below are
            // made without waiting for it.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {}
            });

            adView = findViewById(R.id.adView_banner);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            loadInterstitial();
        }
    }

    /**
     * Requests one interstitial. On success it is stored with callbacks that clear it after use.
     * After a dismissal the next one is requested at once and the play counter starts again.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this, AD_UNIT_ID_INTERSTITIAL, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        // The callback is attached before the ad can be shown, so every dismissal
                        // or show failure clears the stored reference.
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                interstitialAd = null;
                                // A dismissed ad can't be shown again, so a new one is requested
                                // straight away to be ready for the next seventh play.
                                loadInterstitial();
                                counterAd = 0;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // No new request is made here. The field stays null and later
                                // showInterstitial calls do nothing.
                                interstitialAd = null;
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {}
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // With no ad loaded, the spinner still appears after the seventh play, but
                        // nothing is shown after it.
                        interstitialAd = null;
                    }
                });
    }

    /**
     * Does nothing while no ad is loaded, so the caller needs no check of its own.
     */
    private void showInterstitial(){
        if(interstitialAd != null){
            interstitialAd.show(EffectsActivity.this);
        }
    }

    /**
     * Toggles the add menu. Opening rotates the add button and makes the load and audio buttons
     * clickable, and closing is handed to addFabsClose.
     */
    public void animateAddFAB(){
        if(isAddFabOpen){
            addFabsClose();
        } else {
            onAddMenuOpened();
            llLoad.startAnimation(fab_open);
            llAudio.startAnimation(fab_open);
            fabLoad.setClickable(true);
            fabAudio.setClickable(true);
            isAddFabOpen = true;
        }
    }

    public void onAddMenuOpened() {
        // The rotation is set to the start value first, so the animation always runs from 0 to 45
        // degrees even if a previous one was cut short.
        fabAdd.setRotation(0);
        PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 45);
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabAdd, pvhR);
        animation.start();
    }

    public void onAddMenuClosed() {
        // Mirrors onAddMenuOpened and turns the button from 45 back to 0 degrees.
        fabAdd.setRotation(45);
        PropertyValuesHolder pvhR = PropertyValuesHolder.ofFloat(View.ROTATION, 0);
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(fabAdd, pvhR);
        animation.start();
    }

    /**
     * Does nothing when the menu is already closed, so it is safe to call from any path, such as
     * the mic button and activity results.
     */
    private void addFabsClose(){
        if (isAddFabOpen) {
            onAddMenuClosed();
            llLoad.startAnimation(fab_close);
                    llAudio.startAnimation(fab_close);
                    fabLoad.setClickable(false);
                    fabAudio.setClickable(false);
                    isAddFabOpen = false;
        }
    }

    /**
     * The recorder is configured as 80 kbit/s mono AAC at 44.1 kHz in an MPEG-4 container. Source
     * is set before the output format, and the format before the encoder and file, which is the
     * order MediaRecorder's state machine needs.
     */
    private void startAudioRecording() {
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setAudioEncodingBitRate(80000);
        mediaRecorder.setAudioSamplingRate(44100);
        mediaRecorder.setAudioChannels(1);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setOutputFile(outputRecord);

        // A failed prepare is only logged and start is still attempted. A failed start is only
        // logged too, so no exception reaches the mic button handler, which goes on to set its
        // recording flags.
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            Log.e(LOG_TAG, "prepare() failed");
        }

        try {
            mediaRecorder.start();
        } catch (Exception e) {
            Log.e(LOG_TAG, "start() failed");
        }
    }

    private void stopAudioRecording() {
        if (mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no audio was captured, for
                // example when stop follows start almost at once. It is ignored so the release
                // below still happens.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                // Do nothing
            }
            // Releasing frees the microphone and native resources, and nulling the field makes a
            // repeated stop a no-op.
            mediaRecorder.release();
            mediaRecorder = null;
        }
        // Assigned even when no recorder was running, so inputAudio always ends up on the latest
        // recording path after a stop.
        inputAudio = outputRecord;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that aren't RESULT_OK change nothing, and the add menu stays as it was.
        if (resultCode == RESULT_OK) {

            if(requestCode == RequestCodeFile) {
                if (data.hasExtra("filename")) {
                    // A picked file takes precedence over any earlier recording until the next
                    // recording starts, because play and save copy loadedAudio into inputAudio
                    // whenever isAudioLoaded is true.
                    loadedAudio = data.getExtras().getString("filename");
                    isAudioLoaded = true;
                    isAudioLoadOrRecord = true;
                }
                if (data.hasExtra("directory")) {
                    // The directory extra is only logged and plays no part in choosing the input.
                    Log.i(LOG_TAG, data.getExtras().getString("directory"));
                }
            }

            if(requestCode == RequestCodeAudio) {
                if(data.hasExtra("file")) {
                    loadedAudio = data.getExtras().getString("file");
                    isAudioLoaded = true;
                    isAudioLoadOrRecord = true;
                }
            }
            // Closes the add menu after any successful result from either screen.
            addFabsClose();
        }
    }

    @Override
    public void recyclerViewImageClick(int position) {
        // Any image tap stops current playback. Only position 0 also opens the custom-set dialog.
        effectUtils.release();
        if(position == 0){
            showMySetsDialog();
        }
    }

    public static EffectsActivity getInstance(){
        return instance;
    }

    /**
     * Ends a playback: hides the controls and re-enables play clicks, then offers an interstitial
     * when the counter reads seven.
     */
    public void audioPlayComplete() {
        // This callback can arrive off the UI thread, so the view and state work is posted there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mControlBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                isClickable = true;
            }
        });
        // The interstitial is offered when seven plays have been accepted, and the count starts
        // again then, whether or not an ad is shown.
        if(counterAd == 7){
            // The spinner shows for 700 ms before the ad is attempted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The counter is reset on the UI thread before the delayed ad, so plays
                    // accepted during the 700 ms wait count toward the next seven.
                    counterAd = 0;
                    progressBar.setVisibility(View.VISIBLE);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            showInterstitial();
                        }
                    }, 700);
                }
            });
        }
    }

    @Override
    public void recyclerViewPlayClick(int position) {
        // While a playback is running, further play clicks are dropped without touching the
        // counter or the sheet.
        if(!isClickable) {
            return;
        } else {
            isClickable = false;
            // Counted once for each accepted click, whatever the position. Example: the seventh
            // accepted play makes counterAd 7, and the next audioPlayComplete then starts the ad
            // delay.
            counterAd++;
        }
        mControlBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        // The input is picked in a fixed order: loadedAudio if a load is current, then a recording
        // in progress is stopped, which sets the recording path, and the test asset applies only
        // if neither source was ever used.
        if(isAudioLoaded){
            inputAudio = loadedAudio;
        }

        //Stop recording
        if(isFabRecordClicked){
            fabMic.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic));
            stopAudioRecording();
            chronometer.stop();
            chronometer.setVisibility(View.INVISIBLE);
            isFabRecordClicked = false;
        }

        // Only before any load or recording is the bundled test asset played. The hint toast
        // appears on the first such click only.
        if (!isAudioLoadOrRecord){

            //Sets test audio if loads or records were not used
            inputAudio = "file:///android_asset/test.wav";
            if(!isToastShowed) {
                Utils.showToast(EffectsActivity.this, getString(R.string.load_or_record));
                isToastShowed = true;
            }
        }

        // Position 0 plays the custom set (mode 0) once OK has been pressed in the dialog. Until
        // then it behaves like position 1.
        if (position == 0) {
            // Each branch releases the previous playback before queuing, so a new effect never
            // overlaps the old one.
            effectUtils.release();

            if(isMySetsClicked){
                mode = 0;
            } else {
                mode = 1;
            }
            fixedThreadPool.execute(new PlayerThread());
        }

        // For positions 1 to 42 the mode equals the position. Example: position 7 sets mode 7 and
        // queues a PlayerThread that copies mode 7. A position outside 0 to 42 queues no task.
        if (position == 1) {
            effectUtils.release();
            mode = 1;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 2) {
            effectUtils.release();
            mode = 2;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 3) {
            effectUtils.release();
            mode = 3;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 4) {
            effectUtils.release();
            mode = 4;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 5) {
            effectUtils.release();
            mode = 5;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 6) {
            effectUtils.release();
            mode = 6;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 7) {
            effectUtils.release();
            mode = 7;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 8) {
            effectUtils.release();
            mode = 8;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 9) {
            effectUtils.release();
            mode = 9;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 10) {
            effectUtils.release();
            mode = 10;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 11) {
            effectUtils.release();
            mode = 11;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 12) {
            effectUtils.release();
            mode = 12;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 13) {
            effectUtils.release();
            mode = 13;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 14) {
            effectUtils.release();
            mode = 14;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 15) {
            effectUtils.release();
            mode = 15;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 16) {
            effectUtils.release();
            mode = 16;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 17) {
            effectUtils.release();
            mode = 17;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 18) {
            effectUtils.release();
            mode = 18;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 19) {
            effectUtils.release();
            mode = 19;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 20) {
            effectUtils.release();
            mode = 20;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 21) {
            effectUtils.release();
            mode = 21;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 22) {
            effectUtils.release();
            mode = 22;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 23) {
            effectUtils.release();
            mode = 23;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 24) {
            effectUtils.release();
            mode = 24;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 25) {
            effectUtils.release();
            mode = 25;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 26) {
            effectUtils.release();
            mode = 26;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 27) {
            effectUtils.release();
            mode = 27;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 28) {
            effectUtils.release();
            mode = 28;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 29) {
            effectUtils.release();
            mode = 29;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 30) {
            effectUtils.release();
            mode = 30;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 31) {
            effectUtils.release();
            mode = 31;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 32) {
            effectUtils.release();
            mode = 32;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 33) {
            effectUtils.release();
            mode = 33;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 34) {
            effectUtils.release();
            mode = 34;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 35) {
            effectUtils.release();
            mode = 35;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 36) {
            effectUtils.release();
            mode = 36;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 37) {
            effectUtils.release();
            mode = 37;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 38) {
            effectUtils.release();
            mode = 38;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 39) {
            effectUtils.release();
            mode = 39;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 40) {
            effectUtils.release();
            mode = 40;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 41) {
            effectUtils.release();
            mode = 41;
            fixedThreadPool.execute(new PlayerThread());
        }
        if (position == 42) {
            effectUtils.release();
            mode = 42;
            fixedThreadPool.execute(new PlayerThread());
        }
    }

    /**
     * Writes the current input with the chosen effect to a new file in effectPath. It picks the
     * input the same way as a play click, names the output by position with a millisecond
     * timestamp, and queues a SaverThread.
     */
    private void saveAudioFile(int position) {
        //Saves audio with the selected effect into the effects folder
        if(isAudioLoaded){
            inputAudio = loadedAudio;
        }

        // A save re-enables play clicks and hides the controls, because the effectUtils.release in
        // each branch below ends any playback.
        isClickable = true;
        mControlBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        //Stop recording
        if(isFabRecordClicked){
            fabMic.setImageDrawable(getResources().getDrawable(R.drawable.ic_mic));
            stopAudioRecording();
            chronometer.stop();
            chronometer.setVisibility(View.INVISIBLE);
            isFabRecordClicked = false;
        }

        if (!isAudioLoadOrRecord){
            inputAudio = "file:///android_asset/test.wav";

            if(!isToastShowed) {
                Utils.showToast(EffectsActivity.this, getString(R.string.load_or_record));
                isToastShowed = true;
            }
        }

        if (position == 0) {
            effectUtils.release();
            if(isMySetsClicked){
                // The custom set is saved with a my_sets prefix and mode 0. Otherwise position 0
                // saves as normal with mode 1, the same as position 1.
                outputEffect = effectPath.getAbsolutePath() + "/my_sets_" + System.currentTimeMillis() + ".wav";
                mode = 0;
            } else {
                outputEffect = effectPath.getAbsolutePath() + "/normal_" + System.currentTimeMillis() + ".wav";
                mode = 1;
            }
            fixedThreadPool.execute(new SaverThread());
        }

        if (position == 1) {
            // Each position pairs a file prefix with a mode equal to the position. Example:
            // position 11 writes echo_ followed by the current milliseconds and .wav into
            // effectPath, using mode 11.
            outputEffect = effectPath.getAbsolutePath() + "/normal_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 1;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 2) {
            outputEffect = effectPath.getAbsolutePath() + "/speedup_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 2;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 3) {
            outputEffect = effectPath.getAbsolutePath() + "/speeddown_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 3;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 4) {
            outputEffect = effectPath.getAbsolutePath() + "/little_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 4;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 5) {
            outputEffect = effectPath.getAbsolutePath() + "/bigman_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 5;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 6) {
            outputEffect = effectPath.getAbsolutePath() + "/gnome_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 6;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 7) {
            outputEffect = effectPath.getAbsolutePath() + "/in_cave_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 7;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 8) {
            outputEffect = effectPath.getAbsolutePath() + "/chorus_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 8;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 9) {
            outputEffect = effectPath.getAbsolutePath() + "/darthvader_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 9;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 10) {
            outputEffect = effectPath.getAbsolutePath() + "/alien_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 10;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 11) {
            outputEffect = effectPath.getAbsolutePath() + "/echo_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 11;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 12) {
            outputEffect = effectPath.getAbsolutePath() + "/yeti_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 12;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 13) {
            outputEffect = effectPath.getAbsolutePath() + "/mouse_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 13;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 14) {
            outputEffect = effectPath.getAbsolutePath() + "/ant_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 14;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 15) {
            outputEffect = effectPath.getAbsolutePath() + "/wind_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 15;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 16) {
            outputEffect = effectPath.getAbsolutePath() + "/bubbles_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 16;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 17) {
            outputEffect = effectPath.getAbsolutePath() + "/swirl_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 17;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 18) {
            outputEffect = effectPath.getAbsolutePath() + "/elf_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 18;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 19) {
            outputEffect = effectPath.getAbsolutePath() + "/astronaut_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 19;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 20) {
            outputEffect = effectPath.getAbsolutePath() + "/bathroom_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 20;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 21) {
            outputEffect = effectPath.getAbsolutePath() + "/cartoon_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 21;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 22) {
            outputEffect = effectPath.getAbsolutePath() + "/cyborg_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 22;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 23) {
            outputEffect = effectPath.getAbsolutePath() + "/radio_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 23;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 24) {
            outputEffect = effectPath.getAbsolutePath() + "/demon_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 24;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 25) {
            outputEffect = effectPath.getAbsolutePath() + "/onair_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 25;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 26) {
            outputEffect = effectPath.getAbsolutePath() + "/classroom_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 26;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 27) {
            outputEffect = effectPath.getAbsolutePath() + "/boy_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 27;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 28) {
            outputEffect = effectPath.getAbsolutePath() + "/monster_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 28;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 29) {
            outputEffect = effectPath.getAbsolutePath() + "/squirrel_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 29;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 30) {
            outputEffect = effectPath.getAbsolutePath() + "/goblin_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 30;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 31) {
            outputEffect = effectPath.getAbsolutePath() + "/canyon_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 31;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 32) {
            outputEffect = effectPath.getAbsolutePath() + "/hall_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 32;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 33) {
            outputEffect = effectPath.getAbsolutePath() + "/tv_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 33;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 34) {
            outputEffect = effectPath.getAbsolutePath() + "/emptyroom_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 34;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 35) {
            outputEffect = effectPath.getAbsolutePath() + "/oldman_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 35;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 36) {
            outputEffect = effectPath.getAbsolutePath() + "/oldwoman_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 36;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 37) {
            outputEffect = effectPath.getAbsolutePath() + "/man_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 37;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 38) {
            outputEffect = effectPath.getAbsolutePath() + "/robot_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 38;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 39) {
            outputEffect = effectPath.getAbsolutePath() + "/tunnel_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 39;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 40) {
            outputEffect = effectPath.getAbsolutePath() + "/telephone_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 40;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 41) {
            outputEffect = effectPath.getAbsolutePath() + "/concerthall_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 41;
            fixedThreadPool.execute(new SaverThread());
        }
        if (position == 42) {
            outputEffect = effectPath.getAbsolutePath() + "/hole_" + System.currentTimeMillis() + ".wav";
            effectUtils.release();
            mode = 42;
            fixedThreadPool.execute(new SaverThread());
        }
    }

    /**
     * Runs on the single worker thread with inputAudio, outputEffect and mode as they were when it
     * was queued, so a later click that reassigns those fields does not change this save.
     */
    class SaverThread implements Runnable {
        /**
         * Field initialisers run when the task is constructed on the UI thread, which is where the
         * values are taken.
         */
        private final String input = inputAudio, output = outputEffect;
        private final int effectMode = mode;

        @Override
        public void run() {
            // Runs on the worker thread. The share and save checks queued after this task wait
            // until this call returns.
            effectUtils.saveaudio(input, output, effectMode);
        }
    }

    /**
     * Runs on the single worker thread with inputAudio and mode as they were when it was queued.
     */
    class PlayerThread implements Runnable {
        private final String input = inputAudio;
        private final int effectMode = mode;

        @Override
        public void run() {
            // Runs on the worker thread with the copied input and mode. Any playback it starts can
            // be paused, resumed or released from the UI thread through the same effectUtils.
            effectUtils.effect(input, effectMode);
        }
    }

    @Override
    public void recyclerViewShareClick(int position) {
        // The spinner stays visible until the queued check runs on the UI thread after the save
        // returns.
        progressBar.setVisibility(View.VISIBLE);
        saveAudioFile(position);
        // outputEffect was set synchronously by saveAudioFile just above, so this File names the
        // output of the save that was just queued.
        final File audioFile = new File(outputEffect);
        // The existence check is queued on the worker behind the save, so it runs once the save
        // has returned, and is then posted to the UI thread.
        afterQueuedTasks(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                if(audioFile.exists()) {
                    // getUriForFile throws IllegalArgumentException unless this authority matches
                    // a declared provider whose paths cover the effects folder.
                    Uri uri = FileProvider.getUriForFile(EffectsActivity.this,
                            "com.garlato.silkaudioeffects.provider", audioFile);
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // A generic audio type lets any app that accepts audio appear in the chooser.
                    shareIntent.setType("audio/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)));
                } else {
                    Utils.showToast(EffectsActivity.this, getString(R.string.file_not_found));
                }
            }
        });
    }

    @Override
    public void recyclerViewSaveClick(int position) {
        // Shows the spinner, queues the save, then reports success or failure once the queued save
        // has returned.
        progressBar.setVisibility(View.VISIBLE);
        saveAudioFile(position);
        final File audioFile = new File(outputEffect);
        // Checked once the save has returned, the same as for sharing. The toast reports whether
        // the file exists then.
        afterQueuedTasks(new Runnable() {
            @Override
            public void run() {
                progressBar.setVisibility(View.INVISIBLE);
                if(audioFile.exists()) {
                    Utils.showToast(EffectsActivity.this, getString(R.string.file_saved));
                } else {
                    Utils.showToast(EffectsActivity.this, getString(R.string.save_error));
                }
            }
        });
    }

    /**
     * Runs the check on the UI thread after every task queued so far on the worker has returned.
     */
    private void afterQueuedTasks(final Runnable check) {
        // Works only because the pool has one thread: this task starts after everything queued
        // earlier has finished, so it marks the end of the save.
        fixedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Views and toasts must be touched on the UI thread, so the check is handed to the
                // main-looper handler rather than run here.
                handler.post(check);
            }
        });
    }

    private void showMySetsDialog(){
        // A new dialog and layout are built on every opening, and the slider and label fields are
        // rebound to its views.
        final Dialog dialog = new Dialog(EffectsActivity.this, R.style.Theme_Dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.my_sets);

        sBChorusMix = dialog.findViewById(R.id.seekbar_chorus_mix);
        txtChorusMix = dialog.findViewById(R.id.textview_chorus_mix);
        // Each slider writes its value into the activity fields as it moves. Only the OK button
        // passes the fields to effectUtils, so moving a slider alone changes nothing that is
        // playing.
        sBChorusMix.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While dragging, labels show the raw integer progress. After defaults or a
                // restore they show the float form, such as 50.0.
                txtChorusMix.setText(String.valueOf(progress));
                chorus_mix = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBChorusRate = dialog.findViewById(R.id.seekbar_chorus_rate);
        txtChorusRate = dialog.findViewById(R.id.textview_chorus_rate);
        sBChorusRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtChorusRate.setText(String.valueOf(progress));
                chorus_rate = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBChorusDepth = dialog.findViewById(R.id.seekbar_chorus_depth);
        txtChorusDepth = dialog.findViewById(R.id.textview_chorus_depth);
        sBChorusDepth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtChorusDepth.setText(String.valueOf(progress));
                chorus_depth = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBDistortion = dialog.findViewById(R.id.seekbar_distortion);
        txtDistortion = dialog.findViewById(R.id.textview_distortion);
        sBDistortion.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtDistortion.setText(String.valueOf(progress));
                // Progress is scaled by a tenth. Example: progress 5 gives distortion 0.5, which
                // is the default pair in startDefaultSets.
                distortionBase = progress;
                distortion = progress / 10.f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBEchoDelay = dialog.findViewById(R.id.seekbar_echo_delay);
        txtEchoDelay = dialog.findViewById(R.id.textview_echo_delay);
        sBEchoDelay.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtEchoDelay.setText(String.valueOf(progress));
                echo_delay = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBEchoFeedback = dialog.findViewById(R.id.seekbar_echo_feedback);
        txtEchoFeedback = dialog.findViewById(R.id.textview_echo_feedback);
        sBEchoFeedback.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtEchoFeedback.setText(String.valueOf(progress));
                echo_feedback = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBGain = dialog.findViewById(R.id.seekbar_gain);
        txtGain = dialog.findViewById(R.id.textview_gain);
        sBGain.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtGain.setText(String.valueOf(progress));
                gainBase = progress;
                // Progress is shifted down by 80. Example: progress 80 gives gain 0, and progress
                // 30 gives gain -50.
                gain = progress - 80;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBFlangeMix = dialog.findViewById(R.id.seekbar_flange_mix);
        txtFlangeMix = dialog.findViewById(R.id.textview_flange_mix);
        sBFlangeMix.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtFlangeMix.setText(String.valueOf(progress));
                flange_mix = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBFlangeDepth = dialog.findViewById(R.id.seekbar_flange_depth);
        txtFlangeDepth = dialog.findViewById(R.id.textview_flange_depth);
        sBFlangeDepth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtFlangeDepth.setText(String.valueOf(progress));
                flange_depthBase = progress;
                // Progress is scaled by a hundredth. Example: progress 100 gives depth 1.0, and
                // progress 25 gives 0.25.
                flange_depth = progress / 100.f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBFlangeRate = dialog.findViewById(R.id.seekbar_flange_rate);
        txtFlangeRate = dialog.findViewById(R.id.textview_flange_rate);
        sBFlangeRate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtFlangeRate.setText(String.valueOf(progress));
                flange_rate = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBItechoWetdrymix = dialog.findViewById(R.id.seekbar_itech_wetdrymix);
        txtItechoWetdrymix = dialog.findViewById(R.id.textview_itecho_wetdrymix);
        sBItechoWetdrymix.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtItechoWetdrymix.setText(String.valueOf(progress));
                itecho_wetdrymix = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBItechoFeedback = dialog.findViewById(R.id.seekbar_itecho_feedback);
        txtItechoFeedback = dialog.findViewById(R.id.textview_itecho_feedback);
        sBItechoFeedback.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtItechoFeedback.setText(String.valueOf(progress));
                itecho_feedback = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBReleaseTime = dialog.findViewById(R.id.seekbar_releasetime);
        txtReleaseTime = dialog.findViewById(R.id.textview_releasetime);
        sBReleaseTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtReleaseTime.setText(String.valueOf(progress));
                release_time = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBPitch = dialog.findViewById(R.id.seekbar_pitch);
        txtPitch = dialog.findViewById(R.id.textview_pitch);
        sBPitch.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtPitch.setText(String.valueOf(progress));
                pitchBase = progress;
                // Progress is scaled by a tenth. Example: progress 10 gives pitch 1.0, and
                // progress 15 gives 1.5.
                pitch = progress / 10.f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBTremoloFrequency = dialog.findViewById(R.id.seekbar_tremolo_frequency);
        txtTremoloFrequency = dialog.findViewById(R.id.textview_tremolo_frequency);
        sBTremoloFrequency.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtTremoloFrequency.setText(String.valueOf(progress));
                tremolo_frequency = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBTremoloDepth = dialog.findViewById(R.id.seekbar_tremolo_depth);
        txtTremoloDepth = dialog.findViewById(R.id.textview_tremolo_depth);
        sBTremoloDepth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtTremoloDepth.setText(String.valueOf(progress));
                tremolo_depthBase = progress;
                // Progress is scaled by a tenth. Example: the default progress 10 gives depth 1.0.
                tremolo_depth = progress / 10.f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBTremoloSkew = dialog.findViewById(R.id.seekbar_tremolo_skew);
        txtTremoloSkew = dialog.findViewById(R.id.textview_tremolo_skew);
        sBTremoloSkew.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtTremoloSkew.setText(String.valueOf(progress));
                tremolo_skewBase = progress;
                // Progress is centred on 10 and scaled by a tenth. Example: 10 gives 0, 0 gives
                // -1.0, and 15 gives 0.5.
                tremolo_skew = (progress - 10) / 10.f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sBTremoloSpread = dialog.findViewById(R.id.seekbar_tremolo_spread);
        txtTremoloSpread = dialog.findViewById(R.id.textview_tremolo_spread);
        sBTremoloSpread.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                txtTremoloSpread.setText(String.valueOf(progress));
                tremolo_spreadBase = progress;
                // Same mapping as skew: progress 10 gives spread 0, and progress 20 gives 1.0.
                tremolo_spread = (progress - 10) / 10.f;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        final ImageButton buttonOk = dialog.findViewById(R.id.button_ok);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All 18 arguments are floats, so only their order ties each value to a getMySets
                // parameter. Swapping two would still compile but feed the wrong setting.
                effectUtils.getMySets(chorus_mix, chorus_rate, chorus_depth, distortion, echo_delay,
                        echo_feedback, gain, flange_mix, flange_depth, flange_rate, itecho_wetdrymix,
                        itecho_feedback, release_time, pitch, tremolo_frequency, tremolo_depth,
                        tremolo_skew, tremolo_spread);
                // From now on position 0 plays and saves with mode 0, and later openings restore
                // these values instead of the defaults.
                isMySetsClicked = true;
                dialog.cancel();
            }
        });

        // Listeners are attached before this point, so the setProgress calls inside fire
        // onProgressChanged for any slider whose progress changes, and the fields are recomputed
        // from the progress.
        if(!isMySetsClicked){
            startDefaultSets();
        } else {
            startWithMySets();
        }

        final ImageButton buttonDefSets = dialog.findViewById(R.id.button_def_sets);
        buttonDefSets.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only resets the fields and sliders. The player keeps its previous custom set
                // until OK is pressed.
                startDefaultSets();
                Utils.showToast(EffectsActivity.this, getString(R.string.changes_reseted));
            }
        });

        final ImageButton buttonCancel = dialog.findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without calling getMySets, but any slider moves have already been written
                // to the fields. If OK was pressed before, the next opening shows those moved
                // values.
                dialog.cancel();
            }
        });
        dialog.show();
    }

    /**
     * Sets each value and, for scaled sliders, its raw progress, then moves every slider and label
     * to match. Each pair must agree with its listener's formula, because setProgress can fire the
     * listener and overwrite the scaled value. Example: gainBase 80 gives gain 80 - 80 = 0.
     */
    private void startDefaultSets(){
        chorus_mix = 50.f;
        chorus_rate = 1.f;
        chorus_depth = 3.f;
        distortion = 0.5f;
        distortionBase = 5.f;
        echo_delay = 500.f;
        echo_feedback = 50.f;
        gain = 0.f;
        gainBase = 80.f;
        flange_mix = 50.f;
        flange_depth = 1.f;
        flange_depthBase = 100.f;
        flange_rate = 0.f;
        itecho_wetdrymix = 50.f;
        itecho_feedback = 50.f;
        release_time = 10.f;
        pitch = 1.f;
        pitchBase = 10.f;
        tremolo_frequency = 5.f;
        tremolo_depth = 1.f;
        tremolo_depthBase = 10.f;
        tremolo_skew = 0.f;
        tremolo_spread = 0.f;
        tremolo_skewBase = 10.f;
        tremolo_spreadBase = 10.f;

        // setProgress comes first, so its listener may set the label to "50", and the setText
        // after it then leaves the float form "50.0".
        sBChorusMix.setProgress((int) chorus_mix);
        txtChorusMix.setText(String.valueOf(chorus_mix));

        sBChorusRate.setProgress((int) chorus_rate);
        txtChorusRate.setText(String.valueOf(chorus_rate));

        sBChorusDepth.setProgress((int) chorus_depth);
        txtChorusDepth.setText(String.valueOf(chorus_depth));

        sBDistortion.setProgress((int) distortionBase);
        txtDistortion.setText(String.valueOf(distortionBase));

        sBEchoDelay.setProgress((int) echo_delay);
        txtEchoDelay.setText(String.valueOf(echo_delay));

        sBEchoFeedback.setProgress((int) echo_feedback);
        txtEchoFeedback.setText(String.valueOf(echo_feedback));

        sBGain.setProgress((int) gainBase);
        txtGain.setText(String.valueOf(gainBase));

        sBFlangeMix.setProgress((int) flange_mix);
        txtFlangeMix.setText(String.valueOf(flange_mix));

        sBFlangeDepth.setProgress((int) flange_depthBase);
        txtFlangeDepth.setText(String.valueOf(flange_depthBase));

        sBFlangeRate.setProgress((int) flange_rate);
        txtFlangeRate.setText(String.valueOf(flange_rate));

        sBItechoWetdrymix.setProgress((int) itecho_wetdrymix);
        txtItechoWetdrymix.setText(String.valueOf(itecho_wetdrymix));

        sBItechoFeedback.setProgress((int) itecho_feedback);
        txtItechoFeedback.setText(String.valueOf(itecho_feedback));

        sBReleaseTime.setProgress((int) release_time);
        txtReleaseTime.setText(String.valueOf(release_time));

        sBPitch.setProgress((int) pitchBase);
        txtPitch.setText(String.valueOf(pitchBase));

        sBTremoloFrequency.setProgress((int) tremolo_frequency);
        txtTremoloFrequency.setText(String.valueOf(tremolo_frequency));

        sBTremoloDepth.setProgress((int) tremolo_depthBase);
        txtTremoloDepth.setText(String.valueOf(tremolo_depthBase));

        sBTremoloSkew.setProgress((int) tremolo_skewBase);
        txtTremoloSkew.setText(String.valueOf(tremolo_skewBase));

        sBTremoloSpread.setProgress((int) tremolo_spreadBase);
        txtTremoloSpread.setText(String.valueOf(tremolo_spreadBase));
    }

    /**
     * Restores the sliders from the fields. Scaled sliders use their Base progress, and their
     * listeners derive the same scaled values again.
     */
    private void startWithMySets(){
        sBChorusMix.setProgress((int) chorus_mix);
        txtChorusMix.setText(String.valueOf(chorus_mix));

        sBChorusRate.setProgress((int) chorus_rate);
        txtChorusRate.setText(String.valueOf(chorus_rate));

        sBChorusDepth.setProgress((int) chorus_depth);
        txtChorusDepth.setText(String.valueOf(chorus_depth));

        sBDistortion.setProgress((int) distortionBase);
        txtDistortion.setText(String.valueOf(distortionBase));

        sBEchoDelay.setProgress((int) echo_delay);
        txtEchoDelay.setText(String.valueOf(echo_delay));

        sBEchoFeedback.setProgress((int) echo_feedback);
        txtEchoFeedback.setText(String.valueOf(echo_feedback));

        sBGain.setProgress((int) gainBase);
        txtGain.setText(String.valueOf(gainBase));

        sBFlangeMix.setProgress((int) flange_mix);
        txtFlangeMix.setText(String.valueOf(flange_mix));

        sBFlangeDepth.setProgress((int) flange_depthBase);
        txtFlangeDepth.setText(String.valueOf(flange_depthBase));

        sBFlangeRate.setProgress((int) flange_rate);
        txtFlangeRate.setText(String.valueOf(flange_rate));

        sBItechoWetdrymix.setProgress((int) itecho_wetdrymix);
        txtItechoWetdrymix.setText(String.valueOf(itecho_wetdrymix));

        sBItechoFeedback.setProgress((int) itecho_feedback);
        txtItechoFeedback.setText(String.valueOf(itecho_feedback));

        sBReleaseTime.setProgress((int) release_time);
        txtReleaseTime.setText(String.valueOf(release_time));

        sBPitch.setProgress((int) pitchBase);
        txtPitch.setText(String.valueOf(pitchBase));

        sBTremoloFrequency.setProgress((int) tremolo_frequency);
        txtTremoloFrequency.setText(String.valueOf(tremolo_frequency));

        sBTremoloDepth.setProgress((int) tremolo_depthBase);
        txtTremoloDepth.setText(String.valueOf(tremolo_depthBase));

        sBTremoloSkew.setProgress((int) tremolo_skewBase);
        txtTremoloSkew.setText(String.valueOf(tremolo_skewBase));

        sBTremoloSpread.setProgress((int) tremolo_spreadBase);
        txtTremoloSpread.setText(String.valueOf(tremolo_spreadBase));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner exists only when ads are on, hence the null checks here and in onPause and
        // onDestroy.
        if(adView != null) adView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adView != null) adView.pause();
        // Leaving the screen stops any effect playback. Queued tasks on the worker are not
        // cancelled.
        effectUtils.release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tasks already queued still run; the worker thread ends after them.
        fixedThreadPool.shutdown();
        // Called after the executor is shut down. Tasks already queued may still be running when
        // FMOD is closed.
        FMOD.close();
        if(adView != null)  adView.destroy();

    }

    @Override
    public void onBackPressed() {
        // Back simply finishes the activity, the same as the toolbar navigation button.
        finish();
    }

    static {
        // The native libraries load when the class is first initialised, before onCreate or any
        // EffectUtils call, in this fixed order.
        System.loadLibrary("fmodL");
        System.loadLibrary("fmod");
        System.loadLibrary("effect");
    }
}
