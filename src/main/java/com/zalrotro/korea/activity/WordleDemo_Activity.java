/*
 * Runs a timed, self-advancing help tour for a word-guessing game inside a dimmed dialog-style
 * window, with optional background music. A chain of countdown timers drives it: each timer's
 * onFinish sets the message text, may color one phrase red through highlightText, and calls
 * showHelpStage, which starts the next timer and plays that stage's frame animation. After stage 5
 * the reset timer puts the intro text back and the chain stops. The restart button cancels every
 * timer and reruns the chain from the intro, while the finish button stores the help-seen flag and
 * closes the activity.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrotro.korea.korean.relayi.R;

import com.zalrotro.korea.prefs.GamePrefs;

/**
 * The stage index is the shared key across animationFrames, helpMessages and the timer chain, so
 * all three must keep the same order of six stages, 0 through 5.
 */
public class WordleDemo_Activity extends Activity {

    // ===== UI =====
    private ImageView helpImage;
    /**
     * Holds the current stage text; timer callbacks and restartHelp overwrite it in place.
     */
    private TextView helpMessage;

    // ===== Timers =====
    private CountDownTimer introTimer;   // initial 2s
    /**
     * The intro fires at 2 s and each 7 s timer then adds one stage, so stage 1 appears at 9 s,
     * stage 2 at 16 s, stage 3 at 23 s, stage 4 at 30 s, stage 5 at 37 s, and the intro text
     * returns at 44 s.
     */
    private CountDownTimer firstHintTimer;   // 7s
    private CountDownTimer secondHintTimer;  // 7s
    private CountDownTimer thirdHintTimer;   // 7s
    private CountDownTimer fourthHintTimer;  // 7s
    private CountDownTimer fifthHintTimer;   // 7s
    private CountDownTimer resetTimer;       // triggers help message reset

    // ===== Animation tracking =====
    AnimationDrawable currentAnimation;

    // ===== BGM =====
    private MediaPlayer bgmPlayer;

    // ===== Data =====
    /** Index mapping:
     *  0: intro message (stage 0)
     *  1: stage 1
     *  2: stage 2 (with highlight 1)
     *  3: stage 3 (with highlight 2)
     *  4: stage 4 (with highlight 3)
     *  5: stage 5
     */
    private final int[] animationFrames = {
            R.drawable.anim_whelp0,
            R.drawable.anim_whelp1,
            R.drawable.anim_whelp2,
            R.drawable.anim_whelp3,
            R.drawable.anim_whelp4,
            R.drawable.anim_whelp
    };

    /**
     * Filled in onCreate from string resources before any timer can fire; index i holds the text
     * for stage i.
     */
    private final String[] helpMessages = new String[6];

    // ===== Flow helpers =====
    private void showHelpStage(int stage) {
        // Start the timer that leads to the next stage
        switch (stage) {
            // Each stage starts the timer that shows the following stage, so the chain moves
            // forward one step per finished timer.
            case 1:
                // The null checks skip the step once onDestroy has cleared the timer fields.
                if (secondHintTimer != null) secondHintTimer.start();
                break;
            case 2:
                if (thirdHintTimer != null) thirdHintTimer.start();
                break;
            case 3:
                if (fourthHintTimer != null) fourthHintTimer.start();
                break;
            case 4:
                if (fifthHintTimer != null) fifthHintTimer.start();
                break;
            // Stage 5, the only other value passed in, lands here and starts just the reset timer,
            // whose onFinish does not call showHelpStage, which ends the chain.
            default:
                if (resetTimer != null) resetTimer.start();
                break;
            case 0:
                if (firstHintTimer != null) firstHintTimer.start();
                break;
        }

        // Animation
        helpImage.setBackgroundResource(animationFrames[stage]);
        // setBackgroundResource installs a fresh drawable that getBackground returns; each entry
        // in animationFrames must be an animation list for this cast to succeed.
        currentAnimation = (AnimationDrawable) helpImage.getBackground();
        if (currentAnimation != null) currentAnimation.start();
    }

    // ===== Highlight helper =====
    private void highlightText(TextView textView, String fullText, String target) {
        // BufferType.SPANNABLE makes the view hold spannable text, which is why getText can be
        // cast and colored in place.
        textView.setText(fullText, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) textView.getText();
        // A null target becomes the empty string, which indexOf finds at 0, giving a zero-length
        // span that colors nothing.
        if (target == null) target = "";
        // Only the first occurrence is colored; for example fullText "Tap the green tile" with
        // target "green" gives start 8 and a red span over 8 to 13, end excluded, while a target
        // not found returns -1 and the text stays plain.
        int start = fullText.indexOf(target);
        if (start > -1) {
            spannable.setSpan(
                    new ForegroundColorSpan(Color.RED),
                    start,
                    start + target.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            );
        }
    }

    /**
     * Back closes without calling setResult, so the caller gets the default canceled result and
     * the help-seen flag is left unchanged.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Dim the content behind this dialog-style window
        WindowManager.LayoutParams layout = new WindowManager.LayoutParams();
        // A fresh attribute set replaces the window's attributes, with dimming of whatever lies
        // behind the window at half strength.
        layout.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layout.dimAmount = 0.5f;
        getWindow().setAttributes(layout);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.wordledemo_activity);

        // Views are bound before the timers are built, so helpImage and helpMessage are set before
        // any onFinish can use them.
        bindViews();

        // Load messages
        helpMessages[0] = this.getResources().getString(R.string.helpwordlemsg);   // intro
        helpMessages[1] = this.getResources().getString(R.string.helpwordlemsg1);  // stage 1
        helpMessages[2] = this.getResources().getString(R.string.helpwordlemsg2);  // stage 2 (highlight)
        helpMessages[3] = this.getResources().getString(R.string.helpwordlemsg3);  // stage 3 (highlight)
        helpMessages[4] = this.getResources().getString(R.string.helpwordlemsg4);  // stage 4 (highlight)
        helpMessages[5] = this.getResources().getString(R.string.helpwordlemsg5);  // stage 5

        // ===== BGM =====
        try {
            // The player is created whether or not sound is on and is released in onDestroy either
            // way; a failure to create or start it is only printed, and the tour then runs without
            // music.
            bgmPlayer = MediaPlayer.create(this, R.raw.spain60);
            if (GamePrefs.isUseSound()) {
                bgmPlayer.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // ===== Timers =====
        // Intro: 2s, started right away
        introTimer = new CountDownTimer(2000, 500) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                // Show first message and start first hint timer
                helpMessage.setText(helpMessages[0]);
                showHelpStage(0);
            }
        }.start();

        // First hint: 7s
        firstHintTimer = new CountDownTimer(7000, 990) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                // Stage 1
                helpMessage.setText(helpMessages[1]);
                showHelpStage(1);
            }
        };

        // Second hint: 7s
        secondHintTimer = new CountDownTimer(7000, 990) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                // Stage 2 + highlight
                String highlight1 = getResources().getString(R.string.helpwordl2);
                helpMessage.setText(helpMessages[2]);
                highlightText(helpMessage, helpMessages[2], highlight1);
                showHelpStage(2);
            }
        };

        // Third hint: 7s
        thirdHintTimer = new CountDownTimer(7000, 990) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                // Stage 3 + highlight
                String highlight2 = getResources().getString(R.string.helpwordl3);
                helpMessage.setText(helpMessages[3]);
                highlightText(helpMessage, helpMessages[3], highlight2);
                showHelpStage(3);
            }
        };

        // Fourth hint: 7s
        fourthHintTimer = new CountDownTimer(7000, 990) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                // Stage 4 + highlight
                String highlight3 = getResources().getString(R.string.helpwordl4);
                helpMessage.setText(helpMessages[4]);
                highlightText(helpMessage, helpMessages[4], highlight3);
                showHelpStage(4);
            }
        };

        // Fifth step: 7s
        fifthHintTimer = new CountDownTimer(7000, 990) {
            public void onTick(long millisUntilFinished) { }
            public void onFinish() {
                // Stage 5
                helpMessage.setText(helpMessages[5]);
                showHelpStage(5);
            }
        };

        // Reset timer: 7s (used after stage 5)
        resetTimer = new CountDownTimer(7000, 990) {
            public void onTick(long millisUntilFinished) { }
            // Only the text returns to the intro; no timer is started, so the tour stays idle
            // until the restart button is pressed.
            public void onFinish() {
                // Reset to intro message
                helpMessage.setText(helpMessages[0]);
            }
        };
    }

    private void bindViews() {
        helpImage = findViewById(R.id.help_img);
        helpMessage = findViewById(R.id.help_msg);

        Button buttonFinish = findViewById(R.id.ib_finish);
        Button buttonRestart = findViewById(R.id.ib_restart);

        // Done → return RESULT_OK and mark help seen
        buttonFinish.setOnClickListener(v -> finishWithResult(v));

        // Restart → restart intro sequence
        buttonRestart.setOnClickListener(v -> restartHelp(v));
    }

    private void finishWithResult(View v) {
        setResult(Activity.RESULT_OK);
        GamePrefs.setHelpSeen(true);
        finish();
    }

    /**
     * Restarting the intro cancels every timer of the running chain first, so only the new chain
     * runs.
     */
    private void restartHelp(View v) {
        // Reset to intro and (re)start intro timer; others will chain on finish
        helpMessage.setText(helpMessages[0]);
        // The intro text appears at once, and because introTimer is cancelled before being started
        // again, stage 0 follows a full 2 s later rather than at any point left over from the
        // earlier run.
        if (introTimer != null) introTimer.cancel();
        if (firstHintTimer != null) firstHintTimer.cancel();
        if (secondHintTimer != null) secondHintTimer.cancel();
        if (thirdHintTimer != null) thirdHintTimer.cancel();
        if (fourthHintTimer != null) fourthHintTimer.cancel();
        if (fifthHintTimer != null) fifthHintTimer.cancel();
        if (resetTimer != null) resetTimer.cancel();
        if (introTimer != null) introTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Stopping and releasing the player frees its media resources, and nulling the field
            // makes a repeated call skip this block.
            if (bgmPlayer != null) {
                bgmPlayer.stop();
                bgmPlayer.release();
                bgmPlayer = null;
            }

            // Cancelling each timer keeps any pending onFinish from touching the views after
            // destruction; nulling the fields makes the guards in showHelpStage and restartHelp
            // skip them.
            if (introTimer != null) { introTimer.cancel(); introTimer = null; }
            if (firstHintTimer != null) { firstHintTimer.cancel(); firstHintTimer = null; }
            if (secondHintTimer != null) { secondHintTimer.cancel(); secondHintTimer = null; }
            if (thirdHintTimer != null) { thirdHintTimer.cancel(); thirdHintTimer = null; }
            if (fourthHintTimer != null) { fourthHintTimer.cancel(); fourthHintTimer = null; }
            if (fifthHintTimer != null) { fifthHintTimer.cancel(); fifthHintTimer = null; }
            if (resetTimer != null) { resetTimer.cancel(); resetTimer = null; }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
