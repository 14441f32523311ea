package com.zalrotro.korea.activity;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.TtsHelper;
import com.zalrotro.korea.utils.ViewCleaner;
import com.zalrotro.korea.utils.WordDataUtils;

import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * 수수께끼 게임 액티비티.
 *
 * - 난이도: 단어 길이에 따라 입력 칸 수가 1~9까지 동적으로 변경
 * - 보조 기능:
 *   - 힌트 1점을 써서 정답의 초성을 보여주는 힌트
 *   - 힌트 2점을 써서 정답을 보여주고 다음 문제로 넘어가는 정답 공개
 */
public class Riddle_Activity extends Activity {

    /** 한 글자 지우기 버튼. */
    private ImageButton backButton;
    /** 초성 힌트 버튼. */
    private ImageButton hintButton;
    /** 정답 공개(힌트 2점 소모) 버튼. */
    private ImageButton clearButton;
    /** 정답 여부를 표시하는 오버레이 이미지뷰. */
    private ImageView answerCheckImage;
    /** 문제 문장을 표시하는 텍스트뷰. */
    private TextView inputView;
    /** 제한 시간 진행막대(게이지). */
    private ProgressBar timeProgressBar;
    /** 정답 정보를 보여주는 입력 칸(최대 9칸). */
    private TextView[] answerSlots = new TextView[10];
    /** 문제를 푸는 동안 사용하는 키보드 버튼 목록. */
    private TextView[] keyButtons = new TextView[14];
    /** XML에 정의된 키보드 버튼 ID 목록. */
    private int[] keyButtonIds = new int[]{
            R.id.g_ib_keyboard_key_0,
            R.id.g_ib_keyboard_key_1, R.id.g_ib_keyboard_key_2,
            R.id.g_ib_keyboard_key_3, R.id.g_ib_keyboard_key_4,
            R.id.g_ib_keyboard_key_5, R.id.g_ib_keyboard_key_6,
            R.id.g_ib_keyboard_key_7,
            R.id.g_ib_keyboard_key_8, R.id.g_ib_keyboard_key_9,
            R.id.g_ib_keyboard_key_10, R.id.g_ib_keyboard_key_11,
            R.id.g_ib_keyboard_key_12, R.id.g_ib_keyboard_key_13
    };
    /** 보기로 사용할 단어 조각 14개(무작위). */
    private String[] keyItems = new String[14];
    /** 한글 초성(자음) 렌더링을 위한 자모 테이블. */
    private static final char[] jamoCharTable = {
            'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ', 'ㅃ', 'ㅅ',
            'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ'
    };
    /** 정답 각 글자의 초성(힌트용). */
    private char answerJamo[] = new char[10];
    /** 현재 회차에서 보여줄 문제 문자열. */
    private String question = "";
    /** 입력된 정답 문자열(사용자가 누적한 문자). */
    private String input = "";
    /** 현재 회차의 정답 문자열. */
    private String answer = "";
    /** 키보드 버튼에서 선택된 항목의 인덱스 스택. */
    private int[] selectedKeyItems = new int[14];
    /** 현재 정답 길이(입력칸 개수). */
    private int answerLen;
    /** 현재 누적 점수. */
    private int point = 0;
    /** 총 제한 시간(초 단위). */
    private int totalSecs = 60;
    /** 경과된 시간(초 단위). */
    private int currentSecs = 0;
    /** 보유 힌트 점수. 힌트/정답 공개 버튼에서 소모한다. */
    private int HintCount = 0;
    /** 보기 버튼 선택 수. 현재 몇 개 눌렀는지 추적한다. */
    private int keyItemsCheck = 0;
    /** 사운드 상태: 0=OFF, 1=ON. */
    private int soundFlag = 0;
    /** 저장할 현재 문제 인덱스. */
    private int currentIndex = 0;

    /** 키를 누른 횟수(전면 광고 노출 조건). */
    private int clickCount = 0;

    private MediaPlayer mediaPlayer;
    private CountDownTimer timer;
    /** 전면 광고 인스턴스. */
    private InterstitialAd mInterstitialAd;

    /** OK 버튼으로 이미 답을 제출했는지 여부. */
    private boolean answerSubmitted = false;
    /** 정답 여부 플래그. */
    private boolean correct = false;
    /** 파일 내 단어 로딩 여부를 저장하고, 다음부터는 바로 사용. */
    private boolean isLoadWord = false;
    /** 모든 수수께끼 단어 갯수. */
    private int maxWord = 515;

    // 키 버튼 배경 리소스
    private int keyBackgrounds[] = {
            R.drawable.null_null, R.drawable.n_img_puzzle_cell01, R.drawable.n_img_cell_blue01
    };

    // 수수께끼 유형
    private String[] riddleType = new String[5];

    private LinearLayout keyboard, miniButtonLayout;
    private Button okButton, finishButton, restartButton;
    private boolean isAdLimit = false;
    private boolean isUsingHint = false;
    private boolean isUsingWordSkipHint = false;

    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(this,
                getResources().getString(R.string.admob_page_id), adRequest,
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;
                        // Each callback drops the reference after the ad is dismissed or fails to
                        // show, so a loaded ad is shown at most once.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                mInterstitialAd = null;
                                // Set the ad reference to null so you don't show the ad a second time.
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                mInterstitialAd = null;
                                // Set the ad reference to null so you don't show the ad a second time.
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }

                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        mInterstitialAd = null;
                    }
                });
    }

    /**
     * Hangul syllables start at U+AC00, and each initial consonant covers 588 syllables (21 vowels
     * × 28 finals), so dividing the offset by 588 gives the consonant's index. For example, '나' is
     * U+B098, its offset is 1176, and 1176 / 588 = 2, which is 'ㄴ'. The input must be a composed
     * syllable, or pos falls outside the table.
     */
    private static char initialSoundToJamo(char syllable) {
        final int base = 0xAC00;
        final int count = 588;
        int pos = (syllable - base) / count;

        return jamoCharTable[pos];
    }

    /**
     * Activity를 생성하면서 화면을 초기화한다.
     */
    private void init() {
        hintCountView = findViewById(R.id.g_ib_hint);
        soundButton = findViewById(R.id.g_dic_sound);
        if (GamePrefs.isUseSound()) {
            soundFlag = 1;
            soundButton.setBackgroundResource(R.drawable.n_sound_on);
            } else {
            soundFlag = 0;
            soundButton.setBackgroundResource(R.drawable.n_sound_off);
        }

        HintCount = AppPrefs.getRelayPoint();
        hintCountView.setText(String.valueOf(HintCount));
        GamePrefs.setLastScore(0);

        // 수수께끼 유형 초기화
        riddleType = getResources().getStringArray(R.array.riddle_type);

        backButton = findViewById(R.id.g_ib_keyboard_key_back);   // 백스페이스
        hintButton = findViewById(R.id.g_ib_keyboard_key_hint);   // 초성 힌트
        clearButton = findViewById(R.id.g_ib_keyboard_key_clear); // 정답 공개
        answerCheckImage = findViewById(R.id.answercheck);        // 정답 체크 결과 이미지표시
        inputView = findViewById(R.id.g_tv_keyboard_input);       // 입력창
        scoreView = (TextView) findViewById(R.id.score);           // 점수 텍스트 뷰

        // In ad-limit mode, the time limit is 100 seconds and the score view shows the stored
        // riddle index instead of points.
        if (isAdLimit) {
            totalSecs = 100;
            currentIndex = GamePrefs.getAdLimitRiddleIndex();
            scoreView.setText(String.valueOf(currentIndex));
        } else {
            currentIndex = GamePrefs.getRiddleIndex();
            scoreView.setText(String.valueOf(point));
        }

        loadWord();

        keyButtons[0] = (TextView) findViewById(R.id.g_ib_keyboard_key_0);
        keyButtons[1] = (TextView) findViewById(R.id.g_ib_keyboard_key_1);
        keyButtons[2] = (TextView) findViewById(R.id.g_ib_keyboard_key_2);
        keyButtons[3] = (TextView) findViewById(R.id.g_ib_keyboard_key_3);
        keyButtons[4] = (TextView) findViewById(R.id.g_ib_keyboard_key_4);
        keyButtons[5] = (TextView) findViewById(R.id.g_ib_keyboard_key_5);
        keyButtons[6] = (TextView) findViewById(R.id.g_ib_keyboard_key_6);
        keyButtons[7] = (TextView) findViewById(R.id.g_ib_keyboard_key_7);
        keyButtons[8] = (TextView) findViewById(R.id.g_ib_keyboard_key_8);
        keyButtons[9] = (TextView) findViewById(R.id.g_ib_keyboard_key_9);
        keyButtons[10] = (TextView) findViewById(R.id.g_ib_keyboard_key_10);
        keyButtons[11] = (TextView) findViewById(R.id.g_ib_keyboard_key_11);
        keyButtons[12] = (TextView) findViewById(R.id.g_ib_keyboard_key_12);
        keyButtons[13] = (TextView) findViewById(R.id.g_ib_keyboard_key_13);

        answerSlots[0] = (TextView) findViewById(R.id.keyboard0);
        answerSlots[1] = (TextView) findViewById(R.id.keyboard1);
        answerSlots[2] = (TextView) findViewById(R.id.keyboard2);
        answerSlots[3] = (TextView) findViewById(R.id.keyboard3);
        answerSlots[4] = (TextView) findViewById(R.id.keyboard4);
        answerSlots[5] = (TextView) findViewById(R.id.keyboard5);
        answerSlots[6] = (TextView) findViewById(R.id.keyboard6);
        answerSlots[7] = (TextView) findViewById(R.id.keyboard7);
        answerSlots[8] = (TextView) findViewById(R.id.keyboard8);

        okButton = (Button) findViewById(R.id.g_ib_ok);
        miniButtonLayout = (LinearLayout) findViewById(R.id.mini_button);
        keyboard = (LinearLayout) findViewById(R.id.g_ib_keyboard);
        finishButton = (Button) findViewById(R.id.ib_finish);
        restartButton = (Button) findViewById(R.id.ib_restart);
        timeProgressBar = (ProgressBar) findViewById(R.id.g_pb_keyboard_limited_time); // 시간바
        // The bar's maximum must match totalSecs, because onTimerTick moves progress one step per
        // second.
        timeProgressBar.setMax(totalSecs);

    }

    /**
     * 단어 데이터 파일에서 현재 회차 단어를 읽어온다.
     */
    private void loadWord() {
        // The data file is a run of fixed 107-byte records, one per riddle. The question is in
        // bytes 0–79, the answer in 80–99, and a one-digit type code in byte 106.
        String path = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/wordDir/riddle.dat";
        RandomAccessFile dat;
        byte wordData[] = new byte[107];

        try {
            dat = new RandomAccessFile(path, "r");
            // The record count is worked out from the file length only on the first load and
            // reused afterwards. For example, a 55105-byte file holds 515 records.
            if(!isLoadWord) {
                isLoadWord = true;
                maxWord = (int) dat.length() / 107;
            }

            // Past the last record, the index wraps back to 1, so wrapping never lands on record
            // 0.
            if (currentIndex > maxWord - 1)
                currentIndex = 1;

            // The long literal keeps the offset multiplication in 64-bit arithmetic.
            dat.seek(currentIndex * 107L);
            dat.read(wordData, 0, 107);

            question = WordDataUtils.decodeKsc(wordData, 0,  79).trim();
            question = "  " + question + "  ";
            answer = WordDataUtils.decodeKsc(wordData, 80, 99).trim();
            // An answer may list alternatives separated by ';'. Only the first one is checked and
            // shown.
            answer = answer.split(";")[0];
            String typeDigit = WordDataUtils.decodeKsc(wordData, 106, 106);

            // The question is spoken before the type tag is appended, so the tag is never read
            // aloud.
            if(soundFlag == 1) { // 소리가 켜졌다면 문제를 읽어준다
                TtsHelper.speak(question, 1.0F, 1);
            }
            // The type digit indexes R.array.riddle_type. A bad digit throws here and is caught
            // below, which leaves the question without its tag.
            int type = Integer.parseInt(typeDigit);
            question = "  " + question + "  " + "[" + riddleType[type] + "]" + "  ";
            dat.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //////////////////////////////////////////////////////////
    //      버튼 클릭 이벤트                                     //
    //////////////////////////////////////////////////////////
    private ImageButton soundButton;
    private TextView hintCountView;
    private TextView scoreView;

    /**
     * 하단 키보드의 문자 버튼에서 클릭이 발생했을 때 호출되는 메소드이다.
     */
    private void onKeyClick(View v) {
        // 키를 누를 때마다 programmatically 하게 디자인을 바꾼다.
        int keyIndex = 0;
        playSound(1);
        inputView.setVisibility(View.VISIBLE);
        clickCount ++;
        // This caps the number of selected keys. keyItemsCheck is raised by updateButtonDesign
        // below.
        if (keyItemsCheck > 9) return;
        answerSubmitted = false;
        for (int i = 0; i < 14; i++)
            if (v.getId() == keyButtonIds[i]) {
                keyIndex = i;
                updateButtonDesign(i, 1);
            }

        // The next empty slot is the one at the current input length, so letters fill the slots
        // from left to right.
        answerSlots[input.length()].setText(keyItems[keyIndex]);
        input += keyItems[keyIndex];
        // When every slot is filled, the answer is submitted automatically without pressing OK.
        if (answerLen == input.length()) {
            checkAnswer(input);
        }
    }

    /**
     * 하단 키보드의 캐럿(<) 버튼에서 클릭이 발생했을 때 호출되는 메소드이다.
     */
    private void onDeleteClick(View v) { // 이전 버튼을 눌렀을 경우 호출
        playSound(1);
        // This undoes the most recently selected key, which sits on top of the selection stack,
        // and makes it clickable again.
        updateButtonDesign(selectedKeyItems[keyItemsCheck], 0);
        try{
            if (input.length() > 0) {
                answerSlots[input.length() - 1].setText("");
                input = input.substring(0, input.length() - 1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * OK 버튼에서 클릭이 발생했을 때 입력한 답을 확인하는 메소드이다.
     */
    private void onOkClick(View v) {
        // This blocks repeat submits until the result animation ends and runAnimation clears the
        // flag.
        if (answerSubmitted)
            return;

        checkAnswer(input);
        answerSubmitted = true;
    }

    /**
     * 종료 버튼에서 클릭이 발생했을 때 호출되는 메소드이다.
     */
    private void onFinishClick(View v) {
        finishActivity();
    }

    /**
     * 다시 시작 버튼에서 클릭이 발생했을 때 호출되는 메소드이다.
     */
    private void onRestartClick(View v) {
        okButton.setVisibility(View.VISIBLE);
        keyboard.setVisibility(View.VISIBLE);
        miniButtonLayout.setVisibility(View.GONE);
        currentSecs = 0;
        // Calling start on the existing timer restarts its full countdown from totalSecs.
        if(timer != null) timer.start();
        point = 0;
        if (isAdLimit) {
            currentIndex = GamePrefs.getAdLimitRiddleIndex();
            scoreView.setText(String.valueOf(currentIndex));
        } else {
            currentIndex = GamePrefs.getRiddleIndex();
            scoreView.setText(String.valueOf(point));
        }
        startGame();
    }

    /**
     * 정답 공개 버튼에서 클릭이 발생했을 때 힌트 2점을 써서 정답을 보여주는 메소드이다.
     */
    private void onClearClick(View v) {
        if(isUsingWordSkipHint) return;
        playSound(1);
        // The reveal costs 2 points, so it needs at least 2. It is blocked after one use until the
        // riddle changes.
        if(HintCount < 2){
            // 힌트 부족 Toast
            WordDataUtils.makeToast(getString(R.string.needpause), Toast.LENGTH_SHORT).show();
        } else {
            isUsingHint = true;
            isUsingWordSkipHint = true;
            --HintCount;
            --HintCount;
            // The hint balance is stored right away, so points already spent stay spent even if
            // the activity closes.
            AppPrefs.setRelayPoint(HintCount);
            SecurityFileManager.saveLevel(HintCount);
            hintCountView.setText(String.valueOf(HintCount));
            WordDataUtils.makeToast(getString(R.string.usetwopoint), Toast.LENGTH_SHORT).show();
            revealAnswer();
        }
    }

    /**
     * 힌트 버튼에서 클릭이 발생했을 때 힌트 1점을 써서 정답의 초성을 보여주는 메소드이다.
     */
    private void onHintClick(View v) {
        // One hint per riddle. The reveal button also sets this flag, so no consonant hint is
        // offered after a reveal.
        if(isUsingHint) return;
        playSound(1);
        if(HintCount < 1){
            // 힌트 부족 Toast
            WordDataUtils.makeToast(getString(R.string.needpause), Toast.LENGTH_SHORT).show();
        } else {
            isUsingHint = true;
            --HintCount;
            AppPrefs.setRelayPoint(HintCount);
            SecurityFileManager.saveLevel(HintCount);
            hintCountView.setText(String.valueOf(HintCount));

            for(int i=0; i<answerLen; i++) {
                answerSlots[i].setText(String.valueOf(answerJamo[i]));
            }
        }
    }

    /**
     * 사운드 버튼에서 클릭이 발생했을 때 효과음을 켜고 끄는 메소드이다.
     */
    private void onSoundClick(View v) {
        playSound(1);
        boolean soundOn = true;
        // Toggles between 0 and 1. The new state is saved so the next launch starts with the same
        // setting.
        soundFlag = (soundFlag + 1) % 2;
        if(soundFlag == 1) {
            // 음소거 해제
            soundButton.setBackgroundResource(R.drawable.n_sound_on);
        } else {
            // 음소거
            soundButton.setBackgroundResource(R.drawable.n_sound_off);
            soundOn = false;
        }

        GamePrefs.setUseSound(soundOn);
    }

    //////////////////////////////////////////////////////////
    //     클래스 오버라이드                                    //
    //////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lpWindow.dimAmount = 0.6f;
        getWindow().setAttributes(lpWindow);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.riddle_activity);
        // This is an assignment. It stores the mode flag and also tests it, so the ad loads only
        // in ad-limit mode.
        if (isAdLimit = GamePrefs.isAdLimitMode()){
            loadInterstitialAd();
        }
        init();

        mediaPlayer = new MediaPlayer();

        timeProgressBar.setMax(totalSecs);
        startGame();

        // The timer is created after startGame, which already shows the first riddle, so the clock
        // starts only after the board is set up.
        timer = new CountDownTimer(totalSecs * 1000L, 1000L) {
            public void onTick(long millisUntilFinished) {
                onTimerTick();
            }

            // In ad-limit mode, time-out shows the finish and restart buttons. Otherwise, the
            // score is stored and the activity closes.
            public void onFinish() { //게임오버
                if(isAdLimit) {
                    keyboard.setVisibility(View.INVISIBLE);
                    okButton.setVisibility(View.GONE);
                    miniButtonLayout.setVisibility(View.VISIBLE);
                } else {
                    GamePrefs.setLastScore(point);
                    finishActivity();
                }
            }
        };

        timer.start();

        backButton.setOnClickListener(v -> onDeleteClick(v));
        okButton.setOnClickListener(v -> onOkClick(v));
        finishButton.setOnClickListener(v -> onFinishClick(v));
        restartButton.setOnClickListener(v -> onRestartClick(v));
        clearButton.setOnClickListener(v -> onClearClick(v));
        hintButton.setOnClickListener(v -> onHintClick(v));
        soundButton.setOnClickListener(v -> onSoundClick(v));
        for(int i=0; i<14; i++) {
            keyButtons[i].setOnClickListener(v -> onKeyClick(v));
        }
    }

    @Override
    protected void onDestroy() {
        ViewCleaner.clean(getWindow().getDecorView());
        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        if(mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        finishActivity();
        super.onBackPressed();
    }

    /**
     * 키를 누르면 호출되는 메소드이다. 뒤로가기 버튼이면 액티비티를 종료한다.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through finishActivity, so the result code and flag are set before
        // closing.
        if (keyCode == KeyEvent.KEYCODE_BACK) { // 뒤로가기버튼
            finishActivity();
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

    @Override
    public void finish() {
        // Every path that closes the activity stores the current points as the score.
        GamePrefs.setLastScore(point);
        super.finish();
    }

    //////////////////////////////////////////////////////////////////////

    private void onTimerTick() { // 1초마다 호출
        if (currentSecs < totalSecs) {
            currentSecs += 1;
            timeProgressBar.setProgress(currentSecs);

            // A warning sound plays once, when 10 seconds are left.
            if (currentSecs == totalSecs - 10) playSound(2);
        }
    }

    /**
     * 정답을 입력 칸에 보여주고 다음 문제로 넘어갈 준비를 한다.
     */
    private void revealAnswer() {

        for (int i = 0; i < answerLen; i++) {
            answerSlots[i].setText(answer.substring(i, i + 1).trim());
        }
        // Setting correct makes the animation end call startGame, so revealing the answer moves on
        // to the next riddle just as solving it does.
        correct = true;
        input = "";

        keyItemsCheck = 0;

        if (isAdLimit) {
            scoreView.setText(String.valueOf(currentIndex));
        } else {
            scoreView.setText(String.valueOf(point));
        }

        answerCheckImage.setImageBitmap(null);
        runAnimation();
    }

    /**
     * 알파벳 키보드의 클릭 상태를 지정한다.
     *
     * @param value 버튼의 선택 여부
     */
    private void updateButtonDesign(int number, int value) {
        // A value of 0 releases the top selected key, and 1 pushes a key. Both use
        // keyBackgrounds[1] or keyBackgrounds[2] as the key background.
        if (value == 0) {
            keyButtons[number].setBackgroundResource(keyBackgrounds[value + 1]);
            keyButtons[selectedKeyItems[keyItemsCheck]].setClickable(true);
            selectedKeyItems[keyItemsCheck] = 0;
            --keyItemsCheck;
            if (keyItemsCheck < 0)
                keyItemsCheck = 0;
        } else {
            // The pre-increment leaves index 0 of selectedKeyItems unused, so the top of the stack
            // is always selectedKeyItems[keyItemsCheck].
            selectedKeyItems[++keyItemsCheck] = number;
            keyButtons[number].setBackgroundResource(keyBackgrounds[value + 1]);
            // A selected key cannot be pressed again until it is released or the board is reset.
            keyButtons[number].setClickable(false);
        }
    }

    /**
     * 사운드 플레이
     *
     * @param identity 식별자 (1=버튼소리, 2=경고음, 3=오답음, 그 외=무음)
     */

    //////////////////////////////////////////////////////////
    //     사운드 플레이                                     //
    //////////////////////////////////////////////////////////
    private void playSound(int identity) {
        // Every sound effect is suppressed while the sound is turned off.
        if (soundFlag != 1)
            return;
        int soundID;

        switch (identity) {
            case 1:
                soundID = R.raw.click;
                break;
            case 2:
                soundID = R.raw.ding;
                break;
            case 3:
                soundID = R.raw.bomb;
                break;
            default:
                soundID = R.raw.nosound;
        }

        try {
            // A new sound is skipped while the previous one is still playing, rather than cutting
            // it off.
            if (!mediaPlayer.isPlaying()) {
                mediaPlayer.release();
                mediaPlayer = MediaPlayer.create(this, soundID);
                mediaPlayer.setLooping(false);
                mediaPlayer.start();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //////////////////////////////////////////////////////////
    //     runAnimation 결과 실행                           //
    //////////////////////////////////////////////////////////
    private void runAnimation() {
        Animation animationFadeIn = AnimationUtils.loadAnimation(AppContextHolder.getContext(), R.anim.appear);
        // Fade In 시작
        animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
            /**
             * Animation이 끝났을 때 불려지는 함수
             */
            public void onAnimationEnd(Animation animation) {
                // The end of the animation is the only place that re-enables submission. On a
                // correct answer, it also loads the next riddle.
                answerSubmitted = false;
                answerCheckImage.setVisibility(View.INVISIBLE);
                inputView.setSelected(false);
                if(correct) {
                    startGame();
                }
            }

            /**
             * Animation이 실행될 때 불려지는 함수
             */
            public void onAnimationStart(Animation animation) {
                try{
                    answerCheckImage.setVisibility(View.VISIBLE);
                    if(correct) {
                        inputView.setText(question);
                        inputView.setSelected(true);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            /**
             * Animation이 반복될 때 불려지는 함수
             */
            public void onAnimationRepeat(Animation animation) {
            }

        });

        answerCheckImage.startAnimation(animationFadeIn);
    }

    /* 라운드 페이즈 */

    /**
     * 단어를 무작위 순서로 표출하고 무작위 키를 띄운다.
     *
     */
    private void startGame() {
        String fillerSyllables[] = {"각", "나", "대", "론", "물", "바", "수", "이", "자", "차",
                "통", "포", "화", "가", "농", "도", "마", "비", "상", "아", "지", "정"};
        inputView.setVisibility(View.VISIBLE);
        // A new riddle frees its hint and reveal again.
        isUsingHint = false;
        isUsingWordSkipHint = false;

        // 보기 글자 섞기
        ArrayList<String> shuffled = new ArrayList<String>();
        for (int i = 0; i < 21; i++)
            shuffled.add(fillerSyllables[i]);
        Collections.shuffle(shuffled);

        // 키보드 행 생성
        for (int i = 0; i < 14; i++) {
            // The first 14 shuffled syllables fill every key as a distractor. The answer letters
            // then overwrite the leading entries.
            keyItems[i] = shuffled.get(i);
            selectedKeyItems[i] = 0;
        }

        for (int i = 0; i < 9; i++) {
            answerSlots[i].setVisibility(View.GONE);
        }

        /* 9글자 이하의 단어가 나올 때까지 다음 문제로 넘긴다 */
        for(answerLen = 10; answerLen > 9;) {
            if(isAdLimit)
                GamePrefs.setAdLimitRiddleIndex(currentIndex);
            else
                GamePrefs.setRiddleIndex(currentIndex);

            currentIndex++;
            loadWord();
            answerLen = answer.length();
        }
        inputView.setText(question);
        // 알파벳 키보드에 단어 구성
        try {
            for (int i = 0; i < answerLen; i++) {
                String ans = answer.substring(i, i + 1).trim();
                // Because answerLen is at most 9, at least 5 distractor keys always remain among
                // the 14.
                keyItems[i] = ans;
                // This precomputes each slot's initial consonant, so the hint buttons and a wrong
                // answer can redraw them without recomputing.
                answerJamo[i] = initialSoundToJamo(keyItems[i].charAt(0));
                answerSlots[i].setVisibility(View.VISIBLE);
                answerSlots[i].setText("");
            }

            // Sorting scatters the answer letters among the distractors, so the key order does not
            // spell the answer.
            Arrays.sort(keyItems);
            for (int i = 0; i < 14; i++) {
                keyButtons[i].setText(keyItems[i]);
                keyButtons[i].setClickable(true);
                keyButtons[i].setBackgroundResource(keyBackgrounds[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "-411-", Toast.LENGTH_LONG).show();
        }
        LayoutAnimationController anim = AnimationUtils
                .loadLayoutAnimation(this, R.anim.grid_random_start_fade);

        keyboard.setLayoutAnimation(anim);
        keyboard.setLayoutAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
    }

    /**
     * 함수 설명 : 사용자가 OK를 눌렀을 때 작동하는 함수. 정답일 경우 포인트를 늘리고, 오답일 경우 입력을 초기화한다.
     *
     * @param source 사용자가 입력한 답
     */
    private void checkAnswer(String source) {// 사용자가 정답 타이핑 후 OK를 누르면 발생
        int imageResource;
        source = source.trim();
        // Empty or blank input is ignored and leaves the state unchanged.
        if (source.length() < 1)
            return;

        // The input is cleared before comparing, so a wrong answer always restarts typing from the
        // first slot.
        input = "";
        keyItemsCheck = 0;
        if (source.equals(answer)) { // 사용자 답과 문제 답이 일치했을 경우
            correct = true;
            inputView.setText(question);
            imageResource = R.drawable.word_true;

            // Each correct answer adds 300 points. In ad-limit mode, the score view shows the
            // riddle index instead.
            point += 300;
            if (isAdLimit) {
                scoreView.setText(String.valueOf(currentIndex));
            } else {
                scoreView.setText(String.valueOf(point));
            }
        } else { // 뜻과 다를 경우
            correct = false;
            imageResource = R.drawable.word_false;

            playSound(3);

            for (int i = 0; i < 14; i++) {
                keyButtons[i].setBackgroundResource(keyBackgrounds[1]);
                keyButtons[i].setClickable(true);
                selectedKeyItems[i] = 0;
            }

            // After a wrong answer, the initial-consonant hint stays on screen if it was already
            // paid for.
            if(isUsingHint) {
                for(int i=0; i<answerLen; i++) {
                    answerSlots[i].setText(String.valueOf(answerJamo[i]));
                }
            } else {
                for (int i = 0; i < answerLen; i++) {
                    answerSlots[i].setText("");
                }
            }
        }
        answerCheckImage.setImageBitmap(null);
        answerCheckImage.setImageResource(imageResource);

        runAnimation();
    }

    /**
     * 액티비티를 종료한다.
     */
    private void finishActivity() {
        setResult(RESULT_OK);
        GamePrefs.setRequestCode(1024);

        // The interstitial is shown only in ad-limit mode, after more than 10 key presses, and
        // only if an ad has finished loading.
        if(clickCount > 10 && isAdLimit) {
            /** 키를 10번 넘게 눌렀다면 전면광고 표시 */
            if (mInterstitialAd != null) {
                mInterstitialAd.show(this);
            }
        }

        finish(); // 액티비티 종료
    }
}
