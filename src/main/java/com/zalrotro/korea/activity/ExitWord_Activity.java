/*
 * Shows a dimmed popup whose layout depends on the request code stored in GamePrefs, and returns
 * RESULT_OK or RESULT_CANCELED to the activity that started it. onCreate binds the views and
 * passes that code to applyMode. applyMode wires the three buttons and, for codes 15, 10 and 13,
 * sets the image, the message and which controls show. In code 13 the user picks between two
 * toggle buttons. The shared click listener keeps only one of them selected, plays a click sound
 * and writes the choice to GamePrefs, refusing the answer option when fewer than 5 points are
 * held.
 */
package com.zalrotro.korea.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalrotro.korea.korean.relayi.R;

import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.WordDataUtils;

public class ExitWord_Activity extends Activity {
    private MediaPlayer player;

    private TextView explainText;
    private TextView coinExplain;
    private ImageView girlImage;
    private TextView spaceView1, spaceView2, spaceView3;

    private ToggleButton oneWordToggle, answerToggle;
    /**
     * Read from AppPrefs once, when the activity object is constructed, so a point change made
     * while this popup is open is not seen by the click listener.
     */
    private final int coins = AppPrefs.getRelayPoint();

    /**
     * Shared by both toggle buttons: it clears both selections first, so at most one toggle is
     * selected after any click.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint("NonConstantResourceId")
        @Override
        public void onClick(View v) {
            // Stays 0 if the clicked view matches neither case or the answer option is refused, so
            // GamePrefs.setExitOption(0) is still written.
            int mode = 0;
            // reset the selected state of both toggle buttons
            oneWordToggle.setSelected(false);
            answerToggle.setSelected(false);
            playClickSound();

            switch (v.getId()) {
                case R.id.oneWord:
                    oneWordToggle.setSelected(true);
                    mode = 1;
                    break;
                case R.id.answer:
                    // With 4 points the needpause toast shows, no toggle stays selected and option
                    // 0 is stored; with 5 or more the answer toggle is selected and option 2 is
                    // stored.
                    if (coins < 5) {
                        WordDataUtils.makeToast(getString(R.string.needpause), Toast.LENGTH_SHORT).show();
                    } else {
                        answerToggle.setSelected(true);
                        mode = 2;
                    }
                    break;
            }
            GamePrefs.setExitOption(mode);
        }
    };

    /**
     * Wires the buttons before the switch, so they act for any code; a code other than 15, 10 or
     * 13 leaves the layout's own images, texts and visibilities unchanged.
     */
    private void applyMode(int mode)
    {
        String msg = getString(R.string.exit_msg);

        Button btn_cancel = findViewById(R.id.ib_cancel);
        btn_cancel.setOnClickListener(this::onCancelClick);
        Button btn_yes = findViewById(R.id.ib_ok);
        btn_yes.setOnClickListener(this::onOkClick);
        Button btn_hint = findViewById(R.id.ib_hint);
        btn_hint.setOnClickListener(this::onHintClick);

        switch (mode) {
            // Only the hint button is left among the three buttons, with the usepointover message
            // in place of the exit text.
            case 15:
                girlImage.setBackgroundResource(R.drawable.img_popup_puzzle_icn);
                coinExplain.setVisibility(View.GONE);
                oneWordToggle.setVisibility(View.GONE);
                answerToggle.setVisibility(View.GONE);
                btn_yes.setVisibility(View.GONE);
                btn_cancel.setVisibility(View.GONE);
                btn_hint.setVisibility(View.VISIBLE);
                msg = getString(R.string.usepointover);
                explainText.setText(msg);
                break;
            // Keeps the OK and cancel buttons as laid out and shows the plain exit_msg text
            // without the toggles.
            case 10:
                girlImage.setBackgroundResource(R.drawable.img_popup_puzzle_icn);
                coinExplain.setVisibility(View.GONE);
                oneWordToggle.setVisibility(View.GONE);
                answerToggle.setVisibility(View.GONE);
                explainText.setText(msg);
                break;
            // Shows both toggles, preselects the one-word toggle and stores option 1, so a choice
            // is recorded even if the user never taps a toggle.
            case 13:
                spaceView1.setVisibility(View.GONE);
                spaceView2.setVisibility(View.GONE);
                spaceView3.setVisibility(View.GONE);
                girlImage.setBackgroundResource(R.drawable.btn_tt_hint_press);
                coinExplain.setVisibility(View.VISIBLE);
                oneWordToggle.setVisibility(View.VISIBLE);
                answerToggle.setVisibility(View.VISIBLE);
                oneWordToggle.setSelected(true);
                msg = getString(R.string.select_msg);
                explainText.setText(msg);
                GamePrefs.setExitOption(1);
                break;
        }
    }

    private void onCancelClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }
    private void onOkClick(View v) {
        setResult(RESULT_OK);
        finish();
    }
    /**
     * Gives the same result as OK, so the caller cannot tell hint from OK by the result code
     * alone.
     */
    private void onHintClick(View v) {
        setResult(RESULT_OK);
        finish();
    }
    // load and play click sound
    private void playClickSound() {
        // Any exception from the player is printed and the click goes on without sound.
        try {
            // Plays nothing if a click sound is still playing. Otherwise the old player is released
            // and replaced by a new one built from R.raw.click.
            if (!player.isPlaying()) {
                player.release();
                player = MediaPlayer.create(this, R.raw.click);
                player.setLooping(false);
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //if back key pressed, act as cancel key pressed
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView; the dim settings darken
        // what lies behind the popup by half.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        layoutParams.dimAmount = 0.5f;
        getWindow().setAttributes(layoutParams);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.exitword_activity);

        // An empty player exists from the start, so the first playClickSound has an object to
        // query and release before it builds the click player.
        player = new MediaPlayer();

        explainText = findViewById(R.id.tv_explain);
        coinExplain = findViewById(R.id.coin_explain);
        girlImage = findViewById(R.id.girl_image);

        spaceView1 = findViewById(R.id.space1);
        spaceView2 = findViewById(R.id.space2);
        spaceView3 = findViewById(R.id.space3);

        oneWordToggle = findViewById(R.id.oneWord);
        answerToggle = findViewById(R.id.answer);
        oneWordToggle.setOnClickListener(clickListener);
        answerToggle.setOnClickListener(clickListener);

        // The caller chooses the popup's mode by storing this code in GamePrefs before starting
        // the activity.
        int mode = GamePrefs.getRequestCode();
        applyMode(mode);
    }

    // on activity destroy, free resources
    @Override
    protected void onDestroy() {
        if (animation != null) {
            animation.stop();
            animation = null;
        }
        // The player is stopped, released and cleared so its native resources go when the popup
        // closes.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    private AnimationDrawable animation;
}
