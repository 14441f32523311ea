/*
 * Runs a timed five-letter word-guessing game on a 30-cell grid with a 27-key on-screen keyboard,
 * saving the stage reached and spending hint points. onCreate binds the views, reads the saved
 * stage and points, and builds the sound pool, grid adapter and 180-second timer. startRound then
 * resets the board, loads the stage's words, labels the keys with their distinct letters and opens
 * row 0 once the grid animation ends. Each key press fills one cell, and the fifth letter calls
 * checkGuess, which either marks the word solved and starts the next stage after a two-second
 * pause, or scores each cell and moves to the next row until the allowed rows run out. The grid is
 * redrawn from the shared cellStates and cellLetters arrays. Hint, leave and game-over screens all
 * go through one result launcher and are told apart by a request code kept in GamePrefs.
 */
package com.zalrotro.korea.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.zalrotro.korea.korean.relayi.R;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.ConfigConstants;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.ViewCleaner;
import com.zalrotro.korea.utils.WordDataUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class Activity_Wordle extends AppCompatActivity {
    // --- 상수 ---
    private final int wordLength = 5;
    /**
     * Background drawables indexed by cell state 0 to 4 in WordAdapter; slot 5 is used for a
     * freshly typed cell and for any state outside -1 to 4.
     */
    private final int[] cellDrawables;

    // --- 변수 ---
    private int points;
    /**
     * Letters typed in the current row, at most wordLength of them; its length is the column the
     * next key press fills.
     */
    private String input;
    /**
     * Answer of the current stage, set by loadWord; checkGuess compares the whole word to input
     * case-sensitively before scoring letter by letter.
     */
    private String answer;
    /**
     * The answer followed by the eight trimmed stage words, joined into one string; setupKeyboard
     * takes its distinct characters as key labels.
     */
    private String wordPool;
    /**
     * Stage shown on screen and passed to WordDataUtils.getStageWords; it is saved before it is
     * incremented on a solve.
     */
    private int stage;
    /**
     * Set when the answer is guessed, so key presses are ignored until the delay timer starts the
     * next round.
     */
    public boolean roundOver;
    /**
     * Number of solves in this activity; every fifth one lowers rowCount.
     */
    private int solvedCount;
    /**
     * Ticks of the 180-second timer shown on timeBar; tickTimer caps it at 181.
     */
    private int progress;
    private int elapsedTicks = 0;
    /**
     * Becomes 1 on the first key press, after which onKeyDown asks for confirmation before
     * leaving.
     */
    private int inputStarted;
    /**
     * Guards showEndGame so the game-over screen is launched at most once for each activity
     * instance.
     */
    private boolean exitLaunched;
    /**
     * Row being typed; the cell index of column c is row * wordLength + c.
     */
    private int row;
    /**
     * Rows allowed in each round. It starts at 6 and checkGuess never sets it below wordLength -
     * 1; resetBoard disables the cells past rowCount * wordLength.
     */
    private int rowCount;
    /**
     * Text color for scored cells (states 2 to 4), set to white in bindViews.
     */
    private int letterColor;
    private final int fixedOne = 1;

    // --- 그리드/셀 상태 ---
    private final int[] cellStates;      // -1:unused, 0:idle, 1:active row, 2:correct, 3:wrong, 4:present
    /**
     * Letter shown in each of the 30 cells; getView writes it back on every redraw, so typed
     * letters survive notifyDataSetChanged.
     */
    private final String[] cellLetters;
    /**
     * Grid index of each typed column in the current row, recorded by fillCell and read by
     * deleteLetter to find the cell it clears.
     */
    private final int[] letterCells;
    /**
     * Indexed by row; a set flag blocks a second hint in that row. The six slots match the largest
     * rowCount.
     */
    private final boolean[] hintUsed;
    /**
     * Indexed by answer position inside checkGuess; marks a position already claimed by a correct
     * or present letter.
     */
    private final boolean[] matchedFlags;
    /**
     * Indexed by row and checked in onKeyClick; a set flag shows the complete-word toast instead
     * of typing.
     */
    private final int[] rowSubmitted;

    // --- 입력 관련 ---
    private final String[] guessLetters;
    /**
     * The answer split into single-character strings by loadWord, compared by position in
     * checkGuess and searched by useHint.
     */
    private final String[] answerLetters;
    /**
     * How many times each key was typed this round, raised by updateKeyColors and lowered by
     * deleteLetter; counts of 0 and 1 pick the key background.
     */
    private final int[] keyCounts;
    /**
     * Key index typed into each column of the current row, -1 when the column is empty; used to
     * find whose count to change.
     */
    private final int[] keyIndexes;
    /**
     * Layout ids of the 27 keys; a key's position here is the key index shared by keyLetters,
     * keyButtons and keyCounts.
     */
    private final int[] keyIds;

    // --- UI 컴포넌트 ---
    private WordAdapter adapter;
    private ImageView hintButton, backButton, helpButton;
    private TextView hintPoint, stageText, progressPoint;
    private GridView gridView;
    private ProgressBar progressCircle, timeBar;
    private Button[] keyButtons = new Button[27];

    // --- 키보드 ---
    private final String[] keyLetters = new String[27]; // 키보드 글자 (27 슬롯)
    /**
     * Label of the key pressed last; fillCell reads this field, so onKeyClick sets it before
     * calling fillCell.
     */
    private String letter;

    // --- 사운드/타이머/광고 ---
    private SoundPool soundPool;
    private CountDownTimer timer;
    private CountDownTimer delayTimer;
    private InterstitialAd interstitialAd;
    private ActivityResultLauncher<Intent> resultLauncher;

    // Constructor
    public Activity_Wordle() {
        keyIds = new int[]{
            R.id.g_ib_keyboard_key_0, R.id.g_ib_keyboard_key_1, R.id.g_ib_keyboard_key_2, R.id.g_ib_keyboard_key_3,
            R.id.g_ib_keyboard_key_4, R.id.g_ib_keyboard_key_5, R.id.g_ib_keyboard_key_6, R.id.g_ib_keyboard_key_7,
            R.id.g_ib_keyboard_key_8, R.id.g_ib_keyboard_key_9, R.id.g_ib_keyboard_key_10, R.id.g_ib_keyboard_key_11,
            R.id.g_ib_keyboard_key_12, R.id.g_ib_keyboard_key_13, R.id.g_ib_keyboard_key_14, R.id.g_ib_keyboard_key_15,
            R.id.g_ib_keyboard_key_16, R.id.g_ib_keyboard_key_17, R.id.g_ib_keyboard_key_18, R.id.g_ib_keyboard_key_19,
            R.id.g_ib_keyboard_key_20, R.id.g_ib_keyboard_key_21, R.id.g_ib_keyboard_key_22, R.id.g_ib_keyboard_key_23,
            R.id.g_ib_keyboard_key_24, R.id.g_ib_keyboard_key_25, R.id.g_ib_keyboard_key_26
        };

        // Slots 0 and 5 both hold cell_main2, so idle cells and freshly typed cells share one
        // background.
        cellDrawables = new int[]{R.drawable.cell_main2, R.drawable.cell_main4, R.drawable.cell_blue, R.drawable.cell_wrong, R.drawable.cell_change, R.drawable.cell_main2};

        keyCounts = new int[27];
        keyIndexes = new int[wordLength];
        // 30 cells are 6 rows of 5, enough for the largest rowCount.
        cellStates = new int[30];
        cellLetters = new String[30];
        letterCells = new int[wordLength + 1];
        hintUsed = new boolean[wordLength + 1];
        matchedFlags = new boolean[wordLength+1];
        rowSubmitted = new int[wordLength + 1];
        guessLetters = new String[wordLength];
        answerLetters = new String[wordLength];
        input = "";
        progress = 0;
        inputStarted = 0;
        rowCount = 6;
        solvedCount = 0;
        this.roundOver = false;
        exitLaunched = false;
    }

    // ================== 이벤트 핸들러 ==================

    private void requestHint(View v) {
        // A hint costs 5 points. With fewer points, or when this row has already used its hint,
        // only a toast is shown; otherwise the confirmation screen opens with request code 16, and
        // useHint runs only if that screen returns RESULT_OK.
        playSound(2);
        if (this.points < 5) {
            WordDataUtils.makeToast(this.getString(R.string.puzzle_buypoint), Toast.LENGTH_SHORT).show();
            return;
        }
        if (hintUsed[row]) {
            WordDataUtils.makeToast(this.getString(R.string.usehint), Toast.LENGTH_SHORT).show();
            return;
        }
        launchScreen(1);
    }

    /**
     * Removes the last typed letter: its cell goes back to the active-row background with empty
     * text, and input loses its final character. Empty input does nothing.
     */
    private void deleteLetter(View v) {
        int length = input.length();
        if (length < 1) {
            return;
        }
        if (keyIndexes[length - 1] > -1) {
            // The minus 2 pairs with updateKeyColors, which still sees the old input length and
            // adds 1 to the same key, so the count drops by 1 in all; a key typed once ends at 0
            // and gets its plain background back.
            keyCounts[keyIndexes[length - 1]] -= 2;
        }
        updateKeyColors();
        playSound(2);
        int cellIndex = letterCells[length - 1];
        // 셀 뒤 배경 & 글자 지우기
        ((ImageView) gridView.getChildAt(cellIndex).findViewById(R.id.char_back)).setBackgroundResource(cellDrawables[1]);
        ((TextView) gridView.getChildAt(cellIndex).findViewById(R.id.charbutton)).setText("");

        // Trimmed last, because updateKeyColors above needs the untrimmed length to find the
        // deleted key.
        input = input.substring(0, length - 1);
    }

    /**
     * Plays a sound and opens the community page through openCafe, which checks the network first.
     */
    private void openHelp(View v) {
        playSound(5);
        openCafe();
    }

    /**
     * Finds the pressed key's index from the view id, writes its label into the next free cell and
     * appends it to input; the fifth letter triggers checkGuess. inputStarted is set even while a
     * round is over.
     */
    private void onKeyClick(View view) {
        inputStarted = 1;
        if (roundOver) {
            return;
        }
        playSound(2);
        animateView(view);
        if (rowSubmitted[row] == 1) {
            showToast(5);
            return;
        }

        for (int keyIndex = 0; keyIndex < 27; ++keyIndex) {
            if (view.getId() != keyIds[keyIndex]) {
                continue;
            }

            // The current input length is the target column, so the first key of a row goes to
            // column 0 and the fifth to column 4.
            int col = input.length();
            keyIndexes[col] = keyIndex;
            letter = keyLetters[keyIndex];
            fillCell(col);
            // Column 4 completes the word. Input grows before updateKeyColors, which locates the
            // new key from input's length, and then checkGuess scores the row.
            if (col == wordLength - 1) {
                keyIndexes[col] = keyIndex;
                input = input + letter;
                updateKeyColors();
                checkGuess();
            }
            else {
                keyIndexes[col] = keyIndex;
                input = input + letter;
                updateKeyColors();
            }
            break;
        }
    }

    /** ActivityResult 핸들러 */
    private void handleResult(ActivityResult result) {
        // The code comes from GamePrefs, written by launchScreen just before launching, because
        // all three screens share one launcher. OK from the leave confirmation (12) or the
        // game-over screen (15) finishes the activity, and OK from the hint screen (16) spends the
        // hint. The game-over screen finishes the activity on any result, while a cancelled leave
        // or hint screen leaves the game running.
        int type = GamePrefs.getRequestCode();
        if (result.getResultCode() == RESULT_OK) {
            if (type == 12 || type == 15) {
                finishWithResult();
                return;
            }
            if (type == 16) {
                useHint();
            }
        } else if (type == 15) {
            finishWithResult();
        }
    }

    // ================== 게임 초기화/그리드/키보드 ==================
    private void setupKeyboard() {
        // Key labels are rebuilt each round from the distinct characters of wordPool, at most 27
        // of them, taken in order of first appearance and then sorted.
        for (int i = 0; i < 27; ++i) {
            keyLetters[i] = "";
        }

        int index = 0;
        for (int mainIndex = 0; mainIndex < wordPool.length(); ++mainIndex) {
            String c = this.wordPool.substring(mainIndex, mainIndex + 1);
            int isDup = 0;
            // Only slots filled so far can match; index never passes mainIndex, so checking the
            // first min(mainIndex, 27) slots covers all of them.
            for (int k = 0; k < Math.min(mainIndex, 27); ++k) {
                if (keyLetters[k].equals(c)) {
                    isDup = 1;
                    break;
                }
            }
            if (isDup == 0) {
                keyLetters[index] = c;
                index++;
                if (index > 26) {
                    break;
                }
            }
        }

        // Unused slots still hold "", which sorts before any letter. With 20 distinct characters,
        // for example, keys 0 to 6 show blank labels and the letters fill keys 7 to 26.
        Arrays.sort(keyLetters);
        for (int kk = 0; kk < 27; ++kk) {
            keyButtons[kk].setText(keyLetters[kk]);
            keyButtons[kk].setVisibility(View.VISIBLE);
        }
    }

    /**
     * resetBoard clears answer and wordPool before loadWord fills them again; a negative stage is
     * raised to 0 before it is used to look up words.
     */
    private void startStage() {
        resetBoard();
        if (this.stage < 0) {
            this.stage = 0;
        }
        loadWord();
    }

    // ================== 사운드/타이머/광고 ==================
    private void playSound(int kind) {
        // Each call loads the sample again. Loading is asynchronous, and the load-complete
        // listener set in onCreate plays the sample when it is ready. Kinds 3 and 5 share one
        // sound, and an unlisted kind leaves id at 0.
        int id = 0;
        switch (kind) {
            case 0:
                id = soundPool.load(this, R.raw.ding, 1);
                break;
            case 1:
                id = soundPool.load(this, R.raw.bomb, 1);
                break;
            case 2:
                id = soundPool.load(this, R.raw.click, 1);
                break;
            case 3:
                id = soundPool.load(this, R.raw.completequiz, 1);
                break;
            case 10:
                id = soundPool.load(this, R.raw.success, 1);
                break;
            case 4:
                id = soundPool.load(this, R.raw.dingdongdang, 1);
                break;
            case 5:
                id = soundPool.load(this, R.raw.completequiz, 1);
                break;
            case 9:
                id = soundPool.load(this, R.raw.fail, 1);
                break;
        }
        soundPool.play(id, 1, 1, 0, 0, 2);
    }

    private void tickTimer() {
        // Runs once a second from the 180-second timer, so progress roughly follows the elapsed
        // seconds; the ding at 160 sounds about 20 seconds before onFinish ends the game.
        if (progress < 181) {
            ++progress;
            timeBar.setProgress(progress);
            if (progress == 160) {
                playSound(0);
            }
        }
    }

    // ================== 그리드 조작 ==================

    private void showRow() {
        // Opens the current row: it clears input, sets the row's five cells to state 1 and pulses
        // each one. Exceptions, such as a cell view that does not exist yet, are printed and
        // ignored.
        input = "";
        try {
            for (int i = 0; i < wordLength; ++i) {
                // The cell index is used directly as the child index, so row 2, column 0 reads
                // child 10.
                View cellView = gridView.getChildAt(row * wordLength + i);

                ImageView imageView = cellView.findViewById(R.id.char_back);

                cellStates[row * wordLength + i] = 1;
                animateView(imageView);
            }
            adapter.notifyDataSetChanged();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Draws the current letter straight onto the child view, so row 2, col 3 writes cell 13. It
     * also records the cell in letterCells and cellLetters, so deletion and later redraws can find
     * it.
     */
    private void fillCell(int col) {
        int index = row * wordLength + col;
        try {
            ImageView image = gridView.getChildAt(index).findViewById(R.id.char_back);

            TextView textView = gridView.getChildAt(index).findViewById(R.id.charbutton);

            textView.setText(letter);
            textView.setTextColor(0xAA000000);
            image.setBackgroundResource(cellDrawables[5]);
            letterCells[col] = index;
            cellLetters[index] = letter;
            animateView(image);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ================== 정답 처리/타이머 UI ==================

    private void showResultDelay() {
        // The main timer is cancelled so time cannot run out during the pause; startRound starts
        // it again from zero.
        if (timer != null) {
            timer.cancel();
        }

        // Reset so progressPoint counts up from 1 after each solve.
        elapsedTicks = 0;

        progressCircle.setVisibility(View.VISIBLE);
        progressPoint.setVisibility(View.VISIBLE);

        // This runs for 2 s in 20 ms ticks, which is about 100 counter steps shown in the circle.
        // It then starts the next round and allows input again. onDestroy cancels it.
        delayTimer = new CountDownTimer(2000, 20) {
            @Override
            public void onFinish() {
                progressCircle.setVisibility(View.GONE);
                progressPoint.setVisibility(View.GONE);
                gridView.clearAnimation();
                roundOver = false;
                startRound();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                ++elapsedTicks;
                progressPoint.setText(String.valueOf(elapsedTicks).trim());
            }
        }.start();
    }

    // ================== 화면 전환 ==================

    private void launchScreen(int kind) {
        // Kind 0 is the leave confirmation (Exit_Activity with dialog type 2, code 12), kind 1 the
        // hint confirmation (Exit_Activity, code 16) and kind 2 the game-over screen
        // (ExitWord_Activity, code 15). The code is stored before launch so handleResult can tell
        // which screen returned.
        try {
            Intent intent = new Intent();
            if (kind != 0) {
                if (kind != 1) {
                    if (kind == 2) {
                        intent.setClass(AppContextHolder.getContext(), ExitWord_Activity.class);
                        GamePrefs.setRequestCode(15);
                    }
                } else {
                    intent.setClass(AppContextHolder.getContext(), Exit_Activity.class);
                    GamePrefs.setRequestCode(16);
                }
            } else {
                intent.setClass(AppContextHolder.getContext(), Exit_Activity.class);
                intent.putExtra("extras_dialog_type", 2);
                GamePrefs.setRequestCode(12);
            }
            resultLauncher.launch(intent);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // ================== 게임 루프/그리드/키보드 초기화 ==================
    private void startRound() {
        // Order matters. clearBoard and startStage reset the state and load the word before
        // setupKeyboard reads wordPool, and the animation listener is set before setAdapter
        // rebuilds the grid, so showRow opens row 0 only after the cells fade in.
        clearBoard();
        startStage();
        progressCircle.setVisibility(View.INVISIBLE);
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_random_fade);
        gridView.setLayoutAnimation(controller);
        gridView.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                showRow();
            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationStart(Animation animation) {

            }
        });
        // Setting the adapter again rebuilds the grid views, which plays the layout animation set
        // just above.
        gridView.setAdapter(adapter);
        setupKeyboard();

        // The time bar starts again at 0, and timer.start() restarts the 180-second countdown.
        progress = 0;
        timeBar.setProgress(0);
        timer.start();
    }

    /**
     * Clears every cell's state and letter; resetBoard, which runs next through startStage, then
     * marks the rows past rowCount as unused.
     */
    private void clearBoard() {
        for (int i = 0; i < cellStates.length; ++i) {
            cellStates[i] = 0;
            cellLetters[i] = "";
        }
        letter="";
        LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_random_fade);
        gridView.setLayoutAnimation(controller);
    }

    /**
     * Per-round reset: row 0, empty answer and word pool, plain key backgrounds with counts at 0,
     * and the per-column bookkeeping cleared.
     */
    private void resetBoard() {
        row = 0;
        input = "";
        answer = "";
        wordPool = "";

        // 키보드 색 리셋
        for (int i = 0; i < 27; ++i) {
            keyButtons[i].setTextColor(0xAA000000);
            keyButtons[i].setBackgroundResource(R.drawable.n_btn_push_key);
            keyButtons[i].setClickable(true);
            keyCounts[i] = 0;
        }

        // 보드 상태 배열 리셋(활성 행: 0, 비활성: -1)
        for (int i = 0; i < rowCount * wordLength; ++i) {
            cellStates[i] = 0;
        }
        // Cells past the allowed rows become -1 and draw as blanks; with rowCount 5, cells 25 to
        // 29 are hidden.
        for (int i = rowCount * wordLength; i < cellStates.length; ++i) {
            cellStates[i] = -1;
        }

        // keyIndexes at -1 marks each column empty for deleteLetter and updateKeyColors.
        for (int col = 0; col < wordLength; ++col) {
            answerLetters[col] = "";
            guessLetters[col] = "";
            keyIndexes[col] = -1;
            letterCells[col] = 0;
            rowSubmitted[col] = 0;
            hintUsed[col] = false;
        }
    }

    // ================== 정답 확인/다음 행 이동 및 그리드 어댑터 ==================

    private void checkGuess() {
        // Scores a full row. A whole-word match ends the round; otherwise each cell gets state 2
        // (right letter, right place), 4 (letter elsewhere in the answer) or 3 (absent). The next
        // row then opens or, after the last allowed row, the game-over screen is launched. Any
        // exception shows an error toast.
        try {
            if (input.equals(answer)) {
                roundOver = true;
                // Saved before ++stage, so the stored value is the stage just solved, and
                // initStage resumes at the one after it.
                GamePrefs.saveStage(stage);
                adapter.notifyDataSetChanged();
                playSound(5);
                ++stage;
                ++solvedCount;
                // Rows shrink on every fifth solve: after solves 5 and 10 the grid allows 5 and
                // then 4 rows, and later multiples of 5 keep it at 4. The change applies at the
                // next resetBoard.
                if (solvedCount % 5 == 0) {
                    rowCount = rowCount - 1;
                    if (rowCount < wordLength - 1) {
                        rowCount = wordLength - 1;
                    }
                }
                stageText.setText("Stage " + stage);

                for (int i = 0; i < wordLength; ++i) {
                    cellStates[row * wordLength + i] = 2;
                }
                adapter.notifyDataSetChanged();
                showResultDelay();
            }
            else {
                // Letter scoring ignores case, unlike the whole-word check above.
                for (int i = 0; i < wordLength; ++i) {
                    guessLetters[i] = input.substring(i, i + 1);
                    matchedFlags[i] = false;
                }

                playSound(1);

                // First pass: each cell starts as absent (3), and a letter equal to the answer
                // letter at the same position becomes correct (2) and claims that position. For
                // answer APPLE and guess PAPER, only the P at position 2 is correct here.
                for (int i = 0; i < wordLength; ++i) {
                    int cell = row * wordLength + i;
                    cellStates[cell] = 3;
                    if (this.guessLetters[i].equalsIgnoreCase(this.answerLetters[i])) {
                        if (matchedFlags[i]) {
                            continue;
                        }
                            cellStates[cell] = 2;
                            matchedFlags[i] = true;
                            markKeyCorrect(guessLetters[i]);
                    }
                }

                // Second pass: a guess letter not matched in the first pass and found at an
                // unclaimed answer position becomes present (4), claiming that one position.
                for (int i = 0; i < wordLength; ++i) {
                    // Continuing the trace, the P at 0 claims answer position 1, A at 1 claims
                    // position 0, E at 3 claims position 4 and R stays absent, which gives 4, 4,
                    // 2, 4, 3. A repeated guess letter beyond the number of times it occurs in the
                    // answer stays 3.
                    int cell = row * wordLength + i;
                    if (cellStates[cell] == 2) {
                        continue;
                    }
                    for (int j = 0; j < wordLength; ++j) {
                        if (guessLetters[i].equalsIgnoreCase(answerLetters[j])) {
                            if (matchedFlags[j]) {
                                continue;
                            }
                            cellStates[cell] = 4;
                            matchedFlags[j] = true;
                            markKeyCorrect(guessLetters[i]);
                            break;
                        }
                    }
                }

                // With rowCount 6, rows 0 to 5 can be used, and a miss on row 5 ends the game.
                if (row < rowCount - 1) {
                    ++row;
                    input = "";
                    showRow();
                }
                else {
                    showEndGame();
                }
                adapter.notifyDataSetChanged();
            }
        }
        catch (Exception e) {
            Toast.makeText(this.getApplicationContext(), "-error-", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    // ================== 액티비티 초기화/생명주기 ==================

    private void bindViews() {
        // Applies the background theme and looks up the views; this must run before initStage and
        // startRound, which use stageText, keyButtons and gridView.
        int backgroundIndex = GamePrefs.getBackColor();
        ImageView backImage = findViewById(R.id.back_image);
        RelativeLayout main = findViewById(R.id.g_rl_main);
        RelativeLayout bottom  = findViewById(R.id.g_ll_keyboard);
        // The index wraps with a modulo, so any stored background index maps to an existing image.
        // Both lookups use the length of backgrounds.
        backImage.setBackgroundResource(ConfigConstants.backgrounds[backgroundIndex % ConfigConstants.backgrounds.length]);
        bottom.setBackgroundResource(ConfigConstants.keyboardBackgrounds[backgroundIndex % ConfigConstants.backgrounds.length]);
        main.setBackgroundResource(R.drawable.background_gridview);
        letterColor = Color.parseColor("#ffffff");
        cellDrawables[2] = R.drawable.cell_blue;

        for(int i = 0; i<27; i++) {
            keyButtons[i] = findViewById(keyIds[i]);
        }
        // Hint points kept in memory; useHint lowers and stores this field.
        points = AppPrefs.getRelayPoint();
        timeBar        = findViewById(R.id.g_pb_info_limited_time);
        helpButton   = findViewById(R.id.game_help);
        backButton   = findViewById(R.id.g_ib_keyboard_key_back);
        hintButton   = findViewById(R.id.g_ib_keyboard_key_hint);
        gridView    = findViewById(R.id.g_gv_baduk);
        stageText   = findViewById(R.id.g_tv_stage);
        progressCircle = findViewById(R.id.progcircle);
        progressPoint  = findViewById(R.id.progcircle_point);
    }

    /**
     * Shows the interstitial if one has finished loading, then closes the activity with RESULT_OK.
     */
    private void finishWithResult() {
        if (interstitialAd != null) {
            interstitialAd.show(this);
        }
        // Request code 1111 is stored so that a stale hint or exit code is not read again.
        setResult(RESULT_OK);
        GamePrefs.setRequestCode(1111);
        finish();
    }

    /**
     * Draws the 30 cells from cellStates and cellLetters, so changes to those arrays appear after
     * notifyDataSetChanged; getItemId always returns 0.
     */
    public class WordAdapter extends BaseAdapter {
        LayoutInflater inflater;

        WordAdapter(Context context) {
            this.inflater =  (LayoutInflater)context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return cellStates.length;
        }

        @Override
        public Object getItem(int position) {
            return cellStates[position];
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
    	    // Recycled views are reused; the background and letter are taken from the arrays each
    	    // time, not from the recycled view.
    	    if(convertView==null) {
        		convertView = inflater.inflate(R.layout.grid_wordle_view,parent,false);
        	}

            ImageView cellBack = convertView.findViewById(R.id.char_back);

            TextView textView = convertView.findViewById(R.id.charbutton);

    	    // State -1 hides the cell, 0 to 4 index cellDrawables, and any other value falls back
    	    // to slot 5 with translucent black text.
    	    switch(cellStates[position]) {
            	case -1:
            		cellBack.setBackgroundResource(R.drawable.cell_null);
                    textView.setVisibility(View.INVISIBLE);
            		break;
                case 0:
                    cellBack.setBackgroundResource(cellDrawables[0]);
                    textView.setTextColor(0xFFFFFFFF);
                    break;
                case 1:
                    cellBack.setBackgroundResource(cellDrawables[1]);
                    textView.setTextColor(0xFFFFFFFF);
                    break;
                case 2:
                    cellBack.setBackgroundResource(cellDrawables[2]);
                    textView.setTextColor(letterColor);
                    break;
                case 3:
                    cellBack.setBackgroundResource(cellDrawables[3]);
                    textView.setTextColor(letterColor);
                    break;
                case 4:
                    cellBack.setBackgroundResource(cellDrawables[4]);
                    textView.setTextColor(letterColor);
                    break;
                default:
                        cellBack.setBackgroundResource(cellDrawables[5]);
                        textView.setTextColor(0xAA000000);
                    break;
            }
    	    
            textView.setText(cellLetters[position]);
            return convertView;
        }
        
    }

    // ================== 라이프사이클 ==================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the inflated layout.
        setTheme(R.style.Theme_MainA);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordle);

        // bindViews must precede initStage, which writes to stageText.
        loadAd();
        bindViews();
        initStage();

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // At most one sound plays at a time, since the pool allows a single stream.
                AudioAttributes attributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                soundPool = new SoundPool.Builder()
                        .setMaxStreams(1)
                        .setAudioAttributes(attributes)
                        .build();
            } else {
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
            }
            // Plays each sample once its asynchronous load completes; playSound relies on this to
            // be heard.
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> playLoaded(pool, sampleId, status));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Five columns match wordLength, so each grid row is one guess.
        gridView.setNumColumns(5);
        adapter = new WordAdapter(this.getApplicationContext());
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Round limit of 180 seconds; each one-second tick runs tickTimer, and the end opens the
        // game-over screen.
        timer = new CountDownTimer(180000, 1000) {
            @Override
            public void onFinish() {
                progress = 0;
                playSound(0);
                showEndGame();
            }

            public void onTick(long millisUntilFinished) {
                tickTimer();
            }
        };

        // startRound needs the timer and adapter created above.
        startRound();

        hintButton.setOnClickListener(v -> requestHint(v));
        backButton.setOnClickListener(v -> deleteLetter(v));
        helpButton.setOnClickListener(v -> openHelp(v));

        // All keys share one handler, which finds the key index from the view id.
        for (int i = 0; i < 27; ++i) {
            keyButtons[i].setOnClickListener(v -> onKeyClick(v));
            resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> handleResult(result));
        }
    }

    // ================== 종료/화면 이동 ==================

    private void showToast(int code) {
        // A sound plays either way, and an unknown code gives an empty toast.
        playSound(3);
        int strRes = 0;
        switch (code) {
            case 5: strRes = R.string.completeword; break;
            case 2: strRes = R.string.gradeup; break;
            case 4: strRes = R.string.puzzle_buypoint; break;
            case 7: strRes = R.string.changenickname; break;
            case 9: strRes = R.string.checksavernumber; break;
        }
        String msg = (strRes != 0) ? this.getString(strRes) : "";
        WordDataUtils.makeToast(msg, Toast.LENGTH_SHORT).show();
    }

    private void showEndGame() {
        // Both the timer's onFinish and a miss on the last row call this; the flag is never
        // cleared, so later calls do nothing.
        if (exitLaunched) return;
        exitLaunched = true;
        launchScreen(2);
    }

    private void loadAd() {
        // Loads an interstitial in the background. The field is cleared on load failure, on
        // dismissal and on failure to show, so finishWithResult only sees an ad that is loaded and
        // not yet dismissed.
        AdRequest adRequest = new AdRequest.Builder().build();
        String page_id = this.getResources().getString(R.string.admob_page_id);
        InterstitialAd.load(this, page_id, adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd ad) {
                interstitialAd = ad;

                ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                    }
                });
            }
        });
    }

    // ================== 데이터 로딩 ==================

    private void initStage() {
        // The points here are a local that shadows the field loaded in bindViews. A stored value
        // below 2 is set to 1 and written back through AppPrefs and SecurityFileManager.
        hintPoint = findViewById(R.id.hint_point);

        int points = AppPrefs.getRelayPoint();
        if (points < 2) {
            points = 1;
            AppPrefs.setRelayPoint(1);
            SecurityFileManager.saveLevel(1);
        }

        hintPoint.setText(String.valueOf(points));

        String[] charSet = getResources().getStringArray(R.array.char_set);
        try {
            List<String> stringList = Arrays.asList(charSet);
            Collections.shuffle(stringList);
            charSet = stringList.toArray(charSet);
        } catch (Exception ignored) {
        }

        // Resumes after the saved stage. Past 2499 a random stage from 0 to 2499 is chosen, so a
        // saved 2499 gives 2500 and then a random stage.
        this.stage = GamePrefs.getStage() + 1;
        if (this.stage > 2499) {
            this.stage = new Random().nextInt(2500);
        }
        stageText.setText("Stage " + this.stage);
    }

    /**
     * If anything throws, such as too few words or an answer shorter than 5, the exception is
     * swallowed. wordPool then keeps the empty string resetBoard gave it, so setupKeyboard leaves
     * every key blank.
     */
    private void loadWord() {
        try {
            // ① 단어 리스트를 로딩한다
            String[] words = WordDataUtils.getStageWords(stage);

            // ② 정답 단어를 설정한다: 첫 번째 요소 words[0]
            this.answer = words[0].trim();

            // ③ 정답 단어를 글자 단위로 분해한다
            for (int i = 0; i < 5; i++) {
                answerLetters[i] = answer.substring(i, i + 1);
            }

            // ④ 8개 요소(words[0]~words[7])를 정답 뒤에 이어 붙여 단어 풀로 사용한다
            StringBuilder wordPoolBuilder = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                wordPoolBuilder.append(words[i].trim());
            }
            // The answer appears twice, as the prefix and again as words[0]; setupKeyboard drops
            // the duplicates.
            wordPool = answer + wordPoolBuilder;

        } catch (Exception ignored) {
        }
    }

    private void openCafe() {
        // Without a network only a toast is shown.
        if (!WordDataUtils.isNetworkAvailable()) {
            WordDataUtils.makeToast(this.getString(R.string.network_off), Toast.LENGTH_LONG).show();
            return;
        }
        this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://cafe.example/wordle/478")));
    }

    // ================== 유틸/도우미 ==================
    private static void playLoaded(SoundPool pool, int sampleId, int status) {
        // Called for every completed load, so each sound requested by playSound is played here.
        pool.play(sampleId, 100.0f, 100.0f, 1, 0, 1.0f);
    }

    // ================== 키보드/버튼 ==================
    private void updateKeyColors() {
        // Counts the key just typed in input's last column, then recolors every typed key: a count
        // of 1 gives cell_main1, 0 gives cell_main2, and larger counts keep the current
        // background. Counts last for the whole round, so a key typed once in row 0 and again in
        // row 1 reaches 2.
        try {
            int len = input.length();
            ++keyCounts[keyIndexes[len - 1]];
            for (int i = 0; i < len; ++i) {
                if (keyIndexes[i] > -1) {
                    int count = keyCounts[keyIndexes[i]];
                    if (count != 0) {
                        if (count == 1) {
                            keyButtons[keyIndexes[i]].setBackgroundResource(R.drawable.cell_main1);
                        }
                    } else {
                        keyButtons[keyIndexes[i]].setBackgroundResource(R.drawable.cell_main2);
                    }
                }
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs after the hint screen returns OK. It charges 5 points and stores the new total, blocks
     * another hint on this row, and turns orange-red the text of each key whose label equals a
     * letter of the answer.
     */
    private void useHint() {
            hintUsed[row] = true;
            points -= 5;
            AppPrefs.setRelayPoint(points);
            SecurityFileManager.saveLevel(points);
            hintPoint.setText(String.valueOf(points));
            Animation ani = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.wordpoint_disappear);
            hintPoint.startAnimation(ani);
            this.playSound(0);
            // showRow empties input; the letters already typed in this row stay in it.
            String typed = input;
            showRow();
            input = typed;

            String[] answerLettersCopy = new String[wordLength];
            for (int i = 0; i < wordLength; ++i) {
                answerLettersCopy[i] = answerLetters[i];
            }

            for (int key = 0; key < 27; ++key) {
                for (int i = 0; i < wordLength; ++i) {
                    if (answerLettersCopy[i].equals(keyLetters[key])) {
                        keyButtons[key].setTextColor(0xFFFF4500);
                    }
                }
            }
    }

    // ================== 애니메이션/보드 제어 ==================
    private void animateView(View view) {
        // Short pulse used on key presses, typed cells and the cells of a newly opened row.
        Animation ani = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.size_large_ani);
        view.startAnimation(ani);
    }

    /**
     * Teal key text for a letter scored correct or present; this match is exact, while the scoring
     * ignored case.
     */
    private void markKeyCorrect(String guess) {
        for (int i = 0; i < 27; ++i) {
            if (guess.equals(keyLetters[i])) keyButtons[i].setTextColor(0xFF008B8B);
        }
    }

    /**
     * Timers are cancelled so their callbacks cannot touch views after destruction; the sound pool
     * is released and the adapter detached before the views are cleaned.
     */
    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (delayTimer != null) {
            delayTimer.cancel();
        }
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        keyButtons = null;
        gridView.setAdapter(null);
        ViewCleaner.clean(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // After any key press, back asks for confirmation first. Before that, back leaves at once.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (inputStarted != 0) {
            launchScreen(0);
        } else {
            finishWithResult();
        }
        // Returning true consumes the back key so the default handling does not also close the
        // activity.
        return true;
    }
}
