/*
 * Runs a 4x4 letter-swap word game. Four words are written into the four slots of a shared letter
 * board, scrambled by random swaps, and the player swaps two cells at a time until each slot reads
 * its word again. onCreate restores a saved game if one exists, then startRound uses shuffleBoard
 * and nextStage to pull four puzzles from a shuffled index list. onItemClick swaps letters and
 * passes the two touched slots to checkColumn, which adds score through startCompleteCountdown or,
 * on the fourth word, startBonusCountdown and then checkBoard, which starts the next round. Bad
 * swaps spend chances and then lives; when lives run out, handleGameOver may offer a rewarded ad
 * before showRanking, and the screens launched here report back through one launcher, with
 * GamePrefs carrying the request code and the choices made.
 */
package com.zalrotro.korea.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import com.zalrotro.korea.korean.relayi.R;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.ConfigConstants;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.RankingRecord;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.WordDataUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class WordGame_Activity extends AppCompatActivity {
    /**
     * Bad swaps left before a life is lost. Refilled from getChancesForLevel at each stage and
     * after a life is spent, and shown in totalText.
     */
    private int chancesLeft;
    private int level;
    private int levelBonus;
    /**
     * Lives spent, from 0; it also indexes lifeDrawableIds. The third loss ends the game through
     * handleGameOver.
     */
    private int livesLost;
    private int coins;
    private int score;
    private int bestScore;
    /**
     * Stages cleared by solving all four words. startBonusCountdown caps it at 10 and adds 50
     * points per stage to the bonus.
     */
    private int levelCount;
    private int cellBackground;
    /**
     * Number of save-and-exit uses in this game; onNextClick refuses a fourth. Stored in the saved
     * data and cleared when a new game starts.
     */
    private int continueCount;
    private int bonusDuration;
    /**
     * Slots that read their answer when checkBoard runs; reset in startRound.
     */
    private int correctCount;

    /**
     * Next entry of puzzleIds to read; loadNextWord advances it by one for each word it reads
     * without error.
     */
    private int puzzleIndex;
    /**
     * Counter driven by the score timers to tick the displayed score upward.
     */
    private int tickCount;
    private final int gridSize = 4;
    /**
     * Unscrambled letters of the current stage, kept so restartStage(2) can put the solved board
     * back.
     */
    private final String[][] boardAnswers = new String[5][5];
    /**
     * boardLetters[r][s] is letter r of word slot s. Grid position p shows boardLetters[p % 4][p /
     * 4], so p = s * 4 + r, and cellStates uses the same p.
     */
    private final String[][] boardLetters = new String[5][5];
    /**
     * Answer word of each of the four slots, filled by loadNextWord.
     */
    private final String[] wordAnswers = new String[5];
    /**
     * Only row 0 is read or written here: the picture id of each slot's word, stored as a string.
     */
    private final String[][] wordIds = new String[4][5];

    private SoundPool soundPool;
    /**
     * True once the rewarded continue has been used, or restored as used from GamePrefs; it stops
     * handleGameOver from offering the continue again.
     */
    boolean resumedFromSave;
    /**
     * Set when no further stage can be built, which makes handleGameOver skip the rewarded
     * continue.
     */
    boolean noWordsLeft;

    private boolean soundOn;

    /**
     * True once the coin for hints on the current word has been paid. Reset when a word is solved
     * or a round starts; while set, hinted cells animate.
     */
    private boolean hintCharged = false;
    /**
     * Puzzle numbers in play order, shuffled once per game by shuffleTiles; puzzleCount is its
     * length.
     */
    private int[] puzzleIds;
    private int puzzleCount;

    /**
     * Cell background chosen by the screen background index in bindViews.
     */
    private final int[] cellColorIds = {
            R.drawable.cell_white50,R.drawable.cell_white50,
            R.drawable.cell_white50,R.drawable.cell_white50,R.drawable.cell_white50
    };

    /**
     * Cell background by cell state: 0 plain, 1 picked as the first cell of a swap, 2 solved and
     * locked, 3 hinted.
     */
    private final int[] cellDrawableIds = {
      R.drawable.cell_main2,R.drawable.test_white_back,R.drawable.test_white_back,
            R.drawable.cell_main2
    };

    private final int[] lifeDrawableIds = {
            R.drawable.n_img_common_life_01,R.drawable.n_img_common_life_02,R.drawable.n_img_common_life_03,R.drawable.n_img_common_life_04
    };

    /**
     * Text colour by cell state. BoardAdapter and onItemClick read entries 0 to 3.
     */
    private final int[] cellTextColors = {
            Color.BLACK,-11979979,Color.WHITE,-1723256011,Color.WHITE,Color.WHITE,Color.BLACK
    };

    /**
     * State of each grid position, using the values listed for cellDrawableIds. Positions 0 to 15
     * are used.
     */
    private final int[] cellStates = new int[25];
    private int solvedWordCount;
    /**
     * 1 once a slot's word is solved, 0 before. Entries 0 to 3 are used for the four words.
     */
    private final int[] wordSolvedFlags = new int[15];

    /**
     * Word slot chosen by tapping its picture or picked by useHint, or -1 when none.
     * previousWordIndex remembers which picture is highlighted so its background can be restored.
     */
    private int currentWordIndex = -1;
    private int previousWordIndex = -1;

    /**
     * Stops checkBoard from running twice for one stage; cleared in shuffleBoard.
     */
    private boolean boardChecked = false;
    /**
     * Cleared by restartStage(2) once the board is filled in. While it is false, grid taps and the
     * hint key only play a sound until the next round starts.
     */
    private boolean roundActive = false;

    private final ImageView[] cellImages = new ImageView[4];

    /**
     * 0 when no cell is picked, 1 after the first cell of a swap is picked. The selected* fields
     * below describe that first cell.
     */
    private int selectionState;
    private String selectedChar;
    private int selectedRow;
    private int selectedCol;
    private int selectedCell;

    private final long tickInterval = 5;

    /**
     * Starts at 10 each stage, rises by one per costly swap and drops to 1 after a life is spent.
     * startBonusCountdown multiplies it by 80.
     */
    private int movesLeft = 10;
    /**
     * Set when the player bought the full answer; the next key then starts a new round instead of
     * only playing a sound.
     */
    private boolean hintPending = false;

    private RewardedAd rewardAd;
    private InterstitialAd interstitialAd;
    private CountDownTimer hintTimer;
    private CountDownTimer countdownTimer;
    private RelativeLayout rewardLayout;
    private Button adCancelButton;
    private Button levelButton;
    private ProgressBar progressBar;
    private long countdownSeconds;

    private Button coinText;
    private TextView totalText, solvedText;
    private ImageView playImage;
    private RelativeLayout startBody;
    private LinearLayout infoLayout;
    private Button soundButton;
    private ImageView titleImage;
    private TextView scoreText;
    private ImageView nextKeyImage;
    private ImageView hintKeyImage;

    private GridView boardGrid;

    /**
     * Guards showRanking so a game ends only once, however many paths reach it.
     */
    private boolean gameFinished;

    private ActivityResultLauncher<Intent> resultLauncher;

    /**
     * Grid taps made during active rounds. finishGame shows an interstitial only after more than
     * 15.
     */
    private int clickCount = 0;
    private BoardAdapter boardAdapter;

    private Animation appcommendAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that the window is built with it.
        setTheme(R.style.Theme_MainA);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.anagram_activity);

        // The rewarded ad is loaded only after MobileAds initialization, which runs only when this
        // setting is non-zero. The interstitial is requested in either case.
        int consent = GamePrefs.getAdSetting();
        //광고 준비
        loadInterstitialAd();
        if (consent != 0) {	//정보 광고 준비
            initConsent();
        }
        //게임 화면 준비
        bindViews();
        // setupScreen needs the views bound by bindViews. It also loads and shuffles the puzzle
        // order that nextStage reads.
        setupScreen();

        appcommendAnimation = AnimationUtils.loadAnimation(this,R.anim.appcommend);

        try {
            soundPool = new SoundPool(5,AudioManager.STREAM_MUSIC,0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The saved game is stored as "level--continueCount--livesLost--coins--score". Index 3
        // (coins) is skipped because coins always come from AppPrefs. The saved level is stored
        // one lower because nextStage increments it before play starts.
        if(GamePrefs.isGameSaved()){	//저장된 데이터를 복원
            showMessage(3);
            String[] storedData = GamePrefs.getGameData().split("--");
            level = Integer.parseInt(storedData[0]);
            continueCount = Integer.parseInt(storedData[1]);
            livesLost = Integer.parseInt(storedData[2]);
            updateLifeImage();
            score = Integer.parseInt(storedData[4]);
            // Restores whether the rewarded continue was already used in the saved game.
            resumedFromSave = GamePrefs.isRewardUsed();
        }

        // Blanks the board before the adapter is attached, so the adapter first reads blank
        // strings rather than unset entries.
        clearBoard();

        boardAdapter = new BoardAdapter(getApplicationContext());
        boardGrid.setAdapter(boardAdapter);

        // Every launched screen shares this single launcher. onResult tells the cases apart by the
        // code stored through GamePrefs.setRequestCode just before each launch. It is registered
        // before startRound, whose game-over path launches the ranking screen.
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onResult(result)
        );

        // startRound needs the adapter and the launcher in place: animateGrid re-attaches the
        // adapter, and a stage that cannot be built goes to the ranking screen.
        startRound();

        // playSound loads a clip on every call. This listener plays each sample once its load
        // finishes.
        soundPool.setOnLoadCompleteListener((soundPool, sampleId, status) -> playLoadedSound(soundPool, sampleId, status));

        playImage.setOnClickListener(this::onNextClick);
        nextKeyImage.setOnClickListener(this::onNextKeyClick);
        hintKeyImage.setOnClickListener(this::onHeartClick);
        boardGrid.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    
    }

    @Override
    protected void onDestroy() {
        if(boardAdapter != null){
            boardAdapter = null;
        }

        if(hintTimer != null) {
            hintTimer.cancel();
            hintTimer = null;
        }
        soundPool.release();
        soundPool = null;
        boardGrid.setAdapter(null);
        System.gc();
        super.onDestroy();
    }

    /**
     * 광고를 보고 계속하기를 원할 경우
     */
    private void showRewardAd() {
        ImageView noBtn = (ImageView)findViewById(R.id.ad_exit_btn);
        ImageView ad_heart = (ImageView)findViewById(R.id.ad_heart);
        rewardLayout.setVisibility(View.VISIBLE);
        adCancelButton.setVisibility(View.VISIBLE);
        Animation anim = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.sizelong_ani);
        ad_heart.startAnimation(anim);
        noBtn.setOnClickListener((view) -> onRewardClose(view));
        adCancelButton.setOnClickListener((view) -> onRewardDismiss(view));

        // The ad opens when the five-second countdown ends, unless one of the two buttons cancels
        // it first.
        startAdCountdown();
    }

    private  void startAdCountdown(){
        final TextView timerText = findViewById(R.id.timer);

        countdownTimer = new CountDownTimer(5000,50) {
            @Override
            public void onFinish() {
                showRewardAdWithTimeout();
            }

            @Override
            public void onTick(long milliseconds) {
                // Whole seconds, rounded up: 4,999 ms shows 5 and 950 ms shows 1.
                countdownSeconds = (milliseconds / 1000) + 1;
                timerText.setText(String.format(getString(R.string.video_starting_in_text),countdownSeconds));
            }
        }.start();
    }

    private void showRewardAdWithTimeout() {
        if(rewardAd == null) return;

        rewardAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                rewardAd = null;
                loadRewardAd();
                // If onRewardEarned has run, resumedFromSave is true and play continues on the
                // current board. Otherwise the overlay is hidden and the ranking screen opens.
                if(!resumedFromSave){
                    rewardLayout.setVisibility(View.GONE);
                    adCancelButton.setVisibility(View.GONE);
                    showRanking();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                rewardAd = null;
                // Drops the ad and requests a fresh one for a later game over.
                loadRewardAd();
            }

            @Override
            public void onAdShowedFullScreenContent() {

            }
        });

        rewardAd.show(this,(rewardItem) -> onRewardEarned(rewardItem));
    }

    private void loadRewardAd() {
        // No request is made while an ad is already held. rewardLoading is true while a request is
        // in flight.
        if(rewardAd == null){
            rewardLoading = true;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(
                    this, getResources().getString(R.string.admob_reward_id1), adRequest,
                    new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError adError) {
                            rewardAd = null;
                            rewardLoading = false;
                        }

                        @Override
                        public void onAdLoaded(RewardedAd ad) {
                            rewardAd = ad;
                            rewardLoading = false;
                        }
                    });
        }
    }

    boolean rewardLoading;

    private void finishGame() {

        int adCount = GamePrefs.getAdCount();
        // The interstitial is shown at most 5 times, as counted in GamePrefs, and only after more
        // than 15 grid taps in this screen.
        if(adCount < 5 && clickCount > 15) {

            if(interstitialAd != null) {
                interstitialAd.show(this);
                adCount ++;
                GamePrefs.setAdCount(adCount);
            }
        }

        // The request code 1111 tells the caller why this screen closed.
        GamePrefs.setRequestCode(1111);
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit confirmation with request code 10 instead of closing. onResult
        // finishes the game if that screen returns OK.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            openExitScreen(1);
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    private void onConsentInfo(InitializationStatus consentInfo) {
        loadRewardAd();
    }

    /**
     * Cancels the countdown before the ad shows, drops the held ad so a fresh one loads, and ends
     * the game through showRanking; onRewardDismiss does the same for the other button.
     */
    private void onRewardClose(View view) {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (rewardAd != null) {
            rewardAd = null;
            loadRewardAd();
        }

        rewardLayout.setVisibility(View.GONE);
        adCancelButton.setVisibility(View.GONE);
        showRanking();
    }

    private void onRewardDismiss(View view) {
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }

        if (rewardAd != null) {
            rewardAd = null;
            loadRewardAd();
        }

        rewardLayout.setVisibility(View.GONE);
        adCancelButton.setVisibility(View.GONE);
        showRanking();
    }

    private void onRewardEarned(RewardItem rewardItem) {
        rewardLayout.setVisibility(View.GONE);
        adCancelButton.setVisibility(View.GONE);

        WordDataUtils.makeToast(getString(R.string.getheart), Toast.LENGTH_LONG).show();

        // The reward restores every life and a full set of chances for the current level and
        // clears the word selection. The board stays as it was.
        livesLost = 0;

        updateLifeImage();

        chancesLeft = getChancesForLevel();
        totalText.setText(String.valueOf(chancesLeft));

        currentWordIndex = -1;
        previousWordIndex = -1;

        // Marks the continue as spent, in memory and in GamePrefs, so handleGameOver will not
        // offer it again in this game.
        resumedFromSave = true;
        GamePrefs.setRewardUsed(true);
    }

    private void animateBoard() {    //회전판을 회전시킨다.
        infoLayout.setVisibility(View.VISIBLE);

        // Each of the four pictures spins four full turns, 1440 degrees, in 900 ms while its image
        // loads.
        for (int i = 0; i < gridSize; i++) {
            loadCellImage(wordIds[0][i], cellImages[i], wordSolvedFlags[i]);
            ObjectAnimator.ofFloat(cellImages[i], "rotationY", 0.0F, 1440.0F).setDuration(900).start();
        }
    }

    /**
     * An id of 0 or less, or an empty string after clearBoard, leaves the image untouched. A path
     * of "-1" shows the plain cell background instead. When solvedFlag is 1, which is how solved
     * words are flagged, the picture also spins once.
     */
    private void loadCellImage(String wordId, ImageView imageView, int solvedFlag) {
        String fileName;
        Bitmap bitmap;

        try {
            int id = Integer.parseInt(wordId);
            if (id > 0) {
                fileName = WordDataUtils.copySoundClip(id, 3);
                bitmap = BitmapFactory.decodeFile(fileName);

                imageView.setImageBitmap(null);    //이미지를 죽인다.
                if(fileName.equals("-1")) {
                    imageView.setBackgroundResource(cellBackground);
                } else {
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                    imageView.setImageBitmap(bitmap);
                }
            }

            if(solvedFlag == 1) {
                ObjectAnimator.ofFloat(imageView, "rotationY", 0.0F, 360.0F).setDuration(1000).start();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void loadInterstitialAd(){
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(
                this, getResources().getString(R.string.admob_page_id),
                adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // The callback clears the reference once the ad closes or fails to show,
                        // so finishGame never shows the same ad twice.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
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

    private void initConsent(){
        MobileAds.initialize(this, consentInfo -> onConsentInfo(consentInfo));
    }

    private void checkBoard() {    //맞추기를 완전히 진행하였을 경우에 실행하는 함수

        if(boardChecked) {
            return;
        }

        boardChecked = true;

        StringBuilder stringBuilder;
        StringBuilder checkString = null;

        // Each slot is read top to bottom and compared, trimmed, with its answer. Blanks at the
        // edges are ignored; blanks inside the word are not.
        for(int i = 0; i < gridSize; i++) {
            stringBuilder = new StringBuilder();
            for(int j = 0; j < gridSize; j++) {
                stringBuilder.append(boardLetters[j][i]);
            }

            checkString = new StringBuilder(stringBuilder.toString().trim());
            if(wordAnswers[i].equalsIgnoreCase(checkString.toString())) {
                correctCount++;
            }
        }


        // When all four slots match, all 16 cells are locked as solved, state 2, before the next
        // round starts.
        if(correctCount == 4) {
            for(int i = 0; i < 16; i++) {
                cellStates[i] = 2;
            }
        }

        // Waits 500 ms before startRound so the finished board stays visible briefly.
        new CountDownTimer(500, 200) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                progressBar.setVisibility(View.GONE);
                startRound();
            }
        }.start();
    }

    private void loadNextWord(int wordIndex){    //다음 단어와 아이디를 얻는다.
        int id;

        try {
            // readUseIndex with 0 gives the picture id and readRelayLine with 1 gives the answer.
            // On an exception a toast shows and puzzleIndex is not advanced.
            id = WordDataUtils.readUseIndex(puzzleIds[puzzleIndex],0);
            wordIds[0][wordIndex] = String.valueOf(id);
            wordAnswers[wordIndex] = WordDataUtils.readRelayLine(puzzleIds[puzzleIndex],1);
            puzzleIndex++;
        } catch(Exception e) {
            Toast.makeText(getApplicationContext(),"-504-",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Finds the first run of letters in one word slot and, if it equals an unsolved answer, solves
     * that word. Example: a slot holding " ", "A", "B", " " gives startRow 1, endRow 2 and the
     * string "AB", and a match locks positions slot * 4 + 1 and slot * 4 + 2.
     */
    private void checkColumn(int columnIndex) {
        int startRow = 0;
        int endRow = 0;
        int rowIndex;
        int wordIndex;
        boolean match = false;

        for(rowIndex = 0; rowIndex < gridSize; rowIndex++) {
            if(boardLetters[rowIndex][columnIndex].equals(" ")) {
                startRow++;
            } else {
                break;
            }
        }

        // an empty column is read from the top
        if(startRow >= gridSize) {
            startRow = 0;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for(rowIndex = startRow; rowIndex < gridSize; rowIndex++) {
            if(boardLetters[rowIndex][columnIndex].equals(" ")) {
                break;
            } else {
                stringBuilder.append(boardLetters[rowIndex][columnIndex]);
                endRow = rowIndex;
            }
        }

        String stringToCheck = stringBuilder.toString().trim();
        int cellIndex;

        // The loop stops after the first matching word, so two identical unsolved answers are
        // solved one swap at a time.
        for(wordIndex = 0; wordIndex < gridSize; wordIndex++) {
            if(match) {
                break;
            }
            if(wordSolvedFlags[wordIndex] != 0) {
                continue;
            }
            if(wordAnswers[wordIndex].equalsIgnoreCase(stringToCheck)) {
                for(cellIndex = startRow; cellIndex <= endRow; cellIndex++) {
                    match = true;
                    cellStates[columnIndex * 4 + cellIndex] = 2;
                }

                solvedWordCount++;

                currentWordIndex = -1;
                previousWordIndex = -1;

                hintCharged = false;

                wordSolvedFlags[wordIndex] = 1;

                loadCellImage(wordIds[0][wordIndex],cellImages[wordIndex],wordSolvedFlags[wordIndex]);

                // The fourth word skips this short countdown; the bonus countdown below takes its
                // place.
                if(solvedWordCount < 4) {
                    startCompleteCountdown();
                }
            }
        }

        if(match && solvedWordCount == 4) {
            levelCount++;
            startBonusCountdown();
        }
    }

    /**
     * Ticks the displayed score up by one every 50 ms for about a second, then adds (11 -
     * chancesLeft) * 7. Example: 10 chances left gives 7 points and 0 left gives 77. The ticking
     * only changes the label; score changes only in onFinish.
     */
    private void startCompleteCountdown() {
        tickCount = 0;
        playSound(4);

        new CountDownTimer(1000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                tickCount++;
                solvedText.setText(String.valueOf(score + tickCount));
            }

            @Override
            public void onFinish() {
                score += (11 - chancesLeft) * 7;
                solvedText.setText(String.valueOf(score));

                // Solved pictures get the complete background and the rest the normal one, which
                // also removes the selection highlight.
                for(int i = 0; i < gridSize; i++) {
                    if(wordSolvedFlags[i] == 1) {
                        cellImages[i].setBackgroundResource(R.drawable.test_complete);
                    } else {
                        cellImages[i].setBackgroundResource(cellBackground);
                    }
                }
            }
        }.start();
    }

    /**
     * Adds the stage bonus movesLeft * 80 + levelCount * 50. Example: movesLeft 10 and levelCount
     * 3 give 800 + 150 = 950. The timer runs 50 ms per point, capped at 60 points' worth (3
     * seconds); then checkBoard moves on to the next stage.
     */
    private void startBonusCountdown() {
        tickCount = 0;

        if(levelCount > 10) {
            levelCount = 10;
        }

        levelBonus = movesLeft * 4 * 20 + levelCount * 50;
        bonusDuration = levelBonus;
        if(levelBonus > 60) {
            bonusDuration = 60;
        }

        progressBar.setVisibility(View.VISIBLE);
        scoreText.setVisibility(View.VISIBLE);

        playSound(3);

        new CountDownTimer(50L * bonusDuration, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                tickCount++;
                solvedText.setText(String.valueOf(score + tickCount));
                scoreText.setText(String.valueOf(tickCount));

                // After five ticks every picture shows the complete background.
                if(tickCount == 5) {
                    for(int i = 0; i < gridSize; i++) {
                        cellImages[i].setBackgroundResource(R.drawable.test_complete);
                    }
                }
            }

            @Override
            public void onFinish() {
                score += levelBonus;
                solvedText.setText(String.valueOf(score));
                scoreText.setText(String.valueOf(levelBonus));
                scoreText.setVisibility(View.GONE);

                progressBar.setVisibility(View.INVISIBLE);

                checkBoard();
            }
        }.start();
    }

    /**
     * The rewarded continue is offered only if it has not been used, the puzzles have not run out
     * and a rewarded ad is loaded. Otherwise the game ends at once.
     */
    private void handleGameOver() {
        if(!resumedFromSave && !noWordsLeft && rewardAd != null) {
            showRewardAd();
        } else {
            showRanking();
        }
    }

    private void showRanking() {
        // The ad callbacks, both close buttons and the no-words path can all reach this method;
        // the flag makes the rest run once per game.
        if (gameFinished) {
            return;
        }

        GamePrefs.setGameSaved(false);
        GamePrefs.setRewardUsed(false);

        gameFinished = true;

        // A score is stored and submitted only if it beats the best so far and is above 999.
        if(score > bestScore && score > 999) {
            bestScore = score;
            String wordScore = String.valueOf(score).trim();
            GamePrefs.setBestScore(bestScore);

            // One particular nickname is refused with a toast asking the player to change it, and
            // nothing is submitted for it.
            if(GamePrefs.getNickName().equalsIgnoreCase("Marino")) {
                WordDataUtils.makeToast(getString(R.string.changenickname), Toast.LENGTH_LONG).show();
            } else {
                //랭킹기록
                if(WordDataUtils.isNetworkAvailable()) {
                    // The ranking id joins the nickname with the user number. The record is sent
                    // only when a network is available.
                    String idname = GamePrefs.getNickName() + String.valueOf(GamePrefs.getUserNumber()).trim();
                    new RankingRecord(idname, "2", wordScore, 1);
                    WordDataUtils.makeToast(getString(R.string.joinrecord), Toast.LENGTH_LONG).show();
                }
            }
        }

        GamePrefs.setLastScore(score);

        GamePrefs.setRequestCode(7);

        Intent intent = new Intent(this, RankingWord_Activity.class);
        resultLauncher.launch(intent);
    }

    /**
     * Chances drop by one for every 15 levels, from 10 down to a floor of 7. Example: levels 0 to
     * 14 give 10, level 30 gives 8, and level 60 gives 7 because group index 4 is capped at 3.
     */
    private int getChancesForLevel() {
        int levelGroup = level / 15;
        return new int[] { 10, 9, 8, 7 }[levelGroup > 3 ? 3 : levelGroup];
    }

    /**
     * Resets the round counters and cell states, then builds the next stage. If no stage can be
     * built, noWordsLeft is set and the game ends without the rewarded continue.
     */
    private void startRound() {
        hintCharged = false;
        roundActive = true;

        for(int i = 0; i < 16; i++) {
            cellStates[i] = 0;
        }

        selectionState = 0;
        correctCount = 0;

        solvedWordCount = 0;

        if(shuffleBoard()) {
            progressBar.setVisibility(View.INVISIBLE);

            animateBoard();
            animateGrid();
        } else {
            noWordsLeft = true;
            handleGameOver();
        }
    }

    /**
     * Returns false when nextStage has no puzzles left or an exception is thrown while building
     * the board.
     */
    private boolean shuffleBoard() {
        try {
            clearBoard();

            if(!nextStage()) {
                return false;
            }

            currentWordIndex = -1;
            previousWordIndex = -1;
            boardChecked = false;

            for(int i = 0; i < 15; i++) {
                wordSolvedFlags[i] = 0;
            }

            int charIndex;
            // Writes each answer down its slot letter by letter and copies it into boardAnswers
            // before scrambling. Slots for words shorter than four keep the blank tails left by
            // clearBoard.
            for (int wordIndex = 0; wordIndex < gridSize; wordIndex++) {
                for(charIndex = 0; charIndex < wordAnswers[wordIndex].length(); charIndex++) {
                    boardLetters[charIndex][wordIndex] = wordAnswers[wordIndex].substring(charIndex, charIndex + 1);
                    boardAnswers[charIndex][wordIndex] = boardLetters[charIndex][wordIndex];
                }
            }

            int first,second,firstRow,firstCol,secondRow,secondCol;

            Random random = new Random();
            StringBuilder stringBuilder;
            // Makes 15 random swaps between positions 0 to 14, where position p is row p % 4 of
            // slot p / 4. A swap of a cell with itself changes nothing.
            for(int letterIndex = 0; letterIndex < 15; letterIndex++) {
                first = (random.nextInt(15));

                firstRow = first % 4;
                firstCol = first / 4;

                second = (random.nextInt(15));

                secondRow = second % 4;
                secondCol = second / 4;

                stringBuilder = new StringBuilder(boardLetters[firstRow][firstCol]);
                boardLetters[firstRow][firstCol] = boardLetters[secondRow][secondCol];
                boardLetters[secondRow][secondCol] = stringBuilder.toString();
            }

            // Reads each slot after the shuffle. Blanks in rows 0 and 1 are kept, a blank from row
            // 2 on ends the read, and trim removes blanks at the edges.
            for(int x = 0; x < 4; x++) {
                stringBuilder = new StringBuilder();

                for(int y = 0; y < 4; y++) {
                    stringBuilder.append(boardLetters[y][x]);
                    if(y > 1){
                        if(boardLetters[y][x].equals(" ")) {
                            break;
                        }
                    }
                }

                StringBuilder checkString = new StringBuilder(stringBuilder.toString().trim());
                // When a slot still reads some answer, rows 0 and 1 and rows 2 and 3 are swapped
                // in the slot whose index is that answer's index.
                for (int wordIndex = 0; wordIndex < 4; wordIndex++) {
                    if (wordAnswers[wordIndex].equals(checkString.toString())) {
                        stringBuilder = new StringBuilder(boardLetters[0][wordIndex]);
                        boardLetters[0][wordIndex] = boardLetters[1][wordIndex];
                        boardLetters[1][wordIndex] = stringBuilder.toString();
                        stringBuilder = new StringBuilder(boardLetters[2][wordIndex]);
                        boardLetters[2][wordIndex] = boardLetters[3][wordIndex];
                        boardLetters[3][wordIndex] = stringBuilder.toString();
                    }
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loads coins, the sound setting and the best score, then starts the puzzle order from the
     * beginning.
     */
    private void setupScreen() {
        coins = AppPrefs.getRelayPoint();
        coinText.setText(String.valueOf(coins));

        soundOn = GamePrefs.isUseSound();
         if(!soundOn)      {
             soundButton.setBackgroundResource(R.drawable.n_sound_off);
         }else{
             soundButton.setBackgroundResource(R.drawable.n_sound_on);
         }
        bestScore = GamePrefs.getBestScore();
        puzzleIndex = 0;
        shuffleTiles();
        boardGrid.setNumColumns(4);
        updateLifeImage();
    }

    /**
     * Reads the puzzle index list and reorders it at random through a list, so each game walks the
     * puzzles in a new order.
     */
    private void shuffleTiles() {
        puzzleIds = WordDataUtils.readIndexList(4);

        puzzleCount = puzzleIds.length;

        List<Integer> ints = new ArrayList<Integer>();
        for (int index = 0; index < puzzleCount; index++) {
            ints.add(puzzleIds[index]);
        }

        Collections.shuffle(ints);

        for (int index = 0; index < puzzleCount; index++) {
            puzzleIds[index] = ints.get(index);
        }
    }

    /**
     * This blanks the words, their pictures and the visible 4x4 board. Both arrays are only filled
     * to 4x4, so the loop order does not matter here.
     */
    private void clearBoard() {
        for (int wordIndex = 0; wordIndex < gridSize; wordIndex++) {
            wordIds[0][wordIndex] = "";
            wordAnswers[wordIndex] = "";
            cellImages[wordIndex].setImageBitmap(null);
            cellImages[wordIndex].setBackgroundResource(cellBackground);
        }

        for (int wordIndex = 0; wordIndex < gridSize; wordIndex++) {
            for (int charIndex = 0; charIndex < gridSize; charIndex++) {
                boardLetters[charIndex][wordIndex] = " ";
                boardAnswers[wordIndex][charIndex] = " ";
            }
        }
    }

    /**
     * A stage needs puzzleIndex below puzzleCount - 7, and each stage reads four entries. Example:
     * with 20 entries, stages start at index 0, 4, 8 and 12, and the attempt at 16 fails.
     */
    private boolean nextStage() {
        if (puzzleIndex <  puzzleCount - 7) {
            // Chances come from the level before it is incremented below.
            chancesLeft = getChancesForLevel();
            movesLeft = 10;
            totalText.setText(String.valueOf(chancesLeft));
            solvedText.setText(String.valueOf(score));

            // The adapter is detached while the words change; animateGrid attaches it again.
            boardGrid.setAdapter(null);

            for (int wordIndex = 0; wordIndex < gridSize; wordIndex++) {
                wordAnswers[wordIndex] = "";
            }

            for (int wordIndex = 0; wordIndex < gridSize; wordIndex++) {
                loadNextWord(wordIndex);
                wordSolvedFlags[wordIndex] = 0;
            }

            ++level;
            levelButton.setText(String.valueOf(level));
            return true;
        } else {
            WordDataUtils.makeToast(getString(R.string.stage_last), Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Re-attaching the adapter lays the grid out again, which runs the random fade layout
     * animation. The pictures spin when it starts and the grid is refreshed when it ends.
     */
    private void animateGrid() {
        LayoutAnimationController gridAnimationController = AnimationUtils.loadLayoutAnimation(this, R.anim.grid_random_fade);
        boardGrid.setLayoutAnimation(gridAnimationController);
        boardGrid.setLayoutAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                boardAdapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                animateBoard();
            }
        });

        boardGrid.setAdapter(boardAdapter);
    }

    private void bindViews() {
        rewardLayout = findViewById(R.id.display_reward_ad);
        adCancelButton = findViewById(R.id.ib_adcancel);
        startBody = findViewById(R.id.start_body);
        // The background index wraps around the available backgrounds. cellColorIds must have at
        // least as many entries as ConfigConstants.backgrounds.
        int bodyIndex = GamePrefs.getBackColor() % ConfigConstants.backgrounds.length;
        startBody.setBackgroundResource(ConfigConstants.backgrounds[bodyIndex]);
        cellBackground = cellColorIds[bodyIndex];
        infoLayout = findViewById(R.id.g_lv_info_image);
        cellImages[0] = findViewById(R.id.g_image0);
        cellImages[1] = findViewById(R.id.g_image1);
        cellImages[2] = findViewById(R.id.g_image2);
        cellImages[3] = findViewById(R.id.g_image3);
        cellImages[0].setOnClickListener(cellClickListener);
        cellImages[1].setOnClickListener(cellClickListener);
        cellImages[2].setOnClickListener(cellClickListener);
        cellImages[3].setOnClickListener(cellClickListener);
        progressBar = findViewById(R.id.progcircle);
        progressBar.setVisibility(View.GONE);
        totalText = findViewById(R.id.totalnumber);
        solvedText = findViewById(R.id.solvednumber);
        scoreText = findViewById(R.id.tv_score_circle);
        nextKeyImage = findViewById(R.id.g_ib_keyboard_key_next);
        hintKeyImage = findViewById(R.id.g_ib_keyboard_key_hint);
        soundButton = findViewById(R.id.select_explain);
        soundButton.setOnClickListener(soundToggleListener);
        titleImage = findViewById(R.id.iv_title_game_img);
        levelButton = findViewById(R.id.current_level);
        boardGrid = findViewById(R.id.g_gv_puzzle);
        coinText = findViewById(R.id.g_ib_coin);
        progressBar = findViewById(R.id.progcircle);
        playImage = findViewById(R.id.g_tb_game_play);
    }

    /**
     * Tapping a picture picks the word slot that useHint works on. A solved slot is not
     * highlighted, but currentWordIndex still points at it.
     */
    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener cellClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int cellIndex = 0;

            switch (view.getId()) {
                case R.id.g_image0:
                    cellIndex = 0;
                    currentWordIndex = cellIndex;
                    break;
                case R.id.g_image1:
                    cellIndex = 1;
                    currentWordIndex = cellIndex;
                    break;
                case R.id.g_image2:
                    cellIndex = 2;
                    currentWordIndex = cellIndex;
                    break;
                case R.id.g_image3:
                    cellIndex = 3;
                    currentWordIndex = cellIndex;
                    break;
            }

            if(wordSolvedFlags[currentWordIndex] != 1) {
                if(previousWordIndex > -1) {
                    cellImages[previousWordIndex].setBackgroundResource(cellBackground);
                }
                cellImages[currentWordIndex].setBackgroundResource(R.drawable.null_1);
                previousWordIndex = currentWordIndex;
            }

        }
    };


    /**
     * Marks one cell for each letter of the chosen word as hinted, state 3. It skips solved cells,
     * cells already taken by an earlier letter, and slots that already spell an unsolved answer,
     * and clears earlier hints first. Example: for "AB", the first free "A" found slot by slot is
     * marked, then the first free "B".
     */
    private void useHint() {
        // With all four words solved (the bonus countdown) no letter is left to hint, and nothing
        // is charged.
        if(solvedWordCount == 4) {
            return;
        }

        // The coin is taken once per word. Later hints on the same word are free until solving a
        // word or a new round clears hintCharged.
        if(!hintCharged) {
            deductCoins(1);
            hintCharged = true;
        }

        // When nothing is selected, the first unsolved word is chosen. One is always left, since
        // the return above covers a fully solved board.
        if(currentWordIndex < 0) {
            for(int i = 0; i < gridSize; i++) {
                if(wordSolvedFlags[i] != 1) {
                    currentWordIndex = i;
                    break;
                }
            }

            if(wordSolvedFlags[currentWordIndex] != 1) {
                if(previousWordIndex > -1) {
                    cellImages[previousWordIndex].setBackgroundResource(cellBackground);
                }
                cellImages[currentWordIndex].setBackgroundResource(R.drawable.null_1);
                previousWordIndex = currentWordIndex;
            }
        }


        int wordIndex;
        int charIndex;
        int columnIndex;
        int letterIndex;

        int endIndex;

        // usedFlags marks cells useHint must not pick, indexed like boardLetters in the search
        // below.
        byte[][] usedFlags = new byte[15][15];

        // columnWords first holds each slot's four letters, blanks included, so a slot is excluded
        // only when it equals an answer exactly.
        String[] columnWords = new String[15];
        for(int i = 0; i < gridSize; i++) {
            columnWords[i] = "";
            for(wordIndex = 0; wordIndex < gridSize; wordIndex++) {
                columnWords[i] += boardLetters[wordIndex][i];
                usedFlags[i][wordIndex] = 0;
            }
        }
        for(wordIndex = 0; wordIndex < gridSize; wordIndex++) {
            if(wordSolvedFlags[wordIndex] == 0) {
                for(charIndex = 0; charIndex < gridSize; charIndex++) {
                    if(wordAnswers[wordIndex].equalsIgnoreCase(columnWords[charIndex])) {
                        for(columnIndex = 0; columnIndex < gridSize; columnIndex++) {
                            usedFlags[columnIndex][charIndex] = 1;
                        }
                    }
                }
            }
        }

        try {
            letterIndex = 0;
            // columnWords is then reused: its first entries become the single letters of the
            // chosen word. For words shorter than four, the later entries still hold
            // four-character slot strings, which never equal a one-letter cell.
            String currentWord = wordAnswers[currentWordIndex];
            for (charIndex = 0; charIndex < currentWord.length(); charIndex++) {
                endIndex = charIndex + 1;
                columnWords[charIndex] = currentWord.substring(letterIndex, endIndex);
                letterIndex++;
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        // Clears the earlier hint marks so only the current word's letters stay highlighted.
        for(int i = 0; i < gridSize; i++) {
            for(charIndex = 0; charIndex < gridSize; charIndex++) {
                if(cellStates[charIndex + i * 4] == 3) {
                    cellStates[charIndex + i * 4] = 0;
                    usedFlags[i][charIndex] = 0;
                }
            }
        }

        for(int i = 0; i < gridSize; i++) {
            String currentColumn = columnWords[i];
            for(charIndex = 0; charIndex < gridSize; charIndex++) {
                for(columnIndex = 0; columnIndex < gridSize; columnIndex++) {
                    if(boardLetters[columnIndex][charIndex].equalsIgnoreCase(currentColumn)) {
                        if(usedFlags[columnIndex][charIndex] == 0) {
                            if (cellStates[columnIndex + charIndex * 4] != 2) {
                                cellStates[columnIndex + charIndex * 4] = 3;
                                usedFlags[columnIndex][charIndex] = 1;
                                // Setting both indexes to 4 leaves the two inner loops, so each
                                // letter marks at most one cell.
                                charIndex = 4;
                                columnIndex = 4;
                            }
                        }
                    }
                }
            }
        }


        boardAdapter.notifyDataSetChanged();
    }

    /**
     * livesLost above 3 keeps the current picture, since lifeDrawableIds has four entries.
     */
    private void updateLifeImage() {
        if(livesLost > 3) {
            return;
        }
        titleImage.setImageBitmap(null);
        titleImage.setImageResource(lifeDrawableIds[livesLost]);
    }

    /**
     * Only after a bought answer does this key start a new round and swap back to the hint key;
     * otherwise it just plays a sound.
     */
    private void onNextKeyClick(View view) {
        if(hintPending) {
            hintPending = false;
            hintKeyImage.setVisibility(View.VISIBLE);
            nextKeyImage.setVisibility(View.GONE);
            startRound();
        } else {
            playSound(3);
        }
    }

    /**
     * Option 1 shows a hint letter. Option 2 costs 5 coins and fills in the whole board, locking
     * every cell. The player then advances through onNextKeyClick.
     */
    private void restartStage(int option) {    //option : 1,2

        if(option == 1) {
            useHint();
            return;
        }

        // Grid taps and the hint key stay inactive until onNextKeyClick starts the next round. No
        // score or bonus is added for a bought answer.
        roundActive = false;
        solvedWordCount = 0;

        playSound(3);

        deductCoins(5);

        for (int wordIndex = 0; wordIndex < gridSize; wordIndex++) {
            cellImages[wordIndex].setBackgroundResource(R.drawable.test_complete);

            for (int charIndex = 0; charIndex < gridSize; charIndex++) {
                boardLetters[charIndex][wordIndex] = boardAnswers[charIndex][wordIndex];
                cellStates[wordIndex * 4 + charIndex] = 2;
            }
        }

        animateGrid();
    }



    /**
     * With no coins the free-coin screen opens under code 2345. Otherwise the exit screen opens in
     * hint mode under code 13, where the player picks a hint or the full answer.
     */
    private void onHeartClick(View view) {
        if(!roundActive) {
            playSound(0);
            return;
        }

        if(coins < 1) {
            GamePrefs.setRequestCode(2345);
            Intent intent = new Intent(getApplicationContext(),FreeCoin_Activity.class);
            resultLauncher.launch(intent);
        } else {
            openExitScreen(2);
        }
    }

    /**
     * Taps come in pairs: the first picks a cell and the second swaps the two letters. A swap
     * between different cells with different letters costs a chance and adds one to movesLeft.
     * Example: with 0 chances left, a costly swap makes -1, which spends a life and refills the
     * chances; the third life lost ends the game.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
        if(!roundActive) {
            playSound(0);
            return;
        }

        // Taps on locked cells are counted too, since the count comes before the check below.
        clickCount++;

        // Solved cells can be neither picked nor swapped into.
        if(cellStates[position] == 2) {
            return;
        }

        ImageView cellBackground;
        TextView cellText;

        // col and row are named by their use in boardLetters: boardLetters[col][row] is letter col
        // of word slot row.
        int col = position % 4;
        int row = position / 4;
        int state = selectionState;

        if(state == 0) {
            selectedChar = boardLetters[col][row];

            selectedRow = col;
            selectedCol = row;
            selectedCell = position;

            selectionState = 1;

            cellStates[position] = 1;

            cellBackground = view.findViewById(R.id.char_back);
            cellText = view.findViewById(R.id.charbutton);

            cellBackground.setBackgroundResource(cellDrawableIds[1]);
            cellText.setTextColor(cellTextColors[1]);
        } else if(state == 1) {
            cellStates[position] = 0;

            playSound(2);

            // Tapping the picked cell again, or a cell with the same letter, costs nothing.
            if(selectedCell != position) {
                if(!boardLetters[col][row].equals(selectedChar)) {
                    chancesLeft--;
                    movesLeft++;
                }
            }

            if(chancesLeft < 0) {
                livesLost++;
            }

            if(livesLost > 2) {
                handleGameOver();
            } else {
                if(chancesLeft < 0) {
                    chancesLeft = getChancesForLevel();
                    movesLeft = 1;
                    WordDataUtils.makeToast(getString(R.string.usechance), Toast.LENGTH_LONG).show();
                    updateLifeImage();
                }

                String tempLetter = boardLetters[col][row];
                boardLetters[col][row] = selectedChar;
                boardLetters[selectedRow][selectedCol] = tempLetter;
                selectionState = 0;
                cellStates[selectedCell] = 0;

                // Both slots touched by the swap are checked, the second only when it is a
                // different slot.
                checkColumn(row);
                if (row != selectedCol) {
                    checkColumn(selectedCol);
                }
            }

            // The grid is not redrawn after the game-over path.
            if(livesLost < 3) {
                boardAdapter.notifyDataSetChanged();
            }
        }

        // After the game-over path chancesLeft can stay at -1, and that value is not shown.
        if(chancesLeft > -1) {
            totalText.setText(String.valueOf(chancesLeft));
        }

    }

    /**
     * Subtracts from coins and stores the new count in AppPrefs and through SecurityFileManager. A
     * zero or negative amount only refreshes the label.
     */
    private void deductCoins(int amount) {
        if(amount > 0 ) {
            Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.wordpoint_disappear);

            coins -= amount;

            AppPrefs.setRelayPoint(coins);
            SecurityFileManager.saveLevel(coins);

            coinText.setText(String.valueOf(coins));
            coinText.startAnimation(animation);
        }
        coinText.setText(String.valueOf(coins));

    }

    /**
     * Saves the game as text and leaves the screen. After three saves in a game, a message refuses
     * further ones.
     */
    private void onNextClick(View view)   {    //다음 단계 버튼 누를 경우
        if(continueCount > 2){
            showMessage(7);
        } else {
            GamePrefs.setGameSaved(true);
            continueCount++;
            GamePrefs.setGameData((level - 1) + "--" + continueCount + "--" + livesLost + "--" + coins + "--" + score);
            playImage.setBackgroundResource(R.drawable.n_btn_study_play);
            showMessage(1);

            finishGame();
        }
    }

    private final View.OnClickListener soundToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!soundOn) {
                soundOn = true;
                soundButton.setBackgroundResource(R.drawable.n_sound_on);
            } else {
                soundOn = false;
                soundButton.setBackgroundResource(R.drawable.n_sound_off);
            }
            GamePrefs.setUseSound(soundOn);
        }
    };

    /**
     * Types 0, 2, 3 and 4 pick a clip; other types leave soundId at 0. The clip is loaded on each
     * call and play is called at once at double rate, which may run before loading ends; the load
     * listener from onCreate plays the sample once it is ready.
     */
    private void playSound(int soundType){
        if(!soundOn) return;  //음향켬/끔 기능

        int soundId = 0;

        switch(soundType){
            case 0:
                soundId = soundPool.load(this, R.raw.complete, 1);break;
            case 2:
                soundId = soundPool.load(this, R.raw.click, 1);break;
            case 3:
                soundId = soundPool.load(this, R.raw.completequiz, 1);break;
            case 4:
                soundId = soundPool.load(this, R.raw.completeword, 1);break;	 //   정답
        }

        soundPool.play(soundId, 0.5f, 0.5f, 0, 0, 2.0f);
    }

    private static void playLoadedSound(SoundPool soundPool, int sampleId, int status) {
        soundPool.play(sampleId, 100.0f, 100.0f, 1, 0, 1.0f);
    }

    /**
     * The request code comes from GamePrefs, not from the result. Code
     * 13 is the hint choice, 2345 the coin refill, 7 the return from ranking (a new game), and 10
     * the exit confirmation. A cancelled ranking screen also finishes the game.
     */
    private void onResult(ActivityResult result)  {
        // The request code is read from GamePrefs because the result itself does not carry it.
        int requestCode = GamePrefs.getRequestCode();

        if (result.getResultCode() == RESULT_OK) {
            if (requestCode == 13) {
                int option = GamePrefs.getExitOption();
                if(option == 1) {
                    restartStage(1);	//힌트
                } else if(option == 2) {
                    // hintPending lets the next key start the following round once the board is
                    // filled in.
                    hintPending = true;
                    hintKeyImage.setVisibility(View.GONE);
                    nextKeyImage.setVisibility(View.VISIBLE);
                    restartStage(2);
                }
                return;
            }
            else if(requestCode == 2345){
                coins = AppPrefs.getRelayPoint();
                coinText.setText(String.valueOf(coins));
                return;
            }
            else if (requestCode == 7) {
                // A return from ranking resets the game state and starts a new game in this same
                // screen.
                bestScore = GamePrefs.getBestScore();
                puzzleIndex = 0;
                chancesLeft = getChancesForLevel();
                currentWordIndex = -1;
                previousWordIndex = -1;
                shuffleTiles();
                boardGrid.setNumColumns(4);

                livesLost = 0;
                score = 0;
                continueCount = 0;
                resumedFromSave = false;
                noWordsLeft = false;

                gameFinished = false;

                int bodyIndex = GamePrefs.getBackColor() % ConfigConstants.backgrounds.length;

                startBody.setBackgroundResource(ConfigConstants.backgrounds[bodyIndex]);


                updateLifeImage();

                clearBoard();
                startRound();
                return;
            }
            else if (requestCode == 10) {
                GamePrefs.setGameSaved(false);
            } else { return; }
        } else if (requestCode != 7) { return; }

        finishGame();
    }

    /**
     * Type 1 asks to confirm leaving, code 10, and type 2 offers the hint choices, code 13. Other
     * types return without launching anything.
     */
    private void openExitScreen(int exitType) {    //밖으로 나간다.
        int requestCode = 0;
        Intent intent = new Intent();
        intent.setClass(AppContextHolder.getContext(), ExitWord_Activity.class);

        switch(exitType){
            case 1: requestCode = 10;break;
            case 2: requestCode = 13;	 break;
            default: return;
        }

        GamePrefs.setRequestCode(requestCode);

        resultLauncher.launch(intent);
    }

    /**
     * Shows a short toast for the given type. Types 1, 2 and 4 also play sound 0.
     */
    private void showMessage(int messageType) {
        String message = "";

        switch (messageType) {
            case 2:
                message = getString(R.string.puzzle_buypoint);
                playSound(0);
                break;
            case 4:
                message = getString(R.string.selecthintnum);
                playSound(0);
                break;
            case 1:
                message = getString(R.string.relay_toast_save);
                playSound(0);
                break;
            case 3:
                message = getString(R.string.loadsavedgame);
                break;
            case 5:
                message = getString(R.string.usepoint);
                break;
            case 6:
                message = getString(R.string.useanswerpoint);
                break;
            case 7:
                message = getString(R.string.checksavernumber);
                break;
        }

        WordDataUtils.makeToast(message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Draws the 16 cells straight from boardLetters and cellStates. getItem and getItemId return 0
     * for every position, and changes reach the grid through notifyDataSetChanged.
     */
    private class BoardAdapter extends BaseAdapter {

        LayoutInflater inflater;

        private BoardAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return 16;
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView cellBackground;
            TextView cellText;

            // Position p shows boardLetters[p % 4][p / 4], the same mapping onItemClick uses.
            int row = position % 4;
            int col = position / 4;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.grid_view, parent, false);
            }

            cellBackground = convertView.findViewById(R.id.char_back);
            cellText = convertView.findViewById(R.id.charbutton);

            cellText.setText(boardLetters[row][col]);
            // The modulo leaves states 0 to 3 unchanged, so the state picks both the drawable and
            // the text colour.
            int stateIndex = cellStates[position] % cellStates.length;
            cellBackground.setBackgroundResource(cellDrawableIds[stateIndex]);
            cellText.setTextColor(cellTextColors[stateIndex]);
            // Hinted cells animate only while hintCharged is set.
            if (stateIndex == 3) {
                if(hintCharged) {
                    cellText.startAnimation(appcommendAnimation);
                }
            }
            return convertView;
        }
    }
}
