package com.zalrotro.korea.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.speech.RecognizerIntent;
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

public class RelayVoice_Activity extends Activity {

    /**
     * The value levelLimit is raised to, once per game, for the final stretch. startMainTimer ends
     * the game when the computer cannot answer and the ceiling already equals this value.
     */
    private static int lastLevel	= 31;
    /**
     * endRound resets levelLimit to this value. While levelLimit is above it, endRound adds 2 to
     * the saved point total.
     */
    private static int defaultLevelLimit	= 11;
    /**
     * Number of word pairs in one grade. updateCountText shows this value minus pairCount as the
     * number of pairs left.
     */
    private static int gradeThreshold	= 10;
    /**
     * prepareScoreTimer compares the score against bonusStep times this value. With bonusStep 1
     * the first refund comes when the score passes 1000, and the next when it passes 2000.
     */
    private static int scoreUnit = 1000;

    /**
     * 1 lets playSound play effects and 0 mutes them. The value is loaded from GamePrefs and
     * flipped by soundToggleListener, and handleEndCommand reads the player's speech aloud only
     * while it is 0.
     */
    private int					soundOn;
    /**
     * endRound sets this to 1 when it opens the ranking screen. While it is 1, onKeyDown handles
     * no keys. A restart after the ranking screen sets it back to 0.
     */
    private int					rankingShown;
    /**
     * The score shown while a points animation runs. prepareScoreTimer resets it to score, and
     * each tick of the score timers adds 1 to it.
     */
    private int					displayScore;
    /**
     * Points for the last word. submitWord sets it, prepareScoreTimer and startMainTimer size
     * their timers from it, and the timers' onFinish adds it to score.
     */
    private int					gainedPoints;
    /**
     * timerTotal and tickInterval are shared by startMainTimer and prepareScoreTimer. Each method
     * recomputes both before it builds a timer, so neither may rely on values left by the other.
     */
    private int					timerTotal;
    private int					tickInterval;
    /**
     * initGame sets this to 1. updateHintTier uses difficulty % 3 to choose its tier pattern, and
     * levelIconResource uses it to pick the score unit for title upgrades.
     */
    private int					difficulty;
    AnimationDrawable	surpriseAnim;
    private ImageButton			enterButton;
    private ImageButton			hintKeyButton;
    private ImageButton			playButton;
    private ImageButton			soundButton;
    private ImageButton			waitButton;
    private Button				passButton;
    private Button				nonpassButton;
    private Button				startButton;
    private TextView			scoreText;
    private TextView			pointText;
    private	TextView			missionText;
    private	TextView			surpriseMissionText;
    private TextView			waitIntervalText;
    private ImageView			livesImage;
    private ImageView			backImage;
    private	ImageView			missionImage;
    private ImageView			surpriseImage;
    private ImageView			titleLevelImage;
    private ImageView			levelImage;
    private ListView			listView;
    private RelayAdapter		adapter;
    private ArrayList<RelayItem> items;
    private Context				appContext;
    /**
     * Created in onCreate to run for micWaitMs. onTick sets micBusy and onFinish starts speech
     * recognition. Callers test !micBusy before calling start() so a countdown already in progress
     * is not restarted.
     */
    private CountDownTimer		micRestartTimer;
    /**
     * Rebuilt by every startCountdown call. It shows the remaining seconds and then opens speech
     * recognition. The start and mic buttons cancel it to listen at once.
     */
    private CountDownTimer		intervalTimer;
    /**
     * A 300 ms delay between tapping the hint arm and showHint.
     */
    private CountDownTimer		hintTimer;
    /**
     * Built by prepareScoreTimer and started by its callers. It animates the gained points and
     * adds them to score when it finishes.
     */
    private CountDownTimer		scoreTimer;
    /**
     * Built by prepareComputerTimer after a passLevel. It awards the computer 50 points and then
     * plays a fresh computer word.
     */
    private CountDownTimer		computerScoreTimer;
    /**
     * Built by startMainTimer after each player word. Its onFinish decides whether the turn
     * continues, the computer scores, or the final stretch begins.
     */
    private CountDownTimer		turnTimer;
    /**
     * Bound in initGame with a maximum of 60. It shows waitSeconds.
     */
    private ProgressBar			keyboardTimeBar;
    private ProgressBar			pointProgress;
    private String				userName;
    private int					sdkVersion;
    /**
     * Index 0..4 into missionFrames, advanced every fifth point counted by the score timer.
     */
    private int					missionFrame;
    /**
     * Best score from GamePrefs. endRound replaces it only when the new score is above both it and
     * 999.
     */
    private int					bestScore;
    private Animation			sentenceAnim;
    private MediaPlayer			mediaPlayer;
    private RelativeLayout		hintLayout;
    private RelativeLayout		titleLayout;
    private RelativeLayout		helpLayout;
    private LinearLayout		missionLayout;
    private EditText			inputEdit;
    private TextView			remainText;
    private TextView			hintCountText;
    private TextView			voiceText;
    private ImageView			micImage;
    private ImageView			multiVoiceImage;
    private Intent				speechIntent;
    private FrameLayout			armsLayout;
    private ImageButton			hintArmButton;
    private ImageButton			threeArmButton;
    private ImageButton			fourArmButton;
    private ImageButton			sajaArmButton;
    private ImageButton			inputArmsButton;
    private ImageButton			jokerArmButton;
    private ImageButton			missionCancelButton;
    private RelativeLayout		effectContainer;

    /**
     * meaningText, meaningExtra and currentWord hold the word currently being turned into a row.
     * storeRow and the RelayItem constructor read them, and submitWord clears them after each
     * player row.
     */
    private String	meaningText		= " ";
    private String	meaningExtra	= " ";
    private String	currentWord		= " ";
    /**
     * Last syllable of the most recent word. evaluateWord and isChainValid require the next word
     * to start with it or with altLastChar.
     */
    private String	lastChar		= "";
    /**
     * The altSyllables entry paired with lastChar by hangulToAlt, or "" when lastChar has no pair.
     */
    private String	altLastChar		= "";
    /**
     * The key computerTurn searches with and isValidCandidate checks. It equals altLastChar when
     * useAltChar is on and a pair exists, and lastChar otherwise.
     */
    private String	lastCharNormal	= "";
    /**
     * The same key as lastCharNormal. It is shown as the input hint and in the speech prompt.
     */
    private String	hintPrompt		= "";
    private String	missionName		= "";
    /**
     * Number of rows added so far. getWordMeaning increments it, or submitWord does for rows that
     * skip getWordMeaning. storeRow writes at turnCount - 1, so the increment must come before
     * storeRow.
     */
    private int		turnCount		= 0;
    /**
     * Dictionary key of the computer's latest word. It becomes the row's cardKey.
     */
    private int		pickedIndex		= 3;
    /**
     * Level ceiling. It starts at defaultLevelLimit, is raised once to lastLevel for the final
     * stretch, and endRound restores it.
     */
    private int		levelLimit		= 11;
    /**
     * Copies of lifeImages, indexed by passCount 0..3 in updateLives.
     */
    private int[]	livesImages		= new int[4];
    private int[]	lifeImages		= {R.drawable.n_img_common_life_01, R.drawable.n_img_common_life_02,
            R.drawable.n_img_common_life_03, R.drawable.n_img_common_life_04};
    private int[]	backgrounds		= {R.drawable.back1, R.drawable.back2, R.drawable.back3, R.drawable.back4,
            R.drawable.back5, R.drawable.back6, R.drawable.gradient0, R.drawable.back8, R.drawable.back9};
    private int[]	missionFrames	= {R.drawable.mission1, R.drawable.mission2, R.drawable.mission3,
            R.drawable.mission4, R.drawable.mission5};
    private int[]	textColors		= {Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.YELLOW, Color.WHITE, Color.YELLOW, Color.WHITE, Color.WHITE, Color.WHITE};
    /**
     * syllableWords[i] names a first syllable, and syllableStarts[i] up to syllableStarts[i + 1]
     * is its key range in the main word file. initGame replaces these placeholder arrays with
     * tables loaded by WordDataUtils.
     */
    private int[]	syllableStarts	= new int[2000];
    private String[] syllableWords	= new String[2000];
    /**
     * The same start-and-key layout for the saved-word file, searched by findSavedWord through
     * getRangeByWord.
     */
    private int[]	wordStarts		= new int[2000];
    private String[] wordKeys		= new String[2000];
    /**
     * The same layout for the third word file, searched by lookupAltWord through getRangeByKey.
     */
    private int[]	altStarts		= new int[1000];
    private String[] altKeys		= new String[1000];
    /**
     * Mission names indexed by missionType. pickMissionType shows the entry in missionText.
     */
    private String[] missionTypes	= new String[8];
    /**
     * Combo messages indexed by comboLevel 0..5. Entry 6 is the message setHintMessage uses for
     * type 4.
     */
    private String[] missionComments = new String[7];
    private int		missionType		= 0;
    private int		previousMission	= 0;
    /**
     * Pool of dictionary keys for random picks. pickRandomWord and pickMissionWord never use slot
     * 0.
     */
    private int[]	wordIndexes		= new int[1000];
    private int		cardKey			= 0;
    private int		score			= 0;
    private int		level			= 0;
    /**
     * Highest grade value computerTurn and its fallbacks pass to findMatchingWord. updateHintTier
     * sets it.
     */
    private int		hintTier		= 1;
    /**
     * Pairs played in the current grade. advanceGrade raises it, and a grade-up, passLevel or
     * nextComputerWord resets it to 0.
     */
    private int		pairCount = 0;
    /**
     * Minimum length from the previous computerTurn. An equal new draw is rolled once more so
     * lengths vary.
     */
    private int		previousMinLength = 0;
    /**
     * Passes used, 0..3. Above 2 the round ends through endRound(2), and showToast stays silent
     * from 2 upward.
     */
    private int		passCount		= 0;
    /**
     * Multiplier of scoreUnit for the next pass refund. It starts at 1 and endRound and the
     * restart set it back to 1.
     */
    private int		bonusStep		= 1;
    private int		displayLanguage	= 0;
    private int		resumeFlag		= 0;
    /**
     * 0 until startTurn(1) runs for the first time. While 0, isChainValid sets lastChar to the
     * word's own first syllable, so any opening word passes.
     */
    private int		started			= 0;
    private int		startLevel		= 0;
    /**
     * Flips between 0 and 1 on each advanceGrade call, so pairCount counts every second word.
     */
    private int		toggle			= 0;
    /**
     * One-based row position the player tapped. The adapter compares it with each RelayItem number
     * to mark the meaning as selected. -1 means no row is selected.
     */
    private int		selectedRow		= -1;
    private int		pointCounter	= 0;
    /**
     * One byte per dictionary key, where 8 means played this game. loadOrSaveFlags reads and
     * writes the whole array to savewordtag.idx.
     */
    private byte[]	usedFlags		= new byte[95001];
    private int		rowStyle		= 0;
    private int		bookmarkCount	= 0;
    /**
     * True while a length mission from showSurpriseMission is open. It blocks a second length
     * mission and lets showHint reveal the mission word.
     */
    private boolean	lengthMissionActive = false;
    /**
     * True while the add-word prompt from handleMissionResult(2) is showing. Rounds do not end and
     * row taps are ignored during that time.
     */
    private boolean	waitingPass		= false;
    private boolean	gradeUp			= false;
    /**
     * Set when the computer is at the level ceiling with no answer. startMainTimer then raises
     * levelLimit once, and inputFilter rejects all typing.
     */
    private boolean	lastRound		= false;
    /**
     * True between a hint request and the first edit or the closing of the panel. A second hint
     * request is refused while it is set.
     */
    private boolean	hintWaiting		= false;
    /**
     * True once a hint has been charged in this turn, so showHint charges only once and passButton
     * does not count a pass. submitWord clears it.
     */
    private boolean	hintUsed		= false;
    private int[]	cheerImages		= {R.drawable.cheer0, R.drawable.cheer1, R.drawable.cheer2,
            R.drawable.cheer3, R.drawable.cheer4};
    /**
     * Count of hint and arm items. It is saved with AppPrefs.setRelayPoint and
     * SecurityFileManager.saveLevel together each time it is persisted.
     */
    private int		hintStock		= 0;
    private int		backgroundIndex	= 0;
    private	int		bestRecord		= 0;

    /**
     * One flag per word length: slot = length - 2, capped at 13. scoreWord and applyCombo use the
     * flags to detect a run of different lengths.
     */
    private int []				comboBits		=	new int[15];
    /**
     * Digits of GamePrefs.getGameRule, one per character. loadSettings maps them to the booleans
     * below.
     */
    private int []				settingsBits	=	new int[7];
    /**
     * Category names indexed by wordType. submitWord shows one as a toast when a word's category
     * is switched off.
     */
    private String []			wordTypeNames	=	new	String[13];
    private int					settingsLength	=	7;
    private int					comboLevel		=	0;
    /**
     * True when the last scored word completed a length combo.
     */
    private boolean				comboActive		=	false;
    /**
     * Set once the score text has been recolored for passing bestScore in this game.
     */
    private boolean				scoreBonusDone	=	false;
    /**
     * Set when a pass was refunded. updateLives then pulses the lives image and clears the flag.
     */
    private boolean				pendingEffect	=	false;
    /**
     * Blocks pickMissionType until submitWord clears it, so the mission changes at most once
     * between two player words.
     */
    private boolean				missionRolled	=	false;

    //게임 설정 항목
    private	boolean		useAltChar 			= false;	//두음법칙 고려할것인가 안할것인가
    private	boolean		dialectEnabled 		= false;
    private	boolean		foreignEnabled 		= false;	//표준외래어
    private	boolean		northKoreanEnabled 	= false;	//북한어,사투리
    private	boolean		nameEnabled 		= false;	//인명, 도시철도 이름
    private	boolean		nonNounEnabled 		= false;	//명사가 아닌 단어
    private	boolean		studyMode 			= false;
    /**
     * Set when loadOrSaveGame fails. onCreate then starts a new game instead of resuming.
     */
    private	boolean		dataError			= false;
    /**
     * True when the computer answered in startMainTimer. The turn timer then only restores the
     * hint.
     */
    private	boolean		timerDue			= false;
    /**
     * Category code written by isWordTypeEnabled: digits 0..9, with N, S and M read as 10, 11 and
     * 12.
     */
    private	int			wordType			= 0;

    /**
     * Word the add-word prompt offers. passButton saves it with addMyWord.
     */
    private String		pendingAddWord		= "wordtest";
    /**
     * Category prefix from isWordTypeEnabled. For some display languages submitWord puts it in the
     * row label.
     */
    private String		wordTypeLabel		= "0";
    private	boolean		ttsEnabled			= false;

    /**
     * The player's own words, read from fixed 20-byte records of myword.dat. myWordFlags marks
     * each word 8 once it is used in this game.
     */
    private String[]	myWords				= new String[1002];
    private byte[]		myWordFlags			= new byte[1002];
    /**
     * Keys of saved-file words already played. Mode 6 of accessUsedFlags increments savedWordCount
     * before storing, so the entries fill slots 1..savedWordCount.
     */
    private int[]		savedWordKeys		= new int[1000];
    private int			savedWordCount		= 0;
    private int			myWordCount			= 0;
    private String		lastMyWord			= "";
    /**
     * Loaded and shuffled in initViews. showSurpriseMission steps through them modulo 20.
     */
    private String[]	missionChars		= new String[20];
    /**
     * Target of the visible surprise mission: a full word for length missions, or a single entry
     * of missionChars.
     */
    private String		missionWord			= "";
    /**
     * True while a surprise mission panel may be visible. startTurn clears it when no mission is
     * drawn.
     */
    private boolean		missionVisible		= true;
    private int			missionCharIndex	= 0;
    private int			pointStep			= 1;
    /**
     * Seconds to wait before listening again after the wait command. waitTimeListener keeps it in
     * 10..55.
     */
    private int			waitSeconds			= 10;
    /**
     * Number shown by startCountdown's ticks. Callers set it before starting a countdown.
     */
    private int			countdown			= 10;
    /**
     * Paired index by index with altSyllables. hangulToAlt compares against the first 46 entries
     * and returns the entry at the same index in altSyllables.
     */
    private String[]	initialSyllables	= {"\ub140", "\ub141", "\ub144", "\ub150", "\ub155", "\ub1e8", "\ub274", "\ub77c", "\ub77d",
            "\ub780", "\ub784", "\ub78c", "\ub78d", "\ub791", "\ub798", "\ub7ad", "\ub7b5", "\ub7c9", "\ub824",
            "\ub825", "\ub828", "\ub82c", "\ub834", "\ub835", "\ub839", "\ub840", "\ub85c", "\ub85d", "\ub860",
            "\ub871", "\ub8b0", "\ub8cc", "\ub8e1", "\ub8e8", "\ub958", "\ub959", "\ub95c", "\ub960", "\ub96d",
            "\ub975", "\ub984", "\ub989", "\ub9ac", "\ub9b0", "\ub9bc", "\ub9bd", "L"};
    private String[]	altSyllables		= {"\uc5ec", "\uc5ed", "\uc5f0", "\uc5fc", "\uc601", "\uc694", "\uc720", "\ub098", "\ub099",
            "\ub09c", "\ub0a0", "\ub0a8", "\ub0a9", "\ub0ad", "\ub0b4", "\ub0c9", "\uc57d", "\uc591", "\uc5ec",
            "\uc5ed", "\uc5f0", "\uc5f4", "\uc5fc", "\uc5fd", "\uc601", "\uc608", "\ub178", "\ub179", "\ub17c",
            "\ub18d", "\ub1cc", "\uc694", "\uc6a9", "\ub204", "\uc720", "\uc721", "\uc724", "\uc728", "\uc735",
            "\ub291", "\ub2a0", "\ub2a5", "\uc774", "\uc778", "\uc784", "\uc785", "L"};
    private int			reservedCount		= 0;
    private int			titleLevel			= 0;
    private boolean		titleRaised			= false;
    /**
     * Seven columns by up to 1000 rows. Rows 0..turnCount-1 mirror the list rows written by
     * storeRow, and the two rows after them hold the game state that loadOrSaveGame writes.
     */
    private String[][]	saveData			= new String[7][1000];
    private String		currentText			= "";
    /**
     * Request code for the speech recognizer, matched in onActivityResult.
     */
    private int			speechRequest		= 999;
    /**
     * Recognition candidates. normalizeRecognized and addCandidate compact them in place, so the
     * first candidateCount entries are the current ones.
     */
    private String[]	recognized			= new String[10];
    /**
     * Messages for recognizer result codes 0..10. Any other code uses entry 10.
     */
    private String[]	sttErrors			= new String[11];
    private String[]	commendMessages		= new String[6];
    private int			candidateIndex		= 0;
    private int			candidateCount		= 0;
    /**
     * Delay in ms before listening restarts, used by micRestartTimer and the retry in
     * handleRecognition.
     */
    private int			micWaitMs			= 2000;
    /**
     * Number of candidates addCandidate has accepted in the current pass.
     */
    private int			validCount			= 0;
    /**
     * Set by isWordTypeEnabled for category 11. submitWord then gives the row cardKey 100000, and
     * the adapter clears the flag when it draws that row.
     */
    private boolean		numberedFlag		= false;
    /**
     * Backgrounds of the arm button, indexed 0 for no arm and 1..4 for the arms.
     */
    private int[]		armRes				= new int[]{R.drawable.null_null, R.drawable.arm_3_press,
            R.drawable.arm_4_press, R.drawable.arm_saja_press, R.drawable.arm_joker_press};
    /**
     * Active arm: 0 none, 1 three-letter words, 2 four-letter words, 3 words whose mission type is
     * 4. checkMissionMatch and pickMissionWord apply it.
     */
    private int			armSelected			= 0;
    private int			armPrevious			= 0;
    /**
     * Lets evaluateWord and isValidCandidate accept any first syllable for the next word.
     */
    private boolean		jokerActive			= false;
    /**
     * True while the arm panel is open. A second opening from the hint key is refused, and
     * submitWord closes the panel.
     */
    private boolean		armPanelOpen		= false;
    /**
     * Set when an arm is chosen. The next accepted word clears it and takes one item from
     * hintStock.
     */
    private boolean		armUsed				= false;
    private String[]	endCommands			= new String[6];
    private String[]	missionCallCommands	= new String[2];
    private String[]	saveCommands		= new String[]{"\uc800\uc7a5\ud558\uae30", "\uc800\uc7a5\ud574", "\uc800\uc7a5\ud574\ub77c"};
    /**
     * True while micRestartTimer is counting down, from its first tick to its finish.
     */
    private boolean		micBusy				= false;
    /**
     * Makes submitWord treat the next word as typed rather than spoken. submitWord clears it.
     */
    private boolean		softInputNeeded		= false;
    /**
     * submitWord sets this to true and clears it only for a spoken word found nowhere.
     * handleRecognition then tries the third word file.
     */
    private boolean		cancelled			= false;
    private boolean		micListening		= false;
    /**
     * Free-talk mode, entered by command 7. While set, recognition results go to handleEndCommand
     * and startSpeech uses a different prompt.
     */
    private boolean		sayPending			= false;
    /**
     * Text most recently heard or submitted. showToast type 2 puts it back into the input field.
     */
    private String		lastSpoken			= "";
    /**
     * Result of the last addCandidate call: 0 too short, 1 accepted, 2 rejected. A value of 2
     * makes normalizeRecognized set commandType to -2.
     */
    private int			recognitionStatus	= 0;
    /**
     * Set by classifyCommand and normalizeRecognized: 1..7 for commands, 0 for a plain word, -1
     * for no usable candidate, -2 for a rejected candidate that is still submitted.
     */
    private int			commandType			= 0;
    private int			dictMode			= 0;


    /**
     * Flips soundOn and its button image. The new value is kept only in this field.
     */
    View.OnClickListener soundToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(soundOn==0) {
                soundOn = 1;
                soundButton.setBackgroundResource(R.drawable.n_sound_on);
            } else {
                soundOn = 0 ;
                soundButton.setBackgroundResource(R.drawable.n_sound_off);
            }
        }
    };

    /**
     * Cycles the wait through 10, 15, ... 55 seconds. For example 55 + 5 = 60 becomes 0 after %
     * 60, and the floor lifts it back to 10.
     */
    View.OnClickListener waitTimeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            waitSeconds = (waitSeconds + 5) % 60;
            if(waitSeconds < 10) waitSeconds = 10;
            keyboardTimeBar.setProgress(waitSeconds);
        }
    };

    /**
     * Chooses an arm from the panel, then hides the panel and starts listening again 3 s later.
     * Picking the same arm as last time leaves armUsed false, so no item is charged.
     */
    View.OnClickListener armClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Index into armRes. It stays 0 for the cancel button and for ids not listed.
            int image = 0;
            armUsed = true;
            switch (v.getId()) {
                case R.id.g_arm_3:
                    showToast(20, 0);
                    armSelected = 1; image = 1;
                    if (armPrevious == armSelected) armUsed = false;
                    break;
                case R.id.g_arm_4:
                    showToast(21, 0);
                    armSelected = 2; image = 2;
                    if (armPrevious == armSelected)	armUsed = false;
                    break;
                case R.id.g_arm_saja:
                    showToast(22, 0);
                    armSelected = 3; image = 3;
                    if (armPrevious == armSelected) armUsed = false;
                    break;
                case R.id.g_arm_joker:
                    showToast(19, 0);
                    // The joker leaves armSelected unchanged and only frees the first syllable for
                    // the next word.
                    jokerActive = true; image = 4;
                    break;
                case R.id.g_mission_cancel:
                    showToast(23, 0);
                    armSelected = 0; armPanelOpen = false; armUsed = false;
                    armsLayout.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }

            // Stored after the switch so the next click can tell whether the same arm was chosen
            // twice in a row.
            armPrevious = armSelected;
            inputArmsButton.setBackgroundResource(armRes[image]);
            armsLayout.setVisibility(View.GONE);
            // startCountdown adds 1000 ms, so listening resumes after about 4 s.
            startCountdown(3000);

        }
    };

    /**
     * Runs on every edit of the input field. The first edit closes a hint panel. An edit while the
     * add-word prompt is open and the field holds fewer than 2 characters closes the prompt, and
     * ends the round when the passes are used up.
     */
    private InputFilter inputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (hintWaiting) {
                hintLayout.setVisibility(View.INVISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                if (missionVisible) missionLayout.setVisibility(View.VISIBLE);
                hintWaiting = false;
            }
            int length = inputEdit.getText().toString().length();
            if (waitingPass && length < 2) {
                hintLayout.setVisibility(View.INVISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                if (missionVisible) missionLayout.setVisibility(View.VISIBLE);
                waitingPass = false;
                if (passCount > 2) endRound(2);
            }
            // Returning null accepts the edit and "" discards it. Input therefore stops growing at
            // 20 characters and is refused entirely once lastRound is set.
            if (inputEdit.length() < 20 && !lastRound) return null;
            return "";
        }
    };

    /**
     * Tapping a row marks its meaning as selected through selectedRow and speaks the word. Taps
     * are ignored while the add-word prompt or a hint is pending.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!waitingPass && !hintWaiting) {
                RelayItem item = items.get(position);
                String word = item.getWord();
                String meaning = item.getMeaning();
                // RelayItem numbers are turnCount values, which start at 1, so the position is
                // shifted by one before the adapter compares them.
                selectedRow = position + 1;
                if (sdkVersion > 14) speakText(word, meaning);
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Removes spaces from each candidate and drops any candidate equal, ignoring case, to the one
     * before it, packing the survivors to the front with j as their count. A spoken command stops
     * the work here. Otherwise addCandidate keeps only candidates that fit the chain, and up to
     * three of them are shown in brackets.
     */
    private void normalizeRecognized() {
        int j = 0;
        boolean same = false;
        try {
            for (int i = 0; i < candidateCount;i++) {
                recognized[i] = recognized[i].replaceAll(" ", "");
                if (i > 0) same = recognized[i].equalsIgnoreCase(recognized[i-1]);
                if (!same) {
                    recognized[j]= recognized[i];
                    j++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only recognized[0] is checked for commands, after spaces are removed.
        classifyCommand(0);
        lastSpoken = recognized[0];
        if(commandType>0) {
            voiceText.setText(recognized[0]);
            return;
        }

        // Neither candidateCount update can raise the count: j is at most the old count, and
        // validCount is at most j.
        candidateCount = j;
        validCount = 0;
        for (int k=0; k< candidateCount; k++)
            addCandidate(recognized[k], k);
        candidateCount = validCount;
        currentText = recognized[0];
        lastSpoken = currentText;

        String msg = "";
        // The display cap also limits how many candidates handleRecognition will evaluate.
        if(candidateCount>2) candidateCount = 3;
        for(int m=0; m< candidateCount; m++) {
            msg = msg + "["+recognized[m] + "]";
        }
        // With no valid candidate the raw first result is shown, and -1 tells handleRecognition to
        // skip evaluation and listen again.
        if (candidateCount<1) {
            msg = currentText;
            commandType = -1;
        }
        // A rejected last candidate overrides -1. handleRecognition then reaches its default
        // branch, so the text is still submitted and judged there.
        if(recognitionStatus==2)
            commandType = -2;
        voiceText.setText(msg);
        // Setting the field runs inputFilter, which may close an open hint panel.
        inputEdit.setText(currentText);
    }
    //종료
    private void handleEndCommand() {
        // Handles speech in free-talk mode. Speech containing the literal checked below leaves the
        // mode. Any other speech is shown and, while sound effects are off, read aloud by TTS.
        String spoken = recognized[0];

        String giveme = getString(R.string.giveme);
        commandType = 0;

        spoken = spoken.replaceAll(" ", "");
        if(spoken.contains("종료")) {
            sayPending = false;
            showToast(25, 0);
        } else {
            if(soundOn==0) TtsHelper.speak(recognized[0], 1.0f, dictMode);
            // Speech that contains the giveme string tops hintStock up to 20 when it is lower,
            // saving the value to both stores.
            if(spoken.contains(giveme) && hintStock < 20  ) {
                hintStock = 20;
                AppPrefs.setRelayPoint(hintStock);
                SecurityFileManager.saveLevel(hintStock);
                hintCountText.setText(String.valueOf(hintStock));
            }

            voiceText.setText(recognized[0]);
        }
    }

    /**
     * Called once for every word added, by computer or player. toggle flips 0/1 on each call and
     * pairCount only grows on calls made while toggle is 1, so it counts pairs of words.
     * Ten pairs, i.e. 20 words, trigger a grade-up while level is below levelLimit. Always returns
     * 1.
     */
    private int advanceGrade(int idx, int direction) {
        // The ceiling test sees toggle before it is flipped at the end, so a grade-up can only
        // happen on a call that also raised pairCount.
        if (toggle == 1) pairCount++;
        boolean checkup = (pairCount >= gradeThreshold && toggle==1 && level<levelLimit);
        if(checkup) { // level up
            lengthMissionActive = false; pairCount = 0; level ++;comboLevel = 0; gradeUp = true;
            pickMissionType();
            setHintMessage(getString(R.string.gradeup), 0);
            showToast(4, 0);
        }
        updateCountText(pairCount);
        toggle = (toggle+1) % 2;
        updateLives();
        return 1;
    }

    //단어 생성과 관련된 루틴
    private int findMatchingWord(String startKey, int maxGrade, int min) {

        // Starts at a random key inside startKey's range and walks forward, wrapping back to the
        // start after end, for block steps. It takes the first key that is unused, of an allowed
        // category, of grade up to maxGrade, has startKey as its first syllable, is at least min
        // letters long and passes the arm check. Returns 1 on success and 0 otherwise.
        Random random = new Random();
        int start, end, block;
        boolean startable = true;
        int[]  ranges = new int[]{ 0, 0};
        String firstSyllable = null, gradeWord = null;
        int ran;

        ranges = getRange(startKey);
        start = ranges[0]; end = ranges[1]; block = end - start;
        // getRange returns {0, 0} for an unknown syllable, so the search stops here with 0.
        if(block<1) return 0;
        try {
            ran = random.nextInt(block) + start;
        } catch (Exception e) { e.printStackTrace(); ran = start;}

        startable = isWordTypeAllowed(ran);
        int max = block;
        for (int i = 0; i < max; i++) {

            byte isUsedWord = accessUsedFlags(0, ran); //사용된 단어이면 0
            startable = isWordTypeAllowed(ran);
            gradeWord		=	lookupGradeWord(ran, maxGrade);
            // accessUsedFlags mode 0 returns 1 for an unused key, and lookupGradeWord returns ""
            // when the grade is too high.
            startable = (isUsedWord==1) && gradeWord.length() > 0 && startable;

            firstSyllable = WordDataUtils.readFirstDat(ran);
            if(!firstSyllable.equalsIgnoreCase(startKey)) startable = false;

            if(startable) {
                currentWord = WordDataUtils.readRelayLine(ran, 1);
                if(currentWord.length()<min) { startable = false;}
            }

            if(startable) {
                currentWord = WordDataUtils.readRelayLine(ran, 1);
                startable = checkMissionMatch(ran, currentWord);
                if (startable) {
                    // On success the word is marked used and counted toward the grade.
                    // getWordMeaning also increments turnCount before computerTurn stores the row.
                    accessUsedFlags(1, ran);
                    advanceGrade(ran,0);
                    pickedIndex = ran; //카드 링크를 위해 인덱스 보관
                    meaningText = getWordMeaning(ran);
                    return 1;
                }
            }

            if (++ran > end) ran = start;

        }
        return 0;
    }

    /**
     * Arm 1 accepts only 3-letter words, arm 2 only 4-letter words, and arm 3 only words whose
     * missiontype.idx entry is 4. With no arm, or any other value, every word passes.
     */
    private boolean checkMissionMatch(int key, String word) {
        int length = word.length();

        switch(armSelected) {
            case 1:
                if (length == 3) return true;
                break;
            case 2:
                if (length == 4) return true;
                break;
            case 3:
                if (getMissionType(key) == 4) return true;
                break;
            default:
                return true;
        }
        return false;
    }

    /**
     * Scans length keys of startKey's range in order from the start and returns the first unused,
     * allowed word of grade up to maxGrade that begins with startKey. With isStop, a word also
     * needs calcWordScore above 5, meaning it fits the current mission. Returns "0" when nothing
     * qualifies.
     */
    private String findWordBySyllable(int maxGrade, String startKey, boolean isStop){
        String found = "", firstSyllable = "", gradeWord = null;
        int[]  ranges = new int[]{ 0, 0};
        boolean allow = true;
        int	start; int  end, length;

        ranges = getRange(startKey);
        start = ranges[0]; end = ranges[1]; length = end - start;

        int cnt, i;
        // A missing syllable gives length 0 or less. cnt then equals length and the loop never
        // runs.
        if (length < 1) {
            cnt = length;
            i = 0;
        } else {
            i = start;
            cnt = 0;
        }
        isWordTypeAllowed(i);
        while (cnt < length) {

            byte isUsedWord = accessUsedFlags(0, i); //사용된 단어이면 0
            allow = isWordTypeAllowed(i);

            gradeWord		=	lookupGradeWord(i, maxGrade);

            allow = (isUsedWord==1) && gradeWord.length() > 0 && allow;
            firstSyllable = WordDataUtils.readFirstDat(i);

            if(allow) {
                if(firstSyllable.equalsIgnoreCase(startKey)) {
                    found = WordDataUtils.readRelayLine(i, 1);
                    if(isStop) {
                        if(calcWordScore(i, found)>5) allow=true;
                        else allow=false;
                    }
                } else allow=false;
            }
            if(allow)  return found;

            cnt++;
            if (++i > end) i = start;
        }

        return "0";
    }

    /**
     * Searches by lastChar first and falls back to altLastChar only when the alternate rule is on.
     * The "0" miss marker has length 1, so the length > 1 test treats it as a miss.
     */
    private String findWord(int maxGrade, boolean isStop){
        String word 	= null;
        word = findWordBySyllable(maxGrade, lastChar, isStop);
        if (word.length() > 1) return word;

        if(altLastChar.length()>=1 && useAltChar)
        {
            return findWordBySyllable(maxGrade, altLastChar, isStop);
        }

        return word;
    }

    /**
     * Takes the last character of the word as the new chain syllable. With mode 0 it also looks up
     * the paired alternate syllable; any other mode clears it. The alternate becomes the search
     * and hint key only when useAltChar is on and a pair exists.
     */
    private String setLastSyllable(String word,  int mode) {
        String key="";
        int	strLen = word.trim().length();
        try {
            lastChar = word.substring(strLen - 1, strLen);

            if (mode == 0) altLastChar = hangulToAlt(lastChar);
            else altLastChar = "";

            if (altLastChar.trim().length()>0 && useAltChar) {
                lastCharNormal = altLastChar;
                key = altLastChar;
            } else {
                lastCharNormal = lastChar;
                key = lastChar;
            }
            hintPrompt = key;

        } catch (Exception e) {	e.printStackTrace();
            lastChar = word.substring(strLen - 1, strLen);
            lastCharNormal = lastChar;
        }
        meaningExtra	=	"";

        return lastChar;
    }

    /**
     * kind 0 resets the tier to the pattern's start and other kinds raise it. With difficulty 1
     * the tier resets to 3, then passing at level 2 gives 2 + 3 = 5, and at level 3 gives 3 + 5 =
     * 8, the cap. Arm 3 always forces tier 9.
     */
    private void updateHintTier(int kind) {
        int cursor = (difficulty % 3);// 0,1,2
        if(armSelected==3) cursor = 3;
        switch (cursor) {
            case 0:
                if(kind==0) hintTier =1;
                else {
                    hintTier=level+1;
                    if(level > 7) hintTier = 8;
                }
                break;
            case 1:
                if(kind==0) hintTier = 3;
                else {
                    hintTier=level+hintTier;
                    if(hintTier > 8) hintTier = 8;
                }
                break;
            case 2:
                if(kind==0) hintTier = 7;
                else { hintTier=level+hintTier;if(hintTier > 9) hintTier = 9;}
                break;
            default: hintTier =9; break;
        }
    }

    /**
     * Results 1 and 4 fall through to restart listening when the microphone is idle. Every other
     * result returns on its own. Result 2 opens the add-word prompt for word, unless it equals the
     * last word the player added.
     */
    private void handleMissionResult(int resultState, String word) {
        switch(resultState) {
            case 1://중복됨
                playSound(2);
                WordDataUtils.makeToast(getString(R.string.relay_toast_duplicate), Toast.LENGTH_SHORT).show();
                showToast(0, 0);
                // break leaves the switch and reaches micRestartTimer.start() below, but only when
                // the timer is idle.
                if(!micBusy) break;
                return;
            case 2:
                playSound(3);
                // The prompt is not offered again for the word the player added last.
                if(lastMyWord.equalsIgnoreCase(word.trim()))	return;
                if(passCount<2) {WordDataUtils.makeToast(getString(R.string.relay_toast_wrong), Toast.LENGTH_SHORT).show();	}
                if(waitingPass==false && hintWaiting == false) {
                    // Listening is held back while the add-word prompt waits for the pass or
                    // nonpass button.
                    if(micRestartTimer!=null) micRestartTimer.cancel();
                    waitingPass = true;
                    Animation slide = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.slide_in_down);
                    hintLayout.startAnimation(slide);
                    titleLayout.setVisibility(View.INVISIBLE);
                    nonpassButton.setVisibility(View.VISIBLE);
                    hintLayout.setVisibility(View.VISIBLE);
                    ((ImageView)findViewById(R.id.hintimage)).setVisibility(View.GONE);
                    TextView hintNumText = (TextView) findViewById(R.id.iv_hint_num);
                    TextView hintMessage = (TextView) findViewById(R.id.tv_hint_msg);
                    hintNumText.setText(getString(R.string.addword));
                    hintMessage.setText(word);
                    // passButton saves this word with addMyWord when the player confirms.
                    pendingAddWord = word;
                }
                return;
            case 3:
                playSound(3);
                showToast(1, 0);
                return;
            case 4:
                playSound(3);
                if(passCount<2) {
                    showToast(3, 0);
                    if(!micBusy) break;
                }
                return;
            case 5:
                playSound(2);
                WordDataUtils.makeToast(getString(R.string.relay_toast_save), Toast.LENGTH_SHORT).show();
                showToast(6, 0);
                inputEdit.setText("");
                return;
            case 6:
                playSound(2);
                inputEdit.setText("");
                return;
            default: return;
        }
        micRestartTimer.start();
    }

    /**
     * Copies up to ten recognizer results into recognized, then either runs free-talk handling or
     * normalizes the candidates and acts on commandType. Commands 1..7 close, open the arm panel,
     * save, wait, show the keyboard, pass or start free talk. Other text is submitted as a word.
     */
    private void handleRecognition(Intent data) {

        // Only the first three slots are cleared. Later slots keep old text until they are
        // overwritten.
        for (int i = 0; i < 3; i++) recognized[i] = "";
        try {
            ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String [] words = new String[list.size()];
            list.toArray(words);
            candidateCount = list.size();
            for (int i = 0; i < candidateCount; i++) {
                recognized[i] = words[i].trim();
                if(i>9) break;
            }

            // In free-talk mode the result is never judged as a word, and listening resumes after
            // a 3 s countdown.
            if(sayPending) {
                handleEndCommand();
                startCountdown(2000);
                return;
            }

            normalizeRecognized();

            if (commandType != -1) {
                switch (commandType) {
                    case 1:
                        // Clearing the list-data flag means the next start begins a new game
                        // instead of resuming, except in study mode.
                        if(!studyMode) GamePrefs.setListData(false);
                        showToast(14, 0);
                        this.finish();
                        overridePendingTransition(R.anim.normal_activity, R.anim.disappear);
                        break;

                    case 2:
                        // Opening the arm panel needs at least one item.
                        if(hintStock < 1) {
                            WordDataUtils.makeToast(getString(R.string.cannotjoker), Toast.LENGTH_SHORT).show();
                            startCountdown(2000);
                            break;
                        }
                        armPanelOpen = true;
                        armsLayout.setVisibility(View.VISIBLE);
                        showToast(16, 0);
                        break;
                    case 3:
                        studyMode = true;
                        // The state is saved before the activity closes so that the next onCreate
                        // can resume with loadOrSaveGame(1).
                        loadOrSaveGame(0);
                        handleMissionResult(5, "");
                        playButton.setBackgroundResource(R.drawable.n_btn_study_play);
                        showToast(6, 0);
                        this.finish();
                        break;
                    case 4:
                        micListening = false;
                        micImage.setVisibility(View.VISIBLE);
                        if(micBusy) micRestartTimer.cancel();
                        inputEdit.setHint("Waiting...");
                        voiceText.setText(lastCharNormal);
                        showToast(11, 0);
                        waitIntervalText.setVisibility(View.VISIBLE);
                        // countdown is reset so the shown seconds match the wait. startCountdown
                        // adds one more second.
                        countdown = waitSeconds;
                        startCountdown(waitSeconds * 1000);
                        break;
                    case 5:
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(inputEdit, 0);
                        imm.showSoftInput(inputEdit, InputMethodManager.SHOW_IMPLICIT);
                        // After showing the keyboard, softInputNeeded makes submitWord treat the
                        // next word as typed.
                        imm.showSoftInputFromInputMethod(inputEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED);
                        imm.toggleSoftInputFromWindow(inputEdit.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);

                        showToast(12, 0);
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        inputEdit.requestFocus();
                        softInputNeeded = true;
                        break;
                    //임무패스
                    case 6:
                        // Like passButton, the first two passes cost a life and hand the turn to
                        // the computer. Asking again with two passes used ends the round.
                        if (passCount<2) {
                            passCount ++;
                            showToast(17, 0);
                            updateLives();
                            startMainTimer();
                            break;
                        }
                        endRound(2);
                        break;

                    case 7:
                        showToast(24, 0);
                        sayPending = true;
                        startCountdown(2000);
                        break;
                    default:
                        // Candidates are tried in order. The first one whose evaluation is neither
                        // 0 (unknown) nor -3 (wrong first syllable) is used; if none qualifies,
                        // the first candidate is used. evaluateWord shows a toast and updates
                        // lives for each -3 it meets.
                        int []  evaluation	=	new int[3];
                        for (int i = 0; i < candidateCount; i++) {
                            currentText = recognized[i];
                            evaluation	=	evaluateWord(recognized[i]);
                            if (evaluation[0] == 0 || evaluation[0] == -3) {
                                currentText = recognized[0];
                            }	else break;
                        }

                        submitWord(currentText);
                        // cancelled stays true when submitWord handled the word. Only an unknown
                        // spoken word goes on to the third word file.
                        if (cancelled) break;
                        int altIndex = lookupAltWord(currentText);
                        if(altIndex<0) {
                            handleWrongWord(currentText); break;
                        } else {
                            // A hit in the third file is replaced by the text readRelayLine
                            // returns for that key with argument 4. That text is then submitted.
                            currentText = WordDataUtils.readRelayLine(altIndex, 4);
                            submitWord(currentText);
                            if (cancelled) break;
                            handleWrongWord(currentText); break;
                        }
                }
            } else {
                // No usable candidate: showToast(2) refills the field with lastSpoken and
                // listening restarts after micWaitMs plus one second.
                if(micBusy) micRestartTimer.cancel();
                inputEdit.setHint("Waiting...");
                showToast(2, 0);
                countdown = waitSeconds;
                startCountdown(micWaitMs);
            }
        } catch (Exception e) {e.printStackTrace();}

        // Runs after every result, including after an exception is caught.
        micImage.setImageResource(R.drawable.mike_off);
    }

    /**
     * copySoundClip returns a file path, or "-1" when the key has no image. The view is hidden in
     * that case, and also when decoding throws.
     */
    private void showWordImage(ImageView view, int key) {
        String imgName=	WordDataUtils.copySoundClip(key, 3);

        try {
            if (imgName.equalsIgnoreCase("-1")) { view.setVisibility(View.INVISIBLE);}
            else {
                Bitmap bm = BitmapFactory.decodeFile(imgName);
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setImageBitmap(null);
                view.setImageBitmap(bm);
            }

        } catch (Exception e) { view.setVisibility(View.INVISIBLE); }
    }

    /**
     * Colors the first occurrence of searchedText. A null search becomes "", which matches at 0
     * with zero length, so nothing visible changes.
     */
    private static void highlightText(TextView tv, String targetText, String searchedText, int color) {
        tv.setText(targetText, TextView.BufferType.SPANNABLE);

        Spannable spannable = (Spannable) tv.getText();
        String searched = (searchedText == null) ? "" : searchedText;

        int loc = targetText.indexOf(searched);

        if (loc > -1) {
            spannable.setSpan(new ForegroundColorSpan(color), loc, loc+searched.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }

    /**
     * Speaks the meaning when it starts with an ASCII letter (codes 65..90 or 97..122) and the
     * device language code is 0. Otherwise it speaks the word at rate 0.9. Nothing is spoken
     * unless TTS was enabled in onCreate.
     */
    private void speakText(String word, String meaning) {

        meaning = meaning.trim(); int line = 0;
        if (meaning.length() >=1) {
            char chr = meaning.substring(0,1).charAt(0);
            if ((chr < 123 && chr > 96) || (chr > 64 && chr < 91)) line = 1;	}

        int	lang = GamePrefs.getDeviceLanguage();

        if(ttsEnabled) {
            if (line == 1 && lang == 0) TtsHelper.speak(meaning, 1.0f, 0);
            else TtsHelper.speak(word, 0.9f, 1);
        }
    }

    /**
     * Linear search of syllableWords. A match returns [start, next start + 1], so the end is
     * inclusive for callers that wrap with ++i > end. For example starts 100 and 140 give {100,
     * 141}. No match returns {0, 0}.
     */
    private int[] getRange(String key) {
        int[] ranges = new int[] { 0, 0 };
        try {
            for (int i = 0; i < syllableWords.length; i++) {
                if (key.compareTo(syllableWords[i]) == 0) {
                    ranges[0] = syllableStarts[i];
                    ranges[1] = syllableStarts[i+1]+1;
                    return ranges;
                }
            }
            return ranges;
        } catch (Exception e) { e.printStackTrace(); }
        return ranges;
    }

    //단어의 길이와 임무 테마에 따른 결과 확인
    private int calcWordScore(int key, String word) {
        // Returns 50 when the word fits the current mission and 5 otherwise. Mission 0 wants 5 or
        // more letters (length + 3 >= 8). Missions above 5 compare length + 3 with the mission
        // number, so mission 7 wants 4 letters. Missions 1..5 compare with the word's
        // missiontype.idx entry.
        int score = 5;	int state;
        if(missionType==0) {
            state = (word.length() + 3 ) < 8?0:1;
        } else {
            state = missionType > 5 ? word.length() + 3 : getMissionType(key);
            state = (state == missionType) ? 1 : 0;
        }

        if (state == 0) score = 5;	else score = 50;
        return score;
    }

    /**
     * Opens the system recognizer for a result with speechRequest. The answer arrives in
     * onActivityResult. The prompt shows the chain key in brackets, or a fixed free-talk prompt
     * while sayPending is set.
     */
    private void startSpeech() {

        int request = speechRequest;
        candidateCount = 0;

        voiceText.setText("");

        micImage.setImageResource(R.drawable.mike_on);
        try {
            String textPrompt;

            if(sayPending)	textPrompt = "하고싶은 이야기를 하세요 !";
            else            textPrompt = "["+hintPrompt+"] "+ getString(R.string.speakword);
            speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, textPrompt);
            startActivityForResult(speechIntent, request);

        } catch (Exception e) { e.printStackTrace();	}
    }

    /**
     * The timer runs microWaits + 1000 ms with 1 s ticks. Each tick shows countdown and then
     * lowers it. On finish listening starts unless micListening is set; for example 3000 gives
     * four ticks and listening after about 4 s.
     */
    private void startCountdown(int microWaits) {
        intervalTimer = new CountDownTimer(microWaits + 1000, 1000) {
            @Override
            public void onTick(long time) {
                waitIntervalText.setText(String.valueOf(countdown).trim());
                countdown--;    }
            @Override
            public void onFinish() {
                waitIntervalText.setVisibility(View.INVISIBLE);
                inputEdit.setHint(hintPrompt);
                if(!micListening ) {
                    micImage.setVisibility(View.INVISIBLE);
                    micListening = false;
                    startSpeech();
                    micBusy = false;
                }
            }
        }.start();
    }

    /**
     * typeInfo picks a sound and an optional rewrite before the text becomes the input hint. Type
     * 1 prefixes the first combo comment and "&" when a combo is active, type 3 also shows the
     * game-over toast, and type 4 replaces the text with missionComments[6].
     */
    private void setHintMessage(String hintMessage, int typeInfo) {
        switch(typeInfo) {

            case 0:
                playSound(5);
                break;
            case 1:
                if (comboActive) {
                    hintMessage = missionComments[0] + "&"+ hintMessage;
                    showToast(15, 0);
                }
                break;
            case 2:
                playSound(11);
                break;
            case 3:
                String txt = getString(R.string.gameover);
                playSound(1);
                WordDataUtils.makeToast(txt, Toast.LENGTH_SHORT).show();
                break;
            case 4:
                hintMessage = missionComments[6];
                break;
            default: break;
        }
        inputEdit.setHint(hintMessage);
    }

    /**
     * Reads the category byte for key (one byte per key, offset key - 1) from wordtype.dat when
     * dir is 1, or from koreantype.dat otherwise. It sets wordType and wordTypeLabel for the
     * caller's toast and row label, and returns whether that category is switched on. A read or
     * parse failure gives type 0, which is allowed.
     */
    private boolean isWordTypeEnabled(int key, int dir) {
        byte[] buffer = new byte[1];
        String fileName =	"";
        String filePath =	AppContextHolder.getContext().getFilesDir().getPath();
        boolean isAllow=	true;
        if(dir==1)	fileName=	filePath + "/Zalrotro/korData/wordtype.dat";
        else		fileName=	filePath + "/Zalrotro/korData/koreantype.dat";

        String name = "";
        String filetype;

        try {
            RandomAccessFile file = new RandomAccessFile(fileName, "r");
            file.seek(key-1);
            file.read(buffer, 0, 1);
            name = new String(buffer,"KSC5601");
            filetype = name.trim();
            if (filetype.equals("N")) wordType = 10;
            else if(filetype.equals("S")) wordType = 11;
            else if(filetype.equals("M")) wordType = 12;
            else wordType = Integer.valueOf(name);
            file.close();
        } catch (Exception e) { e.printStackTrace(); wordType = 0; }

        switch(wordType) {
            case 3:
                isAllow = foreignEnabled;
                name = "표준 외래어 : ";
                break;
            case 4:
                isAllow = dialectEnabled;
                name = "지명 : ";
                break;
            case 5:
                name = "일상사용단어 : ";
                break;
            case 6:
                // In wordtype.dat, type 6 returns straight away without setting a label. In the
                // other file it stays allowed.
                if(dir ==1) return nonNounEnabled;
                name = "명사가 아닌 단어 : ";
                break;
            case 9:
                isAllow	=	northKoreanEnabled;
                name = "사투리 : ";
                break;
            case 10:
                isAllow	=	northKoreanEnabled;
                name = "북한어 : ";
                break;
            case 11:
                isAllow	=	nameEnabled;
                name = "도시철도 이름 : ";
                // submitWord turns this flag into cardKey 100000 for the row.
                numberedFlag = true;
                break;
            case 12:
                isAllow	=	nameEnabled;
                name = "인명 : ";
                break;
            default: name = ""; break;
        }
        wordTypeLabel = name;

        return isAllow;
    }

    /**
     * Same lookup as getRange, but over the saved-word file's tables.
     */
    private int[] getRangeByWord(String key) {
        int[] ranges = new int[] { 0, 0 };
        try {
            for (int i = 0; i < wordKeys.length; i++) {
                if (key.compareTo(wordKeys[i]) == 0) {
                    ranges[0] = wordStarts[i];
                    ranges[1] = wordStarts[i+1]+1;
                    return ranges;
                }
            }
            return ranges;
        } catch (Exception e) { e.printStackTrace(); }
        return ranges;
    }

    /**
     * Modes: 0 tests usedFlags, 1 marks a key used, 2 clears both flag tables, 3 and 4 test and
     * mark myWordFlags, 5 tests savedWordKeys, 6 appends to it. Test modes return 0 for used and 1
     * for free. An index outside an array is caught and returns 0, which the test modes report as
     * used.
     */
    private byte accessUsedFlags(int mode, int key) {
        if (key < 0) key = 0;
        try {
            switch (mode) {
                case 0:
                    if (usedFlags[key] == 8) return 0;
                    return 1;
                case 1:
                    usedFlags[key] = 8;
                    return 1;
                case 2:
                    // Only the first 95000 and 1001 entries are cleared. Those are the ranges the
                    // lookups use.
                    for (int i = 0; i < 95000; i++) usedFlags[i] = 0;
                    for (int i = 0; i < 1001; i++) myWordFlags[i] = 0;
                    return 1;
                case 3:
                    if (myWordFlags[key] == 8) return 0;
                    return 1;
                case 4:
                    myWordFlags[key] = 8;
                    return 1;
                case 5:
                    // The scan covers slots 0..savedWordCount, matching the slots mode 6 fills.
                    for (int i = 0; i < savedWordCount + 1; i++) {
                        if (savedWordKeys[i] == key) return 0;
                    }
                    return 1;
                case 6:
                    savedWordCount++;
                    savedWordKeys[savedWordCount] = key;
                    return 1;
                default:
                    return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Length-combo bonus on top of points. Playing 2-, 3- and 4-letter words without repeating a
     * length sets slots 0..2. The third such word adds 100, or 500 when slot 3 (5 letters) is also
     * set. Repeating a length that is already set clears all slots except that one.
     */
    private int applyCombo(int points, String word) {
        comboActive = false;
        int slot = word.length() - 2;
        if (slot > 13) slot = 13;
        if (comboBits[slot] == 1) {
            for (int i = 0; i < 15; i++) comboBits[i] = 0;
            comboBits[slot] = 1;
        } else {
            comboBits[slot] = 1;
            int sum = 0;
            for (int i = 0; i < 3; i++) sum += comboBits[i];
            if (sum > 2) {
                comboActive = true;
                if (comboBits[3] == 1) points += 500;
                else points += 100;
                if (comboLevel < 1 && points < 500) inputEdit.setHint(missionComments[0]);
                for (int i = 0; i < 10; i++) comboBits[i] = 0;
            }
        }
        // Above 500 points the hint shows missionComments[6]. Otherwise a running mission combo
        // shows its comment and a length combo adds another 500.
        if (points > 500) {
            setHintMessage(missionComments[comboLevel], 4);
        } else if (comboLevel > 0) {
            setHintMessage(missionComments[comboLevel], 1);
            if (comboActive) points += 500;
        }
        return points;
    }

    /**
     * Opens a game: a random unused word is marked used, counted toward the grade and stored as
     * row 0. startTurn(1) follows. On the very first game started is 0, so startTurn only plays
     * the opening sound and listening waits for the start or mic button.
     */
    private void startNewGame() {
        pickedIndex = pickRandomWord();
        currentWord = WordDataUtils.readRelayLine(pickedIndex, 1);
        accessUsedFlags(1, pickedIndex);
        advanceGrade(pickedIndex, 0);
        pickMissionType();
        try {
            if (currentWord.length() > 1) {
                // getWordMeaning raises turnCount to the row number that storeRow needs.
                meaningText = getWordMeaning(pickedIndex);
                cardKey = pickedIndex;
                storeRow(0);
                items.add(new RelayItem(0, turnCount, "  " + currentWord + "  ", " " + meaningText + " ", meaningExtra, levelIconResource(), true, cardKey));
                lastChar = setLastSyllable(currentWord, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        inputEdit.setHint(hintPrompt);
        startTurn(1);
    }

    /**
     * Shows the pairs left in the grade. For example pairCount 3 shows 7.
     */
    private void updateCountText(int count) {
        remainText.setText(String.valueOf(gradeThreshold - count));
    }

    /**
     * Keeps a candidate that isValidCandidate accepts by packing it into recognized[validCount].
     * validCount never passes k, so no unread entry is overwritten. Candidates shorter than 2
     * characters are dropped and set status 0.
     */
    private void addCandidate(String choice, int k) {

        if(choice==null) choice="";
        if (choice.length() < 2) {
            recognitionStatus = 0; return;
        }

        boolean isPassed = isValidCandidate(choice) > 0;

        if (isPassed) {
            recognized[validCount] = choice;
            validCount++; recognitionStatus=1;
        }  else recognitionStatus	= 2;

    }

    /**
     * Same lookup as getRange, over the third word file's tables.
     */
    private int[] getRangeByKey(String key) {
        int[] ranges = new int[] { 0, 0 };
        try {
            for (int i = 0; i < altKeys.length; i++) {
                if (key.compareTo(altKeys[i]) == 0) {
                    ranges[0] = altStarts[i];
                    ranges[1] = altStarts[i+1]+1;
                    return ranges;
                }
            }
            return ranges;
        } catch (Exception e) { e.printStackTrace(); }
        return ranges;
    }

    /**
     * Mission multiplier, then the length combo. A mission hit raises comboLevel (up to 5) and
     * multiplies its 50 points by it; a miss resets comboLevel to 0. For example the third hit in
     * a row scores 150 before any combo bonus. The length-combo part works as in applyCombo.
     */
    private int scoreWord(int key, String word) {
        int points = calcWordScore(key, word);
        if (points > 5) {
            comboLevel++;
            if (comboLevel > 5) comboLevel = 5;
            points *= comboLevel;
        } else {
            comboLevel = 0;
        }
        comboActive = false;
        int slot = word.length() - 2;
        if (slot > 13) slot = 13;
        if (comboBits[slot] == 1) {
            for (int i = 0; i < 15; i++) comboBits[i] = 0;
            comboBits[slot] = 1;
        } else {
            comboBits[slot] = 1;
            int sum = 0;
            for (int i = 0; i < 3; i++) sum += comboBits[i];
            if (sum > 2) {
                comboActive = true;
                if (comboBits[3] == 1) points += 500;
                else points += 100;
                if (comboLevel < 1 && points < 500) inputEdit.setHint(missionComments[0]);
                for (int i = 0; i < 10; i++) comboBits[i] = 0;
            }
        }
        if (points > 500) {
            setHintMessage(missionComments[comboLevel], 4);
        } else if (comboLevel > 0) {
            setHintMessage(missionComments[comboLevel], 1);
            if (comboActive) points += 500;
        }
        return points;
    }

    /**
     * Finds the word in the saved-word file within its first syllable's range. Ranges under 50
     * keys are scanned forward and larger ones are binary searched. Returns -2 when the word
     * breaks the chain, otherwise the search result.
     */
    private int findSavedWord(String word) {
        String key = lastChar;
        String first = word.substring(0, 1);
        if (!lastChar.equalsIgnoreCase(first)) key = altLastChar;
        int found;
        if (isChainValid(word)) {
            int[] ranges = getRangeByWord(key);
            int start = ranges[0];
            int end = ranges[1];
            found = end - start < 50 ? WordDataUtils.scanRelay2Forward(word, start, end)
                    : WordDataUtils.binarySearchRelay2(word, start, end);
        } else {
            found = -2;
        }
        return found;
    }

    // 단어 등급이 허용 등급 이하일 때만 값을 돌려준다
    private String lookupGradeWord(int key, int maxGrade) {
        // A grade byte of "W" counts as 10. A read or parse failure counts as 0, which passes any
        // maxGrade. For example grade 5 with maxGrade 3 returns "".
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/korData/grade.dat";
        byte[] buf = new byte[1];
        int grade;
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            file.seek(key - 1);
            file.read(buf, 0, 1);
            String text = new String(buf, "KSC5601");
            grade = text.trim().equalsIgnoreCase("W") ? 10 : Integer.valueOf(text).intValue();
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
            grade = 0;
        }
        return grade <= maxGrade ? WordDataUtils.readFirstDat(key) : "";
    }

    /**
     * Stops play and adds to the saved point total: score / 1000, plus 2 for the final stretch,
     * plus 1 for a score above 100, plus 1 for a new best score above 999. For example 4 saved,
     * 2350 scored in the final stretch, as a new best, gives 4 + 2 + 2 + 1 + 1 = 10. It then opens
     * the ranking screen with request 5.
     */
    private void endRound(int result) {
        int finalScore = score;
        String name = userName;
        String rankText = "";
        try {
            if (mediaPlayer != null) mediaPlayer.stop();
            if (micRestartTimer != null) micRestartTimer.cancel();
            if (turnTimer != null) turnTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        missionLayout.setVisibility(View.INVISIBLE);
        GamePrefs.setListData(false);
        int point = GamePrefs.getSaveScore();
        if (passCount > 2) setHintMessage(getString(R.string.youlose), 3);
        GamePrefs.setSoundChar(myWordCount);
        int total = point + finalScore / 1000;
        // This check reads levelLimit, so it must run before the reset on the next line.
        if (lastRound || levelLimit > defaultLevelLimit) total += 2;
        levelLimit = defaultLevelLimit;
        if (finalScore > 100) total++;
        boolean highScore;
        if (finalScore > bestScore && finalScore > 999) {
            bestScore = finalScore;
            GamePrefs.setBestScore(bestScore);
            // A new best score also grants 5 items.
            hintStock += 5;
            hintCountText.setText(String.valueOf(hintStock));
            AppPrefs.setRelayPoint(hintStock);
            SecurityFileManager.saveLevel(hintStock);
            total++;
            highScore = true;
        } else {
            highScore = false;
        }
        GamePrefs.setSaveScore(total);
        rankingShown = 1;
        passCount = 0;
        bonusStep = 1;
        String[][] ranking = WordDataUtils.updateRankTable(GamePrefs.getTotalScore(), name, finalScore);
        Intent intent = new Intent();
        intent.setClass(AppContextHolder.getContext(), Ranking_Activity.class);
        intent.putExtra("extras_dialog_type", 5);
        intent.putExtra("extras_game_myscore", String.valueOf(score));
        intent.putExtra("extras_dialog_ranking_mode", 0);
        intent.putExtra("extras_game_result", result);
        intent.putExtra("rank_0_name", ranking[0][0]);
        intent.putExtra("rank_0_score", ranking[0][2]);
        intent.putExtra("rank_1_name", ranking[1][0]);
        intent.putExtra("rank_1_score", ranking[1][2]);
        intent.putExtra("rank_2_name", ranking[2][0]);
        intent.putExtra("rank_2_score", ranking[2][2]);
        intent.putExtra("rank_3_name", ranking[3][0]);
        intent.putExtra("rank_3_score", ranking[3][2]);
        intent.putExtra("rank_4_name", ranking[4][0]);
        intent.putExtra("rank_4_score", ranking[4][2]);
        intent.putExtra("high_score", highScore);
        startActivityForResult(intent, 5);
        // The stored rank text joins columns 0 and 1 of the five top rows.
        for (int i = 0; i < 5; i++) {
            rankText = rankText + ranking[i][0] + ranking[i][1];
        }
        lastRound = false;
        GamePrefs.setTotalScore(rankText);
    }

    /**
     * Called when the computer cannot answer. With no pair played yet in the grade it reports
     * success without changes. Below the ceiling it raises the level, the hint tier and the
     * mission. At the ceiling it returns false.
     */
    private boolean passLevel() {
        if (pairCount < 1) return true;
        if (level < levelLimit) {
            lengthMissionActive = false;
            level++;
            updateHintTier(1);
            setHintMessage(getString(R.string.nonknow), 0);
            showToast(5, 0);
            pickMissionType();
            comboLevel = 0;
            pairCount = 0;
            updateCountText(pairCount);
            return true;
        }
        return false;
    }

    /**
     * Chooses the computer's word for an active arm. Arms 1 and 2 walk wordIndexes from a random
     * position, skipping slot 0 and used words, until a 3- or 4-letter word is found. After limit
     * steps a random word is used instead. Arm 3 walks forward from a random key, wrapping within the
     * word file's records, and falls back to a random word when its step count runs out.
     */
    private void pickMissionWord() {
        Random random = new Random();
        // The seed 10..2009 is the default pickedIndex and the start point for arm 3.
        int seed = random.nextInt(2000) + 10;
        // limit is both the upper bound for a random wordIndexes slot and the step budget before
        // the fallback.
        int limit = wordIndexes.length - 3;
        pickedIndex = seed;
        int tries;
        switch (armSelected) {
            case 1: {
                int pos = random.nextInt(limit) + 1;
                pickedIndex = wordIndexes[pos];
                currentWord = WordDataUtils.readRelayLine(pickedIndex, 1);
                int length = currentWord.length();
                tries = 0;
                for (; length != 3 && tries < limit; length = currentWord.length()) {
                    pos = (pos + 1) % wordIndexes.length;
                    tries++;
                    // Slot 0 of wordIndexes is skipped here as in pickRandomWord.
                    if (pos == 0) pos = 1;
                    int next = wordIndexes[pos];
                    while (true) {
                        pickedIndex = next;
                        // The inner loop moves past used keys. A free key or an exhausted budget
                        // ends it.
                        if (accessUsedFlags(0, pickedIndex) != 0 || tries >= limit) break;
                        pos++;
                        pos %= wordIndexes.length;
                        tries++;
                        if (pos == 0) pos = 1;
                        next = wordIndexes[pos];
                    }
                    currentWord = WordDataUtils.readRelayLine(pickedIndex, 1);
                }
                break;
            }
            case 2: {
                int pos = random.nextInt(limit) + 1;
                pickedIndex = wordIndexes[pos];
                currentWord = WordDataUtils.readRelayLine(pickedIndex, 1);
                int length = currentWord.length();
                tries = 0;
                for (; length != 4 && tries < limit; length = currentWord.length()) {
                    pos = (pos + 1) % wordIndexes.length;
                    tries++;
                    if (pos == 0) pos = 1;
                    int next = wordIndexes[pos];
                    while (true) {
                        pickedIndex = next;
                        if (accessUsedFlags(0, pickedIndex) != 0 || tries >= limit) break;
                        pos++;
                        pos %= wordIndexes.length;
                        tries++;
                        if (pos == 0) pos = 1;
                        next = wordIndexes[pos];
                    }
                    currentWord = WordDataUtils.readRelayLine(pickedIndex, 1);
                }
                break;
            }
            case 3: {
                // 단어 파일의 레코드(char.idx의 마지막 값) 안에서만 돌며 찾음
                int records = syllableStarts[syllableStarts.length - 1];
                // Maps the seed into 1..records. The walk wraps with % records + 1 and so never
                // reaches key 0.
                pickedIndex = (seed - 1) % records + 1;
                // Starting at -2000 gives arm 3 about 2000 extra steps before the budget test
                // fails.
                tries = -2000;
                while (accessUsedFlags(0, pickedIndex) == 0) {
                    tries++;
                    pickedIndex = pickedIndex % records + 1;
                }
                currentWord = WordDataUtils.readRelayLine(pickedIndex, 1);
                // 미션 유형 4인 단어가 나올 때까지 이동, 네 글자 단어에서만 유형을 다시 확인
                boolean found = getMissionType(pickedIndex) == 4;
                while (!found && tries < limit) {
                    do {
                        tries++;
                        pickedIndex = pickedIndex % records + 1;
                    } while (accessUsedFlags(0, pickedIndex) == 0);
                    currentWord = WordDataUtils.readRelayLine(pickedIndex, 1);
                    if (currentWord.length() == 4) found = getMissionType(pickedIndex) == 4;
                }
                break;
            }
            default:
                tries = 0;
                break;
        }
        // Only this fallback counts the word through advanceGrade. The arm paths only mark the key
        // used below.
        if (tries >= limit) {
            pickedIndex = pickRandomWord();
            currentWord = WordDataUtils.readRelayLine(pickedIndex, 1);
            accessUsedFlags(1, pickedIndex);
            advanceGrade(pickedIndex, 0);
        }
        accessUsedFlags(1, pickedIndex);
    }

    /**
     * Maps a message type to text. Type 2 also restores lastSpoken into the input field, and type
     * 13 indexes commendMessages with a bounds check. Nothing is shown once two passes are used.
     */
    private void showToast(int type, int index) {
        String message = "";
        switch (type) {
            case 0: message = getString(R.string.relay_toast_duplicate); break;
            case 1: message = getString(R.string.not_found); break;
            case 2:
                message = getString(R.string.relay_toast_wrong);
                inputEdit.setText(lastSpoken);
                break;
            case 3: message = getString(R.string.relay_toast_no); break;
            case 4: message = getString(R.string.gradeup); break;
            case 5: message = getString(R.string.nonknow); break;
            case 6: message = getString(R.string.relay_toast_save); break;
            case 7: message = getString(R.string.surprisemission); break;
            case 8: message = getString(R.string.computermission); break;
            case 9: message = getString(R.string.firstlevel); break;
            case 10: message = getString(R.string.passlast); break;
            case 11: message = String.valueOf(waitSeconds) + getString(R.string.waittime); break;
            case 12: message = getString(R.string.usekeyboard); break;
            case 13: message = index > commendMessages.length - 1 ? "" : commendMessages[index]; break;
            case 14: message = getString(R.string.endgame); break;
            case 15: message = getString(R.string.lastcontinue); break;
            case 16: message = getString(R.string.choicemission); break;
            case 17: message = getString(R.string.gamepass); break;
            case 18: message = getString(R.string.mikeon); break;
            case 19: message = getString(R.string.usejoker); break;
            case 20: message = getString(R.string.usethree); break;
            case 21: message = getString(R.string.usefour); break;
            case 22: message = getString(R.string.usesaja); break;
            case 23: message = getString(R.string.cancelmission); break;
            case 24: message = "\ub9d0\uc500\ud558\uc138\uc694 !"; break;
            case 25: message = "\uac8c\uc784\uc744 \uacc4\uc18d\ud558\uc138\uc694 !"; break;
            default: break;
        }
        if (passCount < 2) WordDataUtils.makeToast(message, Toast.LENGTH_SHORT).show();
    }

    /**
     * A mission word under 2 characters is a character mission: a word of 2 or more letters
     * containing it earns (length - 1) * 123, so a 4-letter word earns 369. A longer mission word
     * must be matched exactly for 333. Both bonuses are added to gainedPoints before
     * prepareScoreTimer reads them.
     */
    private void checkMissionBonus(String word) {
        int length = missionWord.length();
        String part = "";
        boolean whole;
        if (length < 2) {
            part = missionWord;
            whole = false;
        } else {
            whole = true;
        }
        int toastType;
        if (whole) {
            if (!missionWord.equalsIgnoreCase(word)) return;
            gainedPoints += 333;
            toastType = 8;
        } else {
            int wordLength = word.length();
            if (wordLength <= 1 || !word.contains(part)) return;
            gainedPoints += (wordLength - 1) * 123;
            toastType = 7;
        }
        showToast(toastType, 0);
    }

    /**
     * Reading the type file is skipped when every category is enabled. The letters N, S and M are
     * types 10-12, and a read or parse failure gives type 0, which is always allowed.
     */
    private boolean isWordTypeAllowed(int key) {
        boolean allow = true;
        if (dialectEnabled && foreignEnabled && northKoreanEnabled && nameEnabled && nonNounEnabled) return true;
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/korData/wordtype.dat";
        byte[] buf = new byte[1];
        int type;
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            file.seek(key - 1);
            file.read(buf, 0, 1);
            file.close();
            String text = new String(buf, "KSC5601").trim();
            type = text.equals("N") ? 10 : text.equals("S") ? 11 : text.equals("M") ? 12 : Integer.valueOf(text);
        } catch (Exception e) {
            e.printStackTrace();
            type = 0;
        }
        // Types 9 and 10 share northKoreanEnabled and types 11 and 12 share nameEnabled. Other
        // types are always allowed.
        switch (type) {
            case 3: allow = foreignEnabled; break;
            case 4: allow = dialectEnabled; break;
            case 6: allow = nonNounEnabled; break;
            case 9:
            case 10: allow = northKoreanEnabled; break;
            case 11:
            case 12: allow = nameEnabled; break;
            default: break;
        }
        return allow;
    }

    /**
     * Reads the one-digit mission type for key at offset key - 1 of missiontype.idx. A read or
     * parse failure gives 0, which matches none of missions 1..5.
     */
    private int getMissionType(int key) {
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/korData/missiontype.idx";
        byte[] buf = new byte[1];
        int type;
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            file.seek(key - 1);
            file.read(buf, 0, 1);
            type = Integer.valueOf(new String(buf, "KSC5601"));
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
            type = 0;
        }
        return type;
    }

    /**
     * Plays a computer word that ignores the chain after a passLevel. With no arm it is a random
     * unused word counted toward the grade, and with an arm pickMissionWord chooses it. comboLevel
     * and pairCount are reset to 0 before the player's turn starts.
     */
    private void nextComputerWord() {
        comboLevel = 0;
        if (armSelected < 1) {
            pickedIndex = pickRandomWord();
            currentWord = WordDataUtils.readRelayLine(pickedIndex, 1);
            accessUsedFlags(1, pickedIndex);
            advanceGrade(pickedIndex, 0);
        } else {
            pickMissionWord();
        }
        try {
            if (currentWord.length() > 1) {
                meaningText = getWordMeaning(pickedIndex);
                cardKey = pickedIndex;
                storeRow(0);
                items.add(new RelayItem(0, turnCount, "  " + currentWord + "  ", " " + meaningText + " ", meaningExtra, levelIconResource(), true, cardKey));
                lastChar = setLastSyllable(currentWord, 0);
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        pairCount = 0;
        inputEdit.setHint(hintPrompt);
        startTurn(1);
    }

    /**
     * result[0] is -3 when the first syllable matches neither lastChar nor altLastChar, or the
     * dictionary index when the word is found. It is -2 when the word is only in the saved-word
     * list, with the saved index in result[2]. It is -1 when the word is only in the player's own
     * list, with its index there in result[1], and 0 when nothing matched. An empty word throws on
     * substring.
     */
    private int[] evaluateWord(String word) {
        int[] result = {0, 0, 0};
        boolean found = true;
        String first = word.substring(0, 1);
        String key = lastChar;
        // The joker sets lastChar to the word's own first syllable, so the chain checks below
        // pass.
        if (jokerActive) {
            lastChar = first;
            key = first;
        }
        int index;
        if (!lastChar.equalsIgnoreCase(first)) {
            if (!altLastChar.equalsIgnoreCase(first)) {
                // This path shows a toast and updates lives on its own, so the caller only has to
                // react to -3.
                handleMissionResult(3, word);
                updateLives();
                result[0] = -3;
                return result;
            }
            String altKey = altLastChar;
            if (isChainValid(word)) {
                int[] ranges = getRange(altKey);
                int start = ranges[0];
                int end = ranges[1];
                // Ranges under 50 keys are scanned forward and larger ones binary searched. A
                // negative result means not found.
                if (end - start < 50) index = WordDataUtils.scanRelay1Forward(word, start, end);
                else index = WordDataUtils.binarySearchRelay1(word, start, end);
                if (index < 0) {
                    found = false;
                } else {
                    result[1] = index;
                    result[0] = index;
                }
            } else {
                index = 0;
                found = false;
            }
        } else if (isChainValid(word)) {
            int[] ranges = getRange(key);
            int start = ranges[0];
            int end = ranges[1];
            if (end - start < 50) index = WordDataUtils.scanRelay1Forward(word, start, end);
            else index = WordDataUtils.binarySearchRelay1(word, start, end);
            if (index < 0) {
                found = false;
            } else {
                result[1] = index;
                result[0] = index;
            }
        } else {
            index = 0;
            found = false;
        }
        if (!found) {
            result[2] = findSavedWord(word);
            if (result[2] < 0) index = 0;
            else result[0] = -2;
        }
        // The own-word list is consulted only when index was forced to 0, that is after a chain
        // failure or after misses in both files.
        if (index == 0 && findMyWord(word) >= 0) {
            result[0] = -1;
            result[1] = findMyWord(word);
        }
        return result;
    }

    /**
     * readWordTexts returns the meaning in [0] and a side text in [1], which becomes meaningExtra.
     * Raising turnCount here makes every dictionary row get the next number before storeRow runs.
     */
    private String getWordMeaning(int key) {
        String[] meaning = WordDataUtils.readWordTexts(key, displayLanguage, currentWord);
        meaningExtra = meaning[1];
        turnCount++;
        return meaning[0];
    }

    /**
     * Shows a random cheer image (0..4) while the animation plays and ends the round with result 0
     * when it finishes.
     */
    private void playLevelEndAnimation() {
        Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.sizelong_ani);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                levelImage.setVisibility(View.INVISIBLE);
                endRound(0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {
                levelImage.setVisibility(View.VISIBLE);
                try {
                    int pick = new Random().nextInt(5);
                    levelImage.setImageResource(cheerImages[pick]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        levelImage.startAnimation(animation);
    }

    /**
     * Judges one word and acts on evaluateWord's code. -3 rejects it. -2 and -1 accept saved and
     * own words if they are unused. 0 rejects typed words and hands spoken ones back with
     * cancelled false. A key accepts a dictionary word. Each accepted word is scored, stored as a
     * row and counted, and startMainTimer gives the computer its turn.
     */
    private void submitWord(String word) {
        int length = word.length();
        // Every path except the unknown spoken word leaves this true, telling handleRecognition
        // the word was handled.
        cancelled = true;
        hintUsed = false;
        boolean typed;
        if (softInputNeeded) {
            lastSpoken = word;
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            softInputNeeded = false;
            typed = true;
        } else {
            typed = false;
        }
        micImage.setVisibility(View.INVISIBLE);
        if (armPanelOpen) {
            armPanelOpen = false;
            inputArmsButton.setBackgroundResource(armRes[0]);
            armsLayout.setVisibility(View.INVISIBLE);
        }
        selectedRow = -1;
        missionRolled = false;
        gradeUp = false;
        if (missionVisible) {
            missionLayout.setVisibility(View.INVISIBLE);
            if (surpriseAnim.isRunning()) surpriseAnim.stop();
        }
        // Spaces are removed so that a spoken phrase with spaces can match a single dictionary
        // word.
        String input = word.replaceAll(" ", "").trim();
        int[] result = evaluateWord(input);
        voiceText.setText(input);
        switch (result[0]) {
            case -3:
                showToast(1, 0);
                inputEdit.setText("");
                if (passCount > 2 && !waitingPass) {
                    endRound(2);
                } else if (!micBusy) {
                    micRestartTimer.start();
                }
                return;
            case -2:
                // Mode 5 returns 1 only when this saved key has not been played in this game.
                if (accessUsedFlags(5, result[2]) == 1) {
                    if (!isWordTypeEnabled(result[2], 2)) {
                        WordDataUtils.makeToast(wordTypeNames[wordType], Toast.LENGTH_SHORT).show();
                        if (!micBusy) micRestartTimer.start();
                        inputEdit.setText("");
                        break;
                    }
                    inputEdit.setHint("Waiting...");
                    currentWord = input;
                    lastChar = setLastSyllable(currentWord, 0);
                    accessUsedFlags(6, result[2]);
                    // Missions 0, 6 and 7 depend only on length, so scoreWord can judge a saved
                    // word without a dictionary key. Other missions give 5 plus applyCombo's
                    // length bonus on 5.
                    gainedPoints = missionType != 0 && missionType != 6 && missionType != 7
                            ? applyCombo(5, currentWord) + 5 : scoreWord(result[0], currentWord);
                    if (missionVisible) checkMissionBonus(currentWord);
                    prepareScoreTimer();
                    scoreTimer.start();
                    turnCount++;
                    String label;
                    switch (displayLanguage) {
                        case 0:
                        case 6:
                            label = "(Game Word)";
                            break;
                        case 1:
                        case 7:
                        case 8:
                        case 9:
                            label = "(\u6e38\u620f\u8bcd)";
                            break;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                            label = "(" + wordTypeLabel + currentWord + ")";
                            break;
                        default:
                            label = "(" + currentWord + ")";
                            break;
                    }
                    meaningText = label;
                    // Category 11 words get cardKey 100000, which the adapter draws with a fixed
                    // image key.
                    if (numberedFlag) cardKey = 100000;
                    else cardKey = 0;
                    storeRow(1);
                    items.add(new RelayItem(1, turnCount, "  " + currentWord + "  ", " " + meaningText + " ", meaningExtra, levelIconResource(), true, cardKey));
                    advanceGrade(result[0], 1);
                    meaningExtra = "";
                    currentWord = "";
                    meaningText = "";
                    // Accepting a word consumes a chosen arm and one item. Arm 3 also resets the
                    // hint tier through the default branch of updateHintTier.
                    if (armUsed) {
                        armUsed = false;
                        jokerActive = false;
                        hintStock--;
                        hintCountText.setText(String.valueOf(hintStock));
                        if (armSelected == 3) updateHintTier(3);
                    }
                    adapter.notifyDataSetChanged();
                    startMainTimer();
                    inputEdit.setText("");
                    break;
                }
                handleMissionResult(1, "");
                inputEdit.setText("");
                break;
            case -1:
                if (accessUsedFlags(3, result[1]) == 1) {
                    inputEdit.setHint("Waiting...");
                    currentWord = input;
                    lastChar = setLastSyllable(currentWord, 0);
                    accessUsedFlags(4, result[1]);
                    // Own-list words earn a flat 5 points, get a fixed mark as their meaning and
                    // no card.
                    gainedPoints = 5;
                    prepareScoreTimer();
                    scoreTimer.start();
                    turnCount++;
                    meaningText = "\u2661\u2661\u2661";
                    cardKey = 0;
                    storeRow(1);
                    items.add(new RelayItem(1, turnCount, "  " + currentWord + "  ", " " + meaningText + " ", meaningExtra, levelIconResource(), true, cardKey));
                    advanceGrade(result[0], 0);
                    currentWord = "";
                    meaningText = "";
                    meaningExtra = "";
                    if (armUsed) {
                        armUsed = false;
                        jokerActive = false;
                        hintStock--;
                        hintCountText.setText(String.valueOf(hintStock));
                        if (armSelected == 3) updateHintTier(3);
                    }
                    adapter.notifyDataSetChanged();
                    startMainTimer();
                    inputEdit.setText("");
                    break;
                }
                handleMissionResult(1, "");
                inputEdit.setText("");
                break;
            case 0:
                // A spoken unknown word is not judged here, so the caller can try the third word
                // file first.
                if (!typed) {
                    cancelled = false;
                    break;
                }
                handleWrongWord(input);
                break;
            default:
                if (accessUsedFlags(0, result[0]) == 1) {
                    if (!isWordTypeEnabled(result[0], 1)) {
                        WordDataUtils.makeToast(wordTypeNames[wordType], Toast.LENGTH_SHORT).show();
                        if (!micBusy) micRestartTimer.start();
                        inputEdit.setText("");
                        break;
                    }
                    inputEdit.setHint("Waiting...");
                    currentWord = input;
                    lastChar = setLastSyllable(currentWord, 0);
                    accessUsedFlags(1, result[0]);
                    int bonus = scoreWord(result[0], currentWord);
                    // Words under 3 letters get the bonus plus 5, others the bonus plus 5 per
                    // letter. A 4-letter word outside the mission, with no combo, earns 5 + 20 =
                    // 25.
                    gainedPoints = length < 3 ? bonus + 5 : bonus + length * 5;
                    if (missionVisible) checkMissionBonus(currentWord);
                    prepareScoreTimer();
                    scoreTimer.start();
                    meaningText = getWordMeaning(result[0]);
                    // Counts how often this key has been played in bookmark.idx.
                    updateBookmark(result[0]);
                    cardKey = result[0];
                    storeRow(1);
                    items.add(new RelayItem(1, turnCount, "  " + currentWord + "  ", " " + meaningText + " ", meaningExtra, levelIconResource(), true, cardKey));
                    advanceGrade(result[0], 0);
                    currentWord = "";
                    meaningText = "";
                    meaningExtra = "";
                    if (armUsed) {
                        armUsed = false;
                        jokerActive = false;
                        hintStock--;
                        hintCountText.setText(String.valueOf(hintStock));
                        if (armSelected == 3) updateHintTier(3);
                    }
                    adapter.notifyDataSetChanged();
                    startMainTimer();
                    inputEdit.setText("");
                    break;
                }
                handleMissionResult(1, "");
                inputEdit.setText("");
                break;
        }
        // The round ends on the fourth used pass unless the add-word prompt is still open. In that
        // case the prompt's buttons end it later.
        if (passCount > 2 && !waitingPass) endRound(2);
    }

    /**
     * Linear match against the first 46 entries of initialSyllables. Returns "" when none matches.
     */
    private String hangulToAlt(String syllable) {
        for (int i = 0; i < 46; i++) {
            if (syllable.equalsIgnoreCase(initialSyllables[i])) return altSyllables[i];
        }
        return "";
    }

    /**
     * Runs after each accepted player word. computerTurn() answers first; if it fails and
     * passLevel() also fails while the ceiling is already lastLevel, the game ends through the
     * cheer animation. The turn timer's length scales with the points just gained: 50 ms per
     * point, capped at 2000 ms with the tick shrunk to match. For example, 60 points gives 3000
     * ms, which becomes a 33 ms tick over 2000 ms.
     */
    private void startMainTimer() {
        // Reset so that a stale true from an earlier turn cannot skip the computer's result below.
        timerDue = false;
        if (computerTurn()) {
            timerDue = true;
        } else if (!passLevel() && levelLimit == lastLevel) {
            showToast(10, 0);
            playLevelEndAnimation();
            return;
        }
        if (gainedPoints > 5) {
            timerTotal = gainedPoints * 50;
            tickInterval = 50;
        } else {
            timerTotal = 1000;
            tickInterval = 500;
        }
        if (timerTotal > 2000) {
            tickInterval = tickInterval * 2000 / timerTotal;
            timerTotal = 2000;
        }
        turnTimer = new CountDownTimer(timerTotal, tickInterval) {
            @Override
            public void onFinish() {
                // Every 31st row shows a praise message: row 31 uses index 0 and row 62 uses index
                // 1.
                if (turnCount % 31 == 0) showToast(13, turnCount / 31 - 1);
                if (timerDue) {
                    inputEdit.setHint(hintPrompt);
                } else if (!passLevel()) {
                    lastRound = true;
                } else {
                    prepareComputerTimer();
                    computerScoreTimer.start();
                }
                // The first time the ceiling is reached below lastLevel, it is raised to
                // lastLevel once and the computer gets one more try. That makes this the final
                // stretch before endRound.
                if (lastRound && levelLimit < lastLevel) {
                    lastRound = false;
                    levelLimit = lastLevel;
                    showToast(9, 0);
                    countdown = waitSeconds;
                    if (computerTurn()) {
                        timerDue = true;
                    } else if (!passLevel()) {
                        lastRound = true;
                    } else {
                        prepareComputerTimer();
                        computerScoreTimer.start();
                    }
                }
            }

            @Override
            public void onTick(long millis) {}
        }.start();
    }

    /**
     * Target 0 pulses the hint arm button, 1 the lives image and 2 the mission image. Other values
     * do nothing.
     */
    private void animateView(int target) {
        Animation animation;
        ImageView view;
        switch (target) {
            case 0: {
                Animation sizeAnimation = AnimationUtils.loadAnimation(appContext, R.anim.size_ani);
                hintArmButton.startAnimation(sizeAnimation);
                return;
            }
            case 1:
                animation = AnimationUtils.loadAnimation(appContext, R.anim.size_large_ani);
                view = livesImage;
                break;
            case 2:
                animation = AnimationUtils.loadAnimation(appContext, R.anim.size_ani);
                view = missionImage;
                break;
            default:
                return;
        }
        view.startAnimation(animation);
    }

    /**
     * Builds, without starting, the timer that counts gainedPoints into the score. The timer runs
     * (gainedPoints + 1) ticks of 20 ms, or of 200 ms for 5 points or fewer, capped at 5000 ms
     * with a shorter tick. For example 300 points gives 6020 ms, which becomes 5000 ms with a 16
     * ms tick.
     */
    private void prepareScoreTimer() {
        pointCounter = 0;
        pointStep = 1;
        tickInterval = gainedPoints > 5 ? 20 : 200;
        // Each time the score crosses the next multiple of scoreUnit, one used pass is refunded
        // while the ceiling is still below lastLevel. This test must run before displayScore is
        // reset to score below.
        if (displayScore + gainedPoints > bonusStep * scoreUnit) {
            if (passCount > 0 && levelLimit < lastLevel) {
                passCount--;
                pendingEffect = true;
                updateLives();
            }
            bonusStep++;
        }
        if (gainedPoints > 10) {
            pointProgress.setVisibility(View.VISIBLE);
            pointText.setVisibility(View.VISIBLE);
        }
        livesImage.setVisibility(View.GONE);
        missionImage.setVisibility(View.VISIBLE);
        displayScore = score;
        timerTotal = (gainedPoints + 1) * tickInterval;
        if (timerTotal > 5000) {
            tickInterval = tickInterval * 5000 / timerTotal;
            timerTotal = 5000;
        }
        // The sound grows with the award: a chime for small awards and longer music once the timer
        // runs past 3000 or 4900 ms.
        if (gainedPoints < 11) {
            playSound(1);
        } else if (timerTotal > 4900) {
            playSound(11);
        } else {
            if (timerTotal > 3000) playSound(10);
            else playSound(9);
            playSound(10);
        }
        scoreTimer = new CountDownTimer(timerTotal, tickInterval) {
            @Override
            public void onFinish() {
                // The real score is updated only here. displayScore is just the animated figure.
                score = score + gainedPoints;
                scoreText.setText(String.valueOf(score).trim());
                pointProgress.setVisibility(View.GONE);
                pointText.setVisibility(View.GONE);
                missionImage.setVisibility(View.GONE);
                livesImage.setVisibility(View.VISIBLE);
                // pairCount is 0 right after a grade change, so the mission line animates when a
                // new grade starts.
                if (pairCount == 0) missionText.startAnimation(sentenceAnim);
                if (!scoreBonusDone && displayScore > bestScore) {
                    scoreText.setTextColor(textColors[6]);
                    scoreBonusDone = true;
                }
            }

            @Override
            public void onTick(long millis) {
                pointCounter = pointCounter + pointStep;
                if (pointCounter < gainedPoints) pointText.setText(String.valueOf(pointCounter).trim());
                displayScore++;
                scoreText.setText(String.valueOf(displayScore).trim());
                if (pointCounter % 5 == 0) {
                    missionFrame = (missionFrame + 1) % 5;
                    missionImage.setImageResource(missionFrames[missionFrame]);
                }
            }
        };
    }

    /**
     * With mode 1, two draws in five (pick 1 or 2) show a surprise mission, but only when none is
     * visible and more than two pairs were played. Otherwise the mission panel is hidden.
     * Listening then restarts, except on the first call, which only plays the opening sound and
     * sets started.
     */
    private void startTurn(int mode) {
        if (gradeUp) {
            pairCount = 0;
            updateCountText(pairCount);
        }
        if (mode == 1) {
            Random random = new Random();
            int pick;
            try {
                pick = random.nextInt(5);
            } catch (Exception e) {
                e.printStackTrace();
                pick = 5;
            }
            if (!missionVisible && pairCount > 2 && (pick == 1 || pick == 2)) {
                showSurpriseMission(pick);
            } else {
                missionLayout.setVisibility(View.INVISIBLE);
                try {
                    if (surpriseAnim.isRunning()) surpriseAnim.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                missionVisible = false;
            }
            inputArmsButton.setBackgroundResource(armRes[0]);
            if (started == 0) {
                playSound(1);
                started = 1;
            } else if (!micBusy) {
                micRestartTimer.start();
            }
        }
    }

    /**
     * Before the game has started, lastChar is set to the word's own first syllable, so any first
     * word is accepted. After that the first syllable must equal lastChar or altLastChar.
     */
    private boolean isChainValid(String word) {
        if (started == 0) lastChar = word.substring(0, 1);
        return lastChar.equalsIgnoreCase(word.substring(0, 1)) || altLastChar.equalsIgnoreCase(word.substring(0, 1));
    }

    /**
     * Awards the computer a fixed 50 points over 1.5 s with 30 ms ticks, then plays its next word
     * with nextComputerWord.
     */
    private void prepareComputerTimer() {
        gainedPoints = 50;
        pointCounter = 0;
        computerScoreTimer = new CountDownTimer(1500L, 30L) {
            @Override
            public void onFinish() {
                score = score + gainedPoints;
                scoreText.setText(String.valueOf(score).trim());
                nextComputerWord();
                pointProgress.setVisibility(View.GONE);
                pointText.setVisibility(View.GONE);
            }

            @Override
            public void onTick(long millis) {
                pointProgress.setVisibility(View.VISIBLE);
                pointText.setVisibility(View.VISIBLE);
                pointCounter++;
                pointText.setText(String.valueOf(pointCounter).trim());
                displayScore++;
                scoreText.setText(String.valueOf(displayScore).trim());
            }
        };
    }

    /**
     * kind 1 takes the next shuffled mission character and fills it into the mission1 text at
     * "xxx". Other kinds ask for a word of a hint's length and are skipped while a length mission
     * is open or when no hint of 2 or more letters exists.
     */
    private void showSurpriseMission(int kind) {
        String target;
        String message;
        if (kind != 1) {
            if (lengthMissionActive) return;
            String hint = findHintWord();
            try {
                if (hint.trim().length() < 2) return;
            } catch (Exception e) {
                e.printStackTrace();
            }
            missionWord = hint.trim();
            target = "[" + String.valueOf(missionWord.length()) + getString(R.string.mission3) + "]  ";
            message = " " + getString(R.string.mission2) + " " + target;
            lengthMissionActive = true;
        } else {
            lengthMissionActive = false;
            missionCharIndex++;
            missionCharIndex %= 20;
            missionWord = missionChars[missionCharIndex];
            target = "[ " + missionWord + " ]";
            message = (" " + getString(R.string.mission1) + " ").replaceAll("xxx", target);
        }
        playSound(6);
        missionLayout.setVisibility(View.VISIBLE);
        surpriseMissionText.setText(message);
        highlightText(surpriseMissionText, message, target, -8388480);
        Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.translate_left_slow);
        missionLayout.startAnimation(animation);
        missionVisible = true;
        if (surpriseAnim != null) surpriseAnim.start();
    }

    /**
     * Appends a fixed 20-byte record at myWordCount * 20 in myword.dat, padded with spaces and
     * encoded in KSC5601. The list holds at most 1000 words. The count itself is stored through
     * GamePrefs.setSoundChar in endRound and onDestroy.
     */
    private void addMyWord(String word) {
        if (myWordCount >= 1000) {
            WordDataUtils.makeToast(getString(R.string.fullword), Toast.LENGTH_SHORT).show();
            return;
        }
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/myword.dat";
        String padded = word.trim() + "                    ";
        try {
            RandomAccessFile file = new RandomAccessFile(path, "rw");
            file.seek(myWordCount * 20);
            file.write(padded.getBytes("KSC5601"));
            myWords[myWordCount] = word.trim();
            lastMyWord = myWords[myWordCount];
            myWordCount++;
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a play counter per key, one byte at offset key, capped at 100 before adding 1. A key
     * seen for the first time raises bookmarkCount, which is saved. Returns the count before the
     * update.
     */
    private byte updateBookmark(int key) {
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/bookmark.idx";
        byte[] buf = new byte[1];
        if (key < 1) key = 1;
        byte count = 0;
        try {
            RandomAccessFile file = new RandomAccessFile(path, "rw");
            long position = key;
            file.seek(position);
            file.read(buf, 0, 1);
            count = buf[0];
            if (count > 100) count = 100;
            if (count < 1) {
                bookmarkCount++;
                GamePrefs.setRelayMode(bookmarkCount);
            }
            file.seek(position);
            file.write(count + 1);
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Exact, case-sensitive match over the loaded words. Returns -1 when the word is absent.
     */
    private int findMyWord(String word) {
        try {
            for (int i = 0; i < myWordCount; i++) {
                if (word.compareTo(myWords[i]) == 0) return i;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Reveals the length-mission word or a found hint word. It charges one item only for the first
     * hint in a turn, since hintUsed stays set until submitWord. The pass button label changes so
     * the same button serves as pass or as OK.
     */
    private String showHint() {
        String word;
        if (missionVisible && lengthMissionActive) {
            word = missionWord;
        } else {
            word = findHintWord();
        }
        boolean valid;
        try {
            int length = word.length();
            valid = word != "0" && length > 1;
        } catch (Exception e) {
            e.printStackTrace();
            valid = false;
        }
        if (!valid) {
            hintUsed = false;
            passButton.setText(getString(R.string.hintpass));
            word = "Cannot find word !";
        } else {
            if (!hintUsed) hintStock--;
            AppPrefs.setRelayPoint(hintStock);
            SecurityFileManager.saveLevel(hintStock);
            hintUsed = true;
            passButton.setText(getString(R.string.hintok));
        }
        Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.slide_in_down);
        hintLayout.startAnimation(animation);
        missionLayout.setVisibility(View.INVISIBLE);
        titleLayout.setVisibility(View.INVISIBLE);
        nonpassButton.setVisibility(View.INVISIBLE);
        hintLayout.setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.hintimage)).setVisibility(View.VISIBLE);
        TextView hintNumText = (TextView) findViewById(R.id.iv_hint_num);
        TextView hintMessage = (TextView) findViewById(R.id.tv_hint_msg);
        hintNumText.setText(String.valueOf(hintStock));
        hintCountText.setText(String.valueOf(hintStock));
        hintMessage.setText(word);
        return word;
    }

    /**
     * Looks the word up in the third word file within its first syllable's range. Always binary
     * search, and -2 when the chain is broken.
     */
    private int lookupAltWord(String word) {
        String key = lastChar;
        String first = word.substring(0, 1);
        if (!lastChar.equalsIgnoreCase(first)) key = altLastChar;
        int found;
        if (isChainValid(word)) {
            int[] ranges = getRangeByKey(key);
            found = WordDataUtils.binarySearchRelay3(word, ranges[0], ranges[1]);
        } else {
            found = -2;
        }
        return found;
    }

    /**
     * First pass: grades 1, 3, 5, 7 and 9, keeping only words that fit the mission. If nothing is
     * found, second pass: grades 1..9 without the mission filter.
     */
    private String findHintWord() {
        String word = "0";
        int grade = 1;
        int step = 1;
        while (word.equalsIgnoreCase("0") && step < 10) {
            word = findWord(step, true);
            step += 2;
        }
        if (word == "0") {
            while (word.equalsIgnoreCase("0") && grade < 10) {
                word = findWord(grade, false);
                grade++;
            }
        }
        return word;
    }

    /**
     * Only plays while sound is on. A sound requested while another is still playing is dropped;
     * otherwise the old player is released and a new one is created for the clip. Codes not listed
     * play the nosound clip.
     */
    private void playSound(int code) {
        if (soundOn != 1) return;
        int resId;
        switch (code) {
            case 1: resId = R.raw.dingdongdang; break;
            case 2: resId = R.raw.ding; break;
            case 3: resId = R.raw.bomb; break;
            case 5: resId = R.raw.gradeup; break;
            case 6: resId = R.raw.bark; break;
            case 9: resId = R.raw.music1; break;
            case 10: resId = R.raw.music3; break;
            case 11: resId = R.raw.music5; break;
            default: resId = R.raw.nosound; break;
        }
        try {
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(this, resId);
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the string arrays, binds the views and wires the sound, wait and arm listeners. It
     * reads sound, background and title state from GamePrefs. onCreate must call this before
     * initGame, which uses several of these views.
     */
    private void initViews() {
        effectContainer = (RelativeLayout) findViewById(R.id.effect_container);
        commendMessages = getResources().getStringArray(R.array.commend_list);
        sttErrors = getResources().getStringArray(R.array.stt_errorlist);
        endCommands = getResources().getStringArray(R.array.end_command);
        missionTypes = getResources().getStringArray(R.array.mission_type);
        missionCallCommands = getResources().getStringArray(R.array.missioncall_command);
        wordTypeNames = getResources().getStringArray(R.array.word_type);
        missionChars = getResources().getStringArray(R.array.mission_char);
        ArrayList<String> list = new ArrayList<>();
        // Exactly 20 characters are shuffled, matching the modulo 20 in showSurpriseMission.
        for (int i = 0; i < 20; i++) list.add(missionChars[i]);
        Collections.shuffle(list);
        for (int i = 0; i < 20; i++) missionChars[i] = list.get(i);
        missionComments = getResources().getStringArray(R.array.missioncomment_kor);
        hintKeyButton = (ImageButton) findViewById(R.id.g_ib_keyboard_key_hint);
        hintKeyButton.setBackgroundResource(R.drawable.btn_keyboard_enter01);
        enterButton = (ImageButton) findViewById(R.id.g_ib_keyboard_key_enter);
        playButton = (ImageButton) findViewById(R.id.g_tb_game_play);
        bestRecord = GamePrefs.getSoundChar();
        pointText = (TextView) findViewById(R.id.progcircle_point);
        scoreText = (TextView) findViewById(R.id.g_tv_keyboard_score);
        scoreText.setTextColor(textColors[7]);
        scoreText.setText("0");
        for (int i = 0; i < 15; i++) comboBits[i] = 0;
        waitButton = (ImageButton) findViewById(R.id.g_ib_wait);
        waitButton.setOnClickListener(waitTimeListener);
        soundButton = (ImageButton) findViewById(R.id.g_dic_sound);
        soundButton.setOnClickListener(soundToggleListener);
        if (!GamePrefs.isUseSound()) {
            soundOn = 0;
            soundButton.setBackgroundResource(R.drawable.n_sound_off);
        } else {
            soundOn = 1;
            soundButton.setBackgroundResource(R.drawable.n_sound_on);
        }
        passButton = (Button) findViewById(R.id.pass_btn);
        nonpassButton = (Button) findViewById(R.id.nonpass_btn);
        missionText = (TextView) findViewById(R.id.display_mission);
        titleLevelImage = (ImageView) findViewById(R.id.iv_title_level_img);
        bestScore = GamePrefs.getBestScore();
        livesImage = (ImageView) findViewById(R.id.g_iv_keyboard_out_count);
        listView = (ListView) findViewById(R.id.g_lv_relay);
        remainText = (TextView) findViewById(R.id.g_ib_input);
        hintCountText = (TextView) findViewById(R.id.g_ib_hint);
        voiceText = (TextView) findViewById(R.id.g_voice);
        hintCountText.setText(String.valueOf(hintStock));
        waitIntervalText = (TextView) findViewById(R.id.g_ib_waitinterval);
        waitIntervalText.setVisibility(View.INVISIBLE);
        inputEdit = (EditText) findViewById(R.id.et_settings_input_word);
        inputEdit.setPrivateImeOptions("defaultInputmode=korean;");
        inputEdit.setFilters(new InputFilter[]{inputFilter});
        missionImage = (ImageView) findViewById(R.id.missionimage);
        missionImage.setVisibility(View.GONE);
        levelImage = (ImageView) findViewById(R.id.level_image);
        backImage = (ImageView) findViewById(R.id.back_image);
        backgroundIndex = GamePrefs.getBackColor();
        backgroundIndex %= 9;
        backImage.setBackgroundResource(backgrounds[backgroundIndex]);
        hintLayout = (RelativeLayout) findViewById(R.id.hint_layout);
        titleLayout = (RelativeLayout) findViewById(R.id.g_rl_title);
        helpLayout = (RelativeLayout) findViewById(R.id.g_rl_help);
        startButton = (Button) findViewById(R.id.start_btn);
        missionLayout = (LinearLayout) findViewById(R.id.g_rl_mission);
        surpriseMissionText = (TextView) findViewById(R.id.surprise_mission);
        surpriseImage = (ImageView) findViewById(R.id.surpriseimage);
        surpriseAnim = (AnimationDrawable) surpriseImage.getBackground();
        titleLevel = GamePrefs.getStageNum();
        updateTitleImage();
        armsLayout = (FrameLayout) findViewById(R.id.arms_layout);
        inputArmsButton = (ImageButton) findViewById(R.id.g_ib_input_arms);
        missionCancelButton = (ImageButton) findViewById(R.id.g_mission_cancel);
        hintArmButton = (ImageButton) findViewById(R.id.g_arm_hint);
        threeArmButton = (ImageButton) findViewById(R.id.g_arm_3);
        fourArmButton = (ImageButton) findViewById(R.id.g_arm_4);
        sajaArmButton = (ImageButton) findViewById(R.id.g_arm_saja);
        jokerArmButton = (ImageButton) findViewById(R.id.g_arm_joker);
        threeArmButton.setOnClickListener(armClickListener);
        fourArmButton.setOnClickListener(armClickListener);
        sajaArmButton.setOnClickListener(armClickListener);
        jokerArmButton.setOnClickListener(armClickListener);
        missionCancelButton.setOnClickListener(armClickListener);
        micImage = (ImageView) findViewById(R.id.g_ib_voice_button);
        micImage.setImageResource(R.drawable.mike_off);
        micImage.setVisibility(View.INVISIBLE);
        multiVoiceImage = (ImageView) findViewById(R.id.g_ib_multivoice);
        multiVoiceImage.setVisibility(View.INVISIBLE);
    }

    /**
     * mode 0 saves and any other mode restores. The two state rows sit right after the list rows
     * in saveData and are written to savelist.dat with them. On restore, the list must be rebuilt
     * before listView.getCount() gives the row index of the state rows.
     */
    private void loadOrSaveGame(int mode) {
        try {
            if (mode != 0) {
                loadOrSaveFlags(0);
                loadOrSaveList(1);
                int count = listView.getCount();
                titleLevel = Integer.valueOf(saveData[0][count]);
                updateTitleImage();
                score = Integer.valueOf(saveData[1][count]);
                scoreText.setText(String.valueOf(score).trim());
                savedWordCount = Integer.valueOf(saveData[2][count]);
                loadOrSaveWordKeys(0);
                startLevel = Integer.valueOf(saveData[3][count]);
                armSelected = Integer.valueOf(saveData[4][count]);
                armPrevious = armSelected;
                level = Integer.valueOf(saveData[5][count]);
                for (int i = 0; i < 4; i++) livesImages[i] = lifeImages[i];
                keyboardTimeBar.setMax(60);
                int next = count + 1;
                pairCount = Integer.valueOf(saveData[0][next]);
                updateCountText(pairCount);
                comboLevel = Integer.valueOf(saveData[1][next]);
                missionName = saveData[2][next];
                missionText.setText(missionName);
                missionText.setTextColor(textColors[backgroundIndex]);
                missionType = Integer.valueOf(saveData[6][next]);
                displayLanguage = Integer.valueOf(saveData[4][next]);
                levelLimit = Integer.valueOf(saveData[5][next]);
                passCount = Integer.valueOf(saveData[3][next]);
                updateLives();
                // With an even row count, the restore starts the computer's turn through
                // startMainTimer.
                if (count % 2 == 0) startMainTimer();
                if (turnTimer != null && count % 2 == 0) turnTimer.start();
            } else {
                int count = listView.getCount();
                // An empty list saves nothing, so the next start is a new game.
                if (count >= 1) {
                    GamePrefs.setListData(true);
                    saveData[0][count] = String.valueOf(titleLevel);
                    saveData[1][count] = String.valueOf(score);
                    saveData[2][count] = String.valueOf(savedWordCount);
                    saveData[3][count] = String.valueOf(startLevel);
                    saveData[4][count] = String.valueOf(armSelected);
                    saveData[5][count] = String.valueOf(level);
                    saveData[6][count] = String.valueOf(GamePrefs.getGameMode());
                    int next = count + 1;
                    saveData[0][next] = String.valueOf(pairCount);
                    saveData[1][next] = String.valueOf(comboLevel);
                    saveData[2][next] = String.valueOf(missionName);
                    saveData[3][next] = String.valueOf(passCount);
                    saveData[4][next] = String.valueOf(displayLanguage);
                    saveData[5][next] = String.valueOf(levelLimit);
                    saveData[6][next] = String.valueOf(missionType);
                    loadOrSaveList(0);
                    loadOrSaveFlags(1);
                    loadOrSaveWordKeys(1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // onCreate reads this flag and starts a new game instead of resuming a broken one.
            dataError = true;
        }
    }

    /**
     * Charges a pass for an unknown word. If its last syllable starts some dictionary word, the
     * add-word prompt opens (result 2); otherwise only a sound plays, plus a toast while fewer
     * than two passes are used (result 4).
     */
    private void handleWrongWord(String word) {
        int length = word.length();
        boolean known = false;
        cancelled = false;
        try {
            String last = word.substring(length - 1, length);
            for (int i = 0; i < syllableWords.length; i++) {
                if (last.compareTo(syllableWords[i]) == 0) {
                    known = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        handleMissionResult(known ? 2 : 4, word);
        passCount++;
        updateLives();
        inputEdit.setText("");
    }

    /**
     * Returns 1 when the word has 2 or more characters and starts with lastCharNormal, or when the
     * joker is active. The first rejected word seen before any valid one is kept in currentText.
     */
    private int isValidCandidate(String word) {
        if (word == null) word = "";
        if (word.length() < 2) return 0;
        if (!jokerActive && !lastCharNormal.equalsIgnoreCase(word.substring(0, 1))) {
            if (validCount == 0) currentText = word;
            return 0;
        }
        return 1;
    }

    /**
     * Loads the persisted items and index tables and sets the starting level and hint tier. A
     * fresh game with no items gets one. It needs initViews to have run for hintCountText and the
     * views it binds.
     */
    private void initGame() {
        hintStock = AppPrefs.getRelayPoint();
        if (hintStock < 1 && !GamePrefs.isListData()) {
            hintStock = 1;
            AppPrefs.setRelayPoint(hintStock);
            SecurityFileManager.saveLevel(hintStock);
        }
        hintCountText.setText(String.valueOf(hintStock));
        if (GamePrefs.isUseSound()) soundOn = 1;
        else soundOn = 0;
        dictMode = WordDataUtils.getLocaleCode();
        bookmarkCount = GamePrefs.getRelayMode();
        userName = GamePrefs.getNickName();
        rowStyle = GamePrefs.getRelayBalloon();
        resumeFlag = 0;
        displayLanguage = GamePrefs.getWordLevel();
        wordIndexes = WordDataUtils.readIndexList(0);
        syllableStarts = WordDataUtils.readIndexList(11);
        syllableWords = WordDataUtils.readCharList();
        wordStarts = WordDataUtils.readChar2IndexList();
        wordKeys = WordDataUtils.readChar2List();
        altStarts = WordDataUtils.readChar3IndexList();
        altKeys = WordDataUtils.readChar3List();
        difficulty = 1;
        updateHintTier(0);
        startLevel = 0;
        level = startLevel;
        keyboardTimeBar = (ProgressBar) findViewById(R.id.g_pb_keyboard_limited_time);
        pointProgress = (ProgressBar) findViewById(R.id.progcircle);
        pointProgress.setVisibility(View.GONE);
        for (int i = 0; i < 4; i++) livesImages[i] = lifeImages[i];
        keyboardTimeBar.setMax(60);
        keyboardTimeBar.setProgress(waitSeconds);
        updateLives();
        startTurn(0);
    }

    /**
     * mode 0 writes saveData as text: rows separated by "@" and columns by "#", list rows first,
     * then the two state rows. mode 1 rebuilds the list from that text, restoring lastChar row by
     * row so that the chain continues from the last word.
     */
    private void loadOrSaveList(int mode) {
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/korData/savelist.dat";
        adapter.notifyDataSetChanged();
        switch (mode) {
            case 0:
                try {
                    FileOutputStream stream = new FileOutputStream(path);
                    String text = "";
                    int count = listView.getCount();
                    if (listView.getCount() != 0) {
                        text = "";
                        for (int i = 0; i < count; i++) {
                            String row = saveData[0][i];
                            for (int j = 1; j < 7; j++) row = row + "#" + saveData[j][i];
                            if (i == 0) text = row;
                            else text = text + "@" + row;
                        }
                        for (int i = count; i < count + 2; i++) {
                            String row = saveData[0][i];
                            for (int j = 1; j < 7; j++) row = row + "#" + saveData[j][i];
                            text = text + "@" + row;
                        }
                    }
                    stream.write(text.getBytes());
                    stream.close();
                    break;
                } catch (IOException e) {
                    e.getMessage();
                    break;
                }
            case 1:
                resetList();
                try {
                    FileInputStream stream = new FileInputStream(path);
                    byte[] buf = new byte[stream.available()];
                    while (stream.read(buf) != -1) {}
                    String text = new String(buf);
                    stream.close();
                    String[] rows = text.split("@", 0);
                    // The last two rows are state rows. They are copied into saveData but not
                    // turned into list items.
                    int itemCount = rows.length - 2;
                    for (int i = 0; i < itemCount + 2; i++) {
                        String[] cols = rows[i].split("#", 0);
                        for (int j = 0; j < 7; j++) saveData[j][i] = cols[j];
                        if (i < itemCount) {
                            int type = Integer.valueOf(cols[0]);
                            turnCount = Integer.valueOf(cols[1]);
                            cardKey = Integer.valueOf(cols[6]);
                            level = Integer.valueOf(cols[5]);
                            items.add(new RelayItem(type, turnCount, cols[2], cols[3], cols[4], levelIconResource(), true, cardKey));
                            lastChar = setLastSyllable(cols[2].trim(), 0);
                        }
                    }
                    adapter.notifyDataSetChanged();
                    LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(this, R.anim.list_anim_conrol);
                    listView.setLayoutAnimation(controller);
                    inputEdit.setHint(hintPrompt);
                    break;
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Draws random slots 1..length-3 of wordIndexes until one holds an unused key, then returns
     * that key.
     */
    private int pickRandomWord() {
        Random random = new Random();
        int pos;
        try {
            pos = random.nextInt(wordIndexes.length - 3) + 1;
            for (byte used = accessUsedFlags(0, wordIndexes[pos]); used < 1; used = accessUsedFlags(0, wordIndexes[pos])) {
                pos = random.nextInt(wordIndexes.length - 3) + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            pos = random.nextInt(100) + 1;
        }
        return wordIndexes[pos];
    }

    /**
     * Mirrors the new list row into saveData at turnCount - 1. The word and meaning get the same
     * padding as the RelayItem strings, so a restored row looks the same.
     */
    private void storeRow(int type) {
        saveData[0][turnCount - 1] = String.valueOf(type);
        saveData[1][turnCount - 1] = String.valueOf(turnCount);
        saveData[2][turnCount - 1] = "  " + currentWord + "  ";
        saveData[3][turnCount - 1] = " " + meaningText + " ";
        saveData[4][turnCount - 1] = meaningExtra;
        saveData[5][turnCount - 1] = String.valueOf(level);
        saveData[6][turnCount - 1] = String.valueOf(cardKey);
    }

    /**
     * Reads or writes the whole usedFlags and myWordFlags arrays from two tag files. mode 0 reads
     * and mode 1 writes. The return value is always 0.
     */
    private byte loadOrSaveFlags(int mode) {
        String path = AppContextHolder.getContext().getFilesDir().getPath();
        String wordTagPath = path + "/Zalrotro/wordDir/savewordtag.idx";
        String myWordTagPath = path + "/Zalrotro/wordDir/savemywordtag.idx";
        try {
            RandomAccessFile wordTagFile = new RandomAccessFile(wordTagPath, "rw");
            RandomAccessFile myWordTagFile = new RandomAccessFile(myWordTagPath, "rw");
            switch (mode) {
                case 0:
                    myWordTagFile.seek(0L);
                    myWordTagFile.read(myWordFlags, 0, 1002);
                    wordTagFile.seek(0L);
                    wordTagFile.read(usedFlags, 0, 95001);
                    break;
                case 1:
                    myWordTagFile.seek(0L);
                    myWordTagFile.write(myWordFlags);
                    wordTagFile.seek(0L);
                    wordTagFile.write(usedFlags);
                    break;
                default:
                    break;
            }
            myWordTagFile.close();
            wordTagFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * passCount 0..3 selects the lives image, and higher values leave it unchanged. A pending
     * refund pulses the image once.
     */
    private void updateLives() {
        if (passCount > 3) return;
        livesImage.setImageBitmap(null);
        livesImage.setImageResource(livesImages[passCount]);
        if (pendingEffect) animateView(1);
        pendingEffect = false;
    }

    /**
     * Builds the drawable name with two digits, so titleLevel 7 gives img_tt_lv07. Levels above 50
     * use the lv99 image and clamp titleLevel to 51.
     */
    private void updateTitleImage() {
        String name = "img_tt_lv0" + titleLevel;
        if (titleLevel > 9) name = "img_tt_lv" + titleLevel;
        if (titleLevel > 50) {
            name = "img_tt_lv99";
            titleLevel = 51;
        }
        int identifier = getResources().getIdentifier(name, "drawable", getPackageName());
        titleLevelImage.setBackgroundResource(identifier);
    }

    /**
     * Seven-byte records, with the key digits space-padded in the first six bytes, for slots
     * 0..savedWordCount.
     */
    private void loadOrSaveWordKeys(int mode) {
        // Record i lives at offset i * 7. Reading decodes the first 6 bytes as KSC5601 and parses
        // the trimmed digits.
        byte[] buf = new byte[7];
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/korData/savedwordaddr.idx";
        try {
            RandomAccessFile file = new RandomAccessFile(path, "rw");
            switch (mode) {
                case 0:
                    for (int i = 0; i < savedWordCount + 1; i++) {
                        file.seek(i * 7);
                        file.read(buf, 0, 7);
                        String key = WordDataUtils.decodeKsc(buf, 0, 6).trim();
                        savedWordKeys[i] = Integer.valueOf(key);
                    }
                    break;
                case 1:
                    for (int i = 0; i < savedWordCount + 1; i++) {
                        file.seek(i * 7);
                        // "%-6s" left-justifies the key into 6 characters, so 1234 becomes "1234
                        // ". The 7th byte of each record is not written.
                        file.write(String.format("%-6s", savedWordKeys[i]).getBytes());
                    }
                    break;
                default:
                    break;
            }
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only mode 0 classifies, and only recognized[0]. An exact literal gives 7. The end,
     * mission-call and save phrase lists give 1, 2 and 3. Three contained literals give 4, 5 and
     * 6. Anything else leaves 0.
     */
    private void classifyCommand(int mode) {
        commandType = 0;
        if (mode == 0) {
            if (recognized[0].equalsIgnoreCase("\uc62c\ub808\uc2dc\uc791")) {
                commandType = 7;
                return;
            }
            boolean matched = false;
            for (int i = 0; i < endCommands.length; i++) {
                matched = matched || recognized[0].equalsIgnoreCase(endCommands[i]);
            }
            if (matched) {
                commandType = 1;
            } else {
                for (int i = 0; i < missionCallCommands.length; i++) {
                    matched = matched || recognized[0].equalsIgnoreCase(missionCallCommands[i]);
                }
                int type;
                if (matched) {
                    type = 2;
                } else {
                    for (int i = 0; i < saveCommands.length; i++) {
                        matched = matched || recognized[0].equalsIgnoreCase(saveCommands[i]);
                    }
                    if (matched) {
                        type = 3;
                    } else if (recognized[0].contains("\uae30\ub2e4\ub824")) {
                        type = 4;
                    } else if (recognized[0].contains("\ud0a4\ubcf4\ub4dc")) {
                        type = 5;
                    } else {
                        if (!recognized[0].contains("\ud328\uc2a4")) return;
                        type = 6;
                    }
                }
                commandType = type;
            }
        }
    }

    /**
     * The computer's answer. Searches grades 2..hintTier+1 with lastCharNormal and a random
     * minimum of 2 or 3 letters. It retries with 2 letters, then with lastChar itself when the
     * alternate key is in use. With hintTier 3 the first loop tries grades 2, 3 and 4.
     */
    private boolean computerTurn() {
        Random random = new Random();
        int minLength;
        try {
            minLength = random.nextInt(2) + 2;
        } catch (Exception e) {
            e.printStackTrace();
            minLength = 2;
        }
        // At the ceiling the computer gives up and lastRound lets startMainTimer begin the final
        // stretch.
        if (level >= levelLimit) {
            lastRound = true;
            return false;
        }
        try {
            if (previousMinLength == minLength) minLength = random.nextInt(2) + 2;
        } catch (Exception e) {
            e.printStackTrace();
            minLength = 2;
        }
        previousMinLength = minLength;
        updateLives();
        boolean searching = true;
        int grade = 1;
        int found = 0;
        while (searching && grade <= hintTier) {
            grade++;
            found = findMatchingWord(lastCharNormal, grade, minLength);
            searching = found != 1;
        }
        if (found != 1) {
            int shortGrade = 1;
            while (searching && shortGrade <= hintTier && minLength == 3) {
                shortGrade++;
                found = findMatchingWord(lastCharNormal, shortGrade, 2);
                searching = found != 1;
            }
            if (found != 1 && !lastChar.equalsIgnoreCase(lastCharNormal) && useAltChar) {
                int plainGrade = 1;
                while (searching && plainGrade <= hintTier) {
                    plainGrade++;
                    found = findMatchingWord(lastChar, plainGrade, 2);
                    searching = found != 1;
                }
            }
        }
        if (found != 1) return false;
        try {
            cardKey = pickedIndex;
            storeRow(0);
            // Computer rows from this path are marked inactive, so the adapter leaves their level
            // icon unset.
            items.add(new RelayItem(0, turnCount, "  " + currentWord + "  ", " " + meaningText + " ", meaningExtra, levelIconResource(), false, cardKey));
            lastChar = setLastSyllable(currentWord, 0);
            // Scrolls to the end so the new word is visible.
            if (!items.isEmpty()) listView.setSelection(items.size());
            adapter.notifyDataSetChanged();
            startTurn(1);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * onActivityResult closes this activity when the dialog returns RESULT_OK for request 2.
     */
    private void showExitDialog() {
        try {
            Intent intent = new Intent();
            intent.setClass(AppContextHolder.getContext(), Exit_Activity.class);
            intent.putExtra("extras_dialog_type", 2);
            startActivityForResult(intent, 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the level icon for the current level, named with two digits. As a side effect, once
     * per game above level 10, the title rises when displayScore passes titleLevel times the
     * difficulty unit. With difficulty 1 and titleLevel 4 that needs more than 5000.
     */
    private int levelIconResource() {
        int currentLevel = level;
        int unit;
        switch (difficulty) {
            case 0: unit = 1500; break;
            case 1: unit = 1250; break;
            default: unit = 1000; break;
        }
        String name;
        if (currentLevel > 9) name = "n_img_relay_level" + currentLevel;
        else name = "n_img_relay_level0" + currentLevel;
        if (level > 10 && !titleRaised && displayScore > titleLevel * unit) {
            titleLevel++;
            GamePrefs.setStageNum(titleLevel);
            titleRaised = true;
            updateTitleImage();
        }
        return getResources().getIdentifier(name, "drawable", getApplicationContext().getPackageName());
    }

    /**
     * rowStyle comes from GamePrefs in initGame. Values other than 1 and 2 use the first layout.
     */
    private int getRowLayout() {
        int layout;
        switch (rowStyle) {
            case 1: layout = R.layout.relay_row_type_2; break;
            case 2: layout = R.layout.relay_row_type_3; break;
            default: layout = R.layout.relay_row_type_1; break;
        }
        return layout;
    }

    /**
     * Each character of the rule string is one digit, read into settingsBits. A parse failure
     * keeps the digits read so far and turns on the alternate rule. Flags are only switched on
     * here, so their defaults of false hold for 0 digits.
     */
    private void loadSettings() {
        String settings = GamePrefs.getGameRule();
        int i = 0;
        try {
            while (i < settingsLength) {
                int next = i + 1;
                settingsBits[i] = Integer.valueOf(settings.substring(i, next));
                i = next;
            }
        } catch (Exception e) {
            e.printStackTrace();
            settingsBits[0] = 1;
        }
        if (settingsBits[0] == 1) useAltChar = true;
        if (settingsBits[1] == 1) foreignEnabled = true;
        if (settingsBits[2] == 1) dialectEnabled = true;
        if (settingsBits[3] == 1) northKoreanEnabled = true;
        if (settingsBits[4] == 1) nameEnabled = true;
        if (settingsBits[5] == 1) nonNounEnabled = true;
        // The own-word count stored by endRound and onDestroy is capped at 1000 before the file is
        // read.
        myWordCount = GamePrefs.getSoundChar();
        if (myWordCount > 1000) myWordCount = 1000;
        loadMyWords();
    }

    // 새 미션을 고른다
    private void pickMissionType() {
        // Value 4 appears twice, so nextInt(8) favors it. The draw repeats until it differs from
        // the current missionType, and a pick equal to the previous mission moves to the next
        // slot. The random draw happens before the missionRolled check, but its result is used
        // only when no mission was rolled this turn.
        byte[] missions = {0, 4, 2, 1, 4, 5, 6, 7, 8};
        Random random = new Random();
        int pick = 2;
        try {
            for (pick = random.nextInt(8); missionType == missions[pick]; pick = random.nextInt(8)) {}
        } catch (Exception e) {}
        if (missionRolled) return;
        missionType = missions[pick];
        if (previousMission == missionType) missionType = missions[(pick + 1) % 8];
        missionName = missionTypes[missionType];
        missionText.setText(missionName);
        missionText.setTextColor(textColors[backgroundIndex]);
        missionRolled = true;
        previousMission = missionType;
        if (soundOn == 1 && ttsEnabled) {
            TtsHelper.speak(turnCount > 1 ? "new mission" : "check mission", 0.8F, 0);
        }
    }

    /**
     * Reads myWordCount records of 20 bytes, decoding the first 19. Any failure empties the list.
     */
    private void loadMyWords() {
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/myword.dat";
        byte[] buf = new byte[20];
        myWords[0] = " ";
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            for (int i = 0; i < myWordCount; i++) {
                file.seek(i * 20);
                file.read(buf, 0, 20);
                String word = WordDataUtils.decodeKsc(buf, 0, 19);
                myWords[i] = word.trim();
            }
            file.close();
        } catch (Exception e) {
            e.printStackTrace();
            for (int i = 0; i < myWordCount; i++) myWords[i] = "";
            myWordCount = 0;
        }
    }

    /**
     * Drops the old adapter and list of items and builds fresh ones bound to the same ListView.
     * Callers must go through the new items field afterwards.
     */
    private void resetList() {
        if (listView != null) {
            listView.clearChoices();
            listView = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        if (items != null) {
            items.clear();
            items = null;
        }
        listView = (ListView) findViewById(R.id.g_lv_relay);
        items = new ArrayList<>();
        adapter = new RelayAdapter(getApplicationContext(), getRowLayout(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Builds the recognizer intent for Korean with long silence limits. startSpeech adds the
     * prompt each time it runs.
     */
    private void initSpeechIntent() {
        try {
            speechIntent = new Intent("android.speech.action.RECOGNIZE_SPEECH");
            speechIntent.putExtra("calling_package", getPackageName());
            speechIntent.putExtra("android.speech.extra.LANGUAGE", "ko-KR");
            speechIntent.putExtra("android.speech.extras.SPEECH_INPUT_MINIMUM_LENGTH_MILLIS", 15000);
            speechIntent.putExtra("android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS", 5000);
            speechIntent.putExtra("android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS", 5000);
        } catch (Exception e) {
            e.printStackTrace();
            micImage.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Drops the speech intent before the activity closes.
     */
    @Override
    public void finish() {
        if (speechIntent != null) speechIntent = null;
        super.finish();
    }

    /**
     * Request codes: 2000 bonus points, speechRequest (999) speech, 5 ranking, 2 exit dialog, 11
     * hint dialog. Ranking OK resets everything and starts a new game, or closes the activity when
     * it carries the point flag. Ranking cancelled or exit confirmed closes the activity, and all
     * other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2000 animates bonus points from GamePrefs. The speech request is handled next,
        // and any other request falls through to the ranking and exit handling.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            gainedPoints = GamePrefs.getBonusNum();
            prepareScoreTimer();
            scoreTimer.start();
            return;
        }
        if (requestCode == speechRequest) {
            if (resultCode == RESULT_OK) {
                handleRecognition(data);
            } else {
                if (resultCode != RESULT_CANCELED) {
                    // Recognizer error codes 0..10 pick their own message and other codes use
                    // entry 10. A cancel shows no error but still prompts to use the mic.
                    WordDataUtils.makeToast(resultCode <= 10 && resultCode >= 0 ? sttErrors[resultCode] : sttErrors[10], Toast.LENGTH_SHORT).show();
                }
                showToast(18, 0);
                micImage.setVisibility(View.VISIBLE);
                micImage.setImageResource(R.drawable.mike_off);
            }
            return;
        }
        if (resultCode == RESULT_OK) {
            if (requestCode == 5) {
                // The point flag forwards RESULT_CANCELED with the same flag to this activity's
                // caller.
                if (data.getBooleanExtra("point_dialog", false)) {
                    Intent result = new Intent();
                    result.putExtra("point_dialog", true);
                    setResult(RESULT_CANCELED, result);
                    finish();
                    return;
                }
                // A restart resets every per-game field, clears the used-word flags, refills
                // hintStock to 20, then opens a new game and starts listening.
                adapter.clear();
                turnCount = 0;
                selectedRow = -1;
                previousMinLength = 0;
                accessUsedFlags(2, 0);
                started = 0;
                rankingShown = 0;
                armSelected = 0;
                armPrevious = 0;
                comboLevel = 0;
                toggle = 0;
                scoreBonusDone = false;
                hintStock = 20;
                score = 0;
                savedWordCount = 0;
                updateHintTier(0);
                for (int i = 0; i < 15; i++) comboBits[i] = 0;
                scoreText.setText("0");
                passCount = 0;
                bonusStep = 1;
                updateLives();
                titleRaised = false;
                level = startLevel;
                keyboardTimeBar.setProgress(waitSeconds);
                pairCount = 0;
                updateCountText(pairCount);
                accessUsedFlags(2, 0);
                startNewGame();
                if (!micBusy) micRestartTimer.start();
                return;
            }
            if (requestCode != 2) return;
        } else if (requestCode != 5) {
            return;
        }
        finish();
    }

    /**
     * Defers to the default back handling. onKeyDown handles the back key before this is reached.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme is set before super.onCreate and setContentView.
        setTheme(R.style.Theme_MainA);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(bundle);
        sdkVersion = getIntent().getExtras().getInt("version");
        setContentView(R.layout.relayvoice_activity);
        sdkVersion = Build.VERSION.SDK_INT;
        appContext = AppContextHolder.getContext();
        // TTS is turned on only above API 14 and when Google TTS is installed.
        if (sdkVersion > 14) {
            if (TtsHelper.isGoogleTtsInstalled()) {
                ttsEnabled = true;
                ((ZalrotroApplication) ZalrotroApplication.getInstance()).initTts();
            } else {
                ttsEnabled = false;
            }
        }
        if (sdkVersion < 9) {
            micImage.setVisibility(View.INVISIBLE);
        } else {
            initSpeechIntent();
        }
        // Order matters: initViews binds the views that initGame, loadSettings and the listeners
        // below use.
        initViews();
        initGame();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
        inputEdit.setHint("Start");
        inputEdit.requestFocus();
        loadSettings();
        mediaPlayer = new MediaPlayer();
        items = new ArrayList<>();
        adapter = new RelayAdapter(getApplicationContext(), getRowLayout(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        sentenceAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.sentence_ani);
        SentenceAnimListener animListener = new SentenceAnimListener();
        sentenceAnim.setAnimationListener(animListener);
        // Runs showHint after 300 ms and then restores the chain hint.
        hintTimer = new CountDownTimer(300L, 100L) {
            @Override
            public void onFinish() {
                showHint();
                inputEdit.setHint(hintPrompt);
            }

            @Override
            public void onTick(long millis) {}
        };
        micRestartTimer = new CountDownTimer(micWaitMs, 500L) {
            @Override
            public void onFinish() {
                startSpeech();
                micBusy = false;
            }

            @Override
            public void onTick(long millis) {
                micBusy = true;
            }
        };
        // Toggles study mode. Entering it saves the game and closes the activity, and leaving it
        // clears the saved-list flag.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (studyMode) {
                    studyMode = false;
                    GamePrefs.setListData(false);
                    handleMissionResult(6, "");
                    playButton.setBackgroundResource(R.drawable.n_btn_study_pause);
                } else {
                    studyMode = true;
                    loadOrSaveGame(0);
                    handleMissionResult(5, "");
                    playButton.setBackgroundResource(R.drawable.n_btn_study_play);
                    finish();
                }
            }
        });
        // A typed word of 2 or more characters is submitted as typed.
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = inputEdit.getText().toString();
                if (text.trim().length() > 1) {
                    // A word from the field is a typed word, with or without the keyboard command.
                    softInputNeeded = true;
                    submitWord(text);
                }
            }
        });
        // Opens the arm panel only when items are left and the panel is not open yet.
        hintKeyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (armPanelOpen) return;
                if (hintStock < 1) {
                    WordDataUtils.makeToast(getString(R.string.cannotjoker), Toast.LENGTH_SHORT).show();
                } else {
                    armPanelOpen = true;
                    armsLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // Listens at once, cancelling any wait countdown.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpLayout.setVisibility(View.INVISIBLE);
                if (intervalTimer != null) intervalTimer.cancel();
                waitIntervalText.setVisibility(View.INVISIBLE);
                startSpeech();
            }
        });
        // Declines the add-word prompt. The pass was already charged by handleWrongWord.
        nonpassButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintLayout.setVisibility(View.INVISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                hintWaiting = false;
                waitingPass = false;
                if (passCount > 2 && !waitingPass) {
                    endRound(2);
                } else if (!micBusy) {
                    micRestartTimer.start();
                }
            }
        });
        // Serves two prompts. In the add-word prompt it saves the word, unless it was the last one
        // added. In the hint panel with no hint charged it spends a pass, letting the computer
        // move, or ends the round when two passes are used.
        passButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hintLayout.setVisibility(View.INVISIBLE);
                titleLayout.setVisibility(View.VISIBLE);
                if (waitingPass) {
                    if (!lastMyWord.equalsIgnoreCase(pendingAddWord.trim())) addMyWord(pendingAddWord);
                    hintWaiting = false;
                    waitingPass = false;
                    if (passCount > 2 && !waitingPass) {
                        endRound(2);
                        return;
                    }
                    if (micBusy) return;
                } else {
                    hintWaiting = false;
                    waitingPass = false;
                    if (!hintUsed) {
                        if (passCount < 2) {
                            passCount++;
                            updateLives();
                            startMainTimer();
                        } else {
                            endRound(2);
                        }
                    }
                    if (micBusy) return;
                }
                micRestartTimer.start();
            }
        });
        // Cycles the input through the recognized candidates, wrapping at candidateCount.
        multiVoiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (candidateCount > 0) {
                    candidateIndex = (candidateIndex + 1) % candidateCount;
                    currentText = recognized[candidateIndex];
                    inputEdit.setText(currentText);
                }
            }
        });
        // Requests a hint after a 300 ms delay if items remain. Before any row exists it opens the
        // Exit_Activity dialog with type 11 instead.
        hintArmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                armsLayout.setVisibility(View.INVISIBLE);
                if (!waitingPass && !lastRound) {
                    if (hintWaiting) {
                        WordDataUtils.makeToast(getString(R.string.alreadyclick), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    hintWaiting = true;
                    if (turnCount > 0) {
                        if (hintStock > 0) {
                            inputEdit.setHint("Waiting...");
                            hintTimer.start();
                        } else {
                            WordDataUtils.makeToast(getString(R.string.nohintitem), Toast.LENGTH_SHORT).show();
                            hintWaiting = false;
                        }
                    } else {
                        String message = getString(R.string.useuphint);
                        Intent intent = new Intent();
                        intent.setClass(AppContextHolder.getContext(), Exit_Activity.class);
                        intent.putExtra("extras_dialog_type", 11);
                        intent.putExtra("hintnum", "0");
                        intent.putExtra("hint", message);
                        startActivityForResult(intent, 11);
                        hintWaiting = false;
                    }
                    RelayVoice_Activity.this.onPause();
                }
            }
        });
        // Tapping the title cycles through the 9 backgrounds and saves the choice.
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backgroundIndex = (backgroundIndex + 1) % 9;
                backImage.setBackgroundResource(backgrounds[backgroundIndex]);
                GamePrefs.setBackColor(backgroundIndex);
                missionText.setTextColor(textColors[backgroundIndex]);
            }
        });
        remainText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inputEdit.requestFocus();
            }
        });
        // Accepts the IME done action or a physical Enter key release. Either submits the field as
        // typed when it holds 2 or more characters.
        inputEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                boolean enterUp = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_UP;
                if (actionId != EditorInfo.IME_ACTION_DONE && !enterUp) return false;
                String text = inputEdit.getText().toString();
                if (text.trim().length() > 1) {
                    softInputNeeded = true;
                    submitWord(text);
                }
                return true;
            }
        });
        // A stored game is resumed unless restoring failed. Otherwise a new game starts with
        // cleared flags.
        boolean newGame;
        if (GamePrefs.isListData()) {
            loadOrSaveGame(1);
            if (!dataError) {
                startTurn(1);
                newGame = false;
            } else {
                newGame = true;
            }
        } else {
            newGame = resumeFlag == 0;
        }
        if (newGame) {
            previousMinLength = 0;
            turnCount = 0;
            selectedRow = -1;
            accessUsedFlags(2, 0);
            startNewGame();
        }
        // The mic image cancels any countdown and listens at once.
        micImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (intervalTimer != null) intervalTimer.cancel();
                micImage.setVisibility(View.INVISIBLE);
                helpLayout.setVisibility(View.INVISIBLE);
                waitIntervalText.setVisibility(View.INVISIBLE);
                startSpeech();
            }
        });
    }

    /**
     * Releases the player, cancels every timer and stops the surprise animation. It stores the
     * own-word count so loadSettings can read it on the next start.
     */
    @Override
    protected void onDestroy() {
        ViewCleaner.clean(getWindow().getDecorView());
        if (listView != null) listView = null;
        if (effectContainer != null) effectContainer = null;
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        GamePrefs.setSoundChar(myWordCount);
        if (intervalTimer != null) {
            intervalTimer.cancel();
            intervalTimer = null;
        }
        if (turnTimer != null) {
            turnTimer.cancel();
            turnTimer = null;
        }
        if (computerScoreTimer != null) {
            computerScoreTimer.cancel();
            computerScoreTimer = null;
        }
        if (scoreTimer != null) {
            scoreTimer.cancel();
            scoreTimer = null;
        }
        if (micRestartTimer != null) {
            micRestartTimer.cancel();
            micRestartTimer = null;
        }
        if (hintTimer != null) {
            hintTimer.cancel();
            hintTimer = null;
        }
        if (surpriseAnim != null) {
            surpriseAnim.stop();
            surpriseAnim = null;
        }
        System.gc();
        super.onDestroy();
    }

    /**
     * While ranking is shown, keys are not handled here and super is not called. Back before the
     * game starts closes at once; after that it opens the exit dialog and, unless in study mode,
     * clears the saved-list flag.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (rankingShown == 1) return false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (started == 0) {
                finish();
                overridePendingTransition(R.anim.normal_activity, R.anim.disappear);
            } else {
                showExitDialog();
                if (!studyMode) GamePrefs.setListData(false);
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
     * All three callbacks are empty, so the sentence animation triggers no extra work.
     */
    public class SentenceAnimListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {}

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {}
    }

    /**
     * Draws relay rows from a RelayItem list. Type 0 rows use the computer-side views and type 1
     * rows the player-side views, and type 2 only sets the sentence text. Each type hides the
     * views of the other side, because recycled rows may have shown either side.
     */
    public class RelayAdapter extends ArrayAdapter {
        private Context context;
        private int resource;
        private ArrayList<RelayItem> rows;
        private LayoutInflater inflater;

        public RelayAdapter(Context context, int resource, ArrayList<RelayItem> rows) {
            super(context, resource, rows);
            this.context = context;
            this.resource = resource;
            this.rows = rows;
            inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * lastIndexOf finds the last equal entry. getPosition returns that index.
         */
        public int lastIndexOfItem(RelayItem item) {
            return rows.lastIndexOf(item);
        }

        public RelayItem getRelayItem(int position) {
            return rows.get(position);
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return getRelayItem(position);
        }

        @Override
        public int getPosition(Object item) {
            return lastIndexOfItem((RelayItem) item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row;
            if (convertView == null) {
                row = inflater.inflate(resource, null);
            } else {
                row = convertView;
            }
            RelayItem item = getRelayItem(position);
            if (item != null) {
                int type = item.getType();
                int key = item.getCardKey();
                ImageView comImage = (ImageView) row.findViewById(R.id.comimage);
                ImageView wordImage = (ImageView) row.findViewById(R.id.word_image);
                ImageView wordImageCom = (ImageView) row.findViewById(R.id.word_imagecom);
                wordImageCom.setVisibility(View.VISIBLE);
                wordImage.setVisibility(View.INVISIBLE);
                switch (type) {
                    case 0: {
                        comImage.setVisibility(View.VISIBLE);
                        wordImageCom.setVisibility(View.VISIBLE);
                        wordImage.setVisibility(View.GONE);
                        ((TextView) row.findViewById(R.id.insertitem1)).setVisibility(View.INVISIBLE);
                        ((TextView) row.findViewById(R.id.sol1)).setVisibility(View.INVISIBLE);
                        ((TextView) row.findViewById(R.id.sentence1)).setVisibility(View.GONE);
                        TextView sentence = (TextView) row.findViewById(R.id.sentence0);
                        TextView wordText = (TextView) row.findViewById(R.id.insertitem0);
                        wordText.setVisibility(View.VISIBLE);
                        TextView meaning = (TextView) row.findViewById(R.id.sol0);
                        if (item.getSentence().length() > 1) {
                            sentence.setVisibility(View.VISIBLE);
                            sentence.setText(item.getSentence());
                        } else {
                            sentence.setVisibility(View.GONE);
                        }
                        int number = item.getNumber();
                        meaning.setVisibility(View.VISIBLE);
                        meaning.setText(item.getMeaning());
                        if (selectedRow == number) {
                            meaning.setSelected(true);
                        } else {
                            meaning.setSelected(false);
                        }
                        // A card key above 0 looks up an image key. Only image keys above 1 show
                        // an image.
                        if (key > 0) {
                            try {
                                int imageKey = WordDataUtils.readUseIndex(key, 0);
                                if (imageKey > 1) {
                                    wordImageCom.setVisibility(View.VISIBLE);
                                    showWordImage(wordImageCom, imageKey);
                                } else {
                                    wordImageCom.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {}
                        }
                        if (item.isActive()) comImage.setImageResource(item.getLevelIcon());
                        wordText.setText(item.getWord());
                        int color;
                        // Card keys 1, 2 and 3 get their own text colors, and all other keys
                        // black.
                        switch (key) {
                            case 1: color = -7667712; break;
                            case 2: color = -16777011; break;
                            case 3: color = -13676721; break;
                            default: color = Color.BLACK; break;
                        }
                        wordText.setTextColor(color);
                        break;
                    }
                    case 1: {
                        comImage.setVisibility(View.INVISIBLE);
                        wordImageCom.setVisibility(View.GONE);
                        ((TextView) row.findViewById(R.id.insertitem0)).setVisibility(View.INVISIBLE);
                        ((TextView) row.findViewById(R.id.sol0)).setVisibility(View.INVISIBLE);
                        ((TextView) row.findViewById(R.id.sentence0)).setVisibility(View.GONE);
                        TextView sentence = (TextView) row.findViewById(R.id.sentence1);
                        TextView wordText = (TextView) row.findViewById(R.id.insertitem1);
                        wordText.setVisibility(View.VISIBLE);
                        TextView meaning = (TextView) row.findViewById(R.id.sol1);
                        if (item.getSentence().length() > 1) {
                            sentence.setVisibility(View.VISIBLE);
                            sentence.setText(item.getSentence());
                        } else {
                            sentence.setVisibility(View.GONE);
                        }
                        int number = item.getNumber();
                        meaning.setVisibility(View.VISIBLE);
                        meaning.setText(item.getMeaning());
                        if (selectedRow == number) {
                            meaning.setSelected(true);
                        } else {
                            meaning.setSelected(false);
                        }
                        if (key > 0) {
                            int imageKey;
                            // Key 100000 marks a category-11 word. It uses image key 944 and
                            // clears numberedFlag once the row is drawn.
                            if (key != 100000) {
                                imageKey = WordDataUtils.readUseIndex(key, 0);
                            } else {
                                imageKey = 944;
                                numberedFlag = false;
                            }
                            try {
                                if (imageKey > 1) {
                                    wordImage.setVisibility(View.VISIBLE);
                                    showWordImage(wordImage, imageKey);
                                } else {
                                    wordImage.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {}
                        }
                        wordText.setText(item.getWord());
                        // Inactive player rows are drawn in another color.
                        wordText.setTextColor(item.isActive() ? Color.BLACK : -4144960);
                        break;
                    }
                    case 2: {
                        TextView sentence = (TextView) row.findViewById(R.id.sentence1);
                        sentence.setVisibility(View.VISIBLE);
                        sentence.setText(item.getSentence());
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
     * One list row. number is the turnCount when the row was added and is compared with
     * selectedRow. cardKey is the dictionary key, or 0 or 100000 for special rows. active false
     * leaves a computer row without its level icon.
     */
    public class RelayItem {
        private int type;
        private int number;
        private String word;
        private String meaning;
        private String sentence;
        private int levelIcon;
        private boolean active;
        private int cardKey;

        public RelayItem(int type, int number, String word, String meaning, String sentence, int levelIcon, boolean active, int cardKey) {
            this.type = type;
            this.number = number;
            this.word = word;
            this.meaning = meaning;
            this.sentence = sentence;
            this.levelIcon = levelIcon;
            this.active = active;
            this.cardKey = cardKey;
        }

        public int getType() {
            return type;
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

        public int getLevelIcon() {
            return levelIcon;
        }
    }
}
