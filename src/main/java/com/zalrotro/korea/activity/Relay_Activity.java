/*
 * Runs a Korean word-chain game in which the player and the computer take turns entering words
 * that must start with the previous word's last syllable or with that syllable's converted
 * initial-sound variant. A player's word is looked up by first-syllable ranges in a main
 * dictionary, then a secondary dictionary, then the player's own saved words. An accepted word is
 * scored, and a hit timer counts the points onto the score; a mission timer then makes the
 * computer answer through tryAutoAnswer. firstChar, secondChar and keyChar hold the syllable to
 * continue from, wordTagBits marks words already played, pendingPoints carries points to the
 * timers, and wrongCount ends the game at three. Rows live both in the adapter and in saveData,
 * which saveOrRestoreGame persists and rebuilds.
 */
package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.ConfigConstants;
import com.zalrotro.korea.ZalrotroApplication;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.TtsHelper;
import com.zalrotro.korea.utils.ViewCleaner;
import com.zalrotro.korea.utils.WordDataUtils;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Relay_Activity extends Activity {
    /**
     * When levelLimit equals this value, the end-of-level animation ends the game. The continue
     * button raises levelLimit to this value, and createHitTimer stops returning lives once it is
     * reached.
     */
    private static int lastLevel = 31;
    /**
     * Value that endGame puts back into levelLimit. endGame adds two bonus points when levelLimit
     * was above it, which happens after the continue button raised it.
     */
    private static int defaultLevelLimit = 11;
    /**
     * Counted player turns needed per level: advanceTurn levels up once turnCount reaches this
     * value. showRemaining displays the difference, e.g. turnCount 7 shows 3.
     */
    private static int turnsRequired = 10;
    /**
     * Score step for returning a life: createHitTimer compares the new score with roundCount times
     * this value, so with roundCount 2 the threshold is 2000.
     */
    private static int stepScoreUnit = 1000;
    /**
     * A value of 1 lets playSound play. loadSettings sets it from the sound preference, and
     * pickMissionType also needs it before making spoken announcements.
     */
    private int soundEnabled;
    /**
     * endGame sets this to 1 and a new game sets it back to 0. While it is 1, onKeyDown passes
     * keys on, and the input timer restarts instead of calling endGame again.
     */
    private int gameState;
    /**
     * Word display level from preferences. It selects the text speakWord reads and the type text a
     * secondary-dictionary row shows, and it is passed to readWordTexts.
     */
    private int displayMode;
    /**
     * loadSettings fixes this at 1. updateMissionType uses it modulo 3, and resolveRowImage maps
     * it to a stage score step.
     */
    private int difficulty;
    /**
     * Score shown while the hit animation counts up. createHitTimer copies score into it and each
     * tick adds one; the real score is raised only in the timer's onFinish.
     */
    private int roundScore;
    /**
     * Points waiting to be added to score. submitWord and the mission and bonus timers set it or
     * add to it, and the hit timer reads it when it finishes.
     */
    private int pendingPoints;
    /**
     * Length in milliseconds of the timer being built, capped differently for each kind of timer.
     */
    private int timerTotal;
    AnimationDrawable surpriseAnim;
    private ImageButton keyboardEnterButton;
    private ImageButton keyboardHintButton;
    private ImageButton playButton;
    private Button passButton;
    private Button nonPassButton;
    private Button exitButton;
    private Button continueButton;
    private TextView scoreText;
    private TextView progressPointText;
    private TextView missionText;
    private TextView surpriseMissionText;
    private ImageView outCountImage;
    private ImageView backImage;
    private ImageView levelImage;
    private ImageView missionImage;
    private ImageView surpriseImage;
    private ImageView titleLevelImage;
    private ListView relayList;
    private RelayAdapter rowAdapter;
    private ArrayList<RelayEntry> entries;
    private Context appContext;
    private RelativeLayout hintLayout;
    private RelativeLayout titleLayout;
    private RelativeLayout lastLayout;
    /**
     * Tick spacing in milliseconds for the timer being built. createHitTimer and
     * createMissionTimer shrink it when they cap timerTotal, so the number of ticks stays about
     * the same.
     */
    private int tickInterval;
    /**
     * mainTimer limits input time and hintTimer delays the hint panel. hitTimer counts points onto
     * the score, bonusTimer awards a fixed bonus when the computer is stuck, and missionTimer
     * triggers the computer's reply.
     */
    private CountDownTimer mainTimer;
    private CountDownTimer hintTimer;
    private CountDownTimer hitTimer;
    private CountDownTimer bonusTimer;
    private CountDownTimer missionTimer;
    private ProgressBar keyboardTimeBar;
    private ProgressBar progressCircle;
    /**
     * Player nickname from preferences, used as the key when endGame updates the rank table.
     */
    private String ownerId;
    /**
     * Value of the launching intent's version extra. Above 14 it enables text-to-speech; below 9
     * it hides the voice button.
     */
    private int appVersion;
    /**
     * Frame index 0..4 into missionFrames, advanced on every fifth hit tick.
     */
    private int animFrame;
    /**
     * Best score from preferences. endGame replaces it only with a score that beats it and is
     * above 999.
     */
    private int bestScore;
    /**
     * Labels for the last looked-up word type. checkWordType fills them, and submitWord may
     * overwrite them from word data.
     */
    private String typeTitle;
    private String typeDesc;
    private String typeHint;
    private Animation slideInAnim;
    private Animation translateAnim;
    private LinearLayout missionLayout;
    private EditText inputField;
    private TextView remainingText;
    private TextView hintCountText;
    private TextView comboView;
    private RelativeLayout effectContainer;
    private MediaPlayer mediaPlayer;
    private ImageView voiceButton;
    private ImageView multiVoiceButton;
    private Intent speechIntent;
    private FrameLayout armsLayout;
    private ImageButton hintArmButton;
    private ImageButton armButton3;
    private ImageButton armButton4;
    private ImageButton armButtonSaja;
    private ImageButton armInputButton;
    private ImageButton armButtonJoker;
    private ImageButton cancelArmButton;
    /**
     * Meaning text of the current row, written into the row entry and into saveData.
     */
    private String currentDisplay = " ";
    /**
     * Secondary row text, returned by readWordTexts or taken from word data. It is cleared after a
     * row is stored.
     */
    private String currentSub = " ";
    /**
     * Word of the row being built. searchAndPlayWord also overwrites it while scanning candidates.
     */
    private String currentWord = " ";
    /**
     * Last accepted player word. resetFromLastWord derives a fallback syllable from it.
     */
    private String previousWord = " ";
    /**
     * Last syllable of the latest word, the usual start for the next word. Under a joker, or
     * before the first player turn, it is set to the head of the word being typed.
     */
    private String firstChar = "";
    /**
     * Converted variant of firstChar from the initial-law table, or empty when there is none. A
     * word may also start with it.
     */
    private String secondChar = "";
    /**
     * Syllable the computer searches from and that speech results must start with. It is
     * secondChar when a variant exists and useAltChar is set, otherwise firstChar.
     */
    private String keyChar = "";
    /**
     * Shown as the input hint after each turn and inside the voice prompt. setLastSyllable sets it
     * equal to keyChar.
     */
    private String hintText = "";
    /**
     * Current mission label text, saved with the game and shown in missionText.
     */
    private String missionLabel = "";
    /**
     * Number of rows so far. fetchWordMeaning and the player branches raise it before storeRow,
     * which writes saveData row turnNumber - 1.
     */
    private int turnNumber = 0;
    /**
     * Record index of the word the computer last chose.
     */
    private int currentNumber = 3;
    /**
     * Highest level for this game. When the computer's turn comes at this level, gameOver is set.
     */
    private int levelLimit = 11;
    /**
     * One of these is picked at random when the end-of-level animation starts.
     */
    private int[] cheerImages = {R.drawable.cheer0,
            R.drawable.cheer1,
            R.drawable.cheer2,
            R.drawable.cheer3,
            R.drawable.cheer4};
    /**
     * Four images indexed by wrongCount 0..3, copied from one of the three tables below according
     * to the game type.
     */
    private int[] livesImages = new int[4];
    private int[] commonLifeImages = {
            R.drawable.n_img_common_life_01,
            R.drawable.n_img_common_life_02,
            R.drawable.n_img_common_life_03,
            R.drawable.n_img_common_life_04
    };
    private int[] fairLifeImages = {
            R.drawable.n_img_fair_life_01,
            R.drawable.n_img_fair_life_02,
            R.drawable.n_img_fair_life_03,
            R.drawable.n_img_fair_life_04
    };
    private int[] memoryLifeImages = {
            R.drawable.n_img_memory_life_01,
            R.drawable.n_img_memory_life_02,
            R.drawable.n_img_memory_life_03,
            R.drawable.n_img_memory_life_04
    };
    /**
     * Nine backgrounds indexed by themeIndex, which is kept in 0..8.
     */
    private int[] backImages = new int[]{
            R.drawable.back1,
            R.drawable.back2,
            R.drawable.back3,
            R.drawable.back4,
            R.drawable.back5,
            R.drawable.back6,
            R.drawable.back7,
            R.drawable.back8,
            R.drawable.back9
    };
    /**
     * Sub-text colour for each theme, nine entries to match themeIndex.
     */
    private int[] colorList = new int[]{
            Color.YELLOW,
            0xFF05522B,
            Color.YELLOW,
            Color.YELLOW,
            0xFF05522B,
            0xFF05522B,
            0xFF05522B,
            0xFF05522B,
            0xFF05522B
    };
    /**
     * Animation frames cycled on the mission image while points are counted.
     */
    private int[] missionFrames = new int[]{
            R.drawable.mission1,
            R.drawable.mission2,
            R.drawable.mission3,
            R.drawable.mission4,
            R.drawable.mission5
    };
    /**
     * Mission label colour for each theme. Index 6 marks a beaten best score and index 7 is the
     * normal score colour.
     */
    private int[] textColors = new int[]{
            Color.WHITE,
            Color.WHITE,
            Color.WHITE,
            Color.WHITE,
            Color.YELLOW,
            Color.WHITE,
            Color.YELLOW,
            Color.WHITE,
            Color.WHITE,
            Color.WHITE
    };
    /**
     * gridWords[i] is a first syllable and gridNums[i] is the first record that starts with it;
     * findWordRange ends the range at gridNums[i + 1] + 1. loadSettings replaces these arrays with
     * ones read from the index files, and the arrays with a 2 suffix play the same role for the
     * secondary dictionary.
     */
    private int[] gridNums = new int[2000];
    private String[] gridWords = new String[2000];
    private int[] gridNums2 = new int[2000];
    private String[] gridWords2 = new String[2000];
    /**
     * Mission labels from resources, indexed by missionType.
     */
    private String[] missionTypes = new String[8];
    /**
     * Resource texts shown as input hints: index 0 on a combo bonus, indices 1..5 for each
     * comboCount, and index 6 on a full length chain.
     */
    private String[] missionComments = new String[7];
    /**
     * Current mission. Type 0 asks for long words, types 1..5 match the byte stored in
     * missiontype.idx, and types above 5 ask for words of missionType - 3 syllables (see
     * computeScore).
     */
    private int missionType = 0;
    /**
     * Previous mission type, which pickMissionType avoids repeating.
     */
    private int lastMissionType = 0;
    /**
     * Record indices that the computer draws random opening words from.
     */
    private int[] wordIndexList = new int[1000];
    /**
     * Card key stored with the next row. It is the word's record index, 0, or 100000 for a
     * bonus-type row; the adapter turns 100000 into a fixed image.
     */
    private int currentLink = 0;
    private int score = 0;
    private int level = 0;
    /**
     * Upper grade limit for the grade loops in tryAutoAnswer, set by updateMissionType.
     */
    private int maxAttempts = 1;
    /**
     * Counted turns in the current level, compared with turnsRequired.
     */
    private int turnCount = 0;
    /**
     * minLength used in the last computer search, so the next search prefers the other length.
     */
    private int lastMinLength = 0;
    /**
     * Lives lost, 0..3. The third loss ends the game, and createHitTimer can give one life back.
     */
    private int wrongCount = 0;
    /**
     * Multiplier of stepScoreUnit for the next life-return threshold. It rises each time the
     * threshold is crossed.
     */
    private int roundCount = 1;
    /**
     * Value from preferences: 0 makes the computer open with startNewRound, 1 lets the player
     * open.
     */
    private int turnMode = 0;
    /**
     * Stays 0 until the player submits a word. While it is 0, any starting syllable is accepted
     * and the back key exits without a dialog.
     */
    private int humanFirst = 0;
    private int startLevel = 0;
    /**
     * Flipped by every advanceTurn call. Together with turnMode, it decides which calls count
     * toward turnCount.
     */
    private int turnFlag = 0;
    /**
     * Row number whose meaning view is drawn selected, or -1 for none.
     */
    private int selectedIndex = -1;
    private int hitCount = 0;
    /**
     * Row layout choice read by rowLayout.
     */
    private int listStyle = 0;
    /**
     * Number of distinct words used at least once, kept in preferences by incrementBookmark.
     */
    private int bookmarkCount = 0;
    /**
     * True while a whole-word computer mission is shown. It blocks another such mission and makes
     * the hint reveal that word.
     */
    private boolean customMissionActive = false;
    /**
     * True while the panel offering to save an unknown word is open.
     */
    private boolean hintShowing = false;
    private boolean levelUpPending = false;
    private boolean gameOver = false;
    /**
     * True from a hint request until the hint panel is closed.
     */
    private boolean hintRequested = false;
    /**
     * True once the current hint has been paid for. Reopening the hint then costs nothing, and the
     * pass button does not take a life.
     */
    private boolean hintPassed = false;
    /**
     * Item count spent on hints and arms. After each change it is stored through AppPrefs and
     * SecurityFileManager.
     */
    private int hintCount = 0;
    private int themeIndex = 0;
    /**
     * Game mode from preferences. Mode 4 is turned into 0 with hintsDisabled set, and modes other
     * than 0 and 3 get larger bonuses and stricter hint passing.
     */
    private int gameType = 0;
    /**
     * One slot per word length, where slot = length - 2 capped at 13. A slot is set when that
     * length has been played since the last reset.
     */
    private int[] comboFlags = new int[15];
    /**
     * Digits of the game rule string, one flag each, read by loadWordTypeSettings.
     */
    private int[] settingFlags = new int[7];
    private int settingCount = 7;
    /**
     * Messages shown when a word of a locked type is rejected, indexed by wordTypeIndex.
     */
    private String[] wordTypeLabels = new String[13];
    /**
     * Number of mission hits in a row, 0..5, used as a score multiplier.
     */
    private int comboCount = 0;
    /**
     * Lengths played toward the current chain, shown in comboView.
     */
    private String comboText = "";
    /**
     * True when the last bonusScore call granted a chain bonus. setHintText then prefixes the
     * combo comment.
     */
    private boolean comboBonus = false;
    /**
     * Set once roundScore passes bestScore, so the score colour changes only once per game.
     */
    private boolean topScoreReached = false;
    /**
     * Makes the next refreshLevelImage call animate the life image and play a ding after a life is
     * returned.
     */
    private boolean pendingEffect = false;
    /**
     * Set when pickMissionType chooses a mission and cleared by submitWord. While it is set,
     * pickMissionType keeps the current mission.
     */
    private boolean missionPending = false;
    /**
     * Rule flag 6. It lets prepareTurn call launchChosengMission.
     */
    private boolean chosengMissionEnabled = false;
    /**
     * Rule flag 0. It lets the converted syllable be used as keyChar and as a fallback start.
     */
    private boolean useAltChar = false;
    /**
     * Rule flags 1..5 that allow word types. isWordTypeUnlocked shows which type bytes each flag
     * covers.
     */
    private boolean unlockedType2 = false;
    private boolean unlockedType1 = false;
    private boolean unlockedType5 = false;
    private boolean unlockedType3 = false;
    private boolean unlockedType6 = false;
    /**
     * Set for game type 4. A repeated word then costs a life, while an unknown word does not.
     */
    private boolean hintsDisabled = false;
    /**
     * Toggled by the play button. True means the game was saved for later.
     */
    private boolean playing = false;
    /**
     * Set when restoring a saved game throws, so onCreate starts a fresh game instead.
     */
    private boolean loadFailed = false;
    /**
     * Type code from the last checkWordType call: digits as read, N as 10, S as 11, M as 12, and 0
     * on error.
     */
    private int wordTypeIndex = 0;
    /**
     * Unknown word offered for saving; the pass button saves it.
     */
    private String pendingWord = "wordtest";
    /**
     * True when text-to-speech was set up in onCreate. It gates speakWord and the mission
     * announcements.
     */
    private boolean speechEnabled = false;
    /**
     * One byte per main-dictionary record; the value 8 marks the record as played in this game.
     * The array is saved and loaded as one block.
     */
    private byte[] wordTagBits = new byte[95001];
    /**
     * The player's saved words in file order; the first myWordCount entries are valid.
     */
    private String[] myWords = new String[1002];
    /**
     * Played marks for saved words, using the same value-8 convention as wordTagBits.
     */
    private byte[] myWordTags = new byte[1002];
    /**
     * Secondary-dictionary indices played in this game, at slots 1..savedAddrCount. accessWordTag
     * mode 6 increments the count before storing, so it does not write slot 0.
     */
    private int[] savedAddrs = new int[1100];
    private int savedAddrCount = 0;
    /**
     * Number of saved words, capped at 1000 and stored in preferences.
     */
    private int myWordCount = 0;
    /**
     * Last word saved, so the same word is not offered or saved twice in a row.
     */
    private String lastMyWord = "";
    /**
     * Twenty single-syllable missions from resources. initViews shuffles them once, and
     * showMission takes them in turn.
     */
    private String[] missionChars = new String[20];
    /**
     * Text of the active mission: one character for a syllable mission, or a whole word for a
     * computer mission.
     */
    private String currentMission = "";
    /**
     * True while a mission banner is shown. prepareTurn only shows a new banner when this is
     * false.
     */
    private boolean missionShown = true;
    /**
     * Position in missionChars of the syllable mission last shown.
     */
    private int missionIndex = 0;
    /**
     * Length of the input timer in milliseconds.
     */
    private int roundTimeMs = 300000;
    /**
     * When this is 1, createHitTimer halves real awards.
     */
    private int doublePoints = 0;
    /**
     * Points counted per hit tick; it rises above 1 when the hit timer is capped at five seconds.
     */
    private int tickMultiplier = 1;
    /**
     * Seconds counted by the input timer since the last reset. It also sets the speed bonus in
     * createMissionTimer.
     */
    private int idleTicks = 0;
    /**
     * Number of input ticks allowed, also used as the maximum of the time bar.
     */
    private int maxIdle = 0;
    // 두음법칙 변환표 (initialLawFrom[i] -> initialLawTo[i])
    private String[] initialLawFrom = {"\ub140", "\ub141", "\ub144", "\ub150", "\ub155", "\ub1e8", "\ub274", "\ub77c", "\ub77d",
            "\ub780", "\ub784", "\ub78c", "\ub78d", "\ub791", "\ub798", "\ub7ad", "\ub7b5", "\ub7c9", "\ub824",
            "\ub825", "\ub828", "\ub82c", "\ub834", "\ub835", "\ub839", "\ub840", "\ub85c", "\ub85d", "\ub860",
            "\ub871", "\ub8b0", "\ub8cc", "\ub8e1", "\ub8e8", "\ub958", "\ub959", "\ub95c", "\ub960", "\ub96d",
            "\ub975", "\ub984", "\ub985", "\ub989", "\ub9ac", "\ub9b0", "\ub9bc", "\ub9bd"};
    /**
     * Initial-law pairs: initialLawFrom[i] converts to initialLawTo[i]. lookupKoreanInitial
     * searches the first array and returns the entry at the same index, so both arrays must keep
     * the same length and order.
     */
    private String[] initialLawTo = {"\uc5ec", "\uc5ed", "\uc5f0", "\uc5fc", "\uc601", "\uc694", "\uc720", "\ub098", "\ub099",
            "\ub09c", "\ub0a0", "\ub0a8", "\ub0a9", "\ub0ad", "\ub0b4", "\ub0c9", "\uc57d", "\uc591", "\uc5ec",
            "\uc5ed", "\uc5f0", "\uc5f4", "\uc5fc", "\uc5fd", "\uc601", "\uc608", "\ub178", "\ub179", "\ub17c",
            "\ub18d", "\ub1cc", "\uc694", "\uc6a9", "\ub204", "\uc720", "\uc721", "\uc724", "\uc728", "\uc735",
            "\ub291", "\ub2a0", "\ub2a1", "\ub2a5", "\uc774", "\uc778", "\uc784", "\uc785"};
    private int reserveCount = 0;
    /**
     * Player stage shown by the title badge, kept in preferences and capped at 51.
     */
    private int levelValue = 0;
    /**
     * Lets resolveRowImage raise the stage at most once per game.
     */
    private boolean levelRaised = false;
    /**
     * Seven text columns by 1100 rows. Rows 0..turnNumber - 1 mirror the list rows (speaker,
     * number, word, meaning, sub text, level, link); while saving, rows count and count + 1 hold
     * the game state.
     */
    private String[][] saveData;
    private String speechText;
    /**
     * Request code for the speech recognizer activity, matched in onActivityResult.
     */
    private int speechRequestCode;
    private boolean speechListening;
    /**
     * Up to ten recognizer results, compacted in place as they are filtered.
     */
    private String[] speechResults;
    /**
     * Messages for recognizer result codes 0..9, with entry 10 used for any other code.
     */
    private String[] speechErrors;
    /**
     * Position of the speech result currently shown, advanced by the cycle button.
     */
    private int resultIndex;
    /**
     * Number of valid entries in speechResults after the last filtering step.
     */
    private int speechResultCount;
    /**
     * Number of results kept by addSpeechResult in the last filtering pass.
     */
    private int speechMatchCount;
    /**
     * Pressed images for the arm button: index 0 means no arm, and indices 1..4 are the four arms.
     */
    private int[] armImages;
    /**
     * Selected arm: 0 none, 1 three-syllable words, 2 four-syllable words, and 3 the g_arm_saja
     * arm, which needs mission type 4 (see matchesMission).
     */
    private int armType;
    /**
     * Arm chosen the previous time. Choosing the same arm again is not charged.
     */
    private int lastArmType;
    /**
     * Lets the next word start with any syllable.
     */
    private boolean jokerActive;
    /**
     * True while the arm menu is open. submitWord closes the menu when this is set.
     */
    private boolean armMenuOpen;
    /**
     * When true, one item is charged once the next word is accepted.
     */
    private boolean armUsed;
    /**
     * Set when checkWordType meets type S. The next secondary-dictionary row then gets link
     * 100000, and the adapter clears this flag.
     */
    private boolean bonusMode;
    private long startTime;
    /**
     * Seven 0/1 flags, one per web visit slot, stored as a digit string.
     */
    private int[] visitFlags;
    /**
     * Visit slot that the current row or tap refers to.
     */
    private int visitIndex;

    /**
     * Handles the arm buttons. Each arm sets armType and the index of its pressed image, and
     * choosing the same arm as last time is not charged again. The joker sets jokerActive and is
     * charged, and cancel clears the arm. The menu is hidden afterwards in every case, and the
     * item itself is charged later by useArmIfPending.
     */
    View.OnClickListener armClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            armUsed = true;
            int armNum = 0;
            switch (v.getId()) {
                case R.id.g_arm_3:
                    armType = 1;
                    if (lastArmType == armType) {
                        armUsed = false;
                    }
                    armNum = 1;
                    break;
                case R.id.g_arm_4:
                    armType = 2;
                    if (lastArmType == armType) {
                        armUsed = false;
                    }
                    armNum = 2;
                    break;
                case R.id.g_arm_joker:
                    jokerActive = true;
                    armNum = 4;
                    break;
                case R.id.g_arm_saja:
                    armType = 3;
                    if (lastArmType == armType) {
                        armUsed = false;
                    }
                    armNum = 3;
                    break;
                case R.id.g_mission_cancel:
                    armType = 0;
                    armMenuOpen = false;
                    armUsed = false;
                    armsLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
            // Recorded even for the joker, which leaves armType as it was.
            lastArmType = armType;
            // Cancel and unknown ids leave armNum at 0, which shows the empty image.
            armInputButton.setBackgroundResource(armImages[armNum]);
            // Runs after every branch, so cancel ends with the menu GONE rather than INVISIBLE.
            armsLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Runs on each edit of the input field. Any edit closes a requested hint panel. An edit made
     * while the field holds fewer than two characters closes the save-word prompt and ends the
     * game if three lives are gone. Returning null keeps the edit; returning empty text drops it.
     */
    private InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (hintRequested) {
                hintLayout.setVisibility(View.INVISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                if (missionShown) {
                    missionLayout.setVisibility(View.VISIBLE);
                }
                hintRequested = false;
            }

            // Length of the text before this edit is applied.
            int inputStringLength = inputField.getText().toString().length();
            if (hintShowing && inputStringLength < 2) {
                hintLayout.setVisibility(View.INVISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                if (missionShown) {
                    missionLayout.setVisibility(View.VISIBLE);
                }
                hintShowing = false;
                if (wrongCount > 2) {
                    endGame(2);
                }
            }

            // 20자 미만이고 게임이 끝나지 않았으면 입력 허용
            if (inputField.length() < 20 && !gameOver) {
                return null;
            }
            return "";
        }
    };

    /**
     * Row taps do nothing while a panel is open. Records whose use index is 1001 or 1002 open a
     * web visit once per slot; any other row becomes selected and is spoken.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            if (hintShowing || hintRequested) {
                return;
            }
            RelayEntry entry = entries.get(position);
            String word = entry.getWord();
            String meaning = entry.getMeaning();
            String sentence = entry.getSentence();
            int cardKey = entry.getCardKey();

            switch (WordDataUtils.readUseIndex(cardKey, 0)) {
                // Records with use index 1001 use slot 0 and open state 11. tryVisitWebView
                // refuses when the slot is already visited.
                case 1001:
                    visitIndex = 0;
                    if (visitFlags[visitIndex] < 1) {
                        tryVisitWebView(11);
                    }
                    break;
                case 1002:
                    // For 1002 records, the slot number is field 4 of the word data. The flag is
                    // set at once so a second tap is ignored, and refreshVisit later persists it.
                    visitIndex = Integer.parseInt(WordDataUtils.readWordData(cardKey, 4));
                    if (visitFlags[visitIndex] < 1) {
                        tryVisitWebView(visitIndex);
                        visitFlags[visitIndex] = 1;
                    }
                    break;
                default:
                    // Row numbers start at 1, so position 0 matches row number 1.
                    selectedIndex = position + 1;
                    if (appVersion > 14) {
                        speakWord(word, meaning, sentence);
                    }
                    // Redraws the rows so the selected meaning view updates.
                    rowAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * Sets up the speech, arm and save buffers. initViews later replaces the seven visit flags
     * with those from preferences.
     */
    public Relay_Activity() {
        saveData = new String[7][1100];
        speechText = "";
        speechRequestCode = 999;
        speechListening = false;
        speechResults = new String[10];
        speechErrors = new String[11];
        resultIndex = 0;
        speechResultCount = 0;
        speechMatchCount = 0;
        armImages = new int[]{
                R.drawable.null_null,
                R.drawable.arm_3_press,
                R.drawable.arm_4_press,
                R.drawable.arm_saja_press,
                R.drawable.arm_joker_press
        };
        armType = 0;
        lastArmType = 0;
        jokerActive = false;
        armMenuOpen = false;
        armUsed = false;
        bonusMode = false;
        startTime = 0L;
        visitFlags = new int[]{0, 0, 0, 0, 0, 0, 0};
        visitIndex = 0;
    }

    /**
     * Fills myWords from fixed 20-byte records in myword.dat, reading myWordCount records. The
     * count must already be set, which loadWordTypeSettings does before calling this. If reading
     * fails, the loaded words are blanked and the count drops to 0.
     */
    private void loadMyWords() {
        String savePath = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/myword.dat";
        byte[] binData = new byte[20];
        // Slot 0 holds a blank when no words are read.
        this.myWords[0] = " ";
        try {
            RandomAccessFile rf = new RandomAccessFile(savePath, "r");
            for (int i = 0; i < this.myWordCount; i++) {
                rf.seek(i * 20);
                rf.read(binData, 0, 20);
                // Bytes are decoded as KSC5601 text and trimmed of their space padding.
                String str = WordDataUtils.decodeKsc(binData, 0, 19);
                this.myWords[i] = str.trim();
            }
            rf.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            for (int i = 0; i < this.myWordCount; i++) {
                this.myWords[i] = "";
            }
            this.myWordCount = 0;
        }
    }

    /**
     * Opens Choseng_Activity as a bonus mission. It needs at least 200 points, four counted turns,
     * and a turnNumber that is a multiple of 15 or 16 (e.g. 30 or 32, but not 31). The level
     * chooses the mission type and time, and the keyboard and input timer are stopped. The result
     * arrives with code 2000 and is scored in onActivityResult.
     */
    private void launchChosengMission() {
        int mType = new Random().nextInt(6);
        if (roundScore >= 200 && turnCount >= 4) {
            boolean onTurn = turnNumber % 15 == 0 || turnNumber % 16 == 0;
            if (!onTurn) {
                return;
            }
            int mTime = 60;
            // Levels 0 and 1 get type 2 with 90 seconds. Levels 2 to 4 replace types 0 and 4 with
            // 2 or 3.
            switch (level) {
                case 0:
                case 1:
                    mType = 2;
                    mTime = 90;
                    break;
                case 2:
                case 3:
                    if (mType == 0 || mType == 4) {
                        mType = 2;
                    }
                    break;
                case 4:
                    if (mType == 0 || mType == 4) {
                        mType = 3;
                    }
                    break;
                default:
                    break;
            }

            try {
                InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(inputField.getWindowToken(), 0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Applies the low-level rule, type 2, to any level below 1.
            if (level < 1) {
                mType = 2;
            }

            // Stops the input timer so no life is lost while the other screen is open.
            if (mainTimer != null) {
                mainTimer.cancel();
                idleTicks = 0;
            }
            Intent intent = new Intent(this, Choseng_Activity.class);
            intent.putExtra("imission", mType);
            intent.putExtra("itime", mTime);
            startActivityForResult(intent, 2000);
        }
    }

    /**
     * Drops the current list, adapter and entries, then binds a new empty adapter to the list
     * view. It is called before rows are rebuilt from a saved file.
     */
    private void setupRelayList() {
        if (relayList != null) {
            relayList.clearChoices();
            relayList = null;
        }
        if (rowAdapter != null) {
            rowAdapter.clear();
            rowAdapter = null;
        }
        if (entries != null) {
            entries.clear();
            entries = null;
        }
        relayList = (ListView) findViewById(R.id.g_lv_relay);
        entries = new ArrayList<>();
        rowAdapter = new RelayAdapter(getApplicationContext(), rowLayout(), entries);
        relayList.setAdapter(rowAdapter);
        relayList.setOnItemClickListener(itemClickListener);
    }

    /**
     * Builds the recognizer intent for Korean. If building it throws, the voice button is hidden.
     */
    private void setupSpeechIntent() {
        try {
            this.speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            this.speechIntent.putExtra("calling_package", this.getPackageName());
            this.speechIntent.putExtra("android.speech.extra.LANGUAGE", "ko-KR");
        } catch (Exception ex) {
            ex.printStackTrace();
            voiceButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Filters recognizer results in three passes, each compacting speechResults in place. The
     * first pass drops results containing a hyphen or space. The second keeps results that start
     * with keyChar; any start is kept under a joker or before the player's first word. The third
     * keeps results that pass validateWordLength. The first survivor goes into the input field,
     * and with more than one survivor the cycle button replaces the voice button.
     */
    private void processSpeechResults() {
        // '-' 나 공백이 든 결과는 제외
        int kept = 0;
        int i = 0;
        // The try block ends the pass on a missing result, as if the list had ended there.
        while (true) {
            try {
                if (i >= speechResultCount) {
                    break;
                }
                boolean hasSeparator = speechResults[i].contains("-") || speechResults[i].contains(" ");
                if (!hasSeparator) {
                    speechResults[kept] = speechResults[i];
                    kept++;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                break;
            }
            i++;
        }
        speechResultCount = kept;

        // 이어야 할 글자로 시작하는 결과만 남김
        kept = 0;
        try {
            for (i = 0; i < speechResultCount; i++) {
                // Compares only the first character, ignoring case.
                String head = speechResults[i].substring(0, 1);
                if (jokerActive || keyChar.equalsIgnoreCase(head) || humanFirst == 0) {
                    speechResults[kept] = speechResults[i];
                    kept++;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        speechResultCount = kept;

        // addSpeechResult writes matches from slot 0 again, so the list is compacted a third time.
        speechMatchCount = 0;
        for (i = 0; i < speechResultCount; i++) {
            addSpeechResult(speechResults[i], i);
        }
        speechResultCount = speechMatchCount;

        if (speechResultCount > 0) {
            speechText = speechResults[0];
            inputField.setText(speechResults[0]);
        } else {
            // No usable result: the player is prompted and the microphone is shown as off.
            Toast toast = WordDataUtils.makeToast(this.getResources().getString(R.string.tell), Toast.LENGTH_SHORT);
            voiceButton.setImageResource(R.drawable.mike_off);
            toast.show();
        }
        if (speechResultCount > 1) {
            multiVoiceButton.setVisibility(View.VISIBLE);
            voiceButton.setVisibility(View.INVISIBLE);
        } else {
            multiVoiceButton.setVisibility(View.INVISIBLE);
            voiceButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Records that a word was played. turnFlag flips on every call, so turnCount rises on every
     * second call; turnMode picks which calls, so that with strict alternation it counts the
     * player's words. When turnCount reaches turnsRequired on a call made with turnFlag 1 below
     * the level limit, the level rises, a new mission is picked and the counter restarts. Returns
     * 1.
     */
    private int advanceTurn(int newWordIndex, int turnFlagRule) {
        if ((this.turnFlag == 1 && this.turnMode == 0) ||
                (this.turnFlag == 0 && this.turnMode == 1)) {
            this.turnCount = this.turnCount + 1;
        }

        // Example: with turnMode 0, the player's tenth counted word makes turnCount 10 while
        // turnFlag is 1, so the level goes from 2 to 3.
        if (this.turnCount >= turnsRequired && this.turnFlag == 1 && this.level < this.levelLimit) {
            this.turnCount = 0;
            this.customMissionActive = false;
            this.level = this.level + 1;
            this.comboCount = 0;
            this.levelUpPending = true;
            pickMissionType();
            setHintText(this.getString(R.string.gradeup), 0);
        }

        // Shows the count before the flip; right after a level-up this displays turnsRequired.
        this.showRemaining(this.turnCount);
        if (this.turnFlag == 0) {
            this.turnFlag = 1;
        } else {
            this.turnFlag = 0;
        }

        this.refreshLevelImage();
        return 1;
    }

    /**
     * Computer move from startChar. It starts at a random record in the syllable's range and walks
     * the range circularly, trying each record at most once. A record qualifies when it is
     * unplayed, its grade is within missionLimit, its type is allowed, its stored first syllable
     * equals startChar, its word has at least minLength syllables, and it fits the selected arm.
     * The first match is marked played, counted as a turn and stored in currentNumber, with its
     * meaning in currentDisplay. Returns 1 on success and 0 when nothing qualifies.
     */
    private int searchAndPlayWord(String startChar, int missionLimit, int minLength) {
        Random random = new Random();

        int[] idx = findWordRange(startChar);
        int startIndex = idx[0];
        int endIndex = idx[1];
        int wordCnt = endIndex - startIndex;

        // No range exists for this syllable, e.g. when it is not in gridWords.
        if (wordCnt < 1) {
            return 0;
        }

        int newWordIndex;
        try {
            // Example: a range of 100..131 gives 31 candidates and a random start in 100..130.
            newWordIndex = random.nextInt(wordCnt) + startIndex;
        } catch (Exception ex) {
            ex.printStackTrace();
            newWordIndex = startIndex;
        }

        isWordTypeUnlocked(newWordIndex);

        int tried = 0;
        while (tried < wordCnt) {
            byte tag = this.accessWordTag(0, newWordIndex);
            boolean unlocked = this.isWordTypeUnlocked(newWordIndex);
            String gradeWord = this.lookupGradeWord(newWordIndex, missionLimit);
            boolean usable = tag == 1 && gradeWord.length() > 0 && unlocked;
            // Rejects records whose stored first syllable differs from the range's key.
            if (!WordDataUtils.readFirstDat(newWordIndex).equals(startChar)) {
                usable = false;
            }
            if (usable) {
                // currentWord is overwritten while scanning, even when no word is chosen in the
                // end.
                currentWord = WordDataUtils.readRelayLine(newWordIndex, 1);
                // minLength is 2 or 3, chosen by tryAutoAnswer; shorter words are skipped.
                if (currentWord.length() < minLength) {
                    usable = false;
                }
            }
            if (usable) {
                currentWord = WordDataUtils.readRelayLine(newWordIndex, 1);
                if (this.matchesMission(newWordIndex, currentWord)) {
                    this.accessWordTag(1, newWordIndex);
                    this.advanceTurn(newWordIndex, 0);
                    this.currentNumber = newWordIndex;
                    // fetchWordMeaning also raises turnNumber, which the caller's later storeRow
                    // call relies on.
                    this.currentDisplay = this.fetchWordMeaning(newWordIndex);
                    return 1;
                }
            }
            tried++;
            // Wraps past endIndex back to the start of the range.
            if (++newWordIndex > endIndex) {
                newWordIndex = startIndex;
            }
        }
        return 0;
    }

    /**
     * Scans the range of startChar from its first record, checking at most wordCount records.
     * Returns the first unplayed, allowed word with a grade up to missionLimit, or "0" when there
     * is none. With checkScore, the word must also fit the current mission (computeScore above 5).
     * Unlike searchAndPlayWord, it neither marks nor plays the word; its result feeds hints and
     * computer missions.
     */
    private String findMatchingWord(int missionLimit, String startChar, boolean checkScore) {
        String found = "";
        int[] idx = findWordRange(startChar);
        int startIndex = idx[0];
        int endIndex = idx[1];
        int wordCount = endIndex - startIndex;

        // An empty range starts at record 0, and the loop below does not run.
        int wordIndex = wordCount < 1 ? 0 : startIndex;
        isWordTypeUnlocked(wordIndex);

        for (int n = 0; n < wordCount; n++) {
            byte tag = accessWordTag(0, wordIndex);
            boolean unlocked = isWordTypeUnlocked(wordIndex);
            String gradeWord = lookupGradeWord(wordIndex, missionLimit);
            boolean usable = tag == 1 && gradeWord.length() > 0 && unlocked;
            String head = WordDataUtils.readFirstDat(wordIndex);
            if (usable) {
                if (head.equals(startChar)) {
                    found = WordDataUtils.readRelayLine(wordIndex, 1);
                    if (checkScore) {
                        usable = computeScore(wordIndex, found) > 5;
                    }
                } else {
                    usable = false;
                }
            }
            if (usable) {
                return found;
            }
            if (++wordIndex > endIndex) {
                wordIndex = startIndex;
            }
        }
        return "0";
    }

    /**
     * Looks for a word starting with firstChar. If that fails and the alternative start is
     * allowed, it looks from secondChar. A real word has more than one syllable, so length > 1
     * tells it apart from the "0" result.
     */
    private String pickWord(int missionLimit, boolean checkScore) {
        String word = this.findMatchingWord(missionLimit, this.firstChar, checkScore);
        if (word.length() > 1) {
            return word;
        }
        if (this.secondChar.length() >= 1 && this.useAltChar) {
            return this.findMatchingWord(missionLimit, this.secondChar, checkScore);
        }
        return word;
    }

    /**
     * Makes the word's last syllable the next start. firstChar becomes that syllable. In mode 0,
     * secondChar becomes its initial-law variant (empty otherwise, or when there is none). keyChar
     * and hintText take the variant when it exists and useAltChar is set, otherwise firstChar.
     * Returns the new firstChar.
     */
    private String setLastSyllable(String word, int mode) {
        int length = word.trim().length();
        int lastIndex = length - 1;
        try {
            this.firstChar = word.substring(lastIndex, length);
            this.secondChar = mode == 0 ? this.lookupKoreanInitial(this.firstChar) : "";
            String key;
            if (this.secondChar.trim().length() > 0 && this.useAltChar) {
                this.keyChar = this.secondChar;
                key = this.secondChar;
            } else {
                this.keyChar = this.firstChar;
                key = this.firstChar;
            }
            this.hintText = key;
        } catch (Exception ex) {
            ex.printStackTrace();
            this.firstChar = word.substring(lastIndex, length);
            this.keyChar = this.firstChar;
        }
        // Clears the sub text so it does not carry over into the next row.
        this.currentSub = "";
        return this.firstChar;
    }

    /**
     * Sets maxAttempts, the highest grade tryAutoAnswer searches. Mode 0 sets the base for
     * difficulty % 3: 3, 4 or 7. Other modes add the level, capped at 8 for rules 0 and 1 and at 9
     * for rule 2. Arm 3 forces 9.
     */
    private void updateMissionType(int mode) {
        int rule = this.difficulty % 3;
        switch (this.armType == 3 ? 3 : rule) {
            case 0:
                if (mode == 0) {
                    this.maxAttempts = 3;
                    return;
                }
                // Rule 0 uses level + 1, e.g. level 5 gives 6. Above level 7 the break sets 8.
                this.maxAttempts = this.level + 1;
                if (this.level > 7) {
                    break;
                }
                return;
            case 1:
                if (mode == 0) {
                    this.maxAttempts = 4;
                    return;
                }
                // Rules 1 and 2 add the level to the current value, so repeated calls make it
                // grow. Base 4 at level 3 gives 7; a later call at level 5 gives 12, which is
                // capped to 8.
                this.maxAttempts = this.level + this.maxAttempts;
                if (this.maxAttempts > 8) {
                    break;
                }
                return;
            case 2:
                if (mode == 0) {
                    this.maxAttempts = 7;
                    return;
                }
                this.maxAttempts = this.level + this.maxAttempts;
                if (this.maxAttempts > 9) {
                    this.maxAttempts = 9;
                }
                return;
            default:
                // Reached when armType is 3.
                this.maxAttempts = 9;
                return;
        }
        // Cap for rules 0 and 1, reached through the break statements.
        this.maxAttempts = 8;
    }

    /**
     * Gives feedback on a submission. Type 1 is a repeated word. Type 2 is a word found in no
     * dictionary whose last syllable can still be continued. Type 3 is a wrong starting syllable,
     * and type 4 is a word whose last syllable starts no word. Types 5 and 6 report a saved or
     * cancelled game. Each case plays a sound; cases that end with break also clear the input
     * field, while returning cases keep the text.
     */
    private void showMessage(int inType, String word) {
        switch (inType) {
            case 1:
                this.playSound(2);
                WordDataUtils.makeToast(this.getString(R.string.relay_toast_duplicate), Toast.LENGTH_SHORT).show();
                // In memory mode, a repeated word costs a life.
                if (this.hintsDisabled) {
                    this.wrongCount = this.wrongCount + 1;
                    this.refreshLevelImage();
                }
                break;
            case 2:
                this.playSound(3);
                if (this.hintsDisabled) {
                    WordDataUtils.makeToast(this.getString(R.string.relay_toast_wrong), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The word was just saved as the player's own, so it is not offered again.
                if (this.lastMyWord.equals(word.trim())) {
                    return;
                }
                // Toasts stop after the second lost life.
                if (this.wrongCount < 2) {
                    WordDataUtils.makeToast(this.getString(R.string.relay_toast_wrong), Toast.LENGTH_SHORT).show();
                }
                if (!this.hintShowing && !this.hintRequested) {
                    // 사전에 없는 단어: 내 단어로 추가할지 묻는다
                    this.hintShowing = true;
                    Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.slide_in_down);
                    this.hintLayout.startAnimation(animation);
                    // The save-word panel reuses the hint layout, and pendingWord holds the word
                    // for the pass button.
                    this.titleLayout.setVisibility(View.INVISIBLE);
                    this.nonPassButton.setVisibility(View.VISIBLE);
                    this.hintLayout.setVisibility(View.VISIBLE);
                    ((ImageView) this.findViewById(R.id.hintimage)).setVisibility(View.GONE);
                    TextView hintNumText = (TextView) this.findViewById(R.id.iv_hint_num);
                    TextView hintMessage = (TextView) this.findViewById(R.id.tv_hint_msg);
                    hintNumText.setText(this.getString(R.string.addword));
                    hintMessage.setText(word);
                    this.pendingWord = word;
                }
                return;
            case 3:
                this.playSound(3);
                if (this.wrongCount < 2) {
                    WordDataUtils.makeToast(this.getString(R.string.not_found), Toast.LENGTH_SHORT).show();
                }
                return;
            case 4:
                this.playSound(3);
                if (this.wrongCount < 2) {
                    WordDataUtils.makeToast(this.getString(R.string.relay_toast_no), Toast.LENGTH_SHORT).show();
                }
                return;
            case 5:
                this.playSound(2);
                WordDataUtils.makeToast(this.getString(R.string.relay_toast_save), Toast.LENGTH_SHORT).show();
                break;
            case 6:
                this.playSound(2);
                WordDataUtils.makeToast(this.getString(R.string.relay_toast_cancel), Toast.LENGTH_SHORT).show();
                break;
            default:
                return;
        }
        this.inputField.setText("");
    }

    /**
     * 음성인식 결과 단어들을 speechResults 배열에 넣고 후처리
     */
    private void handleSpeechIntent(Intent data) {
        // speechResultCount first takes the full list size; processSpeechResults then narrows it
        // down.
        try {
            ArrayList<String> results = data.getStringArrayListExtra("android.speech.extra.RESULTS");
            String[] words = new String[results.size()];
            results.toArray(words);
            this.speechResultCount = results.size();
            for (int i = 0; i < speechResultCount; ++i) {
                this.speechResults[i] = words[i].trim();
                if (i > 9) {
                    break;
                }
            }
            processSpeechResults();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Runs after both success and failure, so the voice button can be pressed again.
        this.speechListening = false;
        this.voiceButton.setImageResource(R.drawable.mike_off);
    }

    /**
     * Shows a word's picture. Image id 1002 becomes 1003 when the current visit slot has not been
     * visited. copySoundClip returns a file path or "-1"; a "-1" path or an exception hides the
     * view.
     */
    private void loadWordImage(ImageView view, int imageId) {
        if (imageId == 1002) {
            if (this.visitFlags[visitIndex] > 0) {
                imageId = 1002;
            } else {
                imageId = 1003;
            }
        }

        String path = WordDataUtils.copySoundClip(imageId, 3);
        try {
            if (path.equals("-1")) {
                view.setVisibility(View.INVISIBLE);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                // Clears the old bitmap before setting the new one on a recycled row.
                view.setImageBitmap(null);
                view.setImageBitmap(bitmap);
            }
        } catch (Exception ex) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets the text as spannable and colours the first occurrence of part. A null part becomes
     * empty, which matches at index 0 with zero length.
     */
    private static void highlightText(TextView view, String text, String part, int color) {
        view.setText(text, TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) view.getText();
        if (part == null) {
            part = "";
        }
        int start = text.indexOf(part);
        if (start > -1) {
            spannable.setSpan(new ForegroundColorSpan(color), start, part.length() + start, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Speaks one of the row's texts when speech is on. displayMode picks the meaning, sentence or
     * word, and the mode code passed to TtsHelper.speak. Errors are logged and ignored.
     */
    private void speakWord(String word, String meaning, String sentence) {
        try {
            if (this.speechEnabled) {
                switch (displayMode) {
                    case 0:
                    case 6:
                        TtsHelper.speak(meaning, 1.0F, 0);
                        break;
                    case 4:
                        TtsHelper.speak(sentence, 1.0F, 0);
                        break;
                    case 5:
                        TtsHelper.speak(sentence, 1.0F, 2);
                        break;
                    case 7:
                    case 9:
                        TtsHelper.speak(meaning, 1.0F, 2);
                        break;
                    case 8:
                        TtsHelper.speak(meaning, 1.0F, 4);
                        break;
                    default:
                        TtsHelper.speak(word, 1.0F, 1);
                        break;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Linear search of gridWords for firstChar. Returns {gridNums[i], gridNums[i + 1] + 1}, e.g.
     * {120, 205} when the next entry is 204. Returns {0, 0} when the syllable is absent or a
     * lookup throws.
     */
    private int[] findWordRange(String firstChar) {
        int[] range = new int[]{0, 0};
        try {
            for (int i = 0; i < this.gridWords.length; ++i) {
                if (firstChar.compareTo(this.gridWords[i]) == 0) {
                    range[0] = this.gridNums[i];
                    range[1] = this.gridNums[i + 1] + 1;
                    return range;
                }
            }
            return range;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return range;
    }

    /**
     * Mission score for a word: 50 when it fits missionType, otherwise 5. Types 1..5 compare the
     * word's byte in missiontype.idx. Types above 5 compare length + 3, so type 7 wants four
     * syllables. With no mission, five or more syllables score 50.
     */
    private int computeScore(int wordIndex, String word) {
        int score = 5;
        if (missionType != 0) {
            int value;
            if (missionType > 5) {
                value = word.length() + 3;
            } else {
                value = this.readMissionType(wordIndex);
            }
            if (value == missionType) {
                score = 50;
            }
        } else if (word.length() + 3 >= 8) {
            score = 50;
        }
        return score;
    }

    /**
     * Computer opens a game with a random unplayed word. It marks the word, counts a turn, picks a
     * mission, adds the row and sets the next syllable, then starts the player's turn.
     */
    private void startNewRound() {
        currentNumber = this.pickRandomWordIndex();
        currentWord = WordDataUtils.readRelayLine(currentNumber, 1);
        this.accessWordTag(1, currentNumber);
        this.advanceTurn(currentNumber, 0);
        this.pickMissionType();

        try {
            if (currentWord.length() > 1) {
                // Must run before storeRow, because it raises turnNumber, which storeRow uses as
                // row index plus one.
                this.currentDisplay = this.fetchWordMeaning(currentNumber);
                this.currentLink = currentNumber;
                this.storeRow(0);
                this.entries.add(new RelayEntry(0, this.turnNumber, "  " + currentWord + "  ",
                        " " + this.currentDisplay + " ", this.currentSub, this.resolveRowImage(), true, this.currentLink));
                firstChar = this.setLastSyllable(currentWord, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        inputField.setHint(hintText);
        this.prepareTurn(1);
    }

    /**
     * Shows the turns left in the level, e.g. 10 - 4 = 6.
     */
    private void showRemaining(int progressCount) {
        this.remainingText.setText(String.valueOf(turnsRequired - progressCount));
    }

    /**
     * Sets the input hint, with side effects that depend on type. Type 0 plays the level sound and
     * type 1 prefixes the combo text after a combo bonus. Type 2 plays the win music, and type 3
     * plays a sound and toasts game over, worded by game type. Type 4 replaces the text with the
     * full-chain comment.
     */
    private void setHintText(String text, int type) {
        switch (type) {
            case 0:
                this.playSound(5);
                break;
            case 1:
                if (this.comboBonus) {
                    text = this.missionComments[0] + "&" + text;
                }
                break;
            case 2:
                this.playSound(11);
                break;
            case 3: {
                String gameOverText = this.getString(R.string.gameover);
                this.playSound(1);
                WordDataUtils.makeToast(this.gameType != 0 && this.gameType != 4
                        ? this.getString(R.string.gameover1) : gameOverText, Toast.LENGTH_SHORT).show();
                break;
            }
            case 4:
                text = this.missionComments[6];
                break;
            default:
                break;
        }
        inputField.setHint(text);
    }

    /**
     * Reads the one-byte type of a record at offset wordIndex - 1, from wordtype.dat when isMine
     * is 1 and from koreantype.dat otherwise. It fills typeTitle, typeDesc and typeHint for that
     * type and returns whether the type is allowed. Letters N, S and M map to 10, 11 and 12,
     * digits are parsed directly, and a read error gives 0.
     */
    private boolean checkWordType(int wordIndex, int isMine) {
        String path = AppContextHolder.getContext().getFilesDir().getPath();
        String typePath;
        if (isMine == 1) {
            typePath = path + "/Zalrotro/korData/wordtype.dat";
        } else {
            typePath = path + "/Zalrotro/korData/koreantype.dat";
        }

        byte[] buffer = new byte[1];
        boolean unlocked = true;

        try {
            RandomAccessFile rf = new RandomAccessFile(typePath, "r");
            rf.seek(wordIndex - 1);
            rf.read(buffer, 0, 1);
            String raw = new String(buffer, "KSC5601");
            String type = raw.trim();
            if (type.equals("N")) {
                this.wordTypeIndex = 10;
            } else if (type.equals("S")) {
                this.wordTypeIndex = 11;
            } else if (type.equals("M")) {
                this.wordTypeIndex = 12;
            } else {
                // Parses the untrimmed byte, so a blank byte throws and falls back to 0.
                this.wordTypeIndex = Integer.valueOf(raw);
            }
            rf.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            this.wordTypeIndex = 0;
        }

        switch (this.wordTypeIndex) {
            case 0:
                this.typeTitle = "";
                this.typeDesc = "Undecided Word";
                this.typeHint = "\u672a\u5b9a\u8a5e";
                break;
            // Example: byte 3 uses the type-1 texts and returns unlockedType1.
            case 3:
                unlocked = this.unlockedType1;
                this.typeTitle = ConfigConstants.WordTypeText.KOREAN_LABELS[1] + " : ";
                this.typeDesc = ConfigConstants.WordTypeText.TYPE_DESCRIPTION[1];
                this.typeHint = ConfigConstants.WordTypeText.TYPE_HINT[1];
                break;
            case 4:
                unlocked = this.unlockedType2;
                this.typeTitle = ConfigConstants.WordTypeText.KOREAN_LABELS[2] + " : ";
                this.typeDesc = ConfigConstants.WordTypeText.TYPE_DESCRIPTION[2];
                this.typeHint = ConfigConstants.WordTypeText.TYPE_HINT[2];
                break;
            case 5:
                this.typeTitle = ConfigConstants.WordTypeText.KOREAN_LABELS[3] + " : ";
                this.typeDesc = ConfigConstants.WordTypeText.TYPE_DESCRIPTION[3];
                this.typeHint = ConfigConstants.WordTypeText.TYPE_HINT[3];
                break;
            case 6:
                // For the main dictionary, type 6 returns its flag at once and leaves the texts of
                // the previous word in place.
                if (isMine == 1) {
                    return this.unlockedType6;
                }
                this.typeTitle = ConfigConstants.WordTypeText.KOREAN_LABELS[4] + " : ";
                this.typeDesc = ConfigConstants.WordTypeText.TYPE_DESCRIPTION[4];
                this.typeHint = ConfigConstants.WordTypeText.TYPE_HINT[4];
                break;
            case 9:
                unlocked = this.unlockedType3;
                this.typeTitle = ConfigConstants.WordTypeText.KOREAN_LABELS[6] + " : ";
                this.typeDesc = ConfigConstants.WordTypeText.TYPE_DESCRIPTION[6];
                this.typeHint = ConfigConstants.WordTypeText.TYPE_HINT[6];
                break;
            case 10:
                unlocked = this.unlockedType3;
                this.typeTitle = ConfigConstants.WordTypeText.KOREAN_LABELS[7] + " : ";
                this.typeDesc = ConfigConstants.WordTypeText.TYPE_DESCRIPTION[7];
                this.typeHint = ConfigConstants.WordTypeText.TYPE_HINT[7];
                break;
            case 11:
                unlocked = this.unlockedType5;
                this.typeTitle = ConfigConstants.WordTypeText.KOREAN_LABELS[5] + " : ";
                this.typeDesc = ConfigConstants.WordTypeText.TYPE_DESCRIPTION[5];
                this.typeHint = ConfigConstants.WordTypeText.TYPE_HINT[5];
                // Marks the row for the fixed bonus picture in the adapter.
                this.bonusMode = true;
                break;
            case 12:
                unlocked = this.unlockedType5;
                this.typeTitle = ConfigConstants.WordTypeText.KOREAN_LABELS[9] + " : ";
                this.typeDesc = ConfigConstants.WordTypeText.TYPE_DESCRIPTION[9];
                this.typeHint = ConfigConstants.WordTypeText.TYPE_HINT[9];
                break;
            default:
                this.typeTitle = "";
                this.typeDesc = ConfigConstants.WordTypeText.TYPE_DESCRIPTION[0];
                this.typeHint = ConfigConstants.WordTypeText.TYPE_HINT[0];
                break;
        }
        // Types without a flag, such as 5 and 0, stay allowed.
        return unlocked;
    }

    // findWordRange()와 같은 방식으로 두 번째 색인에서 범위를 찾음
    private int[] findSecondaryRange(String firstChar) {
        int[] range = new int[]{0, 0};
        try {
            for (int i = 0; i < this.gridWords2.length; ++i) {
                if (firstChar.compareTo(this.gridWords2[i]) == 0) {
                    range[0] = this.gridNums2[i];
                    range[1] = this.gridNums2[i + 1] + 1;
                    return range;
                }
            }
            return range;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return range;
    }

    /**
     * Mode-driven access to the played marks. Modes 0 and 1 test a main record (0 means played)
     * and mark it. Mode 2 clears the marks, and modes 3 and 4 test and mark a saved word. Mode 5
     * tests whether a secondary index is in savedAddrs (0 when found), and mode 6 appends one.
     * Negative indices become 0; an out-of-range index throws and returns 0, which the test modes
     * read as played.
     */
    private byte accessWordTag(int mode, int index) {
        if (index < 0) {
            index = 0;
        }
        try {
            switch (mode) {
                case 0:
                    // The value 8 is the played marker; any other value, including 0 after a
                    // reset, counts as free.
                    return (byte) (this.wordTagBits[index] == 8 ? 0 : 1);
                case 1:
                    this.wordTagBits[index] = 8;
                    return 1;
                case 2:
                    for (int i = 0; i < 95000; i++) {
                        this.wordTagBits[i] = 0;
                    }
                    for (int i = 0; i < 1001; i++) {
                        this.myWordTags[i] = 0;
                    }
                    return 1;
                case 3:
                    return (byte) (this.myWordTags[index] == 8 ? 0 : 1);
                case 4:
                    this.myWordTags[index] = 8;
                    return 1;
                case 5:
                    // Scans slots 0..savedAddrCount inclusive.
                    for (int i = 0; i < this.savedAddrCount + 1; i++) {
                        if (this.savedAddrs[i] == index) {
                            return 0;
                        }
                    }
                    return 1;
                case 6:
                    ++this.savedAddrCount;
                    this.savedAddrs[this.savedAddrCount] = index;
                    return 1;
                default:
                    return 0;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Applies the combo multiplier. A word that fits the mission raises comboCount, capped at 5,
     * and multiplies its points; e.g. the third hit in a row gives 50 × 3 = 150. Any other word
     * resets the combo. The result then goes through bonusScore.
     */
    private int scoreWord(int wordIndex, String word) {
        int points = this.computeScore(wordIndex, word);
        if (points > 5) {
            ++this.comboCount;
            if (this.comboCount > 5) {
                this.comboCount = 5;
            }
            points *= this.comboCount;
        } else {
            this.comboCount = 0;
        }
        return this.bonusScore(points, word);
    }

    // 사용자 단어가 사전(두 번째 색인)에 있으면 그 위치, 시작 글자가 안 맞으면 -2
    private int evaluateWord(String userWord) {
        // Searches the range of secondChar when the word does not start with firstChar. A range of
        // fewer than 50 records is scanned forward; a larger one is binary-searched, which needs
        // the range sorted.
        String startChar = this.firstChar;
        String head = userWord.substring(0, 1);
        if (!this.firstChar.equals(head)) {
            startChar = this.secondChar;
        }

        int wordIndex;
        if (isValidStart(userWord)) {
            int[] idx = this.findSecondaryRange(startChar);
            int startIndex = idx[0];
            int endIndex = idx[1];
            wordIndex = (endIndex - startIndex) < 50
                    ? WordDataUtils.scanRelay2Forward(userWord, startIndex, endIndex)
                    : WordDataUtils.binarySearchRelay2(userWord, startIndex, endIndex);
        } else {
            wordIndex = -2;
        }
        return wordIndex;
    }

    /**
     * Ends the game. It stops the sound and the input timer, clears the list-data flag that makes
     * onCreate restore a game, stores the new points and best score, and resets lives and
     * counters. It then updates the rank table and opens Ranking_Activity with request code 5 and
     * endGameMode as the result.
     */
    private void endGame(int endGameMode) {
        int finalScore = score;
        String key = ownerId;
        String rankText = "";

        try {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        this.inputField.setText("");
        missionLayout.setVisibility(View.INVISIBLE);
        GamePrefs.setListData(false);
        int savedPoint = GamePrefs.getSaveScore();

        if (this.mainTimer != null) {
            this.mainTimer.cancel();
            this.idleTicks = 0;
        }

        if (wrongCount > 2) {
            setHintText(this.getString(R.string.youlose), 3);
        }

        GamePrefs.setSoundChar(this.myWordCount);

        // Points are the stored total plus one per 1000 score. Add 2 when gameOver is set or the
        // limit was raised, 1 for a score above 100, and 1 for a new best. Example: stored 10,
        // score 2500, limit not raised and a new best gives 10 + 2 + 1 + 1 = 14.
        int point = savedPoint + finalScore / 1000;
        if (gameOver || levelLimit > defaultLevelLimit) {
            lastLayout.setVisibility(View.GONE);
            point += 2;
        }
        // Undoes a continue, so the next game has the normal level limit.
        levelLimit = defaultLevelLimit;

        if (finalScore > 100) {
            ++point;
        }

        boolean highScore;
        // A new best must also exceed 999; it grants five items as well as a point.
        if (finalScore > bestScore && finalScore > 999) {
            bestScore = finalScore;
            GamePrefs.setBestScore(bestScore);
            hintCount += 5;
            hintCountText.setText(String.valueOf(hintCount));
            AppPrefs.setRelayPoint(hintCount);
            SecurityFileManager.saveLevel(hintCount);
            ++point;
            highScore = true;
        } else {
            highScore = false;
        }

        GamePrefs.setSaveScore(point);
        gameState = 1;
        wrongCount = 0;
        roundCount = 1;
        idleTicks = 0;
        // Rank table rows hold the name in column 0 and the score in column 2. Columns 0 and 1 are
        // joined back into the total-score string below.
        String[][] rankTable = WordDataUtils.updateRankTable(GamePrefs.getTotalScore(), key, finalScore);

        Intent rankIntent = new Intent();
        rankIntent.setClass(AppContextHolder.getContext(), Ranking_Activity.class);
        rankIntent.putExtra("extras_dialog_type", 5);
        rankIntent.putExtra("extras_game_myscore", String.valueOf(this.score));
        rankIntent.putExtra("extras_dialog_ranking_mode", 0);
        rankIntent.putExtra("extras_game_result", endGameMode);
        rankIntent.putExtra("rank_0_name", rankTable[0][0]);
        rankIntent.putExtra("rank_0_score", rankTable[0][2]);
        rankIntent.putExtra("rank_1_name", rankTable[1][0]);
        rankIntent.putExtra("rank_1_score", rankTable[1][2]);
        rankIntent.putExtra("rank_2_name", rankTable[2][0]);
        rankIntent.putExtra("rank_2_score", rankTable[2][2]);
        rankIntent.putExtra("rank_3_name", rankTable[3][0]);
        rankIntent.putExtra("rank_3_score", rankTable[3][2]);
        rankIntent.putExtra("rank_4_name", rankTable[4][0]);
        rankIntent.putExtra("rank_4_score", rankTable[4][2]);
        rankIntent.putExtra("high_score", highScore);
        startActivityForResult(rankIntent, 5);

        for (int i = 0; i < 5; ++i) {
            rankText = rankText + rankTable[i][0] + rankTable[i][1];
        }

        // gameOver is cleared only after the point calculation above has used it.
        gameOver = false;
        GamePrefs.setTotalScore(rankText);
    }

    /**
     * Appends word to the compacted result list when it has at least two characters and
     * validateWordLength accepts its start.
     */
    private void addSpeechResult(String word, int index) {
        if (word == null) {
            word = "";
        }
        if (word.length() < 2) {
            return;
        }
        if (this.validateWordLength(word) > 0) {
            this.speechResults[this.speechMatchCount] = word;
            ++this.speechMatchCount;
        }
    }

    /**
     * Called when the computer cannot answer. With no counted player turns yet, it just lets play
     * continue. Below the level limit, it raises the level, resets the combo and counters and
     * picks a new mission. Returns false only at the level limit, which the mission timer treats
     * as the player winning.
     */
    private boolean skipTurnIfStuck() {
        if (turnCount < 1) {
            return true;
        }
        if (level < levelLimit) {
            customMissionActive = false;
            level++;
            updateMissionType(1);
            setHintText(getString(gameType != 0 && gameType != 3 ? R.string.nonknow1 : R.string.nonknow), 0);
            pickMissionType();
            comboCount = 0;
            turnCount = 0;
            showRemaining(turnCount);
            return true;
        }
        return false;
    }

    /**
     * Length-chain bonus. comboFlags remembers which word lengths were played, and repeating a
     * length restarts the chain from that length. Once lengths 2, 3 and 4 are all present, chain
     * is 3 to 7 depending on how far the run of lengths from 2 reaches; points gain (chain - 2) ×
     * 300 and the flags clear. With an active combo, a chain bonus adds 500 more and the combo
     * comment is shown.
     */
    private int bonusScore(int points, String word) {
        this.comboBonus = false;
        int slot = word.length() - 2;
        if (slot > 13) {
            slot = 13;
        }

        int chain;
        if (this.comboFlags[slot] == 1) {
            for (int i = 0; i < 15; ++i) {
                this.comboFlags[i] = 0;
            }
            this.comboFlags[slot] = 1;
            this.comboText = String.valueOf(slot + 2);
            chain = 0;
        } else {
            this.comboFlags[slot] = 1;
            this.comboText = this.comboText + String.valueOf(slot + 2);
            // 2자부터 연속된 길이의 단어를 모두 쓰면 보너스
            chain = 6;
            // Example: words of 2, 3 and 4 syllables set flags 0..2 with flag 3 clear, giving
            // chain 3 and +300. Lengths 2 to 7 all set, with 8 unset, leave chain at 6.
            if (this.comboFlags[0] * this.comboFlags[1] * this.comboFlags[2] == 1) {
                if (this.comboFlags[0] * this.comboFlags[1] * this.comboFlags[2] * this.comboFlags[3] == 1) {
                    if (this.comboFlags[0] * this.comboFlags[1] * this.comboFlags[2] * this.comboFlags[3] * this.comboFlags[4] == 1) {
                        if (this.comboFlags[0] * this.comboFlags[1] * this.comboFlags[2] * this.comboFlags[3] * this.comboFlags[4] * this.comboFlags[5] == 1) {
                            if (this.comboFlags[0] * this.comboFlags[1] * this.comboFlags[2] * this.comboFlags[3] * this.comboFlags[4] * this.comboFlags[5] * this.comboFlags[6] == 1) {
                                chain = 7;
                            }
                        } else {
                            chain = 5;
                        }
                    } else {
                        chain = 4;
                    }
                } else {
                    chain = 3;
                }
            } else {
                // Lengths 2, 3 and 4 are not all present, so there is no chain.
                chain = 0;
            }

            if (chain > 2) {
                this.comboBonus = true;
                points += (chain - 2) * 300;
                if (this.comboCount < 1) {
                    this.inputField.setHint(this.missionComments[0]);
                }
                // Clears slots 0..9, which are lengths 2 to 11.
                for (int i = 0; i < 10; ++i) {
                    this.comboFlags[i] = 0;
                }
                this.comboText = "";
            }
        }

        this.comboView.setText(this.comboText);
        if (this.comboCount > 0) {
            if (chain == 7) {
                this.setHintText(this.missionComments[this.comboCount], 4);
            } else {
                this.setHintText(this.missionComments[this.comboCount], 1);
            }
            if (this.comboBonus) {
                points += 500;
            }
        }
        return points;
    }

    /**
     * Returns the record's first syllable when its grade is at most missionLimit, otherwise an
     * empty string, so callers test the length. The grade is one byte at offset wordIndex - 1 of
     * grade.dat; W counts as 10 and a read error as 0. Example: grade 4 with missionLimit 3 gives
     * an empty string.
     */
    private String lookupGradeWord(int wordIndex, int missionLimit) {
        String gradeWord = "";
        String gradeDataPath = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/korData/grade.dat";
        byte[] binData = new byte[1];
        int gradeLevel;

        try {
            RandomAccessFile rf = new RandomAccessFile(gradeDataPath, "r");
            rf.seek(wordIndex - 1);
            rf.read(binData, 0, 1);
            String weighty = new String(binData, "KSC5601");
            gradeLevel = weighty.trim().equals("W") ? 10 : Integer.valueOf(weighty).intValue();
            rf.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            gradeLevel = 0;
        }

        return gradeLevel <= missionLimit ? WordDataUtils.readFirstDat(wordIndex) : gradeWord;
    }

    /**
     * Chooses the computer's opening word under an arm. Arms 1 and 2 walk wordIndexList circularly
     * from a random position to find an unplayed word of 3 or 4 syllables. Arm 3 walks records
     * 1..records for an unplayed four-syllable word with mission type 4. If the tries reach the
     * limit, a random unplayed word is used instead. The chosen record is marked played.
     */
    private void pickMissionWord() {
        Random random = new Random();
        int start = random.nextInt(2000) + 10;
        // Positions start at 1; slot 0 is skipped on wrap-around.
        int limit = this.wordIndexList.length - 3;
        this.currentNumber = start;
        int tries;
        switch (this.armType) {
            case 1:
            case 2: {
                // 3음절(1) 또는 4음절(2) 단어를 찾음
                int wanted = this.armType == 1 ? 3 : 4;
                int pos = random.nextInt(limit) + 1;
                this.currentNumber = this.wordIndexList[pos];
                this.currentWord = WordDataUtils.readRelayLine(this.currentNumber, 1);
                tries = 0;
                for (int length = this.currentWord.length(); (length != wanted || this.accessWordTag(0, this.currentNumber) == 0) && tries < limit; length = this.currentWord.length()) {
                    pos = (pos + 1) % this.wordIndexList.length;
                    tries++;
                    if (pos == 0) {
                        pos = 1;
                    }
                    this.currentNumber = this.wordIndexList[pos];
                    while (this.accessWordTag(0, this.currentNumber) == 0 && tries < limit) {
                        pos = (pos + 1) % this.wordIndexList.length;
                        tries++;
                        if (pos == 0) {
                            pos = 1;
                        }
                        this.currentNumber = this.wordIndexList[pos];
                    }
                    this.currentWord = WordDataUtils.readRelayLine(this.currentNumber, 1);
                }
                break;
            }
            case 3: {
                // 단어 파일의 레코드(char.idx의 마지막 값) 안에서만 돌며 찾음
                int records = this.gridNums[this.gridNums.length - 1];
                // Maps start into 1..records, e.g. start 1500 with 1200 records gives 300. The
                // stepping below wraps the same way.
                this.currentNumber = (start - 1) % records + 1;
                tries = -2000;
                while (this.accessWordTag(0, this.currentNumber) == 0) {
                    tries++;
                    this.currentNumber = this.currentNumber % records + 1;
                }
                this.currentWord = WordDataUtils.readRelayLine(this.currentNumber, 1);
                boolean found = this.readMissionType(this.currentNumber) == 4;
                while (!found && tries < limit) {
                    do {
                        tries++;
                        this.currentNumber = this.currentNumber % records + 1;
                    } while (this.accessWordTag(0, this.currentNumber) == 0);
                    this.currentWord = WordDataUtils.readRelayLine(this.currentNumber, 1);
                    if (this.currentWord.length() == 4) {
                        found = this.readMissionType(this.currentNumber) == 4;
                    }
                }
                break;
            }
            default:
                tries = 0;
                break;
        }

        // Falls back to a random word, which also counts a turn.
        if (tries >= limit) {
            this.currentNumber = this.pickRandomWordIndex();
            this.currentWord = WordDataUtils.readRelayLine(this.currentNumber, 1);
            this.accessWordTag(1, this.currentNumber);
            this.advanceTurn(this.currentNumber, 0);
        }
        this.accessWordTag(1, this.currentNumber);
    }

    /**
     * Awards a shown mission. A one-character mission pays (length - 1) × 123 for any word of two
     * or more syllables containing it, e.g. 369 for four syllables. A whole-word mission pays 333,
     * only for that exact word. submitWord calls this before building the hit timer, so the points
     * are counted with the rest.
     */
    private void checkBonusMission(String word) {
        int missionLength = this.currentMission.length();
        String missionChar = "";
        boolean wordMission;
        if (missionLength < 2) {
            missionChar = this.currentMission;
            wordMission = false;
        } else {
            wordMission = true;
        }

        int messageId;
        if (wordMission) {
            if (!this.currentMission.equals(word)) {
                return;
            }
            this.pendingPoints += 333;
            messageId = R.string.computermission;
        } else {
            int wordLength = word.length();
            if (wordLength <= 1 || !word.contains(missionChar)) {
                return;
            }
            this.pendingPoints += (wordLength - 1) * 123;
            messageId = R.string.surprisemission;
        }
        WordDataUtils.makeToast(this.getString(messageId), Toast.LENGTH_SHORT).show();
    }

    /**
     * Quick type filter for computer moves and hints. It returns true without reading the file
     * when every type is allowed. Otherwise it reads the record's type byte from wordtype.dat and
     * returns the flag for types 3, 4, 6, 9-10 and 11-12. Other types and read errors allow the
     * word.
     */
    private boolean isWordTypeUnlocked(int wordIndex) {
        boolean unlocked = true;
        if (this.unlockedType2 && this.unlockedType1 && this.unlockedType3 && this.unlockedType5 && this.unlockedType6) {
            return true;
        }
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/korData/wordtype.dat";
        byte[] buffer = new byte[1];
        int wordType;
        try {
            RandomAccessFile rf = new RandomAccessFile(path, "r");
            rf.seek(wordIndex - 1);
            rf.read(buffer, 0, 1);
            String type = new String(buffer, "KSC5601");
            wordType = type.equals("N") ? 10 : type.equals("S") ? 11 : type.equals("M") ? 12 : Integer.valueOf(type);
            rf.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            wordType = 0;
        }

        switch (wordType) {
            case 3:
                unlocked = this.unlockedType1;
                break;
            case 4:
                unlocked = this.unlockedType2;
                break;
            case 6:
                unlocked = this.unlockedType6;
                break;
            case 9:
            case 10:
                unlocked = this.unlockedType3;
                break;
            case 11:
            case 12:
                unlocked = this.unlockedType5;
                break;
            default:
                break;
        }
        return unlocked;
    }

    /**
     * Reads a record's one-digit mission type at offset wordIndex - 1 of missiontype.idx;
     * non-digits and errors give 0.
     */
    private int readMissionType(int wordIndex) {
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/korData/missiontype.idx";
        byte[] buffer = new byte[1];
        int inputMissionType;
        try {
            RandomAccessFile rf = new RandomAccessFile(path, "r");
            rf.seek(wordIndex - 1);
            rf.read(buffer, 0, 1);
            inputMissionType = Integer.valueOf(new String(buffer, "KSC5601"));
            rf.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            inputMissionType = 0;
        }
        return inputMissionType;
    }

    /**
     * The computer restarts the chain with a new word after it could not answer. It uses a random
     * unplayed word, or an arm word from pickMissionWord. The combo and turnCount reset, the row
     * is added and the player's turn starts.
     */
    private void nextWord() {
        comboCount = 0;
        if (this.armType < 1) {
            this.currentNumber = this.pickRandomWordIndex();
            this.currentWord = WordDataUtils.readRelayLine(this.currentNumber, 1);
            this.accessWordTag(1, this.currentNumber);
            this.advanceTurn(this.currentNumber, 0);
        } else {
            // pickMissionWord counts a turn only in its fallback path.
            this.pickMissionWord();
        }

        try {
            if (this.currentWord.length() > 1) {
                currentDisplay = this.fetchWordMeaning(this.currentNumber);
                currentLink = this.currentNumber;
                storeRow(0);
                entries.add(new RelayEntry(0, turnNumber, "  " + currentWord + "  ", " " + currentDisplay + " ",
                        currentSub, resolveRowImage(), true, currentLink));
                firstChar = setLastSyllable(currentWord, 0);
                rowAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        turnCount = 0;
        inputField.setHint(hintText);
        this.prepareTurn(1);
    }

    /**
     * Charges one item for an arm chosen before this word and clears the joker. Arm 3 also raises
     * maxAttempts to 9.
     */
    private void useArmIfPending() {
        if (this.armUsed) {
            this.armUsed = false;
            this.jokerActive = false;
            --this.hintCount;
            AppPrefs.setRelayPoint(this.hintCount);
            SecurityFileManager.saveLevel(this.hintCount);
            this.hintCountText.setText(String.valueOf(this.hintCount));
            if (this.armType == 3) {
                this.updateMissionType(3);
            }
        }
    }

    /**
     * Handles a player word. It checks the starting syllable, then looks the word up in the main
     * dictionary, the secondary one, and the saved words, in that order. A known unplayed word is
     * scored, added as a row, and the computer's reply is scheduled. Played words, wrong starts
     * and unknown words get feedback and may cost a life. The game ends once three lives are lost,
     * unless a save prompt is open.
     */
    private void submitWord(String input) {
        String startChar = this.firstChar;
        boolean endingFound = false;
        this.hintPassed = false;
        // Single characters are ignored without penalty.
        if (input.length() < 2) {
            return;
        }

        this.multiVoiceButton.setVisibility(View.INVISIBLE);
        this.voiceButton.setVisibility(View.VISIBLE);

        if (this.armMenuOpen) {
            this.armMenuOpen = false;
            this.armInputButton.setBackgroundResource(this.armImages[0]);
            this.armsLayout.setVisibility(View.INVISIBLE);
        }

        // Clears the row selection and allows the next mission and level-up announcements.
        this.selectedIndex = -1;
        this.missionPending = false;
        this.levelUpPending = false;
        if (this.missionShown) {
            this.missionLayout.setVisibility(View.INVISIBLE);
            if (this.surpriseAnim.isRunning()) {
                this.surpriseAnim.stop();
            }
        }

        // Removes all spaces before the lookup.
        String word = input.replaceAll(" ", "").trim().replaceAll(" ", "");
        int length = word.length();
        String head = word.substring(0, 1);
        // A joker, or the game's first word, accepts any starting syllable by moving firstChar to
        // the word's head.
        if (this.jokerActive || this.turnNumber == 0) {
            this.firstChar = head;
            startChar = head;
        }

        boolean found;
        int wordIndex;
        // Starts with neither syllable: the word is rejected with feedback, the field is cleared
        // and the loss check runs.
        if (!this.firstChar.equals(head)) {
            if (!this.secondChar.equals(head)) {
                this.showMessage(3, word);
                if (!this.hintsDisabled) {
                    this.refreshLevelImage();
                }
                this.inputField.setText("");
                if (this.wrongCount > 2 && !this.hintShowing) {
                    this.endGame(2);
                }
                return;
            }
            // Starts with the converted syllable, so the word is searched in the main range of
            // secondChar.
            String second = this.secondChar;
            if (!isValidStart(word)) {
                wordIndex = 0;
                found = false;
            } else {
                int[] idx = this.findWordRange(second);
                int startIndex = idx[0];
                int endIndex = idx[1];
                // Ranges of fewer than 50 records are scanned; larger ones are binary-searched.
                if (endIndex - startIndex < 50) {
                    wordIndex = WordDataUtils.scanRelay1Forward(word, startIndex, endIndex);
                } else {
                    wordIndex = WordDataUtils.binarySearchRelay1(word, startIndex, endIndex);
                }
                // Here an index of 0 counts as found; the other branch requires at least 1.
                found = wordIndex >= 0;
            }
        } else if (!isValidStart(word)) {
            wordIndex = 0;
            found = false;
        } else {
            int[] idx = this.findWordRange(startChar);
            int startIndex = idx[0];
            int endIndex = idx[1];
            if (endIndex - startIndex < 50) {
                wordIndex = WordDataUtils.scanRelay1Forward(word, startIndex, endIndex);
            } else {
                wordIndex = WordDataUtils.binarySearchRelay1(word, startIndex, endIndex);
            }
            found = wordIndex >= 1;
        }

        // 첫 번째 사전에 없으면 두 번째 사전(-2), 내 단어장(-1) 순으로 찾음
        int secondaryIndex;
        if (!found) {
            secondaryIndex = evaluateWord(word);
            if (secondaryIndex >= 0) {
                wordIndex = -2;
            } else {
                wordIndex = 0;
                secondaryIndex = 0;
            }
        } else {
            secondaryIndex = 0;
        }

        // From now on the starting syllable is enforced, and the back key opens the exit dialog.
        this.humanFirst = 1;
        int myWordIndex;
        // Not in either dictionary, so the player's saved words are tried.
        if (wordIndex == 0) {
            myWordIndex = indexOfMyWord(word);
            if (myWordIndex >= 0) {
                wordIndex = -1;
            }
        } else {
            myWordIndex = 0;
        }

        // -2 means the secondary dictionary, -1 a saved word, 0 an unknown word, and any other
        // value a main record index.
        switch (wordIndex) {
            case -2:
                // Mode 5 returns 1 when this secondary index has not been played.
                if (this.accessWordTag(5, secondaryIndex) == 1) {
                    // A word of a locked type is rejected with its label and costs nothing.
                    if (!this.checkWordType(secondaryIndex, 2)) {
                        WordDataUtils.makeToast(this.wordTypeLabels[this.wordTypeIndex], Toast.LENGTH_SHORT).show();
                        break;
                    }
                    this.inputField.setHint("Waiting...");
                    this.currentWord = word;
                    this.firstChar = this.setLastSyllable(this.currentWord, 0);
                    this.accessWordTag(6, secondaryIndex);
                    int points;
                    // For missions 1 to 5 the word gets a base of 5 and only the length-chain
                    // bonus, without the combo multiplier. Other missions go through scoreWord.
                    if (this.missionType != 0 && this.missionType != 6 && this.missionType != 7) {
                        points = this.bonusScore(5, this.currentWord);
                    } else {
                        points = this.scoreWord(wordIndex, this.currentWord);
                    }
                    // Length bonus of 5 for each syllable beyond two, e.g. 4 syllables add 10.
                    this.pendingPoints = length >= 3 ? points + (length - 2) * 5 : points;
                    if (this.missionShown) {
                        this.checkBonusMission(this.currentWord);
                    }
                    // Starts counting the points up; the mission timer built below then schedules
                    // the computer's move.
                    this.createHitTimer();
                    this.hitTimer.start();
                    this.turnNumber++;
                    // A positive use index points to word data whose fields 5 and 6 replace the
                    // type texts.
                    int recordIndex = WordDataUtils.readUseIndex(secondaryIndex, 1);
                    if (recordIndex > 0) {
                        this.typeDesc = WordDataUtils.readWordData(recordIndex, 5);
                        this.typeHint = WordDataUtils.readWordData(recordIndex, 5);
                        this.typeTitle = WordDataUtils.readWordData(recordIndex, 6);
                        this.currentSub = this.typeTitle;
                    } else {
                        this.typeTitle = this.typeTitle + this.currentWord;
                    }

                    // displayMode selects which type text the row shows.
                    switch (this.displayMode) {
                        case 0:
                        case 6:
                            this.currentDisplay = "(" + this.typeDesc + ")";
                            break;
                        case 1:
                        case 7:
                        case 8:
                        case 9:
                            this.currentDisplay = "(" + this.typeHint + ")";
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            this.currentDisplay = "(" + this.typeTitle + ")";
                            if (recordIndex > 0) {
                                this.currentSub = "";
                            }
                            break;
                        default:
                            this.currentDisplay = "(" + this.currentWord + ")";
                            if (recordIndex > 0) {
                                this.currentSub = "";
                            }
                            break;
                    }

                    if (this.bonusMode) {
                        this.currentLink = 100000;
                    } else {
                        this.currentLink = 0;
                    }

                    this.storeRow(1);
                    this.entries.add(new RelayEntry(1, this.turnNumber, "  " + this.currentWord + "  ",
                            " " + this.currentDisplay + " ", this.currentSub, this.resolveRowImage(), true, this.currentLink));
                    // Counts the turn after the row is stored, as the other branches do.
                    this.advanceTurn(wordIndex, 1);
                    this.previousWord = this.currentWord;
                    this.currentSub = "";
                    this.currentWord = "";
                    this.currentDisplay = "";
                    this.useArmIfPending();
                    this.rowAdapter.notifyDataSetChanged();
                    this.createMissionTimer();
                    if (this.missionTimer != null) {
                        this.missionTimer.start();
                    }
                    break;
                }
                // Already played, so the repeated-word feedback is given.
                this.showMessage(1, "");
                break;
            case -1:
                if (this.accessWordTag(3, myWordIndex) == 1) {
                    this.inputField.setHint("Waiting...");
                    this.currentWord = word;
                    this.firstChar = this.setLastSyllable(this.currentWord, 0);
                    this.accessWordTag(4, myWordIndex);
                    // Saved words earn a flat 5 points.
                    this.pendingPoints = 5;
                    this.createHitTimer();
                    this.hitTimer.start();
                    this.turnNumber++;
                    // Saved-word rows show a fixed marker instead of a meaning.
                    this.currentDisplay = "\u2661\u2661\u2661";
                    this.currentLink = 0;
                    this.storeRow(1);
                    this.entries.add(new RelayEntry(1, this.turnNumber, "  " + this.currentWord + "  ",
                            " " + this.currentDisplay + " ", this.currentSub, this.resolveRowImage(), true, this.currentLink));
                    this.advanceTurn(wordIndex, 0);
                    this.previousWord = this.currentWord;
                    this.currentWord = "";
                    this.currentDisplay = "";
                    this.currentSub = "";
                    this.useArmIfPending();
                    this.rowAdapter.notifyDataSetChanged();
                    this.createMissionTimer();
                    if (this.missionTimer != null) {
                        this.missionTimer.start();
                    }
                    break;
                }
                this.showMessage(1, "");
                break;
            case 0: {
                // 어디에도 없는 단어: 끝 글자로 이을 수 있으면 내 단어 추가를 제안
                String lastChar = word.substring(length - 1, length);
                // Checks whether any word starts with this word's last syllable, which decides
                // between the save offer and the dead-end message.
                for (int i = 0; i < this.gridWords.length; i++) {
                    if (lastChar.compareTo(this.gridWords[i]) == 0) {
                        endingFound = true;
                        break;
                    }
                }
                if (endingFound) {
                    this.showMessage(2, word);
                } else {
                    this.showMessage(4, word);
                }
                // In memory mode, unknown words do not cost a life.
                if (!this.hintsDisabled) {
                    this.wrongCount++;
                    this.refreshLevelImage();
                }
                break;
            }
            default:
                // Main dictionary hit: the word must be unplayed and of an allowed type.
                if (this.accessWordTag(0, wordIndex) == 1) {
                    if (!this.checkWordType(wordIndex, 1)) {
                        WordDataUtils.makeToast(this.wordTypeLabels[this.wordTypeIndex], Toast.LENGTH_SHORT).show();
                        break;
                    }
                    this.inputField.setHint("Waiting...");
                    this.currentWord = word;
                    this.firstChar = this.setLastSyllable(this.currentWord, 0);
                    this.accessWordTag(1, wordIndex);
                    int points = this.scoreWord(wordIndex, this.currentWord);
                    // Length bonus: 5 for two syllables, otherwise 5 per syllable after the first,
                    // e.g. 3 syllables add 10.
                    this.pendingPoints = length < 3 ? points + 5 : points + (length - 1) * 5;
                    if (this.missionShown) {
                        this.checkBonusMission(this.currentWord);
                    }
                    this.createHitTimer();
                    this.hitTimer.start();
                    this.currentDisplay = this.fetchWordMeaning(wordIndex);
                    // Counts how often this word has been used.
                    this.incrementBookmark(wordIndex);
                    this.currentLink = wordIndex;
                    this.storeRow(1);
                    this.entries.add(new RelayEntry(1, this.turnNumber, "  " + this.currentWord + "  ",
                            " " + this.currentDisplay + " ", this.currentSub, this.resolveRowImage(), true, this.currentLink));
                    this.advanceTurn(wordIndex, 0);
                    this.previousWord = this.currentWord;
                    this.currentWord = "";
                    this.currentDisplay = "";
                    this.currentSub = "";
                    this.useArmIfPending();
                    this.rowAdapter.notifyDataSetChanged();
                    // The mission timer's finish is what makes the computer answer.
                    this.createMissionTimer();
                    if (this.missionTimer != null) {
                        this.missionTimer.start();
                    }
                    break;
                }
                this.showMessage(1, "");
                break;
        }

        this.inputField.setText("");
        // An open save prompt delays the game end until the prompt is closed.
        if (this.wrongCount > 2 && !this.hintShowing) {
            this.endGame(2);
        }
    }

    /**
     * Checks an arm's requirement for a computer word: three syllables for arm 1, four for arm 2,
     * and mission type 4 for arm 3. With no arm, any word is accepted.
     */
    private boolean matchesMission(int wordIndex, String word) {
        int syllableCount = word.length();
        switch (this.armType) {
            case 1:
                return syllableCount == 3;
            case 2:
                return syllableCount == 4;
            case 3:
                return this.readMissionType(wordIndex) == 4;
            default:
                return true;
        }
    }

    /**
     * Gets the display texts for a record: element 0 is returned as the meaning, and element 1
     * goes to currentSub. It also raises turnNumber, so each computer row gets its number here.
     */
    private String fetchWordMeaning(int wordIndex) {
        String[] result = WordDataUtils.readWordTexts(wordIndex, this.displayMode, this.currentWord);
        this.currentSub = result[1];
        this.turnNumber = this.turnNumber + 1;
        return result[0];
    }

    /**
     * Returns the initial-law variant of a syllable, or empty when it has none.
     */
    private String lookupKoreanInitial(String hangulChar) {
        for (int n = 0; n < this.initialLawFrom.length; ++n) {
            if (hangulChar.equals(this.initialLawFrom[n])) {
                return this.initialLawTo[n];
            }
        }
        return "";
    }

    /**
     * Plays the level-end animation with a random cheer image. At its end the game ends if the
     * final level was reached; otherwise the exit and continue buttons appear.
     */
    private void playEnterAnimation() {
        Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.sizelong_ani);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation a) {
                if (Relay_Activity.this.levelLimit == lastLevel) {
                    Relay_Activity.this.endGame(0);
                } else {
                    Relay_Activity.this.exitButton.setVisibility(View.VISIBLE);
                    Relay_Activity.this.continueButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
                try {
                    int cheer = new Random().nextInt(5);
                    Relay_Activity.this.levelImage.setImageResource(Relay_Activity.this.cheerImages[cheer]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        this.levelImage.startAnimation(animation);
    }

    /**
     * Builds the timer after which the computer replies. It first adds a speed bonus based on
     * input seconds: under 5 seconds gives 99, 5 to 9 gives 55, and 10 to 14 gives 11. The delay
     * is 50 ms per pending point, up to 2 seconds; e.g. 120 points give 6000 ms, cut to 2000 ms
     * with ticks of 50 × 2000 / 6000 = 16 ms. Awards of 5 or less wait one second.
     */
    private void createMissionTimer() {
        switch (idleTicks / 5) {
            case 0:
                this.pendingPoints = this.pendingPoints + 99;
                break;
            case 1:
                this.pendingPoints = this.pendingPoints + 55;
                break;
            case 2:
                this.pendingPoints = this.pendingPoints + 11;
                break;
            default:
                break;
        }

        // The hit timer reads pendingPoints only when it finishes, so this bonus reaches the score
        // too.
        if (this.pendingPoints > 5) {
            this.timerTotal = this.pendingPoints * 50;
            this.tickInterval = 50;
        } else {
            this.timerTotal = 1000;
            this.tickInterval = 500;
        }

        if (this.timerTotal > 2000) {
            this.tickInterval = this.tickInterval * 2000 / this.timerTotal;
            this.timerTotal = 2000;
        }

        // 타이머가 끝나면 컴퓨터가 단어를 잇는다
        this.missionTimer = new CountDownTimer(this.timerTotal, this.tickInterval) {
            @Override
            public void onFinish() {
                // The computer answers if it can. If it cannot, skipTurnIfStuck decides what
                // happens and the bonus timer runs. At the level limit gameOver is set and the win
                // panel is shown.
                if (Relay_Activity.this.tryAutoAnswer()) {
                    Relay_Activity.this.inputField.setHint(Relay_Activity.this.hintText);
                } else if (!Relay_Activity.this.skipTurnIfStuck()) {
                    Relay_Activity.this.gameOver = true;
                } else {
                    Relay_Activity.this.createBonusTimer();
                    Relay_Activity.this.bonusTimer.start();
                }

                if (Relay_Activity.this.gameOver) {
                    Relay_Activity.this.lastLayout.setVisibility(View.VISIBLE);
                    Relay_Activity.this.setHintText(Relay_Activity.this.getString(R.string.youwin), 2);
                    TextView lastMessage = (TextView) Relay_Activity.this.findViewById(R.id.last_msg);
                    Relay_Activity.this.exitButton.setVisibility(View.INVISIBLE);
                    Relay_Activity.this.continueButton.setVisibility(View.INVISIBLE);
                    // The message depends on whether the final level has been reached.
                    if (Relay_Activity.this.levelLimit < lastLevel) {
                        lastMessage.setText(Relay_Activity.this.getString(R.string.lastlevel));
                    } else {
                        lastMessage.setText(Relay_Activity.this.getString(R.string.lastcontinue));
                        WordDataUtils.makeToast(Relay_Activity.this.getString(R.string.passlast), Toast.LENGTH_LONG).show();
                    }
                    Relay_Activity.this.playEnterAnimation();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
    }

    /**
     * Plays a short scale animation: target 0 on the hint arm button, 1 on the life image, 2 on
     * the mission image.
     */
    private void animateImage(int target) {
        Animation animation;
        switch (target) {
            case 0:
                animation = AnimationUtils.loadAnimation(this.appContext, R.anim.size_ani);
                this.hintArmButton.startAnimation(animation);
                break;
            case 1:
                animation = AnimationUtils.loadAnimation(this.appContext, R.anim.size_large_ani);
                this.outCountImage.startAnimation(animation);
                break;
            case 2:
                animation = AnimationUtils.loadAnimation(this.appContext, R.anim.size_ani);
                this.missionImage.startAnimation(animation);
                break;
            default:
                break;
        }
    }

    /**
     * True when the word starts with firstChar or secondChar. Before the player's first word,
     * firstChar is first set to the word's own head, so any start passes.
     */
    private boolean isValidStart(String word) {
        boolean onlyFirstMatch = true;
        if (this.humanFirst == 0) {
            firstChar = word.substring(0, 1);
        }
        return !firstChar.equals(word.substring(0, 1))
                && !secondChar.equals(word.substring(0, 1))
                ? false : onlyFirstMatch;
    }

    /**
     * Builds the timer that counts pendingPoints onto the visible score. It picks the tick length
     * (20 ms for real awards, 200 ms for awards of 5 or less) and adds game-type bonuses. It may
     * return a life, and sizes the run to (points + 1) ticks, capped at 5 seconds by counting
     * several points per tick. On finish the real score is raised, and the score colour may
     * change.
     */
    private void createHitTimer() {
        this.hitCount = 0;
        this.tickMultiplier = 1;
        if (this.pendingPoints > 5) {
            this.tickInterval = 20;
            // When doublePoints is 1, the award is halved.
            if (this.doublePoints == 1) {
                this.pendingPoints /= 2;
            }
            // Game types other than 0 and 3 add 100 points.
            if (this.gameType != 0 && this.gameType != 3) {
                this.pendingPoints += 100;
            }
        } else {
            this.tickInterval = 200;
        }

        // 점수가 단계 점수를 넘을 때마다 생명을 하나 돌려줌
        if (this.roundScore + this.pendingPoints > this.roundCount * stepScoreUnit) {
            if (this.wrongCount > 0 && this.levelLimit < lastLevel) {
                --this.wrongCount;
                this.pendingEffect = true;
                this.refreshLevelImage();
            }
            ++this.roundCount;
        }

        if (this.pendingPoints > 10) {
            this.progressCircle.setVisibility(View.VISIBLE);
            this.progressPointText.setVisibility(View.VISIBLE);
        }

        this.outCountImage.setVisibility(View.GONE);
        this.missionImage.setVisibility(View.VISIBLE);
        this.roundScore = this.score;
        // Example: 300 points at 20 ms give 6020 ms. The multiplier becomes 2, ticks become 20 ×
        // 5000 / 6020 = 16 ms, and the run lasts 5000 ms.
        this.timerTotal = (this.pendingPoints + 1) * this.tickInterval;
        if (this.timerTotal > 5000) {
            this.tickMultiplier = this.timerTotal / 5000 + 1;
            this.tickInterval = this.tickInterval * 5000 / this.timerTotal;
            this.timerTotal = 5000;
        }

        // The sound grows with the award: small awards get a ding and the longest runs get the
        // longest tune.
        if (this.pendingPoints < 11) {
            this.playSound(1);
        } else if (this.timerTotal > 4900) {
            this.playSound(11);
        } else {
            if (this.timerTotal > 3000) {
                this.playSound(10);
            } else {
                this.playSound(9);
            }
            this.playSound(10);
        }

        this.hitTimer = new CountDownTimer(this.timerTotal, this.tickInterval) {
            @Override
            public void onFinish() {
                // score is changed only here; roundScore was a display copy.
                Relay_Activity.this.score = Relay_Activity.this.score + Relay_Activity.this.pendingPoints;
                Relay_Activity.this.scoreText.setText(String.valueOf(Relay_Activity.this.score).trim());
                Relay_Activity.this.progressCircle.setVisibility(View.GONE);
                Relay_Activity.this.progressPointText.setVisibility(View.GONE);
                Relay_Activity.this.missionImage.setVisibility(View.GONE);
                Relay_Activity.this.outCountImage.setVisibility(View.VISIBLE);
                // Right after a level-up, turnCount is 0 and the mission label slides in.
                if (Relay_Activity.this.turnCount == 0) {
                    Relay_Activity.this.missionText.startAnimation(Relay_Activity.this.slideInAnim);
                }
                if (!Relay_Activity.this.topScoreReached && Relay_Activity.this.roundScore > Relay_Activity.this.bestScore) {
                    Relay_Activity.this.scoreText.setTextColor(Relay_Activity.this.textColors[6]);
                    Relay_Activity.this.topScoreReached = true;
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Relay_Activity.this.hitCount += Relay_Activity.this.tickMultiplier;
                if (Relay_Activity.this.hitCount < Relay_Activity.this.pendingPoints) {
                    Relay_Activity.this.progressPointText.setText(String.valueOf(Relay_Activity.this.hitCount).trim());
                }
                // The shown score rises by one per tick; onFinish then writes the exact total.
                ++Relay_Activity.this.roundScore;
                Relay_Activity.this.scoreText.setText(String.valueOf(Relay_Activity.this.roundScore).trim());
                if (Relay_Activity.this.hitCount % 5 == 0) {
                    Relay_Activity.this.animFrame = (Relay_Activity.this.animFrame + 1) % 5;
                    Relay_Activity.this.missionImage.setImageResource(Relay_Activity.this.missionFrames[Relay_Activity.this.animFrame]);
                }
            }
        };
    }

    /**
     * In mode 1 this starts a player turn. It may show a new mission; otherwise it hides the
     * mission and may launch the syllable-sound mission. It then restarts the input timer and
     * clears the arm image. Mode 0 only applies a pending level-up reset.
     */
    private void prepareTurn(int mode) {
        if (this.levelUpPending) {
            this.turnCount = 0;
            this.showRemaining(turnCount);
        }

        if (mode == 1) {
            Random random = new Random();
            int rType;
            try {
                rType = random.nextInt(8);
            } catch (Exception ex) {
                ex.printStackTrace();
                rType = 5;
            }

            // A new mission needs no banner showing, more than two counted turns, and rType 1 or 2
            // out of 0..7, which is a one-in-four chance.
            boolean showNewMission = !this.missionShown && this.turnCount > 2 && (rType == 1 || rType == 2);
            if (showNewMission) {
                this.showMission(rType);
            } else {
                this.missionLayout.setVisibility(View.INVISIBLE);
                try {
                    if (this.surpriseAnim.isRunning()) {
                        this.surpriseAnim.stop();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                this.missionShown = false;
                if (chosengMissionEnabled) {
                    this.launchChosengMission();
                }
            }

            this.idleTicks = 0;
            if (this.mainTimer != null) {
                this.mainTimer.start();
            }
            this.armInputButton.setBackgroundResource(this.armImages[0]);
        }
    }

    /**
     * Appends a word to myword.dat as a record at offset myWordCount × 20, padded with spaces, and
     * adds it to myWords. It refuses once there are 1000 words. Failures are logged and the count
     * stays unchanged.
     */
    private void saveMyWord(String word) {
        if (this.myWordCount >= 1000) {
            WordDataUtils.makeToast(this.getString(R.string.fullword), Toast.LENGTH_SHORT).show();
            return;
        }
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/myword.dat";
        String padded = word.trim() + "                    ";
        try {
            RandomAccessFile rf = new RandomAccessFile(path, "rw");
            rf.seek(this.myWordCount * 20);
            rf.write(padded.getBytes("KSC5601"));
            this.myWords[this.myWordCount] = word.trim();
            this.lastMyWord = this.myWords[this.myWordCount];
            ++this.myWordCount;
            rf.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Exact search of the saved words; returns the index or -1.
     */
    private int indexOfMyWord(String word) {
        try {
            for (int i = 0; i < this.myWordCount; i++) {
                if (word.compareTo(this.myWords[i]) == 0) {
                    return i;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Used when the computer cannot reply. A 1.5-second timer with 30 ms ticks counts up a fixed
     * award: 500 in game types other than 0 and 3, otherwise 50. On finish, those other types give
     * the turn back to the player, while types 0 and 3 have the computer open a new chain through
     * nextWord.
     */
    private void createBonusTimer() {
        if (this.gameType != 0 && this.gameType != 3) {
            this.pendingPoints = 500;
        } else {
            this.pendingPoints = 50;
        }
        this.hitCount = 0;
        this.bonusTimer = new CountDownTimer(1500L, 30L) {
            @Override
            public void onFinish() {
                Relay_Activity.this.score = Relay_Activity.this.score + Relay_Activity.this.pendingPoints;
                Relay_Activity.this.scoreText.setText(String.valueOf(Relay_Activity.this.score).trim());
                if (Relay_Activity.this.gameType != 0 && Relay_Activity.this.gameType != 3) {
                    Relay_Activity.this.prepareTurn(1);
                    Relay_Activity.this.inputField.setHint(Relay_Activity.this.hintText);
                } else {
                    Relay_Activity.this.nextWord();
                }
                Relay_Activity.this.progressCircle.setVisibility(View.GONE);
                Relay_Activity.this.progressPointText.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Relay_Activity.this.progressCircle.setVisibility(View.VISIBLE);
                Relay_Activity.this.progressPointText.setVisibility(View.VISIBLE);
                Relay_Activity.this.hitCount++;
                Relay_Activity.this.progressPointText.setText(String.valueOf(Relay_Activity.this.hitCount).trim());
                Relay_Activity.this.roundScore++;
                Relay_Activity.this.scoreText.setText(String.valueOf(Relay_Activity.this.roundScore).trim());
            }
        };
    }

    /**
     * Shows a mission banner. Type 1 takes the next shuffled syllable. Other types pick a word as
     * a computer mission and show its length, unless one is already active or no word is found.
     * The highlighted part is coloured and the banner animates.
     */
    private void showMission(int type) {
        String highlight;
        String message;
        if (type != 1) {
            if (this.customMissionActive) {
                return;
            }
            String word = this.pickRandomMission();
            try {
                if (word.trim().length() < 2) {
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.currentMission = word.trim();
            highlight = "[" + String.valueOf(this.currentMission.length()) + this.getString(R.string.mission3) + "]  ";
            message = " " + this.getString(R.string.mission2) + " " + highlight;
            this.customMissionActive = true;
        } else {
            this.customMissionActive = false;
            ++this.missionIndex;
            // Cycles through the 20 shuffled syllables.
            this.missionIndex %= 20;
            this.currentMission = this.missionChars[this.missionIndex];
            highlight = "[ " + this.currentMission + " ]";
            message = (" " + this.getString(R.string.mission1) + " ").replaceAll("xxx", highlight);
        }

        this.playSound(6);
        this.missionLayout.setVisibility(View.VISIBLE);
        this.surpriseMissionText.setText(message);
        highlightText(this.surpriseMissionText, message, highlight, -8388480);
        Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.translate_left_slow);
        this.missionLayout.startAnimation(animation);
        this.missionShown = true;
        if (this.surpriseAnim != null) {
            this.surpriseAnim.start();
        }
    }

    /**
     * Returns 1 when word has at least two characters and starts with keyChar, or when a joker is
     * active, or before the player's first word; otherwise 0.
     */
    private int validateWordLength(String word) {
        if (word == null) {
            word = "";
        }
        if (word.length() < 2) {
            return 0;
        }
        return !this.jokerActive && !this.keyChar.equalsIgnoreCase(word.substring(0, 1)) && this.humanFirst != 0 ? 0 : 1;
    }

    /**
     * Shows the hint panel with a word: the active computer mission, or a newly picked word. A
     * found word costs one item, charged once per turn through hintPassed. When no word is found,
     * the input timer restarts and the pass button text changes. Returns the shown text.
     */
    private String showHintResult() {
        String hintRaw;
        if (missionShown && customMissionActive) {
            hintRaw = this.currentMission;
        } else {
            hintRaw = this.pickRandomMission();
        }

        boolean validHint;
        try {
            int length = hintRaw.length();
            validHint = hintRaw != "0" && length > 1;
        } catch (Exception ex) {
            ex.printStackTrace();
            validHint = false;
        }

        if (!validHint) {
            this.hintPassed = false;
            this.passButton.setText(this.getString(R.string.hintpass));
            hintRaw = "Cannot find word !";
            if (this.mainTimer != null) {
                this.mainTimer.start();
            }
        } else {
            if (!this.hintPassed) {
                this.hintCount = this.hintCount - 1;
                AppPrefs.setRelayPoint(this.hintCount);
                SecurityFileManager.saveLevel(this.hintCount);
            }
            this.hintPassed = true;
            this.passButton.setText(this.getString(R.string.hintok));
        }

        Animation hintAni = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.slide_in_down);
        this.hintLayout.startAnimation(hintAni);
        this.missionLayout.setVisibility(View.INVISIBLE);
        this.titleLayout.setVisibility(View.INVISIBLE);
        this.nonPassButton.setVisibility(View.INVISIBLE);
        this.hintLayout.setVisibility(View.VISIBLE);
        ((ImageView) this.findViewById(R.id.hintimage)).setVisibility(View.VISIBLE);
        TextView hintNumText = (TextView) this.findViewById(R.id.iv_hint_num);
        TextView hintMessage = (TextView) this.findViewById(R.id.tv_hint_msg);
        hintNumText.setText(String.valueOf(this.hintCount));
        this.hintCountText.setText(String.valueOf(this.hintCount));
        hintMessage.setText(hintRaw);
        return hintRaw;
    }

    /**
     * Opens the web view for state rState when the current visit slot is unused and a network is
     * up. Its result, request 1234, marks the slot as visited.
     */
    private void tryVisitWebView(int rState) {
        boolean networkAvailable = isNetworkAvailable();
        if (this.visitFlags[this.visitIndex] > 0) {
            WordDataUtils.makeToast(this.getString(R.string.visitover), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            if (networkAvailable) {
                WordDataUtils.makeToast(this.getString(R.string.shorttime), Toast.LENGTH_LONG).show();
                Intent rIntent = new Intent(this, WebView_Activity.class);
                rIntent.putExtra("currentstate", rState);
                startActivityForResult(rIntent, 1234);
            } else {
                WordDataUtils.makeToast(this.getString(R.string.internet_off), Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            WordDataUtils.makeToast("Network Error", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Increments a one-byte use counter at offset wordIndex of bookmark.idx, capped so stored
     * values stay at most 101. The first use of a word raises bookmarkCount in preferences.
     * Returns the previous count, or 0 on error.
     */
    private byte incrementBookmark(int wordIndex) {
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/bookmark.idx";
        byte[] buffer = new byte[1];
        if (wordIndex < 1) {
            wordIndex = 1;
        }
        byte count = 0;
        try {
            RandomAccessFile rf = new RandomAccessFile(path, "rw");
            long position = wordIndex;
            rf.seek(position);
            rf.read(buffer, 0, 1);
            count = buffer[0];
            if (count > 100) {
                count = 100;
            }
            if (count < 1) {
                ++this.bookmarkCount;
                GamePrefs.setRelayMode(this.bookmarkCount);
            }
            rf.seek(position);
            rf.write(count + 1);
            rf.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return count;
    }

    /**
     * Finds a hint or mission word. It first tries grades 1, 3, 5, 7 and 9 requiring a mission
     * fit, then grades 1 to 9 without that requirement. Returns "0" when nothing is found.
     */
    private String pickRandomMission() {
        String word = "0";
        for (int grade = 1; word.equals("0") && grade < 10; grade += 2) {
            word = this.pickWord(grade, true);
        }
        if (word == "0") {
            for (int grade = 1; word.equals("0") && grade < 10; grade++) {
                word = this.pickWord(grade, false);
            }
        }
        return word;
    }

    /**
     * Binds views and resources, shuffles the mission syllables, applies the saved theme and wires
     * the arm buttons. Must run before loadSettings, which uses hintCountText, playButton and
     * other views bound here.
     */
    private void initViews() {
        effectContainer = (RelativeLayout) this.findViewById(R.id.effect_container);
        this.backImage = (ImageView) this.findViewById(R.id.back_image);
        this.missionTypes = this.getResources().getStringArray(R.array.mission_type);
        this.wordTypeLabels = this.getResources().getStringArray(R.array.word_type);
        this.missionChars = this.getResources().getStringArray(R.array.mission_char);
        this.speechErrors = this.getResources().getStringArray(R.array.stt_errorlist);
        ArrayList<String> missionCharList = new ArrayList<>();
        for (int i = 0; i < 20; ++i) {
            missionCharList.add(this.missionChars[i]);
        }
        Collections.shuffle(missionCharList);
        for (int i = 0; i < 20; ++i) {
            this.missionChars[i] = missionCharList.get(i);
        }

        this.missionComments = this.getResources().getStringArray(R.array.missioncomment_kor);

        keyboardHintButton = (ImageButton) this.findViewById(R.id.g_ib_keyboard_key_hint);
        keyboardHintButton.setBackgroundResource(R.drawable.btn_keyboard_enter01);
        keyboardEnterButton = (ImageButton) this.findViewById(R.id.g_ib_keyboard_key_enter);
        playButton = (ImageButton) this.findViewById(R.id.g_tb_game_play);

        progressPointText = (TextView) this.findViewById(R.id.progcircle_point);
        scoreText = (TextView) this.findViewById(R.id.g_tv_keyboard_score);
        scoreText.setTextColor(textColors[7]);
        scoreText.setText("0");

        for (int i = 0; i < 15; ++i) {
            comboFlags[i] = 0;
        }

        this.exitButton = (Button) this.findViewById(R.id.exit_btn);
        this.continueButton = (Button) this.findViewById(R.id.continue_btn);
        this.passButton = (Button) this.findViewById(R.id.pass_btn);
        this.nonPassButton = (Button) this.findViewById(R.id.nonpass_btn);
        this.comboView = (TextView) this.findViewById(R.id.cyclehit_point);
        this.missionText = (TextView) this.findViewById(R.id.display_mission);
        this.titleLevelImage = (ImageView) this.findViewById(R.id.iv_title_level_img);
        this.bestScore = GamePrefs.getBestScore();
        this.outCountImage = (ImageView) this.findViewById(R.id.g_iv_keyboard_out_count);
        relayList = (ListView) this.findViewById(R.id.g_lv_relay);
        this.remainingText = (TextView) this.findViewById(R.id.g_ib_input);
        this.hintCountText = (TextView) this.findViewById(R.id.g_ib_hint);
        inputField = (EditText) this.findViewById(R.id.et_settings_input_word);
        inputField.setPrivateImeOptions("defaultInputmode=korean;");
        inputField.setFilters(new InputFilter[]{this.inputFilter});

        this.missionImage = (ImageView) this.findViewById(R.id.missionimage);
        this.missionImage.setVisibility(View.GONE);
        this.levelImage = (ImageView) this.findViewById(R.id.level_image);
        // Taking the value modulo 9 keeps the index valid for the nine themes.
        this.themeIndex = GamePrefs.getBackColor();
        this.themeIndex %= 9;
        this.backImage.setBackgroundResource(this.backImages[this.themeIndex]);
        this.hintLayout = (RelativeLayout) this.findViewById(R.id.hint_layout);
        this.titleLayout = (RelativeLayout) this.findViewById(R.id.g_rl_title);
        this.lastLayout = (RelativeLayout) this.findViewById(R.id.g_rl_last);
        this.missionLayout = (LinearLayout) this.findViewById(R.id.g_rl_mission);
        this.surpriseMissionText = (TextView) this.findViewById(R.id.surprise_mission);
        this.surpriseImage = (ImageView) this.findViewById(R.id.surpriseimage);
        this.surpriseAnim = (AnimationDrawable) this.surpriseImage.getBackground();
        this.levelValue = GamePrefs.getStageNum();
        this.updateLevelBadge();
        this.armsLayout = (FrameLayout) this.findViewById(R.id.arms_layout);
        this.armInputButton = (ImageButton) this.findViewById(R.id.g_ib_input_arms);
        this.cancelArmButton = (ImageButton) this.findViewById(R.id.g_mission_cancel);
        this.hintArmButton = (ImageButton) this.findViewById(R.id.g_arm_hint);
        this.armButton3 = (ImageButton) this.findViewById(R.id.g_arm_3);
        this.armButton4 = (ImageButton) this.findViewById(R.id.g_arm_4);
        this.armButtonSaja = (ImageButton) this.findViewById(R.id.g_arm_saja);
        this.armButtonJoker = (ImageButton) this.findViewById(R.id.g_arm_joker);
        this.armButton3.setOnClickListener(this.armClickListener);
        this.armButton4.setOnClickListener(this.armClickListener);
        this.armButtonSaja.setOnClickListener(this.armClickListener);
        this.armButtonJoker.setOnClickListener(this.armClickListener);
        this.cancelArmButton.setOnClickListener(this.armClickListener);
        this.voiceButton = (ImageView) this.findViewById(R.id.g_ib_voice_button);
        this.voiceButton.setImageResource(R.drawable.mike_off);
        this.multiVoiceButton = (ImageView) this.findViewById(R.id.g_ib_multivoice);
        this.multiVoiceButton.setVisibility(View.INVISIBLE);
        // Visit flags are persisted as a digit string.
        this.visitFlags = WordDataUtils.parseDigits(GamePrefs.getCheckAdd());
    }

    /**
     * Plays a short sound by type when sound is on. A sound that is still playing is not
     * interrupted; otherwise the previous player is released and a new one created. Unknown types
     * play the silent clip.
     */
    private void playSound(int type) {
        if (this.soundEnabled != 1) {
            return;
        }
        int resourceId;
        switch (type) {
            case 1:
                resourceId = R.raw.dingdongdang;
                break;
            case 2:
                resourceId = R.raw.ding;
                break;
            case 3:
                resourceId = R.raw.bomb;
                break;
            case 5:
                resourceId = R.raw.gradeup;
                break;
            case 6:
                resourceId = R.raw.bark;
                break;
            case 9:
                resourceId = R.raw.music1;
                break;
            case 10:
                resourceId = R.raw.music3;
                break;
            case 11:
                resourceId = R.raw.music5;
                break;
            default:
                resourceId = R.raw.nosound;
                break;
        }

        try {
            if (!this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.release();
                this.mediaPlayer = MediaPlayer.create(this, resourceId);
                this.mediaPlayer.setLooping(false);
                this.mediaPlayer.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads preferences and word indexes and sets the game mode. It gives one item when none is
     * left and no saved game exists. It loads the index lists, sets difficulty to 1 with its base
     * maxAttempts of 4, and chooses the life images: fair for mode 1, memory for mode 4 (with
     * hints disabled), common otherwise.
     */
    private void loadSettings() {
        this.hintCount = AppPrefs.getRelayPoint();
        if (this.hintCount < 1 && !GamePrefs.isListData()) {
            this.hintCount = 1;
            AppPrefs.setRelayPoint(this.hintCount);
            SecurityFileManager.saveLevel(this.hintCount);
        }
        this.hintCountText.setText(String.valueOf(hintCount));
        if (GamePrefs.isUseSound()) {
            this.soundEnabled = 1;
        } else {
            this.soundEnabled = 0;
        }

        this.bookmarkCount = GamePrefs.getRelayMode();
        this.ownerId = GamePrefs.getNickName();
        this.listStyle = GamePrefs.getRelayBalloon();
        this.turnMode = GamePrefs.getStartMan();
        this.displayMode = GamePrefs.getWordLevel();
        // Index lists for opening words and for both dictionaries; all later searches depend on
        // them.
        wordIndexList = WordDataUtils.readIndexList(0);
        gridNums = WordDataUtils.readIndexList(10);
        gridWords = WordDataUtils.readCharList();
        gridNums2 = WordDataUtils.readChar2IndexList();
        gridWords2 = WordDataUtils.readChar2List();
        this.difficulty = 1;
        this.updateMissionType(0);

        this.startLevel = 0;
        this.level = this.startLevel;
        keyboardTimeBar = (ProgressBar) this.findViewById(R.id.g_pb_keyboard_limited_time);
        progressCircle = (ProgressBar) this.findViewById(R.id.progcircle);
        progressCircle.setVisibility(View.GONE);
        this.roundTimeMs = 300000;
        this.maxIdle = 300;
        this.gameType = GamePrefs.getGameMode();
        if (this.gameType != 1) {
            switch (this.gameType) {
                case 3:
                    for (int i = 0; i < 4; i++) {
                        this.livesImages[i] = this.commonLifeImages[i];
                    }
                    playButton.setBackgroundResource(R.drawable.n_img_relay_saojeng);
                    break;
                case 4:
                    // Mode 4 is played as mode 0 with hintsDisabled set.
                    this.gameType = 0;
                    for (int i = 0; i < 4; i++) {
                        this.livesImages[i] = this.memoryLifeImages[i];
                    }
                    this.hintsDisabled = true;
                    break;
                default:
                    for (int i = 0; i < 4; i++) {
                        this.livesImages[i] = this.commonLifeImages[i];
                    }
                    break;
            }
        } else {
            for (int i = 0; i < 4; i++) {
                this.livesImages[i] = this.fairLifeImages[i];
            }
        }

        this.keyboardTimeBar.setMax(this.maxIdle);
        this.refreshLevelImage();
        // Mode 0 starts no timers and shows no missions.
        this.prepareTurn(0);
    }

    // mode 0: 진행 중인 게임을 저장, 그 외: 저장된 게임을 복원
    private void saveOrRestoreGame(int mode) {
        // To restore, this reads the tags, rebuilds the rows from savelist.dat, then reads the
        // state from saveData rows count and count + 1, where count is the rebuilt row count.
        // savedAddrCount must be read before saveOrLoadAddresses runs. To save, it writes the same
        // rows and the three files when at least one row exists. Any failure sets loadFailed.
        try {
            if (mode != 0) {
                saveOrLoadWordTags(0);
                saveOrLoadList(1);
                int count = relayList.getCount();
                // Values are strings written by the save branch; a bad one throws and sets
                // loadFailed.
                levelValue = Integer.valueOf(saveData[0][count]);
                updateLevelBadge();
                score = Integer.valueOf(saveData[1][count]);
                scoreText.setText(String.valueOf(score).trim());
                savedAddrCount = Integer.valueOf(saveData[2][count]);
                saveOrLoadAddresses(0);
                startLevel = Integer.valueOf(saveData[3][count]);
                armType = Integer.valueOf(saveData[4][count]);
                lastArmType = armType;
                roundTimeMs = 300000;
                maxIdle = 300;
                level = Integer.valueOf(saveData[5][count]);
                this.gameType = Integer.valueOf(saveData[6][count]);
                hintsDisabled = false;
                if (this.gameType != 1) {
                    if (this.gameType != 4) {
                        for (int i = 0; i < 4; i++) {
                            livesImages[i] = commonLifeImages[i];
                        }
                    } else {
                        this.gameType = 0;
                        for (int i = 0; i < 4; i++) {
                            livesImages[i] = memoryLifeImages[i];
                        }
                        hintsDisabled = true;
                    }
                } else {
                    for (int i = 0; i < 4; i++) {
                        livesImages[i] = fairLifeImages[i];
                    }
                }
                keyboardTimeBar.setMax(maxIdle);
                int next = count + 1;
                turnCount = Integer.valueOf(saveData[0][next]);
                showRemaining(turnCount);
                comboCount = Integer.valueOf(saveData[1][next]);
                missionLabel = saveData[2][next];
                missionText.setText(missionLabel);
                missionText.setTextColor(textColors[themeIndex]);
                missionType = Integer.valueOf(saveData[6][next]);
                displayMode = Integer.valueOf(saveData[4][next]);
                levelLimit = Integer.valueOf(saveData[5][next]);
                wrongCount = Integer.valueOf(saveData[3][next]);
                refreshLevelImage();
                createMissionTimer();
                // Rows alternate between players, so comparing count parity with turnMode tells
                // whether the computer moves next. With turnMode 0 and 4 rows, the next row is the
                // computer's.
                if (missionTimer != null && turnMode == count % 2) {
                    missionTimer.start();
                }
            } else {
                int count = relayList.getCount();
                if (count >= 1) {
                    GamePrefs.setListData(true);
                    saveData[0][count] = String.valueOf(levelValue);
                    saveData[1][count] = String.valueOf(score);
                    saveData[2][count] = String.valueOf(savedAddrCount);
                    saveData[3][count] = String.valueOf(startLevel);
                    saveData[4][count] = String.valueOf(armType);
                    saveData[5][count] = String.valueOf(level);
                    // The game mode is saved from preferences, not from the possibly remapped
                    // gameType.
                    saveData[6][count] = String.valueOf(GamePrefs.getGameMode());
                    int next = count + 1;
                    saveData[0][next] = String.valueOf(turnCount);
                    saveData[1][next] = String.valueOf(comboCount);
                    saveData[2][next] = String.valueOf(missionLabel);
                    saveData[3][next] = String.valueOf(wrongCount);
                    saveData[4][next] = String.valueOf(displayMode);
                    saveData[5][next] = String.valueOf(levelLimit);
                    saveData[6][next] = String.valueOf(missionType);
                    saveOrLoadList(0);
                    saveOrLoadWordTags(1);
                    saveOrLoadAddresses(1);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            loadFailed = true;
        }
    }

    /**
     * Draws random positions 1 .. length - 5 of wordIndexList until the record there is unplayed,
     * and returns that record. On an exception, a position of at most 100 is used.
     */
    private int pickRandomWordIndex() {
        Random random = new Random();
        int pos;
        try {
            pos = random.nextInt(wordIndexList.length - 5) + 1;
            for (byte tag = accessWordTag(0, wordIndexList[pos]); tag < 1; tag = accessWordTag(0, wordIndexList[pos])) {
                pos = random.nextInt(wordIndexList.length - 5) + 1;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            pos = random.nextInt(100) + 1;
        }
        return wordIndexList[pos];
    }

    // mode 0: 대화 목록을 파일로 저장, 1: 파일에서 목록을 다시 만듦
    private void saveOrLoadList(int mode) {
        // Save format: each row's seven cells are joined by #, rows are joined by @, and the two
        // state rows come last. Loading splits the text back, treats all but the last two rows as
        // list rows and calls setLastSyllable on each, so the last row sets the next syllable.
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/korData/savelist.dat";
        rowAdapter.notifyDataSetChanged();
        switch (mode) {
            case 0:
                try {
                    FileOutputStream stream = new FileOutputStream(path);
                    String text = "";
                    int count = relayList.getCount();
                    if (relayList.getCount() != 0) {
                        text = "";
                        for (int i = 0; i < count; i++) {
                            String row = saveData[0][i];
                            for (int j = 1; j < 7; j++) {
                                row = row + "#" + saveData[j][i];
                            }
                            if (i == 0) {
                                text = row;
                            } else {
                                text = text + "@" + row;
                            }
                        }
                        for (int i = count; i < count + 2; i++) {
                            String row = saveData[0][i];
                            for (int j = 1; j < 7; j++) {
                                row = row + "#" + saveData[j][i];
                            }
                            text = text + "@" + row;
                        }
                    }
                    stream.write(text.getBytes());
                    stream.close();
                } catch (IOException ex) {
                    ex.getMessage();
                }
                break;
            case 1:
                setupRelayList();
                try {
                    FileInputStream stream = new FileInputStream(path);
                    // Reads the whole file at its available size.
                    byte[] data = new byte[stream.available()];
                    while (stream.read(data) != -1) {
                    }
                    String text = new String(data);
                    stream.close();
                    String[] rows = text.split("@", 0);
                    // The last two rows are state rows, kept only in saveData.
                    int rowCount = rows.length - 2;
                    for (int i = 0; i < rowCount + 2; i++) {
                        String[] cells = rows[i].split("#", 0);
                        for (int j = 0; j < 7; j++) {
                            saveData[j][i] = cells[j];
                        }
                        if (i < rowCount) {
                            int speaker = Integer.valueOf(cells[0]);
                            turnNumber = Integer.valueOf(cells[1]);
                            currentLink = Integer.valueOf(cells[6]);
                            level = Integer.valueOf(cells[5]);
                            entries.add(new RelayEntry(speaker, turnNumber, cells[2], cells[3], cells[4],
                                    resolveRowImage(), true, currentLink));
                            firstChar = setLastSyllable(cells[2].trim(), 0);
                        }
                    }
                    rowAdapter.notifyDataSetChanged();
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this,
                            R.anim.list_anim_conrol);
                    relayList.setLayoutAnimation(controller);
                    inputField.setHint(hintText);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the life image for wrongCount; values above 3 have no image and are skipped. A pending
     * effect animates the image and plays a sound once.
     */
    private void refreshLevelImage() {
        if (wrongCount > 3) {
            return;
        }
        outCountImage.setImageBitmap(null);
        outCountImage.setImageResource(livesImages[wrongCount]);
        if (pendingEffect) {
            animateImage(1);
            playSound(2);
        }
        pendingEffect = false;
    }

    /**
     * Writes the current row into saveData at turnNumber - 1, so turnNumber must already have been
     * raised for this row.
     */
    private void storeRow(int speaker) {
        saveData[0][turnNumber - 1] = String.valueOf(speaker);
        saveData[1][turnNumber - 1] = String.valueOf(turnNumber);
        saveData[2][turnNumber - 1] = "  " + currentWord + "  ";
        saveData[3][turnNumber - 1] = " " + currentDisplay + " ";
        saveData[4][turnNumber - 1] = currentSub;
        saveData[5][turnNumber - 1] = String.valueOf(level);
        saveData[6][turnNumber - 1] = String.valueOf(currentLink);
    }

    // mode 0: 사용한 단어 표시를 읽음, 1: 저장
    private byte saveOrLoadWordTags(int mode) {
        // Reads or writes the played marks as whole blocks of 1002 and 95001 bytes, matching the
        // array sizes.
        String path = AppContextHolder.getContext().getFilesDir().getPath();
        String wordTagPath = path + "/Zalrotro/wordDir/savewordtag.idx";
        String myWordTagPath = path + "/Zalrotro/wordDir/savemywordtag.idx";
        try {
            RandomAccessFile wordTagFile = new RandomAccessFile(wordTagPath, "rw");
            RandomAccessFile myWordTagFile = new RandomAccessFile(myWordTagPath, "rw");
            switch (mode) {
                case 0:
                    myWordTagFile.seek(0L);
                    myWordTagFile.read(myWordTags, 0, 1002);
                    wordTagFile.seek(0L);
                    wordTagFile.read(wordTagBits, 0, 95001);
                    break;
                case 1:
                    myWordTagFile.seek(0L);
                    myWordTagFile.write(myWordTags);
                    wordTagFile.seek(0L);
                    wordTagFile.write(wordTagBits);
                    break;
                default:
                    break;
            }
            myWordTagFile.close();
            wordTagFile.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Chooses the title badge drawable from levelValue, written with two digits: 7 gives
     * img_tt_lv07 and 12 gives img_tt_lv12. Above 50 it shows img_tt_lv99 and caps levelValue at
     * 51.
     */
    private void updateLevelBadge() {
        String name = "img_tt_lv0" + levelValue;
        if (levelValue > 9) {
            name = "img_tt_lv" + levelValue;
        }
        if (levelValue > 50) {
            name = "img_tt_lv99";
            levelValue = 51;
        }
        int identifier = getResources().getIdentifier(name, "drawable", getPackageName());
        titleLevelImage.setBackgroundResource(identifier);
    }

    // 마지막 단어의 앞 글자로 이을 글자를 다시 정함
    private String resetFromLastWord() {
        // Example: for a three-syllable previous word, firstChar is its first syllable and keyChar
        // its second; longer words use the second and third syllables.
        int length = previousWord.trim().length();
        try {
            String key;
            switch (length) {
                case 2:
                    this.firstChar = previousWord.substring(0, 1);
                    key = this.firstChar;
                    break;
                case 3:
                    this.firstChar = previousWord.substring(0, 1);
                    secondChar = previousWord.substring(1, 2);
                    key = secondChar;
                    break;
                default:
                    this.firstChar = previousWord.substring(1, 2);
                    secondChar = previousWord.substring(2, 3);
                    key = secondChar;
                    break;
            }
            keyChar = key;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        currentSub = "";
        return this.firstChar;
    }

    // mode 0: 저장된 단어 주소를 읽음, 1: 저장
    private void saveOrLoadAddresses(int mode) {
        // Seven-byte records for slots 0..savedAddrCount. Each value is written as left-aligned
        // six-character text and read back trimmed.
        byte[] buffer = new byte[7];
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/korData/savedwordaddr.idx";
        try {
            RandomAccessFile rf = new RandomAccessFile(path, "rw");
            switch (mode) {
                case 0:
                    for (int i = 0; i < savedAddrCount + 1; i++) {
                        rf.seek(i * 7);
                        rf.read(buffer, 0, 7);
                        String value = WordDataUtils.decodeKsc(buffer, 0, 6).trim();
                        savedAddrs[i] = Integer.valueOf(value);
                    }
                    break;
                case 1:
                    for (int i = 0; i < savedAddrCount + 1; i++) {
                        rf.seek(i * 7);
                        rf.write(String.format("%-6s", savedAddrs[i]).getBytes());
                    }
                    break;
                default:
                    break;
            }
            rf.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 컴퓨터 차례: 이을 단어를 찾아 목록에 추가
    private boolean tryAutoAnswer() {
        // Computer reply. minLength is 2 or 3, redrawn once if it equals the last value used. At
        // the level limit it sets gameOver and returns false. Otherwise it searches from keyChar
        // over grades 2 .. maxAttempts + 1, then with minLength 2, then from firstChar when the
        // variant was used. In game type 3, a failure triggers a retry from syllables of the
        // previous word, and the row is added as inactive. Returns true when a row was added.
        Random random = new Random();
        int minLength;
        try {
            minLength = random.nextInt(2) + 2;
        } catch (Exception ex) {
            ex.printStackTrace();
            minLength = 2;
        }
        if (mainTimer != null) {
            mainTimer.cancel();
            idleTicks = 0;
        }
        if (level >= levelLimit) {
            gameOver = true;
            return false;
        }
        try {
            if (lastMinLength == minLength) {
                minLength = random.nextInt(2) + 2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            minLength = 2;
        }
        lastMinLength = minLength;
        refreshLevelImage();

        boolean searching = true;
        int grade = 1;
        int result = 0;
        while (searching && grade <= maxAttempts) {
            // grade rises before the call, so maxAttempts 4 tries grades 2, 3, 4 and 5.
            grade++;
            result = searchAndPlayWord(keyChar, grade, minLength);
            searching = result != 1;
        }
        if (result != 1) {
            grade = 1;
            // Retries with two-syllable words only when three syllables were required.
            while (searching && grade <= maxAttempts && minLength == 3) {
                grade++;
                result = searchAndPlayWord(keyChar, grade, 2);
                searching = result != 1;
            }
            // Falls back to the plain last syllable when keyChar was its variant.
            if (result != 1 && !firstChar.equals(keyChar) && useAltChar) {
                grade = 1;
                while (searching && grade <= maxAttempts) {
                    grade++;
                    result = searchAndPlayWord(firstChar, grade, 2);
                    searching = result != 1;
                }
            }
        }

        if (result != 1) {
            // Only game type 3 may continue from the previous word.
            if (gameType != 3) {
                return false;
            }
            firstChar = resetFromLastWord();
            while (searching && grade <= maxAttempts) {
                grade++;
                result = searchAndPlayWord(keyChar, grade, minLength);
                searching = result != 1;
            }
            if (result != 1) {
                int retryGrade = 1;
                while (searching && retryGrade <= maxAttempts && minLength == 3) {
                    retryGrade++;
                    result = searchAndPlayWord(keyChar, retryGrade, 2);
                    searching = result != 1;
                }
                if (result != 1 && !firstChar.equals(keyChar) && useAltChar) {
                    int fallbackGrade = 1;
                    while (searching && fallbackGrade <= maxAttempts) {
                        fallbackGrade++;
                        result = searchAndPlayWord(firstChar, fallbackGrade, 2);
                        searching = result != 1;
                    }
                }
            }
            if (result != 1) {
                return false;
            }
            try {
                currentLink = currentNumber;
                storeRow(0);
                // Added as inactive, which the adapter shows with a fixed image.
                entries.add(new RelayEntry(0, turnNumber, "  " + currentWord + "  ", " " + currentDisplay + " ",
                        currentSub, resolveRowImage(), false, currentLink));
                firstChar = setLastSyllable(currentWord, 0);
                if (!entries.isEmpty()) {
                    // Scrolls to the newest row.
                    relayList.setSelection(entries.size());
                }
                rowAdapter.notifyDataSetChanged();
                prepareTurn(1);
                return true;
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        try {
            currentLink = currentNumber;
            storeRow(0);
            entries.add(new RelayEntry(0, turnNumber, "  " + currentWord + "  ", " " + currentDisplay + " ",
                    currentSub, resolveRowImage(), true, currentLink));
            firstChar = setLastSyllable(currentWord, 0);
            if (!entries.isEmpty()) {
                relayList.setSelection(entries.size());
            }
            rowAdapter.notifyDataSetChanged();
            prepareTurn(1);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Called each second by the input timer. It advances the time bar and, 30 seconds before the
     * limit, animates the hint button.
     */
    private void tickIdle() {
        if (idleTicks < maxIdle) {
            idleTicks++;
            keyboardTimeBar.setProgress(idleTicks);
            if (idleTicks == maxIdle - 30) {
                animateImage(0);
            }
        }
    }

    /**
     * Opens the exit dialog with request code 2.
     */
    private void showExitDialog() {
        try {
            Intent intent = new Intent();
            intent.setClass(AppContextHolder.getContext(), Exit_Activity.class);
            intent.putExtra("extras_dialog_type", 2);
            startActivityForResult(intent, 2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the level image for a row, and may raise the player's stage. This happens above
     * level 10, once per game, when roundScore exceeds levelValue times the step: 1500, 1250 or
     * 1000 depending on difficulty. Example: difficulty 1 with levelValue 4 needs more than 5000.
     */
    private int resolveRowImage() {
        int currentLevel = level;
        int stepScore;
        switch (difficulty) {
            case 0:
                stepScore = 1500;
                break;
            case 1:
                stepScore = 1250;
                break;
            default:
                stepScore = 1000;
                break;
        }
        String name;
        if (currentLevel > 9) {
            name = "n_img_relay_level" + currentLevel;
        } else {
            name = "n_img_relay_level0" + currentLevel;
        }
        if (level > 10 && !levelRaised && roundScore > levelValue * stepScore) {
            levelValue++;
            GamePrefs.setStageNum(levelValue);
            levelRaised = true;
            updateLevelBadge();
        }
        return getResources().getIdentifier(name, "drawable", getApplicationContext().getPackageName());
    }

    /**
     * Row layout for listStyle 1, 2, or any other value.
     */
    private int rowLayout() {
        switch (listStyle) {
            case 1:
                return R.layout.relay_row_type_2;
            case 2:
                return R.layout.relay_row_type_3;
            default:
                return R.layout.relay_row_type_1;
        }
    }

    /**
     * Runs after a web visit. It rereads the item count, marks the slot as visited and stores the
     * seven flags as digits.
     */
    private void refreshVisit() {
        hintCount = AppPrefs.getRelayPoint();
        hintCountText.setText(String.valueOf(hintCount));
        visitFlags[visitIndex] = 1;
        String flags = "";
        for (int i = 0; i < 7; i++) {
            flags = flags + String.valueOf(visitFlags[i]).trim();
        }
        GamePrefs.setCheckAdd(flags);
    }

    /**
     * True when Wi-Fi or mobile data is both available and connected; an exception counts as
     * connected.
     */
    private Boolean isNetworkAvailable() {
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            boolean mobileAvailable = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable();
            boolean mobileConnected = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
            boolean wifiAvailable = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable();
            boolean wifiConnected = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();
            if (wifiAvailable && wifiConnected || mobileAvailable && mobileConnected) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            return true;
        }
    }

    /**
     * Applies the rule string digit by digit: digit 0 is the alternative syllable, digits 1 to 5
     * are word types, and digit 6 is the sound mission. Example: 1010001 turns on useAltChar,
     * unlockedType2 and chosengMissionEnabled. If parsing fails, flag 0 is set. It then caps the
     * saved-word count at 1000 and loads the saved words.
     */
    private void loadWordTypeSettings() {
        String settings = GamePrefs.getGameRule();
        try {
            for (int i = 0; i < settingCount; i++) {
                settingFlags[i] = Integer.valueOf(settings.substring(i, i + 1));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            settingFlags[0] = 1;
        }
        if (settingFlags[0] == 1) {
            useAltChar = true;
        }
        if (settingFlags[1] == 1) {
            unlockedType1 = true;
        }
        if (settingFlags[2] == 1) {
            unlockedType2 = true;
        }
        if (settingFlags[3] == 1) {
            unlockedType3 = true;
        }
        if (settingFlags[4] == 1) {
            unlockedType5 = true;
        }
        if (settingFlags[5] == 1) {
            unlockedType6 = true;
        }
        if (settingFlags[6] == 1) {
            chosengMissionEnabled = true;
        }
        myWordCount = GamePrefs.getSoundChar();
        if (myWordCount > 1000) {
            myWordCount = 1000;
        }
        loadMyWords();
    }

    /**
     * Picks a new mission, different from the current one, from eight table positions. While
     * missionPending is set it keeps the current mission. It avoids repeating lastMissionType,
     * shows the label, and may announce it by speech.
     */
    private void pickMissionType() {
        byte[] types = {0, 4, 2, 1, 4, 5, 6, 7, 8};
        Random random = new Random();
        int pick = 2;
        try {
            // Rerolls until the type differs from the current mission.
            for (pick = random.nextInt(8); missionType == types[pick]; pick = random.nextInt(8)) {
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (missionPending) {
            return;
        }
        missionType = types[pick];
        if (lastMissionType == missionType) {
            missionType = types[(pick + 1) % 8];
        }
        missionLabel = missionTypes[missionType];
        missionText.setText(missionLabel);
        missionText.setTextColor(textColors[themeIndex]);
        missionPending = true;
        lastMissionType = missionType;
        if (soundEnabled == 1 && speechEnabled) {
            TtsHelper.speak(turnNumber > 1 ? "new mission" : "check mission", 0.8F, 0);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Dispatches results by request code: 1234 web visit, 2000 bonus mission, speechRequestCode
     * recognizer, 2 exit dialog, 5 ranking. An accepted exit dialog, or any ranking result other
     * than OK, closes the screen. An OK ranking result either closes the screen (with point_dialog
     * set) or resets everything for a new game.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1234) {
            refreshVisit();
            return;
        }
        if (requestCode == 2000) {
            // The mission screen leaves its award in preferences, and the award is counted up like
            // a word's points.
            pendingPoints = GamePrefs.getBonusNum();
            createHitTimer();
            hitTimer.start();
            return;
        }
        if (requestCode == speechRequestCode) {
            if (resultCode == RESULT_OK) {
                handleSpeechIntent(data);
            } else {
                // Result codes 0..10 map to their own messages; any other code uses the last
                // message.
                String message = resultCode <= 10 && resultCode >= 0 ? speechErrors[resultCode] : speechErrors[10];
                speechListening = false;
                voiceButton.setImageResource(R.drawable.mike_off);
                WordDataUtils.makeToast(message, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode != 2) {
                if (requestCode != 5) {
                    return;
                }
                if (data.getBooleanExtra("point_dialog", false)) {
                    Intent result = new Intent();
                    result.putExtra("point_dialog", true);
                    setResult(RESULT_CANCELED, result);
                    finish();
                    return;
                }
                // 새 게임 시작
                rowAdapter.clear();
                if (mainTimer != null) {
                    mainTimer.cancel();
                }
                turnNumber = 0;
                selectedIndex = -1;
                lastMinLength = 0;
                // Clears the played marks for the new game.
                accessWordTag(2, 0);
                humanFirst = 0;
                gameState = 0;
                armType = 0;
                lastArmType = 0;
                comboCount = 0;
                turnFlag = 0;
                topScoreReached = false;
                score = 0;
                savedAddrCount = 0;
                updateMissionType(0);
                for (int i = 0; i < 15; i++) {
                    comboFlags[i] = 0;
                }
                comboText = "";
                comboView.setText(comboText);
                scoreText.setText("0");
                wrongCount = 0;
                roundCount = 1;
                refreshLevelImage();
                scoreText.setTextColor(textColors[7]);
                idleTicks = 0;
                levelRaised = false;
                level = startLevel;
                keyboardTimeBar.setProgress(idleTicks);
                inputField.setHint(getString(R.string.inputword));
                turnCount = 0;
                showRemaining(turnCount);
                accessWordTag(2, 0);
                // turnMode 0 has the computer open; turnMode 1 waits for the player after a
                // mission is chosen.
                switch (turnMode) {
                    case 0:
                        startNewRound();
                        return;
                    case 1:
                        missionShown = false;
                        pickMissionType();
                        return;
                    default:
                        return;
                }
            }
        } else if (requestCode != 5) {
            return;
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Sets up the screen. The theme and keep-screen-on flag are set before super, speech is set up
     * by version, then initViews, loadSettings and loadWordTypeSettings run in that order. The
     * adapter, timers and listeners follow. Finally it restores a saved game, or starts a new one
     * according to turnMode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.Theme_MainA);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        // Requires the launching intent to carry extras with a version value.
        appVersion = getIntent().getExtras().getInt("version");
        setContentView(R.layout.relay_activity);
        appContext = AppContextHolder.getContext();
        if (appVersion > 14) {
            if (TtsHelper.isGoogleTtsInstalled()) {
                speechEnabled = true;
                ((ZalrotroApplication) ZalrotroApplication.getInstance()).initTts();
            } else {
                speechEnabled = false;
            }
        }
        if (appVersion < 9) {
            voiceButton.setVisibility(View.INVISIBLE);
        } else {
            setupSpeechIntent();
        }
        initViews();
        loadSettings();
        loadWordTypeSettings();
        mediaPlayer = new MediaPlayer();
        entries = new ArrayList<>();
        rowAdapter = new RelayAdapter(getApplicationContext(), rowLayout(), entries);
        relayList.setAdapter(rowAdapter);
        relayList.setOnItemClickListener(itemClickListener);
        translateAnim = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.translate_left_slow);
        slideInAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sentence_ani);
        SentenceAnimationListener sentenceListener = new SentenceAnimationListener();
        slideInAnim.setAnimationListener(sentenceListener);

        // 입력 제한 시간: 끝나면 생명 하나를 잃음
        mainTimer = new CountDownTimer(roundTimeMs, 1000L) {
            @Override
            public void onFinish() {
                // Input time ran out: one life is lost and the timer restarts, unless that third
                // loss ends the game.
                Relay_Activity.this.wrongCount++;
                Relay_Activity.this.idleTicks = 0;
                Relay_Activity.this.refreshLevelImage();
                if (Relay_Activity.this.gameState == 0 && Relay_Activity.this.wrongCount > 2) {
                    Relay_Activity.this.endGame(2);
                } else {
                    Relay_Activity.this.mainTimer.start();
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Relay_Activity.this.tickIdle();
            }
        };
        // Short delay before the hint panel appears.
        hintTimer = new CountDownTimer(300L, 100L) {
            @Override
            public void onFinish() {
                Relay_Activity.this.showHintResult();
                Relay_Activity.this.inputField.setHint(Relay_Activity.this.hintText);
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        // Play button. In game type 3 it only plays a ding. Otherwise it toggles saving: saving
        // writes the game and closes the screen, while the other state clears the saved-game flag.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Relay_Activity.this.gameType == 3) {
                    Relay_Activity.this.playSound(2);
                    return;
                }
                Relay_Activity.this.idleTicks = 0;
                if (Relay_Activity.this.playing) {
                    Relay_Activity.this.playing = false;
                    GamePrefs.setListData(false);
                    Relay_Activity.this.showMessage(6, "");
                    Relay_Activity.this.playButton.setBackgroundResource(R.drawable.n_btn_study_pause);
                } else {
                    Relay_Activity.this.playing = true;
                    Relay_Activity.this.saveOrRestoreGame(0);
                    Relay_Activity.this.showMessage(5, "");
                    Relay_Activity.this.playButton.setBackgroundResource(R.drawable.n_btn_study_play);
                    Relay_Activity.this.finish();
                }
            }
        });
        keyboardEnterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String word = Relay_Activity.this.inputField.getText().toString();
                Relay_Activity.this.submitWord(word);
            }
        });
        // Opens the arm menu when at least one item is left.
        keyboardHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Relay_Activity.this.hintCount < 1) {
                    WordDataUtils.makeToast(Relay_Activity.this.getString(R.string.cannotjoker), Toast.LENGTH_SHORT).show();
                } else {
                    Relay_Activity.this.armMenuOpen = true;
                    Relay_Activity.this.armsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Relay_Activity.this.lastLayout.setVisibility(View.GONE);
                Relay_Activity.this.endGame(0);
            }
        });
        // Continue after the win panel. It raises levelLimit to the last level and, if the player
        // has counted turns, lets the computer reply.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Relay_Activity.this.gameOver = false;
                Relay_Activity.this.levelLimit = lastLevel;
                Relay_Activity.this.lastLayout.setVisibility(View.GONE);
                if (Relay_Activity.this.turnCount > 0) {
                    Relay_Activity.this.createMissionTimer();
                    if (Relay_Activity.this.missionTimer != null) {
                        Relay_Activity.this.missionTimer.start();
                    }
                }
            }
        });
        // Declines to save the unknown word; if three lives are gone, the game ends now.
        nonPassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Relay_Activity.this.hintLayout.setVisibility(View.INVISIBLE);
                Relay_Activity.this.titleLayout.setVisibility(View.VISIBLE);
                Relay_Activity.this.hintRequested = false;
                Relay_Activity.this.hintShowing = false;
                if (Relay_Activity.this.wrongCount > 2 && !Relay_Activity.this.hintShowing) {
                    Relay_Activity.this.endGame(2);
                }
            }
        });
        // Closes the panel. For the save prompt, it saves the word unless it was just saved, then
        // ends the game if three lives are gone. For a hint, it returns if the hint was paid for.
        // Otherwise modes other than 0 and 3 end the game; modes 0 and 3 cost a life (unless hints
        // are disabled) and let the computer reply below two losses, or end the game at two or
        // more.
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Relay_Activity.this.hintLayout.setVisibility(View.INVISIBLE);
                Relay_Activity.this.titleLayout.setVisibility(View.VISIBLE);
                if (Relay_Activity.this.hintShowing) {
                    if (!Relay_Activity.this.lastMyWord.equals(Relay_Activity.this.pendingWord.trim())) {
                        Relay_Activity.this.saveMyWord(Relay_Activity.this.pendingWord);
                    }
                    Relay_Activity.this.hintRequested = false;
                    Relay_Activity.this.hintShowing = false;
                    if (Relay_Activity.this.wrongCount <= 2 || Relay_Activity.this.hintShowing) {
                        return;
                    }
                } else {
                    Relay_Activity.this.hintRequested = false;
                    Relay_Activity.this.hintShowing = false;
                    if (Relay_Activity.this.hintPassed) {
                        return;
                    }
                    if (Relay_Activity.this.gameType != 0 && Relay_Activity.this.gameType != 3) {
                        Relay_Activity.this.wrongCount = 3;
                    }
                    if (Relay_Activity.this.wrongCount < 2) {
                        if (!Relay_Activity.this.hintsDisabled) {
                            Relay_Activity.this.wrongCount++;
                            Relay_Activity.this.refreshLevelImage();
                            Relay_Activity.this.createMissionTimer();
                            if (Relay_Activity.this.missionTimer != null) {
                                Relay_Activity.this.missionTimer.start();
                                return;
                            }
                        }
                        return;
                    }
                }
                Relay_Activity.this.endGame(2);
            }
        });
        // Cycles the input field through the filtered speech results.
        multiVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Relay_Activity.this.speechResultCount > 0) {
                    Relay_Activity.this.resultIndex = (Relay_Activity.this.resultIndex + 1) % Relay_Activity.this.speechResultCount;
                    Relay_Activity.this.speechText = Relay_Activity.this.speechResults[Relay_Activity.this.resultIndex];
                    Relay_Activity.this.inputField.setText(Relay_Activity.this.speechText);
                }
            }
        });
        // Starts speech recognition, one request at a time, with a prompt showing the syllable to
        // continue. Results arrive in onActivityResult.
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Relay_Activity.this.speechListening) {
                    return;
                }
                Relay_Activity.this.speechResultCount = 0;
                Relay_Activity.this.voiceButton.setImageResource(R.drawable.mike_on);
                try {
                    if (!Relay_Activity.this.speechListening) {
                        Relay_Activity.this.speechListening = true;
                        String prompt = "[" + Relay_Activity.this.hintText + "] "
                                + Relay_Activity.this.getString(R.string.speakword);
                        Relay_Activity.this.speechIntent.putExtra("android.speech.extra.PROMPT", prompt);
                        Relay_Activity.this.startActivityForResult(Relay_Activity.this.speechIntent, Relay_Activity.this.speechRequestCode);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Hint arm. When WordDataUtils.isUnlocked is true and the game has started, an available
        // item stops the input timer and shows the hint after hintTimer, while no item gives a
        // toast. Otherwise a dialog opens with request code 11.
        hintArmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Relay_Activity.this.armsLayout.setVisibility(View.INVISIBLE);
                if (!Relay_Activity.this.hintShowing && !Relay_Activity.this.gameOver) {
                    if (Relay_Activity.this.hintRequested) {
                        WordDataUtils.makeToast(Relay_Activity.this.getString(R.string.alreadyclick), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Relay_Activity.this.hintRequested = true;
                    if (WordDataUtils.isUnlocked() && Relay_Activity.this.turnNumber > 0) {
                        if (Relay_Activity.this.hintCount > 0) {
                            Relay_Activity.this.inputField.setHint("Waiting...");
                            if (Relay_Activity.this.mainTimer != null) {
                                Relay_Activity.this.mainTimer.cancel();
                            }
                            Relay_Activity.this.hintTimer.start();
                        } else {
                            WordDataUtils.makeToast(Relay_Activity.this.getString(R.string.nohintitem), Toast.LENGTH_SHORT).show();
                            Relay_Activity.this.hintRequested = false;
                        }
                    } else {
                        String message = Relay_Activity.this.getString(R.string.useuphint);
                        Intent intent = new Intent();
                        intent.setClass(AppContextHolder.getContext(), Exit_Activity.class);
                        intent.putExtra("extras_dialog_type", 11);
                        intent.putExtra("hintnum", "0");
                        intent.putExtra("hint", message);
                        Relay_Activity.this.startActivityForResult(intent, 11);
                        Relay_Activity.this.hintRequested = false;
                    }
                    Relay_Activity.this.onPause();
                }
            }
        });
        // Tapping the title cycles through the nine themes and stores the choice.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Relay_Activity.this.themeIndex = (Relay_Activity.this.themeIndex + 1) % 9;
                Relay_Activity.this.backImage.setBackgroundResource(Relay_Activity.this.backImages[Relay_Activity.this.themeIndex]);
                GamePrefs.setBackColor(Relay_Activity.this.themeIndex);
                Relay_Activity.this.missionText.setTextColor(Relay_Activity.this.textColors[Relay_Activity.this.themeIndex]);
            }
        });
        // Tapping the remaining-turns text forces the keyboard open.
        remainingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Relay_Activity.this.inputField.requestFocus();
                ((InputMethodManager) Relay_Activity.this.getSystemService(INPUT_METHOD_SERVICE))
                        .showSoftInput(Relay_Activity.this.inputField, InputMethodManager.SHOW_FORCED);
            }
        });
        // Submits on the Done action or when the Enter key is released.
        inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean enterReleased = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP;
                if (actionId != EditorInfo.IME_ACTION_DONE && !enterReleased) {
                    return false;
                }
                String word = Relay_Activity.this.inputField.getText().toString();
                Relay_Activity.this.submitWord(word);
                return true;
            }
        });

        // A saved game is restored and continues with a player turn. If restoring fails, marks and
        // counters are reset and the computer opens a new game.
        if (GamePrefs.isListData()) {
            saveOrRestoreGame(1);
            if (!loadFailed) {
                prepareTurn(1);
                return;
            }
            lastMinLength = 0;
            turnNumber = 0;
            selectedIndex = -1;
            accessWordTag(2, 0);
        } else {
            lastMinLength = 0;
            turnNumber = 0;
            selectedIndex = -1;
            accessWordTag(2, 0);
            // turnMode 0 breaks out to startNewRound below; turnMode 1 waits for the player.
            switch (turnMode) {
                case 0:
                    break;
                case 1:
                    missionShown = false;
                    pickMissionType();
                    return;
                default:
                    return;
            }
        }
        startNewRound();
    }

    /**
     * Saves the word count, releases the media player and cancels the timers before the views are
     * torn down.
     */
    @Override
    protected void onDestroy() {
        ViewCleaner.clean(getWindow().getDecorView());
        rowAdapter.clear();
        GamePrefs.setSoundChar(myWordCount);
        if (effectContainer != null) {
            effectContainer = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mainTimer != null) {
            mainTimer.cancel();
            mainTimer = null;
        }
        if (hintTimer != null) {
            hintTimer.cancel();
            hintTimer = null;
        }
        if (hitTimer != null) {
            hitTimer.cancel();
        }
        if (missionTimer != null) {
            missionTimer.cancel();
        }
        if (bonusTimer != null) {
            bonusTimer.cancel();
        }
        if (surpriseAnim != null) {
            surpriseAnim.stop();
            surpriseAnim = null;
        }
        System.gc();
        rowAdapter = null;
        super.onDestroy();
    }

    /**
     * Back key. Before the player's first word it closes the screen; afterwards it opens the exit
     * dialog, and an unsaved game loses its restore flag. While gameState is 1, keys are passed on
     * unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (gameState == 1) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (humanFirst == 0) {
                finish();
                overridePendingTransition(R.anim.normal_activity, R.anim.disappear);
            } else {
                showExitDialog();
                if (!playing) {
                    GamePrefs.setListData(false);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Listener for the mission label's slide-in animation; its callbacks do nothing.
     */
    public class SentenceAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Draws the relay rows: speaker 0 uses the computer side of the layout and speaker 1 the
     * player side. Positions map directly onto the shared entries list.
     */
    public class RelayAdapter extends ArrayAdapter {
        private Context context;
        private int resource;
        private ArrayList<RelayEntry> items;
        private LayoutInflater inflater;

        public RelayAdapter(Context context, int resource, ArrayList<RelayEntry> items) {
            super(context, resource, items);
            this.context = context;
            this.resource = resource;
            this.items = items;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Found by equality, which for RelayEntry is identity, since RelayEntry does not override
         * equals.
         */
        public int getItemPosition(RelayEntry entry) {
            return items.lastIndexOf(entry);
        }

        public RelayEntry getEntry(int position) {
            return items.get(position);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getEntry(position);
        }

        @Override
        public int getPosition(Object item) {
            return getItemPosition((RelayEntry) item);
        }

        /**
         * Recycled rows are reused, so both image views are hidden first and each branch resets
         * every view it may change.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            if (convertView == null) {
                row = inflater.inflate(resource, null);
            } else {
                row = convertView;
            }
            RelayEntry entry = getEntry(position);
            if (entry != null) {
                int speaker = entry.getSpeaker();
                int link = entry.getCardKey();
                ImageView comImage = (ImageView) row.findViewById(R.id.comimage);
                ImageView wordImage = (ImageView) row.findViewById(R.id.word_image);
                ImageView wordImageCom = (ImageView) row.findViewById(R.id.word_imagecom);
                wordImageCom.setVisibility(View.INVISIBLE);
                wordImage.setVisibility(View.INVISIBLE);
                switch (speaker) {
                    case 0: {
                        // 컴퓨터가 낸 단어
                        comImage.setVisibility(View.VISIBLE);
                        wordImageCom.setVisibility(View.VISIBLE);
                        wordImage.setVisibility(View.GONE);
                        ((TextView) row.findViewById(R.id.insertitem1)).setVisibility(View.INVISIBLE);
                        ((TextView) row.findViewById(R.id.sol1)).setVisibility(View.INVISIBLE);
                        ((TextView) row.findViewById(R.id.sentence1)).setVisibility(View.GONE);
                        TextView sentenceView = (TextView) row.findViewById(R.id.sentence0);
                        TextView wordView = (TextView) row.findViewById(R.id.insertitem0);
                        wordView.setVisibility(View.VISIBLE);
                        TextView meaningView = (TextView) row.findViewById(R.id.sol0);
                        // The sub text is shown only when it is non-empty, coloured for the
                        // current theme.
                        if (entry.getSentence().length() > 0) {
                            sentenceView.setVisibility(View.VISIBLE);
                            sentenceView.setTextColor(Relay_Activity.this.colorList[Relay_Activity.this.themeIndex]);
                            sentenceView.setText(entry.getSentence());
                        } else {
                            sentenceView.setVisibility(View.GONE);
                        }
                        int number = entry.getNumber();
                        meaningView.setVisibility(View.VISIBLE);
                        // Only the tapped row's meaning view is selected.
                        if (Relay_Activity.this.selectedIndex == number) {
                            meaningView.setSelected(true);
                        } else {
                            meaningView.setSelected(false);
                        }
                        // Here link is a record index. A use index above 1 means a picture exists,
                        // and only the newest row slides in.
                        if (link > 0) {
                            try {
                                int imageId = WordDataUtils.readUseIndex(link, 0);
                                if (imageId > 1) {
                                    wordImageCom.setVisibility(View.VISIBLE);
                                    if (Relay_Activity.this.turnNumber == number) {
                                        wordImageCom.startAnimation(Relay_Activity.this.translateAnim);
                                    }
                                    Relay_Activity.this.loadWordImage(wordImageCom, imageId);
                                } else {
                                    wordImageCom.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                            }
                        }
                        // Inactive rows, which come from the type-3 fallback, show a fixed image
                        // instead of the level image.
                        comImage.setImageResource(entry.isActive() ? entry.getImageRes()
                                : R.drawable.n_img_relay_saojeng);
                        meaningView.setText(entry.getMeaning());
                        wordView.setText(entry.getWord());
                        int color;
                        // Link values 1 to 3 get their own word colours.
                        switch (link) {
                            case 1:
                                color = -7667712;
                                break;
                            case 2:
                                color = -16777011;
                                break;
                            case 3:
                                color = -13676721;
                                break;
                            default:
                                color = Color.BLACK;
                                break;
                        }
                        wordView.setTextColor(color);
                        break;
                    }
                    case 1: {
                        // 사용자가 낸 단어
                        comImage.setVisibility(View.INVISIBLE);
                        wordImageCom.setVisibility(View.GONE);
                        ((TextView) row.findViewById(R.id.insertitem0)).setVisibility(View.INVISIBLE);
                        ((TextView) row.findViewById(R.id.sol0)).setVisibility(View.INVISIBLE);
                        ((TextView) row.findViewById(R.id.sentence0)).setVisibility(View.GONE);
                        TextView sentenceView = (TextView) row.findViewById(R.id.sentence1);
                        TextView wordView = (TextView) row.findViewById(R.id.insertitem1);
                        wordView.setVisibility(View.VISIBLE);
                        TextView meaningView = (TextView) row.findViewById(R.id.sol1);
                        if (entry.getSentence().length() > 0) {
                            sentenceView.setVisibility(View.VISIBLE);
                            sentenceView.setTextColor(Relay_Activity.this.colorList[Relay_Activity.this.themeIndex]);
                            sentenceView.setText(entry.getSentence());
                        } else {
                            sentenceView.setVisibility(View.GONE);
                        }
                        int number = entry.getNumber();
                        meaningView.setVisibility(View.VISIBLE);
                        meaningView.setText(entry.getMeaning());
                        if (Relay_Activity.this.selectedIndex == number) {
                            meaningView.setSelected(true);
                        } else {
                            meaningView.setSelected(false);
                        }
                        if (link > 0) {
                            int imageId;
                            // Bonus rows use picture 944 and clear bonusMode.
                            if (link != 100000) {
                                imageId = WordDataUtils.readUseIndex(link, 0);
                                // For 1002 pictures the visit slot is set, so loadWordImage can
                                // choose the visited or unvisited picture.
                                if (imageId == 1002) {
                                    Relay_Activity.this.visitIndex = Integer.parseInt(WordDataUtils.readWordData(link, 4));
                                }
                            } else {
                                imageId = 944;
                                Relay_Activity.this.bonusMode = false;
                            }
                            try {
                                if (imageId > 1) {
                                    wordImage.setVisibility(View.VISIBLE);
                                    Relay_Activity.this.loadWordImage(wordImage, imageId);
                                } else {
                                    wordImage.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                            }
                        }
                        wordView.setText(entry.getWord());
                        // Inactive player rows use a different word colour.
                        wordView.setTextColor(entry.isActive() ? Color.BLACK : -4144960);
                        break;
                    }
                    default:
                        break;
                }
            }
            return row;
        }
    }

    /**
     * One list row: speaker (0 computer, 1 player), row number, word, meaning, sub text, level
     * image, active flag and card key. These are the same fields saveData stores for each row.
     */
    public class RelayEntry {
        private int speaker;
        private int number;
        private String word;
        private String meaning;
        private String sentence;
        private int imageRes;
        private boolean active;
        private int cardKey;

        public RelayEntry(int speaker, int number, String word, String meaning, String sentence, int imageRes, boolean active, int cardKey) {
            this.speaker = speaker;
            this.number = number;
            this.word = word;
            this.meaning = meaning;
            this.sentence = sentence;
            this.imageRes = imageRes;
            this.active = active;
            this.cardKey = cardKey;
        }

        public int getSpeaker() {
            return speaker;
        }

        public int getNumber() {
            return number;
        }

        public boolean isActive() {
            return active;
        }

        public int getCardKey() {
            return cardKey;
        }

        public String getWord() {
            return word;
        }

        public String getMeaning() {
            return meaning;
        }

        public String getSentence() {
            return sentence;
        }

        public int getImageRes() {
            return imageRes;
        }
    }
}
