/*
 * Runs a timed exercise session: a Runnable posted on a Handler ticks once a second through
 * squeeze, relax and rest countdowns until the goal number of sets is reached. Durations and
 * counts come from shared preferences on each resume, and changing any of them resets the session.
 * Each phase change plays a clip or vibrates, and each squeeze adds one to today's count through
 * the database helper. Media players and the helper exist only between onResume and onPause, which
 * releases them. Ads are loaded or removed depending on the billing manager's answer about the
 * no-ads purchase.
 */
package com.dorvivo.kegelcoach;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvivo.kegelcoach.Data.KegelCoachOpenHelper;
import com.dorvivo.kegelcoach.Data.KegelCount;
import com.dorvivo.kegelcoach.Utils.Utils;

import java.util.Calendar;

public class TrainingActivity extends AppCompatActivity {

    // NOTE: these must match the values of the sound preference
    private final int CHIMES = 1;
    /**
     * These are compared against the parsed "pref_sound" value, and any value other than the three
     * falls through to vibration in makeNoise.
     */
    private final int SOUNDOFF = 3;
    /**
     * Selects the voice clips, the only option that also loads and plays a clip for the rest
     * phase.
     */
    private final int JESSICA = 0;

    private SharedPreferences settings;
    private TextView set;
    private TextView action;
    private TextView timer;
    private TextView rep;
    private MediaPlayer relaxSound;
    private MediaPlayer restSound;
    private MediaPlayer completeSound;
    private MediaPlayer squeezeSound;
    private Button startButton;
    private LinearLayout pauseLayout;
    /**
     * A running session is not a state here: running versus stopped is told by the start button's
     * text, and this field only tells onResume what screen to restore.
     */
    private STATES currentState = STATES.RESET;
    enum STATES {
        RESET,
        PAUSE,
        COMPLETE
    }
    private long soundOption;
    private KegelCoachOpenHelper dbHelper;
    private Vibrator vibrator;
    private AdView mAdView;
    private BillingManager billManager;
    private ImageView offlineAd;

    private Handler customHandler = new Handler();
    /**
     * Defaults used until the first onResume, where they are compared against the stored
     * preferences; any difference overwrites all five and resets the session.
     */
    private long goalSets = 1;
    private long goalRelax = 10;
    private long goalSqueeze = 10;
    private long goalSetRests = 5;
    private long goalReps = 10;

    /**
     * Working counters: reps and sets count up, while the three phase counters count down from
     * their goal, and being equal to the goal marks a phase's first tick.
     */
    private long updatedReps = 0;
    private long updatedSets = 0;
    private long updatedSqueeze = goalSqueeze;
    private long updatedRelax = goalRelax;
    private long updatedSetRests = goalSetRests;

    private ACTIONS updatedAction;

    enum ACTIONS {
        SQUEEZE,
        RELAX,
        REST
    }

    /**
     * Binds the views, keeps the screen on and creates the billing manager. The ad listener swaps
     * between the real AdView and a local animated image.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);

        // Keep screen on while exercising
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        set = (TextView) findViewById(R.id.sets);
        timer = (TextView) findViewById(R.id.timer);
        rep = (TextView) findViewById(R.id.rep);
        action = (TextView) findViewById(R.id.action);
        startButton = (Button) findViewById(R.id.start);
        pauseLayout = (LinearLayout) findViewById(R.id.pauseLayout);

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        mAdView = (AdView) findViewById(R.id.adView);
        vibrator = (Vibrator) getSystemService(TrainingActivity.VIBRATOR_SERVICE);
        billManager = new BillingManager(this);
        offlineAd = (ImageView) findViewById(R.id.offlineAd);

        // The offline image's background must be an AnimationDrawable for this cast, and it is
        // final so the listener below can start and stop it.
        final AnimationDrawable offlineAdAnimation = (AnimationDrawable) offlineAd.getBackground();

        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                // show actual ad
                offlineAd.setVisibility(View.INVISIBLE);
                offlineAdAnimation.stop();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

                // Show animated ad
                offlineAd.setVisibility(View.VISIBLE);
                offlineAdAnimation.start();
            }
        });
    }

    public void onClickSettings(View view) {

        // go to settings page
        final Intent mainIntent = new Intent(this, SettingsActivity.class);
        startActivity(mainIntent);
    }

    public void onClickReminders(View view) {

        // go to reminders page
        final Intent mainIntent = new Intent(this, RemindersActivity.class);
        startActivity(mainIntent);
    }

    public void onClickProgress(View view) {

        // go to progress page
        final Intent mainIntent = new Intent(this, ProgressActivity.class);
        startActivity(mainIntent);
    }

    public void onClickHelp(View view) {

        DialogFragment newFragment = new HelpDialogFragment();
        newFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme);
        newFragment.show(getSupportFragmentManager(), "test");
    }

    @Override
    protected void onResume() {

        // get settings
        final int getReleaseSec = settings.getInt("pref_release", getResources().getInteger(R.integer.pref_default_release));
        final int getHoldSec = settings.getInt("pref_hold", getResources().getInteger(R.integer.pref_default_hold));
        final int getRepsCount = settings.getInt("pref_reps", getResources().getInteger(R.integer.pref_default_reps));
        final int getSetsCount = settings.getInt("pref_sets", getResources().getInteger(R.integer.pref_default_sets));
        final int getRestSec = settings.getInt("pref_rest", getResources().getInteger(R.integer.pref_default_release));
        // Fetched again on every resume because onPause sets the field to null.
        dbHelper = KegelCoachOpenHelper.getInstance(this);

        // get sound setting
        soundOption = Integer.parseInt(settings.getString("pref_sound", this.getString(R.string.pref_default_sound)));

        // Players are recreated on every resume because onPause releases them. The chimes option
        // creates no rest player, so restSound stays null for it.
        if(soundOption == JESSICA) {

            squeezeSound = MediaPlayer.create(this, R.raw.squeeze);
            relaxSound = MediaPlayer.create(this, R.raw.relax);
            restSound = MediaPlayer.create(this, R.raw.rest);
            completeSound = MediaPlayer.create(this, R.raw.complete);
        }
        else if(soundOption == CHIMES) {

            squeezeSound = MediaPlayer.create(this, R.raw.chime_squeeze);
            relaxSound = MediaPlayer.create(this, R.raw.chime_relax);
            completeSound = MediaPlayer.create(this, R.raw.chime_complete);
        }

        // have any preference values changed?
        if (getReleaseSec == goalRelax && getHoldSec == goalSqueeze && getRepsCount == goalReps && getSetsCount == goalSets && getRestSec == goalSetRests) {

            // restart, pause, or display complete screen, as necessary
            if (currentState.equals(STATES.COMPLETE)) {
                goToCompleteState();
            } else if (currentState.equals(STATES.PAUSE)) {
                goToPauseState();
            } else {
                goToResetState();
            }
        } else {

            goalSqueeze = getHoldSec;
            goalRelax = getReleaseSec;
            goalSetRests = getRestSec;
            goalReps = getRepsCount;
            goalSets = getSetsCount;

            // handle preference changes
            goToResetState();
        }

        // A known purchase removes the ads at once; otherwise the asynchronous inventory query
        // decides through the listeners below.
        if(billManager.userPurchasedNoAdItem()) {

            // No ads for you
            viewAd(false);
        }
        else {

            // check whether the no-ads item has been purchased
            billManager.queryAdItemInventoryAsync(queryInventoryListener, inAppBillingSetupListener);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {

        // The ad view may already be null if the no-ads purchase removed it.
        if (mAdView != null) {
            mAdView.pause();
        }

        // pause the exercise session
        if(startButton.getText().equals(TrainingActivity.this.getString(R.string.pause))) {

            goToPauseState();
        }

        // unload resources
        if (relaxSound != null) {

            relaxSound.release();
        }

        if(squeezeSound != null) {

            squeezeSound.release();
        }

        if (restSound != null) {

            restSound.release();
        }

        if(completeSound != null) {

            completeSound.release();
        }

        // Nulling the fields makes the null checks in makeNoise and onTimerComplete skip playback
        // until onResume creates new players.
        squeezeSound = null;
        relaxSound = null;
        restSound = null;
        completeSound = null;
        dbHelper = null;

        super.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        // The ad view may already have been destroyed and nulled by viewAd(false).
        if (mAdView != null) {

            mAdView.destroy();
        }

        billManager.dispose();
    }

    /**
     * True requests a fresh ad; false hides and destroys the ad view and the fallback image and
     * nulls the field, after which a further false call does nothing.
     */
    private void viewAd(boolean viewVisibility) {

        // Show ads. Didn't get exempted
        if(viewVisibility) {

            // load ad
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        }

        // User purchased the no-ads item
        else if(mAdView != null){

            mAdView.setVisibility(View.GONE);
            mAdView.destroy();
            mAdView = null;
            offlineAd.setVisibility(View.GONE);
        }
    }

    /**
     * Billing setup failures are reported to analytics and the ads stay on.
     */
    private BillingManager.onInAppBillingSetupListener inAppBillingSetupListener = new BillingManager.onInAppBillingSetupListener() {

        @Override
        public void onInAppBillingSetupFailure(String message) {

            // log the error
            ((AnalyticsApplication)TrainingActivity.this.getApplication()).trackException(message, false);

            // ensure ads show
            viewAd(true);
        }
    };

    /**
     * A successful query shows ads only when the no-ads item was not bought; a failed query is
     * reported and shows ads.
     */
    private BillingManager.onQueryInventoryListener queryInventoryListener = new BillingManager.onQueryInventoryListener() {

        @Override
        public void onQueryInventorySuccess(boolean adItemPurchased) {

            // show ads unless user purchased the no-ads item
            viewAd(!adItemPurchased);
        }

        @Override
        public void onQueryInventoryFailure(String message) {

            // log the error
            ((AnalyticsApplication)TrainingActivity.this.getApplication()).trackException(message, false);

            // show ads
            viewAd(true);
        }
    };

    /**
     * One button both starts and pauses, and its current text decides which.
     */
    public void onClickStart(View view) {

        // start the exercise session
        if(startButton.getText().equals(this.getString(R.string.start))) {

            goToStartState();
        }
        else {

            goToPauseState();
        }
    }

    /**
     * A zero delay runs the first tick at once on the main thread, so the counters and the first
     * phase's sound appear without a one-second wait.
     */
    private void goToStartState() {

        startButton.setText(R.string.pause);
        timer.setText("");
        timer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_xxlarge));

        // start the counting display and instructions
        customHandler.postDelayed(updateTimerThread, 0);
    }

    /**
     * Counters are left as they are, so resuming continues mid-phase. The start button is hidden
     * in favour of the layout that holds resume and reset.
     */
    private void goToPauseState() {

        startButton.setText(R.string.start);
        startButton.setVisibility(View.GONE);
        pauseLayout.setVisibility(View.VISIBLE);
        customHandler.removeCallbacks(updateTimerThread);
        currentState = STATES.PAUSE;
    }

    /**
     * Restores the start button and continues through goToStartState with the kept counters.
     */
    private void goToResumeState() {

        startButton.setVisibility(View.VISIBLE);
        pauseLayout.setVisibility(View.GONE);
        goToStartState();
    }

    public void onClickResume(View view) {

        // resume the exercise session
        goToResumeState();
    }

    public void onClickReset(View view) {

        // reset the exercise session
        goToResetState();
    }

    /**
     * initTimer zeroes the counters and stops ticking before the finished message is shown.
     */
    private void goToCompleteState() {

        initTimer();
        timer.setText(R.string.welldone);
        currentState = STATES.COMPLETE;
    }

    private void onTimerComplete() {

        if (soundOption == JESSICA || soundOption == CHIMES) {

            if(completeSound != null) {

                completeSound.start();
            }
        }

        goToCompleteState();
    }

    /**
     * Because initTimer runs first, the set and rep displays always show 0 here.
     */
    private void goToResetState() {

        initTimer();
        startButton.setVisibility(View.VISIBLE);
        pauseLayout.setVisibility(View.GONE);
        timer.setText(R.string.letsstart);
        set.setText(String.format("%d", updatedSets));
        rep.setText(String.format("%d", updatedReps));
        currentState = STATES.RESET;
    }

    /**
     * Stops any pending tick and rewinds to a first squeeze. updatedSetRests is not reset because
     * the rest phase sets it whenever it is entered.
     */
    private void initTimer() {

        customHandler.removeCallbacks(updateTimerThread);
        updatedAction = ACTIONS.SQUEEZE;
        updatedReps = 0;
        updatedSets = 0;
        updatedSqueeze = goalSqueeze;
        updatedRelax = goalRelax;
        startButton.setText(R.string.start);
        timer.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_xlarge));
        action.setText("");
    }

    /**
     * Each tick shows the counters, then, while sets remain, advances the current phase by one
     * second and re-posts itself; once updatedSets reaches goalSets it finishes instead.
     */
    private Runnable updateTimerThread = new Runnable() {

        public void run() {

            // show the current counts
            rep.setText(String.format("%d", updatedReps));
            // Shows the countdown of whichever phase is current, with rest as the remaining case.
            timer.setText(String.format("%d", updatedAction == ACTIONS.RELAX ? updatedRelax: updatedAction == ACTIONS.SQUEEZE ? updatedSqueeze: updatedSetRests));
            set.setText(String.format("%d", updatedSets));

            if (updatedSets < goalSets) {

                if (updatedAction == ACTIONS.SQUEEZE) {

                    // display squeeze
                    action.setText(R.string.squeeze);

                    // True only on a squeeze's first tick, so each squeeze is counted and
                    // announced once.
                    if(updatedSqueeze == goalSqueeze) {

                        updateKegelCount();
                        makeNoise(updatedAction);
                    }

                    // With goalSqueeze 10 the ticks show 10 down to 1. After the tick showing 1
                    // the counter reaches 0 and the next tick starts relax at goalRelax.
                    updatedSqueeze--;

                    if(updatedSqueeze == 0) {

                        updatedAction = ACTIONS.RELAX;
                        updatedRelax = goalRelax;
                    }
                } else if (updatedAction == ACTIONS.RELAX) {

                    // display relax
                    action.setText(R.string.relax);

                    if(updatedRelax == goalRelax) {

                        makeNoise(updatedAction);
                    }

                        updatedRelax--;

                    if(updatedRelax == 0) {

                        // With goalReps 10, reps go 1 to 10. At the tenth the set count rises and
                        // rest begins, and at the next relax end (10 % 10) + 1 starts the count
                        // again at 1. With goalSets 1, the tick after the first set completes the
                        // session before any rest is shown.
                        updatedReps = (updatedReps % goalReps) + 1;
                        updatedSets = updatedReps == goalReps ? updatedSets + 1 : updatedSets;

                        // reps for set complete
                        if(updatedReps == goalReps) {

                            updatedAction = ACTIONS.REST;
                            updatedSetRests = goalSetRests;
                        }
                        else {

                            updatedAction = ACTIONS.SQUEEZE;
                            updatedSqueeze = goalSqueeze;
                        }
                    }
                } else {

                    // resting between sets
                    action.setText(R.string.rest);

                    // Rest is announced only on its first tick.
                    if(updatedSetRests == goalSetRests) {

                        makeNoise(updatedAction);
                    }

                    updatedSetRests--;

                    if(updatedSetRests == 0) {

                        updatedAction = ACTIONS.SQUEEZE;
                        updatedSqueeze = goalSqueeze;
                    }
                }

                // Ticks are one second apart, matching the countdown units.
                customHandler.postDelayed(this, 1000);
            } else {

                // Plays the complete clip when a voice or chime option is set, then shows the
                // finished screen.
                onTimerComplete();
            }
        }
    };

    /**
     * Sound off returns early. The voice and chime options play the matching clip when it is
     * loaded. Any other option vibrates for 500 ms on squeeze and relax, and rest only makes a
     * sound with the voice clips.
     */
    private void makeNoise(ACTIONS actionType) {

        // 3 = off
        if(soundOption == SOUNDOFF) {

            return;
        }

        switch (actionType) {

        case SQUEEZE:

            // voice or chimes
            if(soundOption == JESSICA || soundOption == CHIMES) {

                if(squeezeSound != null) {
                    squeezeSound.start();
                }
            }

            // vibrate
            else {

                // vibrate .5 seconds
                vibrator.vibrate(500);
            }

            break;
        case RELAX:

            // voice or chimes
            if(soundOption == JESSICA || soundOption == CHIMES) {

                if(relaxSound != null) {

                    relaxSound.start();
                }
            }

            // vibrate
            else {

                // vibrate .5 seconds
                vibrator.vibrate(500);
            }

            break;
        case REST:

            // Only if voice is selected
            if (soundOption == JESSICA && restSound != null)  {

                restSound.start();
            }

            break;
        }
    }

    /**
     * Kept in a field so updateKegelCount's insert branch can reuse the date that getToday just
     * fetched.
     */
    private Calendar today = null;

    private Calendar getToday () {

        // The date is taken again on every call, so a session that crosses midnight counts toward
        // the new day.
        today = Utils.getTodaysDate();

        return today;
    }

    /**
     * Looks up today's row: an Id above 0 means a row exists and its Count is raised by one,
     * otherwise a new row with count 1 is inserted. Any exception is sent to analytics and the
     * session keeps running.
     */
    private void updateKegelCount() {

        try {

            KegelCount kegelCountHistoryItem = dbHelper.getKegelCountHistoryItem(getToday());

            if(kegelCountHistoryItem.Id > 0) {

                dbHelper.updateKegelCountHistoryItem(kegelCountHistoryItem.Id, kegelCountHistoryItem.Count + 1);
            }
            else {

                // Relies on getToday having set today on the lookup line above.
                dbHelper.insertKegelCountHistoryItem(today, 1);
            }
        }
        catch(Exception ex) {

            // log the error
            ((AnalyticsApplication)TrainingActivity.this.getApplication()).trackException(ex.getMessage(), false);
        }
    }
}
