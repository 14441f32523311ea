package com.zalrotro.korea.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.ZalrotroApplication;
import com.zalrotro.korea.bluetooth.BluetoothConnection;
import com.zalrotro.korea.bluetooth.DeviceListDialog;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;
import com.zalrotro.korea.utils.SecurityFileManager;
import com.zalrotro.korea.utils.TtsHelper;
import com.zalrotro.korea.utils.ViewCleaner;
import com.zalrotro.korea.utils.WordDataUtils;

import java.io.RandomAccessFile;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Random;

public class RelayBlue_Activity extends Activity {
   private static Activity sActivity;
   private static int WORDS_PER_GRADE = 0xA;
   private static int DATA_VERSION = 47;
   int m_nWordLength;
   private int m_nWordTimer;
   private int m_nSentTime;
   CountDownTimer gameTimer;
   CountDownTimer shakeTimer;
   private CountDownTimer wordTimer;
   private ProgressBar g_pb_keyboard_limited_time;
   String m_szPlayerName;
   private ImageButton g_ib_keyboard_key_enter;
   private ImageButton g_ib_keyboard_key_hint;
   private Button passBtn;
   private TextView g_ib_hint;
   TextView g_tv_score_my;
   private Animation Animation_translate_aftertask_to_righttask;
   ArrayList m_clDeviceList;
   TextView g_tv_score_other;
   ImageView g_iv_keyboard_out_count;
   ImageView m_ivBackImage;
   private ImageView g_iv_score_turn_my;
   private ImageView g_iv_score_turn_other;
   ListView relayList;
   RelayAdapter m_cAdapter;
   ArrayList m_clRelayItems;
   private Context applicationContext;
   RelativeLayout Layout_hint;
   private RelativeLayout g_rl_title;
   EditText et_settings_input_word;
   private TextView g_ib_input;
   private int m_nVibrate;
   int m_nGameMode;
   int m_nPendingScoreState;
   String m_szRowText = " ";
   String m_szRowSubText = " ";
   String m_szWord = " ";
   String m_szLastChar = "";
   private String m_szLastInitialSound = "";
   String m_szSuccessText = "";
   int m_nRow = 0;
   int m_nMaxOutCount = 3;
   private int[] m_nOutCountImage = { R.drawable.n_img_common_life_01,
         R.drawable.n_img_common_life_02,
         R.drawable.n_img_common_life_03,
         R.drawable.n_img_common_life_04 };
   int[] m_imgStageResource = { R.drawable.back1, R.drawable.back2,
         R.drawable.back3, R.drawable.back4,
         R.color.back6, R.color.back4 };
   private int[] m_nWordPos = new int[1000];
   private String[] m_szWordIndexTextCode = new String[1000];
   private int[] m_nTempWordPos = new int[2000];
   private String[] m_szWordIndexText = new String[2000];
   byte m_cLastMark = 0;
   int[] m_nScores = new int[2];
   private int m_nScoreStage = 0;
   private int[] m_nLevelReceiptNum = new int[2];
   int m_nGameState = 0;
   int m_nOutCount = 0;
   int m_nWordCount = 0;
   private int m_nStartGrade = 0;
   int curPlayer = 0;
   private byte[] m_FirstFileArray = new byte[80001];
   private int[] m_nExistFirstPos = new int[2000];
   private int m_nUsedCount = 0;
   private int m_nLastWordType = 0;
   private int m_nLevel = 0;
   int m_nVersion = 0;
   private int m_nDataVersion = 0;
   private boolean bSound = false;
   boolean bScreenSound = false;
   int m_nUseHint = 0;
   int m_nBackImg = 0;
   private int[] m_nTypeNameNum = new int[4];
   private String[] m_szTypeNameText = new String[6];
   private int m_nTypeNum = 4;
   private boolean bChangingRule = false;
   private boolean bTypeFour = false;
   private boolean bTypeThree = false;
   private boolean bTypeFive = false;
   boolean m_bMyTurn = false;
   boolean g_btSuccess = false;
   private int m_nWordType = 0;
   int m_nGivenHintNum = -1;
   private int m_nGameLimitedTime = 120000;
   private int m_nTimeMode = 0;
   int m_nLimitedCount = 0;
   private int m_nLimitedSeconds = 0;
   private String[] ruInitialsKOR = { "\ub140", "\ub141", "\ub144", "\ub150", "\ub155", "\ub1e8", "\ub274", "\ub77c", "\ub77d",
         "\ub780", "\ub784", "\ub78c", "\ub78d", "\ub791", "\ub798", "\ub7ad", "\ub7b5", "\ub7c9", "\ub824",
         "\ub825", "\ub828", "\ub82c", "\ub834", "\ub835", "\ub839", "\ub840", "\ub85c", "\ub85d", "\ub860",
         "\ub871", "\ub8b0", "\ub8cc", "\ub8e1", "\ub8e8", "\ub958", "\ub959", "\ub95c", "\ub960", "\ub96d",
         "\ub975", "\ub984", "\ub985", "\ub989", "\ub9ac", "\ub9b0", "\ub9bc", "\ub9bd" };
   private String[] ruInitialsWord = { "\uc5ec", "\uc5ed", "\uc5f0", "\uc5fc", "\uc601", "\uc694", "\uc720", "\ub098", "\ub099",
         "\ub09c", "\ub0a0", "\ub0a8", "\ub0a9", "\ub0ad", "\ub0b4", "\ub0c9", "\uc57d", "\uc591", "\uc5ec",
         "\uc5ed", "\uc5f0", "\uc5f4", "\uc5fc", "\uc5fd", "\uc601", "\uc608", "\ub178", "\ub179", "\ub17c",
         "\ub18d", "\ub1cc", "\uc694", "\uc6a9", "\ub204", "\uc720", "\uc721", "\uc724", "\uc728", "\uc735",
         "\ub291", "\ub2a0", "\ub2a1", "\ub2a5", "\uc774", "\uc778", "\uc784", "\uc785" };
   private String[] m_szMissionChar = new String[20];
   private InputFilter koreanInputFilter = new KoreanInputFilter(this);
   View.OnKeyListener keyListener = new InputKeyListener(this);
   public Handler m_cHandler = new Handler(new BluetoothHandlerCallback(this));
   private BluetoothAdapter m_cBTAdapter = null;
   BluetoothConnection m_cBTConnection = null;
   DeviceListDialog m_cFindDialog = null;
   boolean m_bReGame = false;
   boolean showKeyboard = false;
   String m_szOppName = "";
   private boolean btWasEnabled = false;
   int resultCode = 0;
   private View.OnClickListener onKeyClickListener = new KeyClickListener(this);
   private View.OnClickListener onDialogClickListener = new DialogClickListener(this);
   private AdapterView.OnItemClickListener onItemClickListener = new RelayItemClickListener(this);

   // Used-word bookkeeping: 0 = check unused, 1 = mark used, 2 = clear all,
   // 5 = check temp word unused, 6 = add temp word
   private byte reviseFirstFileContent(int mode, int num) {
      if (num < 0) {
         num = 0;
      }

      try {
         switch (mode) {
         case 0:
            return (byte) (m_FirstFileArray[num] == '\b' ? 0 : 1);
         case 1:
            m_FirstFileArray[num] = '\b';
            return '\u0001';
         case 2:
            for (int i = 0; i < 80000; ++i) {
               m_FirstFileArray[i] = 0;
            }

            for (int i = 0; i < 2000; ++i) {
               m_nExistFirstPos[i] = 0;
            }

            return 1;
         case 5:
            for (int i = 0; i < m_nUsedCount + 1; ++i) {
               if (m_nExistFirstPos[i] == num) {
                  return 0;
               }
            }

            return 1;
         case 6:
            ++m_nUsedCount;
            m_nExistFirstPos[m_nUsedCount] = num;
            return 1;
         default:
            return 0;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return 0;
   }

   public static Activity getActivity() {
      return RelayBlue_Activity.sActivity;
   }

   private String turnBackTheLastChar(String szText, int nImage) {
      int nLength = szText.trim().length();

      try {
         m_szLastChar = szText.substring(nLength - 1, nLength);
         if (nImage == 0) {
            m_szLastInitialSound = getLastInitialSound(m_szLastChar);
         } else {
            m_szLastInitialSound = "";
         }

         if (m_szLastInitialSound.trim().length() > 0 && bChangingRule) {
            m_szSuccessText = m_szLastInitialSound;
         } else {
            m_szSuccessText = m_szLastChar;
         }
      } catch (Exception e) {
         e.printStackTrace();
         m_szLastChar = szText.substring(nLength - 1, nLength);
         m_szSuccessText = m_szLastChar;
      }

      m_szRowSubText = "";
      return m_szLastChar;
   }

   final void pronounceMyWordCertainly(String szWord, String szMean, String szReceipt) {
      String szTrimmed = szMean.trim();
      int nCheckCode;
      if (szTrimmed.length() < 1) {
         nCheckCode = 0;
      } else {
         // 1 when the meaning starts with an ASCII letter
         char cFirst = szTrimmed.substring(0, 1).charAt(0);
         nCheckCode = cFirst < '{' && cFirst > '`' || cFirst > '@' && cFirst < '[' ? 1 : 0;
      }

      if (m_nGameMode == 4) {
         if (szReceipt.length() < 1) {
            nCheckCode = 0;
            szReceipt = szTrimmed;
         } else {
            nCheckCode = 1;
         }
      } else {
         szReceipt = szTrimmed;
      }

      if (bSound) {
         if (nCheckCode == 0) {
            TtsHelper.speak(szWord, 0.9F, 1);
         } else {
            TtsHelper.speak(szReceipt, 1.0F, 0);
         }
      }
   }

   private void resetGame(boolean bMeFirst) {
      m_szLastChar = "";
      et_settings_input_word.setHint("");
      m_cAdapter.clear();
      if (gameTimer != null) {
         gameTimer.cancel();
      }

      try {
         InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
         imm.hideSoftInputFromWindow(et_settings_input_word.getWindowToken(), 0);
      } catch (Exception e) {
         e.printStackTrace();
      }

      reviseFirstFileContent(2, 0);

      if (m_nUseHint < 2) {
         m_nUseHint = 2;
         AppPrefs.setRelayPoint(m_nUseHint);
         SecurityFileManager.saveLevel(m_nUseHint);
      }

      g_ib_hint.setText(String.valueOf(m_nUseHint));

      m_nWordCount = 0;
      m_nGivenHintNum = -1;
      m_nGameState = 0;

      if (bMeFirst) {
         curPlayer = 1;
      } else {
         curPlayer = 0;
      }

      m_nScores[0] = 0;
      m_nScores[1] = 0;
      g_tv_score_my.setText("0");
      g_tv_score_other.setText("0");
      m_nOutCount = 0;
      reviseOutCount();
      m_nLimitedCount = 0;
      g_pb_keyboard_limited_time.setProgress(m_nLimitedCount);
      m_nScoreStage = m_nStartGrade;
      m_nLevelReceiptNum[0] = 0;
      m_nLevelReceiptNum[1] = 0;
      setRandomMission();
      resetMyRemainedTime();
   }

   private int[] getWordRange(String szWord) {
      int[] nRetCode = new int[2];

      for (int i = 0; i < m_szWordIndexTextCode.length; ++i) {
         if (szWord.compareTo(m_szWordIndexTextCode[i]) == 0) {
            nRetCode[0] = m_nWordPos[i] + 1;
            nRetCode[1] = m_nWordPos[i + 1];
            break;
         }
      }

      return nRetCode;
   }

   private int isSuccessful(String szChar) {
      int nResult = 0;
      String szCheckChar = m_szLastChar;
      String szFirst = szChar.substring(0, 1);
      if (m_nWordCount == 0) {
         m_szLastChar = szChar.substring(0, 1);
         szFirst = m_szLastChar;
         szCheckChar = m_szLastChar;
      }

      int nWordIdx;
      int nFound;
      if (!m_szLastChar.equals(szFirst)) {
         if (!m_szLastInitialSound.equals(szFirst)) {
            showWrongToast(3);
            return nResult;
         }

         String szInitial = m_szLastInitialSound;
         if (checkWordWithRule(szChar)) {
            int[] nRange = getWordRange(szInitial);
            int nWordPos = nRange[0];
            int nLimitedNum = nRange[1];
            if (nLimitedNum - nWordPos < 50) {
               nWordIdx = WordDataUtils.scanRelay1Forward(szChar, nWordPos, nLimitedNum);
            } else {
               nWordIdx = WordDataUtils.binarySearchRelay1(szChar, nWordPos, nLimitedNum);
            }

            if (nWordIdx < 1) {
               nFound = 0;
            } else {
               nFound = 1;
            }
         } else {
            nFound = 0;
            nWordIdx = 0;
         }
      } else if (checkWordWithRule(szChar)) {
         int[] nRange = getWordRange(szCheckChar);
         int nWordPos = nRange[0];
         int nLimitedNum = nRange[1];
         if (nLimitedNum - nWordPos < 50) {
            nWordIdx = WordDataUtils.scanRelay1Forward(szChar, nWordPos, nLimitedNum);
         } else {
            nWordIdx = WordDataUtils.binarySearchRelay1(szChar, nWordPos, nLimitedNum);
         }

         if (nWordIdx < 1) {
            nFound = 0;
         } else {
            nFound = 1;
         }
      } else {
         nFound = 0;
         nWordIdx = 0;
      }

      m_nLastWordType = 0;
      if (nFound == 0) {
         m_nLastWordType = getHintWordIdx(szChar);
         if (m_nLastWordType < 0) {
            m_nLastWordType = 0;
         } else {
            nResult = -1;
         }
      } else {
         nResult = nWordIdx;
      }

      return nResult;
   }

   private String loadReceiptFile(int nIdx, int nGrade) {
      String szRet = "";
      String path = AppContextHolder.getContext().getFilesDir().getPath();
      String szFileName = path + "/Zalrotro/korData/grade.dat";
      byte[] nValue = new byte[1];
      int nReceipt;

      try {
         RandomAccessFile file = new RandomAccessFile(szFileName, "r");
         file.seek(nIdx - 1);
         file.read(nValue, 0, 1);
         nReceipt = Integer.valueOf(new String(nValue, "KSC5601"));

         file.close();
      } catch (Exception e) {
         e.printStackTrace();
         nReceipt = 0;
      }

      return nReceipt <= nGrade ? WordDataUtils.readFirstDat(nIdx) : szRet;
   }

   final void setRandomMission() {
      int nRandom = new Random().nextInt(m_szMissionChar.length);
      m_szLastChar = m_szMissionChar[nRandom];
      m_szLastInitialSound = "";
      m_szSuccessText = m_szLastChar;
   }

   private void setWordTimer(int mode) {
      if (m_nWordLength > 5) {
         m_nSentTime = 50;
      } else {
         m_nSentTime = 200;
      }

      switch (mode) {
      case 1:
         m_nPendingScoreState = m_nScores[1];
         m_nWordTimer = (m_nWordLength + 1) * m_nSentTime;
         break;
      default:
         m_nPendingScoreState = m_nScores[1];
         m_nWordTimer = (m_nWordLength + 1) * m_nSentTime;
         break;
      }
      wordTimer = new WordCountDownTimer(this, m_nWordTimer, m_nSentTime);
   }

   final String giveHint() {
      String szHint = "0";
      int nCount = 1;

      for (; szHint.equals("0") && nCount < 9; ++nCount) {
         szHint = pickHintWord(nCount);
      }

      if (szHint != "0") {
         --m_nUseHint;
         AppPrefs.setRelayPoint(m_nUseHint);
         SecurityFileManager.saveLevel(m_nUseHint);
         g_ib_hint.setText(String.valueOf(m_nUseHint));
         passBtn.setText(getString(R.string.hintok));
         g_btSuccess = true;
      } else {
         g_btSuccess = false;
         passBtn.setText(getString(R.string.hintpass));
         if (gameTimer != null) {
            gameTimer.start();
         }

         szHint = "Cannot find word !";
      }

      Animation animation = AnimationUtils.loadAnimation(AppContextHolder.getContext(),
            R.anim.slide_in_down);
      Layout_hint.startAnimation(animation);
      Layout_hint.setVisibility(View.VISIBLE);

      TextView hintNumText = (TextView) findViewById(R.id.iv_hint_num);
      TextView hintMsgText = (TextView) findViewById(R.id.tv_hint_msg);
      hintNumText.setText(String.valueOf(m_nUseHint));

      hintMsgText.setText(szHint);

      return szHint;
   }

   private void submitMyAnswer(String szWord) {
      m_nGivenHintNum = -1;
      String szInput = szWord.trim().replaceAll(" ", "");
      if (szInput.length() >= 2) {
         int nWordIdx = isSuccessful(szInput);
         switch (nWordIdx) {
         case 0:
            WordDataUtils.playSoundClip(39, m_nVibrate, 1.0F);
            showWrongToast(2);
            ++m_nOutCount;
            reviseOutCount();
            et_settings_input_word.setText("");
            et_settings_input_word.setHint(m_szSuccessText);
            break;
         default:
            byte nUnused = reviseFirstFileContent(0, nWordIdx);

            if ((nWordIdx == -1 ? reviseFirstFileContent(5, m_nLastWordType) : nUnused) == 1) {
               if (!checkTypeNum(nWordIdx)) {
                  WordDataUtils.makeToast(m_szTypeNameText[m_nWordType], Toast.LENGTH_SHORT).show();
                  return;
               }

               m_szWord = szInput;
               m_szLastChar = turnBackTheLastChar(m_szWord, 0);
               m_nWordLength = m_szWord.length() * 10;
               setWordTimer(1);
               wordTimer.start();
               int nSendCode;
               if (nWordIdx == -1) {
                  switch (m_nGameMode) {
                  case 0:
                     m_szRowText = "[Temp word]";
                     break;
                  case 1:
                     m_szRowText = "[\uf9f6\u6642\u55ae\u8a9e]";
                     break;
                  case 2:
                     m_szRowText = "[" + m_szWord + "]";
                     break;
                  default:
                     m_szRowText = "[" + m_szWord + "]";
                     break;
                  }

                  nSendCode = m_nLastWordType + 300000;
                  reviseFirstFileContent(6, m_nLastWordType);
               } else {
                  reviseFirstFileContent(1, nWordIdx);
                  m_szRowText = getWordMeaning(nWordIdx);
                  nSendCode = 100000 + nWordIdx;
               }

               m_cLastMark = updateBookmark(nWordIdx);
               m_clRelayItems.add(new RelayRow(this, 1, m_nRow,
                     "  " + m_szWord + "  ", " " + m_szRowText + " ",
                     m_szRowSubText, getLevelImageId(), true, m_cLastMark));
               ++m_nRow;
               nextTurn(nWordIdx);
               String szSend = String.valueOf(nSendCode).trim() + szInput;
               boolean bSent = m_cBTConnection.write(szSend.getBytes());

               // retry until the word has been sent
               while (!bSent) {
                  bSent = m_cBTConnection.write(szSend.getBytes());
               }

               et_settings_input_word.setHint(getString(R.string.text_waiting));

               if (!m_clRelayItems.isEmpty()) {
                  relayList.setSelection(m_clRelayItems.size());
               }

               this.m_szWord = "";
               this.m_szRowText = "";
               this.m_szRowSubText = "";

               m_cAdapter.notifyDataSetChanged();
               et_settings_input_word.setText("");
               resetMyRemainedTime();
               return;
            }

            WordDataUtils.playSoundClip(31, m_nVibrate, 1.0F);
            showWrongToast(1);
            et_settings_input_word.setText("");
            break;
         }

         if (m_nOutCount > 2) {
            m_cBTConnection.write(("!" + m_szPlayerName).getBytes());
            showRanking(3);
         }
      }

   }

   private boolean checkTypeNum(int nIdx) {
      boolean bAllowed = true;
      if (!bTypeFour || !bTypeThree || !bTypeFive) {
         String path = AppContextHolder.getContext().getFilesDir().getPath();
         String szFileName = path + "/Zalrotro/korData/wordtype.dat";
         byte[] nType = new byte[1];

         try {
            RandomAccessFile file = new RandomAccessFile(szFileName, "r");
            file.seek(nIdx - 1);
            file.read(nType, 0, 1);
            m_nWordType = Integer.valueOf(new String(nType, "KSC5601"));
            file.close();
         } catch (Exception e) {
            e.printStackTrace();
            m_nWordType = 0;
         }

         switch (m_nWordType) {
         case 3:
            bAllowed = bTypeThree;
            break;
         case 4:
            bAllowed = bTypeFour;
            break;
         case 5:
            bAllowed = bTypeFive;
            break;
         case 9:
            bAllowed = bTypeFive;
            break;
         default:
            break;
         }
      }

      return bAllowed;
   }

   private boolean isWordTypeAllowed(int nIdx) {
      boolean bAllowed = true;
      if (!bTypeFour || !bTypeThree || !bTypeFive) {
         String path = AppContextHolder.getContext().getFilesDir().getPath();
         String szFileName = path + "/Zalrotro/korData/wordtype.dat";
         byte[] nType = new byte[1];
         int nWordType;

         try {
            RandomAccessFile file = new RandomAccessFile(szFileName, "r");
            file.seek(nIdx - 1);
            file.read(nType, 0, 1);
            nWordType = Integer.valueOf(new String(nType, "KSC5601"));
            file.close();
         } catch (Exception e) {
            e.printStackTrace();
            nWordType = 0;
         }

         switch (nWordType) {
         case 3:
            bAllowed = bTypeThree;
            break;
         case 4:
            bAllowed = bTypeFour;
            break;
         case 8:
            bAllowed = bTypeFive;
            break;
         case 9:
            bAllowed = bTypeFive;
            break;
         default:
            break;
         }
      }

      return bAllowed;
   }

   private int getHintWordIdx(String szWord) {
      int nGetWord;
      String szCheckChar = m_szLastChar;
      String szCheckWord = szWord.substring(0, 1);
      if (!m_szLastChar.equals(szCheckWord)) {
         szCheckChar = m_szLastInitialSound;
      }

      if (checkWordWithRule(szWord)) {
         int[] nIdxWordGet = getTempWordRange(szCheckChar);
         int nWordPos = nIdxWordGet[0];
         int nWordNum = nIdxWordGet[1];
         if (nWordNum - nWordPos < 50) {
            nGetWord = WordDataUtils.scanRelay2Forward(szWord, nWordPos, nWordNum);
         } else {
            nGetWord = WordDataUtils.binarySearchRelay2(szWord, nWordPos, nWordNum);
         }
      } else {
         nGetWord = -2;
      }

      return nGetWord;
   }

   private void loadSettings() {
      m_nUseHint = AppPrefs.getRelayPoint();
      if (m_nUseHint < 2) {
         m_nUseHint = 2;
         AppPrefs.setRelayPoint(m_nUseHint);
         SecurityFileManager.saveLevel(m_nUseHint);
      }

      g_ib_hint.setText(String.valueOf(m_nUseHint));

      if (GamePrefs.isUseSound()) {
         m_nVibrate = 1;
      } else {
         m_nVibrate = 0;
      }

      m_szPlayerName = GamePrefs.getNickName();
      m_nLevel = GamePrefs.getRelayBalloon();
      g_pb_keyboard_limited_time = (ProgressBar) findViewById(R.id.g_pb_keyboard_limited_time);
      m_nTimeMode = GamePrefs.getTimeMode();
      if (m_nTimeMode == 0) {
         m_nGameLimitedTime = 120000;
         m_nLimitedSeconds = 120;
      } else {
         m_nGameLimitedTime = 300000;
         m_nLimitedSeconds = 300;
      }

      m_nGameMode = GamePrefs.getWordLevel();
      m_nWordPos = WordDataUtils.readIndexList(10);
      m_szWordIndexTextCode = WordDataUtils.readCharList();
      m_nTempWordPos = WordDataUtils.readChar2IndexList();
      m_szWordIndexText = WordDataUtils.readChar2List();

      m_nStartGrade = 0;
      m_nScoreStage = m_nStartGrade;
      g_pb_keyboard_limited_time.setMax(m_nLimitedSeconds);

      reviseOutCount();
   }

   final int getLevelImageId() {
      int nLevel;
      if (m_nScoreStage > 9) {
         nLevel = 10;
      } else {
         nLevel = m_nScoreStage;
      }

      String szImgName = "n_img_relay_level0" + nLevel;
      if (m_nScoreStage > 10) {
         if (m_nScoreStage % 2 == 0) {
            szImgName = "speed1";
         } else {
            szImgName = "speed2";
         }
      }

      Resources r = this.getResources();
      return r.getIdentifier(szImgName, "drawable", this.getApplicationContext().getPackageName());
   }

   private void loadViews() {
      m_nDataVersion = GamePrefs.getDataVersion();
      if (m_nDataVersion != DATA_VERSION) {
         WordDataUtils.makeToast(this.getString(R.string.newdataversion), Toast.LENGTH_LONG).show();
      }

      m_szMissionChar = getResources().getStringArray(R.array.mission_char);
      m_szTypeNameText = getResources().getStringArray(R.array.word_type);
      g_ib_keyboard_key_hint = (ImageButton) findViewById(R.id.g_ib_keyboard_key_hint);
      g_ib_keyboard_key_enter = (ImageButton) findViewById(R.id.g_ib_keyboard_key_enter);
      g_tv_score_my = (TextView) findViewById(R.id.g_tv_score_my);
      g_tv_score_other = (TextView) findViewById(R.id.g_tv_score_other);
      g_iv_keyboard_out_count = (ImageView) findViewById(R.id.g_iv_keyboard_out_count);
      g_ib_hint = (TextView) findViewById(R.id.g_ib_hint);
      g_iv_score_turn_my = (ImageView) findViewById(R.id.g_iv_score_turn_my);
      g_iv_score_turn_other = (ImageView) findViewById(R.id.g_iv_score_turn_other);
      relayList = (ListView) findViewById(R.id.g_lv_relay);
      g_ib_input = (TextView) findViewById(R.id.g_ib_input);
      et_settings_input_word = (EditText) findViewById(R.id.et_settings_input_word);
      et_settings_input_word.setPrivateImeOptions("defaultInputmode=korean;");
      et_settings_input_word.setFilters(new InputFilter[] { koreanInputFilter });
      et_settings_input_word.setOnKeyListener(keyListener);
      m_ivBackImage = (ImageView) findViewById(R.id.back_image);

      m_nBackImg = GamePrefs.getBackColor();
      m_nBackImg %= 6;
      m_ivBackImage.setBackgroundResource(m_imgStageResource[m_nBackImg]);

      Layout_hint = (RelativeLayout) findViewById(R.id.hint_layout);
      g_rl_title = (RelativeLayout) findViewById(R.id.g_rl_title);
      passBtn = (Button) findViewById(R.id.pass_btn);
   }

   private void showRanking(int nResult) {
      int nScore = this.m_nScores[1];
      int[] nDims = new int[] { 5, 2 };
      String[][] strRanking = (String[][]) Array.newInstance(String.class, nDims);
      String szName = this.m_szPlayerName;
      this.m_szLastChar = "";
      this.m_nRow = 0;
      this.m_bReGame = false;
      if (nResult == 1) {
         nScore = this.m_nScores[0];
         szName = this.m_szOppName;
      }

      this.m_nGameState = 1;
      if (this.gameTimer != null) {
         this.gameTimer.cancel();
      }

      this.m_nOutCount = 0;
      this.m_nLimitedCount = 0;

      String szRankKey = GamePrefs.getTotalScore();
      WordDataUtils.updateRankTable(szRankKey, szName, nScore);
      String[][] rankTable = WordDataUtils.updateRankTable(szRankKey, szName, nScore);
      Intent intent = new Intent();
      intent.setClass(AppContextHolder.getContext(), Ranking_Activity.class);
      intent.putExtra("extras_dialog_type", 5);
      intent.putExtra("extras_game_myscore",
            String.valueOf(this.m_nScores[1]));
      intent.putExtra("extras_dialog_ranking_mode", 0);
      intent.putExtra("extras_game_result", nResult);
      intent.putExtra("rank_0_name", rankTable[0][0]);
      intent.putExtra("rank_0_score", rankTable[0][2]);
      intent.putExtra("rank_1_name", rankTable[1][0]);
      intent.putExtra("rank_1_score", rankTable[1][2]);
      intent.putExtra("rank_2_name", rankTable[2][0]);
      intent.putExtra("rank_2_score", rankTable[2][2]);
      intent.putExtra("rank_3_name", rankTable[3][0]);
      intent.putExtra("rank_3_score", rankTable[3][2]);
      intent.putExtra("rank_4_name", rankTable[4][0]);
      intent.putExtra("rank_4_score", rankTable[4][2]);
      intent.putExtra("high_score", false);
      this.startActivityForResult(intent, 5);
      String szRankText = "";

      for (int i = 0; i < 5; ++i) {
         szRankText = szRankText + rankTable[i][0] + rankTable[i][1];
      }

   }

   private int[] getTempWordRange(String szChar) {
      int[] nRange = new int[2];

      try {
         for (int i = 0; i < m_szWordIndexText.length; ++i) {
            if (szChar.compareTo(m_szWordIndexText[i]) == 0) {
               nRange[0] = m_nTempWordPos[i];
               nRange[1] = m_nTempWordPos[i + 1] + 1;
               break;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return nRange;
   }

   private void showWrongToast(int nType) {
      int errorToast = R.string.relay_toast_wrong;
      switch (nType) {
      case 1:
         errorToast = R.string.relay_toast_duplicate;
         WordDataUtils.playSoundClip(2, m_nVibrate, 1.0F);
         break;
      case 2:
         WordDataUtils.playSoundClip(2, m_nVibrate, 1.0F);
         break;
      case 3:
         errorToast = R.string.not_found;
         WordDataUtils.playSoundClip(2, m_nVibrate, 1.0F);
         break;
      case 4:
         errorToast = R.string.relay_toast_no;
         WordDataUtils.playSoundClip(2, m_nVibrate, 1.0F);
         break;
      default:
         break;
      }

      WordDataUtils.makeToast(getString(errorToast), Toast.LENGTH_SHORT).show();
   }

   private int nextTurn(int mWord) {
      this.m_nLevelReceiptNum[this.curPlayer]++;
      if (this.m_nLevelReceiptNum[this.curPlayer] >= WORDS_PER_GRADE
            && this.curPlayer == 1) {
         this.m_nLevelReceiptNum[this.curPlayer] = 0;
         ++this.m_nScoreStage;
         if (this.m_nScoreStage > 30) {
            this.m_nScoreStage = 30;
         }

         WordDataUtils.playSoundClip(5, this.m_nVibrate, 1.0F);
         this.et_settings_input_word.setHint(this.getString(R.string.gradeup));
      }

      this.curPlayer = (this.curPlayer + 1) % 2;
      reviseOutCount();
      return 1;
   }

   private String getLastInitialSound(String szChar) {
      for (int i = 0; i < ruInitialsKOR.length; ++i) {
         if (szChar.equals(ruInitialsKOR[i])) {
            return ruInitialsWord[i];
         }
      }

      return "";
   }

   final void reviseOutCount() {
      if (this.m_nOutCount <= 3) {
         this.g_iv_keyboard_out_count.setImageBitmap(null);
         this.g_iv_keyboard_out_count
               .setImageResource(this.m_nOutCountImage[this.m_nOutCount]);
      }

   }

   final void tickProgress() {
      this.g_pb_keyboard_limited_time = (ProgressBar) this
            .findViewById(R.id.g_pb_keyboard_limited_time);
      if (this.m_nLimitedCount < this.m_nLimitedSeconds) {
         ++this.m_nLimitedCount;
         this.g_pb_keyboard_limited_time.setProgress(this.m_nLimitedCount);
         if (this.m_nLimitedCount == this.m_nLimitedSeconds - 30) {
            this.animateInputButton(0);
         }
      }

   }

   private boolean checkWordWithRule(String szChar) {
      boolean bMatch = false;
      if (m_nWordCount == 0) {
         m_szLastChar = szChar.substring(0, 1);
      }

      String szCheckChar = szChar.substring(0, 1);
      if (m_szLastChar.equals(szCheckChar) || m_szLastInitialSound.equals(szCheckChar)) {
         bMatch = true;
      }

      return bMatch;
   }

   private String getWordMeaning(int nIdx) {
      String szWordMean = "";
      this.m_szRowSubText = "";
      switch (this.m_nGameMode) {
      case 0:
         szWordMean = WordDataUtils.readWordData(nIdx, 1);
         if (szWordMean.length() < 1) {
            szWordMean = "...";
         }
         break;
      case 1:
         szWordMean = WordDataUtils.readWordData(nIdx, 2);
         if (szWordMean.length() < 1) {
            szWordMean = "...";
         }
         break;
      case 2:
         szWordMean = WordDataUtils.readWordData(nIdx, 3);
         break;
      case 3:
         szWordMean = this.m_szWord;
         break;
      case 4:
         szWordMean = WordDataUtils.readWordData(nIdx, 3);
         this.m_szRowSubText = WordDataUtils.readWordData(nIdx, 1);
         break;
      case 5:
         szWordMean = WordDataUtils.readWordData(nIdx, 3);
         this.m_szRowSubText = WordDataUtils.readWordData(nIdx, 2);
         break;
      default:
         break;
      }

      return szWordMean;
   }

   private void showExitDialog() {
      try {
         Intent intent = new Intent();
         intent.setClass(AppContextHolder.getContext(), Exit_Activity.class);
         intent.putExtra("extras_dialog_type", 2);
         this.startActivityForResult(intent, 2);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private void connectDevice(String address) {
      // Get the BluetoothDevice object
      BluetoothDevice device = this.m_cBTAdapter.getRemoteDevice(address);
      // Attempt to connect to the device
      this.m_cBTConnection.connect(device);
   }

   private void animateInputButton(int nType) {
      Animation animation;
      switch (nType) {
      case 0:
         animation = AnimationUtils.loadAnimation(applicationContext,
               R.anim.size_ani);
         g_ib_keyboard_key_hint.startAnimation(animation);
         break;
      default:
         break;
      }

   }

   private int getLayoutForType() {
      int nLayoutResId;
      switch (this.m_nLevel) {
      case 1:
         nLayoutResId = R.layout.relay_row_type_2;
         break;
      case 2:
         nLayoutResId = R.layout.relay_row_type_3;
         break;
      default:
         nLayoutResId = R.layout.relay_row_type_1;
         break;
      }

      return nLayoutResId;
   }

   private void startBluetooth(int nRequest) {
      if (this.m_cBTConnection == null) {
         this.m_cBTConnection = new BluetoothConnection(this.m_cHandler);
         if (this.m_cBTConnection != null
               && this.m_cBTConnection.getState() == BluetoothConnection.STATE_NONE) {
            this.m_cBTConnection.start();
         }
      }

      this.m_clDeviceList = new ArrayList<>();
      this.m_cFindDialog = new DeviceListDialog(this,
            this.onKeyClickListener, this.onDialogClickListener,
            this.m_clDeviceList);
      this.m_cFindDialog.show();
   }

   final void resetMyRemainedTime() {
      this.m_nLimitedCount = 0;
      this.g_pb_keyboard_limited_time.setProgress(this.m_nLimitedCount);
      switch (this.curPlayer) {
      default:
         this.showTurnIndicator(0);
         if (this.gameTimer != null) {
            this.gameTimer.cancel();
         }
         break;
      case 1:
         this.showTurnIndicator(1);
         if (this.m_nWordCount != 0 && this.m_nTimeMode == 0) {
            this.gameTimer.start();
         }
         break;
      }

   }

   private void showTurnIndicator(int nTurn) {
      switch (nTurn) {
      default:
         g_iv_score_turn_other.setVisibility(View.VISIBLE);
         g_iv_score_turn_my.setVisibility(View.INVISIBLE);
         et_settings_input_word.setHint("Waiting...");
         this.m_bMyTurn = false;

         try {
            InputMethodManager imm = (InputMethodManager) this
                  .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(et_settings_input_word.getWindowToken(),
                  0);
         } catch (Exception e) {
            e.printStackTrace();
         }
         break;
      case 1:
         g_iv_score_turn_other.setVisibility(View.INVISIBLE);
         g_iv_score_turn_my.setVisibility(View.VISIBLE);
         et_settings_input_word.setHint(m_szSuccessText);
         this.m_bMyTurn = true;
         if (this.showKeyboard) {
            try {
               InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
               imm.showSoftInput(et_settings_input_word, 0);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         break;
      }

   }

   private String pickHintWord(int nGrade) {
      Random random = new Random();
      int[] nWordRange = getWordRange(this.m_szLastChar);
      int nWordPos = nWordRange[0];
      int nLimitedNum = nWordRange[1];
      int nSpan = nLimitedNum - nWordPos;
      int nTried;
      int nPos;
      if (nLimitedNum - nWordPos < 1) {
         nTried = nSpan;
         nPos = 0;
      } else {
         nPos = random.nextInt(nLimitedNum - nWordPos) + nWordPos;
         nTried = 0;
      }

      this.isWordTypeAllowed(nPos);
      while (nTried < nSpan) {
         byte nWordExist = this.reviseFirstFileContent(0, nPos);
         boolean bTypeOk = this.isWordTypeAllowed(nPos);
         String szReceipt = this.loadReceiptFile(nPos, nGrade);
         if (nWordExist == 1 && szReceipt.length() > 0 && bTypeOk) {
            return WordDataUtils.readRelayLine(nPos, 1);
         }

         ++nTried;
         if (++nPos > nLimitedNum) {
            nPos = nWordPos;
         }
      }

      // retry with the initial-sound substitute of the last character
      if (this.m_szLastInitialSound.length() >= 1 && bChangingRule) {
         int[] nRange = this.getWordRange(this.m_szLastInitialSound);
         int nStart = nRange[0];
         int nEnd = nRange[1];
         int nSpan2 = nEnd - nStart;
         if (nEnd - nStart >= 1) {
            int nPos2 = random.nextInt(nEnd - nStart) + nStart;
            this.isWordTypeAllowed(nPos2);
            int nTried2 = 0;
            while (nTried2 < nSpan2) {
               byte nWordExist = this.reviseFirstFileContent(0, nPos2);
               boolean bTypeOk = this.isWordTypeAllowed(nPos2);
               String szReceipt = this.loadReceiptFile(nPos2, nGrade);
               if (nWordExist == 1 && szReceipt.length() > 0 && bTypeOk) {
                  return WordDataUtils.readRelayLine(nPos2, 1);
               }

               ++nTried2;
               ++nPos2;
               if (nPos2 > nEnd) {
                  nPos2 = nStart;
               }
            }

            return "0";
         }
      }

      return "0";
   }

   private void initBluetooth() {
      this.m_cBTAdapter = BluetoothAdapter.getDefaultAdapter();

      if (this.m_cBTAdapter.isEnabled()) {
         this.btWasEnabled = true;
      }

      this.requestDiscoverable();
   }

   // Reads and increments the bookmark counter of a word
   private byte updateBookmark(int nIdx) {
      byte nCount = 100;
      int nPos = 1;
      String path = AppContextHolder.getContext().getFilesDir().getPath();
      String szFileName = path + "/Zalrotro/wordDir/bookmark.idx";
      byte[] nValue = new byte[1];
      if (nIdx >= 1) {
         nPos = nIdx;
      }

      RandomAccessFile file;
      try {
         file = new RandomAccessFile(szFileName, "rw");
         file.seek(nPos);
         file.read(nValue, 0, 1);
         if (nValue[0] <= 100) {
            nCount = nValue[0];
         }
      } catch (Exception e) {
         e.printStackTrace();
         return 0;
      }

      try {
         file.seek(nPos);
         file.write(nCount + 1);
         file.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      return nCount;
   }

   private void requestDiscoverable() {
      if (this.m_cBTAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
         Intent discoverableIntent = new Intent();
         discoverableIntent
               .setAction(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
         discoverableIntent.putExtra(
               BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 3600);
         this.startActivityForResult(discoverableIntent, 16);
      } else {
         this.startBluetooth(15);
      }

   }

   private void loadWordTypeFlags() {
      String szWordTypeCheck = GamePrefs.getGameRule();

      try {
         for (int i = 0; i < m_nTypeNum; ++i) {
            String szFlag = szWordTypeCheck.substring(i, i + 1);
            this.m_nTypeNameNum[i] = Integer.valueOf(szFlag);
         }
      } catch (Exception e) {
         e.printStackTrace();
         this.m_nTypeNameNum[0] = 1;
      }

      if (this.m_nTypeNameNum[0] == 1) {
         this.bChangingRule = true;
      }

      if (this.m_nTypeNameNum[1] == 1) {
         this.bTypeThree = true;
      }

      if (this.m_nTypeNameNum[2] == 1) {
         this.bTypeFour = true;
      }

      if (this.m_nTypeNameNum[3] == 1) {
         this.bTypeFive = true;
      }

   }

   public void setResultCode(int nResultCode) {
      this.resultCode = nResultCode;
   }

   @Override
   public void finish() {
      super.finish();
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == 16) {
         if (3600 == resultCode) {
            this.startBluetooth(15);
         } else {
            this.finish();
         }
      }

      if (resultCode == RESULT_OK) {
         switch (requestCode) {
         case 2:
            this.m_cBTConnection.write("^".getBytes());
            this.finish();
            break;
         case 5:
            boolean pointDialog = data.getBooleanExtra("point_dialog", false);
            if (pointDialog) {
               this.m_cBTConnection.write("@".getBytes());
               Intent intent = new Intent();
               intent.putExtra("point_dialog", true);
               this.setResult(RESULT_CANCELED, intent);
               this.finish();
               break;
            }

            this.m_bReGame = true;
            this.m_cBTConnection.write("#".getBytes());
            this.resetGame(this.m_bReGame);
            break;
         default:
            break;
         }
      } else {
         switch (requestCode) {
         case 5:
            int isFinished;
            if (data != null) {
               isFinished = data.getIntExtra("relay_finish", 0);
            } else {
               isFinished = 0;
            }

            if (isFinished == 0) {
               this.m_cBTConnection.write("@".getBytes());
               this.finish();
            } else if (1 == isFinished) {
               Ranking_Activity.rankingActivity.finish();
               WordDataUtils.makeToast(
                     this.m_szOppName
                           + this.getString(R.string.relay_toast_multi_finish),
                     Toast.LENGTH_SHORT).show();
               this.finish();
            } else {
               WordDataUtils.makeToast(
                     this.m_szOppName
                           + this.getString(R.string.relay_toast_multi_restart),
                     Toast.LENGTH_SHORT).show();
               this.resetGame(this.m_bReGame);
            }
            break;
         default:
            break;
         }
      }

   }

   @Override
   protected void onCreate(Bundle arg0) {
      setTheme(R.style.Theme_TypeA);
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      super.onCreate(arg0);

      m_nVersion = getIntent().getExtras().getInt("version");

      setContentView(R.layout.relayblue_activity);

      if (m_nVersion > 14) {
         if (TtsHelper.isGoogleTtsInstalled()) {
            bSound = true;
            ZalrotroApplication.getInstance().initTts();
         } else {
            bSound = false;
         }
      }
      applicationContext = AppContextHolder.getContext();
      RelayBlue_Activity.sActivity = this;

      loadViews();
      loadSettings();
      loadWordTypeFlags();

      m_clRelayItems = new ArrayList<>();
      m_cAdapter = new RelayAdapter(this, getApplicationContext(),
            getLayoutForType(), m_clRelayItems);
      relayList.setAdapter(m_cAdapter);
      relayList.setOnItemClickListener(onItemClickListener);
      Animation_translate_aftertask_to_righttask = AnimationUtils
            .loadAnimation(getApplicationContext(),
                  R.anim.translate_left_slow);
      Animation_translate_aftertask_to_righttask
            .setAnimationListener(new SlideAnimationListener(this));
      initBluetooth();

      m_nRow = 0;
      reviseFirstFileContent(2, 0);

      gameTimer = new GameCountDownTimer(this, m_nGameLimitedTime, 1000L);
      shakeTimer = new ShakeCountDownTimer(this, 300L, 100L);

      g_ib_keyboard_key_enter.setOnClickListener(new EnterClickListener(
            this));
      g_ib_keyboard_key_hint.setOnClickListener(new HintClickListener(this));

      passBtn.setOnClickListener(new PassClickListener(this));

      g_rl_title.setOnClickListener(new TitleClickListener(this));
      g_ib_input.setOnClickListener(new InputClickListener(this));

   }

   @Override
   protected void onDestroy() {

      ViewCleaner
            .clean(this.getWindow().getDecorView());
      this.m_cAdapter.clear();
      if (this.gameTimer != null) {
         this.gameTimer.cancel();
         this.gameTimer = null;
      }

      if (this.shakeTimer != null) {
         this.shakeTimer.cancel();
         this.shakeTimer = null;
      }

      System.gc();

      this.m_cAdapter = null;
      if (this.m_cBTConnection != null) {
         this.m_cBTConnection.stop();
         if (!this.btWasEnabled) {
            this.m_cBTAdapter.disable();
         }
      }

      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      if (this.m_nGameState == 1) {
         return false;
      } else {
         if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!this.showKeyboard && this.m_nWordCount == 0) {
               this.finish();
            }

            if (this.m_nWordCount == 0) {
               if (this.m_cBTConnection != null) {
                  this.m_cBTConnection.write("^".getBytes());
               }

               this.finish();
            } else {
               this.showExitDialog();
               return true;
            }
         }

         return super.onKeyDown(keyCode, event);
      }
   }

   @Override
   protected void onPause() {
      super.onPause();
   }

   @Override
   protected void onResume() {
      super.onResume();
      this.et_settings_input_word.setHint(this.m_szSuccessText);
   }

   /**
    * One row of the relay list. Speaker 0 is the other phone and 1 this player; `number` is the
    * row number, and `mode` the play count of the player's word from bookmark.idx.
    */
   static class RelayRow {
      private int speaker;
      private int number;
      private String word;
      private String meaning;
      private String sentence;
      private int imageRes;
      private boolean active;
      private int mode;

      RelayRow(RelayBlue_Activity activity, int speaker, int number, String word,
            String meaning, String sentence, int imageRes, boolean active, int mode) {
         this.speaker = speaker;
         this.number = number;
         this.word = word;
         this.meaning = meaning;
         this.sentence = sentence;
         this.imageRes = imageRes;
         this.active = active;
         this.mode = mode;
      }

      int getSpeaker() {
         return speaker;
      }

      int getNumber() {
         return number;
      }

      boolean isActive() {
         return active;
      }

      int getMode() {
         return mode;
      }

      String getWord() {
         return word;
      }

      String getMeaning() {
         return meaning;
      }

      String getSentence() {
         return sentence;
      }

      int getImageRes() {
         return imageRes;
      }
   }

   /**
    * Shows the other phone's rows with the *0 views and this player's rows with the *1 views of
    * the row layout. The meaning of the row whose number is `m_nGivenHintNum` is marked selected.
    */
   static class RelayAdapter extends ArrayAdapter {
      private RelayBlue_Activity activity;
      private int resource;
      private ArrayList<RelayRow> items;
      private LayoutInflater inflater;

      RelayAdapter(RelayBlue_Activity activity, Context context, int resource, ArrayList items) {
         super(context, resource, items);
         this.activity = activity;
         this.resource = resource;
         this.items = items;
         inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      }

      @Override
      public int getCount() {
         return items.size();
      }

      @Override
      public Object getItem(int position) {
         return items.get(position);
      }

      @Override
      public int getPosition(Object item) {
         return items.lastIndexOf(item);
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         View row;
         if (convertView == null) {
            row = inflater.inflate(resource, null);
         } else {
            row = convertView;
         }
         RelayRow entry = items.get(position);
         if (entry != null) {
            ImageView comImage = (ImageView) row.findViewById(R.id.comimage);
            ((ImageView) row.findViewById(R.id.word_image)).setVisibility(View.GONE);
            ((ImageView) row.findViewById(R.id.word_imagecom)).setVisibility(View.GONE);
            switch (entry.getSpeaker()) {
            case 0: {
               // the other phone's word
               comImage.setVisibility(View.VISIBLE);
               ((TextView) row.findViewById(R.id.insertitem1)).setVisibility(View.INVISIBLE);
               ((TextView) row.findViewById(R.id.sol1)).setVisibility(View.INVISIBLE);
               ((TextView) row.findViewById(R.id.sentence1)).setVisibility(View.GONE);
               TextView sentenceView = (TextView) row.findViewById(R.id.sentence0);
               TextView wordView = (TextView) row.findViewById(R.id.insertitem0);
               wordView.setVisibility(View.VISIBLE);
               TextView meaningView = (TextView) row.findViewById(R.id.sol0);
               if (entry.getSentence().length() > 0) {
                  sentenceView.setVisibility(View.VISIBLE);
                  sentenceView.setText(entry.getSentence());
               } else {
                  sentenceView.setVisibility(View.GONE);
               }
               meaningView.setVisibility(View.VISIBLE);
               meaningView.setSelected(activity.m_nGivenHintNum == entry.getNumber());
               comImage.setImageResource(entry.isActive() ? entry.getImageRes()
                     : R.drawable.n_img_relay_saojeng);
               meaningView.setText(entry.getMeaning());
               wordView.setText(entry.getWord());
               wordView.setTextColor(Color.BLACK);
               break;
            }
            case 1: {
               // this player's word
               comImage.setVisibility(View.INVISIBLE);
               ((TextView) row.findViewById(R.id.insertitem0)).setVisibility(View.INVISIBLE);
               ((TextView) row.findViewById(R.id.sol0)).setVisibility(View.INVISIBLE);
               ((TextView) row.findViewById(R.id.sentence0)).setVisibility(View.GONE);
               TextView sentenceView = (TextView) row.findViewById(R.id.sentence1);
               TextView wordView = (TextView) row.findViewById(R.id.insertitem1);
               wordView.setVisibility(View.VISIBLE);
               TextView meaningView = (TextView) row.findViewById(R.id.sol1);
               if (entry.getSentence().length() > 0) {
                  sentenceView.setVisibility(View.VISIBLE);
                  sentenceView.setText(entry.getSentence());
               } else {
                  sentenceView.setVisibility(View.GONE);
               }
               meaningView.setVisibility(View.VISIBLE);
               meaningView.setText(entry.getMeaning());
               meaningView.setSelected(activity.m_nGivenHintNum == entry.getNumber());
               wordView.setText(entry.getWord());
               wordView.setTextColor(entry.isActive() ? Color.BLACK : 0xffc0c0c0);
               break;
            }
            default:
               break;
            }
         }
         return row;
      }
   }

   static class SlideAnimationListener implements Animation.AnimationListener {
      SlideAnimationListener(RelayBlue_Activity activity) {
      }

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
    * Typing closes the hint panel. Input is held to 20 characters and taken only on this
    * player's turn of a running game.
    */
   static class KoreanInputFilter implements InputFilter {
      private RelayBlue_Activity activity;

      KoreanInputFilter(RelayBlue_Activity activity) {
         this.activity = activity;
      }

      @Override
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend) {
         if (activity.Layout_hint.getVisibility() == View.VISIBLE) {
            activity.Layout_hint.setVisibility(View.INVISIBLE);
         }

         if (activity.et_settings_input_word.length() < 20 && activity.m_bMyTurn
               && activity.m_nGameState == 0) {
            return null;
         }
         return "";
      }
   }

   /** The Enter key of the keyboard sends the typed word on this player's turn. */
   static class InputKeyListener implements View.OnKeyListener {
      private RelayBlue_Activity activity;

      InputKeyListener(RelayBlue_Activity activity) {
         this.activity = activity;
      }

      @Override
      public boolean onKey(View view, int keyCode, KeyEvent event) {
         boolean enterReleased = keyCode == KeyEvent.KEYCODE_ENTER
               && event.getAction() == KeyEvent.ACTION_UP;
         if (!enterReleased) {
            return false;
         }
         if (activity.m_bMyTurn) {
            activity.submitMyAnswer(activity.et_settings_input_word.getText().toString());
         }
         return true;
      }
   }

   /**
    * Handles what the BluetoothConnection reports: the connection starts the game (the phone that
    * chose the device plays first), the peer's name, failures, and the peer's messages: a word
    * ("1" + dictionary index or "3" + temp-word index, five digits, then the word), "!" + name
    * when the peer has lost, "^" when it left the game, "@" when it quit from the ranking and "#"
    * when it asks for a rematch.
    */
   static class BluetoothHandlerCallback implements Handler.Callback {
      private RelayBlue_Activity activity;

      BluetoothHandlerCallback(RelayBlue_Activity activity) {
         this.activity = activity;
      }

      @Override
      public boolean handleMessage(Message msg) {
         switch (msg.what) {
         case BluetoothConnection.MESSAGE_STATE_CHANGE:
            if (msg.arg1 == BluetoothConnection.STATE_CONNECTED) {
               if (activity.m_cFindDialog != null && activity.m_cFindDialog.isShowing()) {
                  activity.m_cFindDialog.dismiss();
               }
               activity.resetGame(msg.arg2 == 1);
            }
            break;
         case BluetoothConnection.MESSAGE_DEVICE_NAME:
            activity.m_szOppName = (String) msg.obj;
            break;
         case BluetoothConnection.MESSAGE_TOAST:
            WordDataUtils.makeToast(activity.getString(msg.arg1), Toast.LENGTH_SHORT).show();
            break;
         case BluetoothConnection.MESSAGE_READ:
            readMessage(new String((byte[]) msg.obj, 0, msg.arg1));
            break;
         default:
            break;
         }
         return true;
      }

      private void readMessage(String szRead) {
         if (szRead.length() < 1) {
            return;
         }

         switch (szRead.charAt(0)) {
         case '!':
            activity.m_szOppName = szRead.substring(1);
            activity.showRanking(0);
            break;
         case '^':
            WordDataUtils.makeToast(activity.m_szOppName
                  + activity.getString(R.string.relay_toast_multi_finish), Toast.LENGTH_SHORT).show();
            activity.finish();
            break;
         case '@':
            closeRanking(1);
            break;
         case '#':
            closeRanking(2);
            break;
         default:
            playOtherWord(szRead);
            break;
         }
      }

      // Ends this side's ranking popup with the relay_finish value that onActivityResult reads.
      private void closeRanking(int nFinish) {
         Activity ranking = Ranking_Activity.rankingActivity;
         if (activity.m_nGameState == 1 && ranking != null) {
            Intent data = new Intent();
            data.putExtra("relay_finish", nFinish);
            ranking.setResult(RESULT_CANCELED, data);
            ranking.finish();
         }
      }

      private void playOtherWord(String szRead) {
         int nCode = Integer.parseInt(szRead.substring(0, 6));
         String szWord = szRead.substring(6);
         int nWordIdx;
         activity.m_szWord = szWord;
         activity.m_szLastChar = activity.turnBackTheLastChar(szWord, 0);
         if (nCode >= 300000) {
            nWordIdx = -1;
            activity.reviseFirstFileContent(6, nCode - 300000);
            activity.m_szRowText = "[" + szWord + "]";
         } else {
            nWordIdx = nCode - 100000;
            activity.reviseFirstFileContent(1, nWordIdx);
            activity.m_szRowText = activity.getWordMeaning(nWordIdx);
         }

         activity.m_nScores[0] += szWord.length() * 10;
         activity.g_tv_score_other.setText(String.valueOf(activity.m_nScores[0]));
         activity.m_clRelayItems.add(new RelayRow(activity, 0, activity.m_nRow,
               "  " + szWord + "  ", " " + activity.m_szRowText + " ",
               activity.m_szRowSubText, activity.getLevelImageId(), true, 0));
         ++activity.m_nRow;
         ++activity.m_nWordCount;
         activity.nextTurn(nWordIdx);
         activity.relayList.setSelection(activity.m_clRelayItems.size());
         activity.m_szWord = "";
         activity.m_szRowText = "";
         activity.m_szRowSubText = "";
         activity.m_cAdapter.notifyDataSetChanged();
         activity.resetMyRemainedTime();
      }
   }

   /** The Scan and Cancel buttons of the device dialog. */
   static class KeyClickListener implements View.OnClickListener {
      private RelayBlue_Activity activity;

      KeyClickListener(RelayBlue_Activity activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(View view) {
         switch (view.getId()) {
         case R.id.btn_device_scan:
            activity.m_cFindDialog.doDiscovery();
            break;
         case R.id.btn_device_cancel:
            // the connection keeps listening for the other phone
            activity.m_cFindDialog.dismiss();
            break;
         default:
            break;
         }
      }
   }

   /** A device row ("name\naddress") of the device dialog: connects to that address. */
   static class DialogClickListener implements View.OnClickListener {
      private RelayBlue_Activity activity;

      DialogClickListener(RelayBlue_Activity activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(View view) {
         String info = ((TextView) view).getText().toString();
         String address = info.substring(info.length() - 17);
         activity.m_cFindDialog.dismiss();
         activity.connectDevice(address);
      }
   }

   /** A tap on a row selects it and speaks its word. */
   static class RelayItemClickListener implements AdapterView.OnItemClickListener {
      private RelayBlue_Activity activity;

      RelayItemClickListener(RelayBlue_Activity activity) {
         this.activity = activity;
      }

      @Override
      public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
         RelayRow row = (RelayRow) activity.m_clRelayItems.get(position);
         activity.m_nGivenHintNum = row.getNumber();
         if (activity.m_nVersion > 14) {
            activity.pronounceMyWordCertainly(row.getWord(), row.getMeaning(), row.getSentence());
         }
         activity.m_cAdapter.notifyDataSetChanged();
      }
   }

   /**
    * The time limit of this player's turn: running out costs an out, and the third one loses the
    * game.
    */
   static class GameCountDownTimer extends CountDownTimer {
      private RelayBlue_Activity activity;

      GameCountDownTimer(RelayBlue_Activity activity, long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
         this.activity = activity;
      }

      @Override
      public void onFinish() {
         ++activity.m_nOutCount;
         activity.reviseOutCount();
         if (activity.m_nOutCount > 2) {
            activity.m_cBTConnection.write(("!" + activity.m_szPlayerName).getBytes());
            activity.showRanking(3);
         } else {
            activity.resetMyRemainedTime();
         }
      }

      @Override
      public void onTick(long millisUntilFinished) {
         activity.tickProgress();
      }
   }

   /** The short pause after the Hint button before the hint is shown. */
   static class ShakeCountDownTimer extends CountDownTimer {
      private RelayBlue_Activity activity;

      ShakeCountDownTimer(RelayBlue_Activity activity, long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
         this.activity = activity;
      }

      @Override
      public void onFinish() {
         activity.giveHint();
         activity.et_settings_input_word.setHint(activity.m_szSuccessText);
      }

      @Override
      public void onTick(long millisUntilFinished) {
      }
   }

   /** Counts this player's word points up on the score, then adds them to it. */
   static class WordCountDownTimer extends CountDownTimer {
      private RelayBlue_Activity activity;

      WordCountDownTimer(RelayBlue_Activity activity, long millisInFuture, long countDownInterval) {
         super(millisInFuture, countDownInterval);
         this.activity = activity;
      }

      @Override
      public void onFinish() {
         activity.m_nScores[1] += activity.m_nWordLength;
         activity.g_tv_score_my.setText(String.valueOf(activity.m_nScores[1]));
      }

      @Override
      public void onTick(long millisUntilFinished) {
         ++activity.m_nPendingScoreState;
         activity.g_tv_score_my.setText(String.valueOf(activity.m_nPendingScoreState));
      }
   }

   static class EnterClickListener implements View.OnClickListener {
      private RelayBlue_Activity activity;

      EnterClickListener(RelayBlue_Activity activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(View view) {
         activity.submitMyAnswer(activity.et_settings_input_word.getText().toString());
      }
   }

   /** Asks for a hint on this player's turn, which costs a hint once one is found. */
   static class HintClickListener implements View.OnClickListener {
      private RelayBlue_Activity activity;

      HintClickListener(RelayBlue_Activity activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(View view) {
         if (!activity.m_bMyTurn || activity.m_nGameState != 0) {
            return;
         }
         if (activity.m_nUseHint > 0) {
            activity.et_settings_input_word.setHint("Waiting...");
            if (activity.gameTimer != null) {
               activity.gameTimer.cancel();
            }
            activity.shakeTimer.start();
         } else {
            WordDataUtils.makeToast(activity.getString(R.string.nohintitem), Toast.LENGTH_SHORT).show();
         }
      }
   }

   /**
    * Closes the hint panel. After a found hint the turn's time runs on; when none was found the
    * player passes, which costs an out, and the third one loses the game.
    */
   static class PassClickListener implements View.OnClickListener {
      private RelayBlue_Activity activity;

      PassClickListener(RelayBlue_Activity activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(View view) {
         activity.Layout_hint.setVisibility(View.INVISIBLE);
         if (activity.g_btSuccess) {
            if (activity.gameTimer != null) {
               activity.gameTimer.start();
            }
            return;
         }
         ++activity.m_nOutCount;
         activity.reviseOutCount();
         if (activity.m_nOutCount > 2) {
            activity.m_cBTConnection.write(("!" + activity.m_szPlayerName).getBytes());
            activity.showRanking(3);
         }
      }
   }

   /** A tap on the title shows the next background. */
   static class TitleClickListener implements View.OnClickListener {
      private RelayBlue_Activity activity;

      TitleClickListener(RelayBlue_Activity activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(View view) {
         activity.m_nBackImg = (activity.m_nBackImg + 1) % activity.m_imgStageResource.length;
         activity.m_ivBackImage.setBackgroundResource(activity.m_imgStageResource[activity.m_nBackImg]);
         GamePrefs.setBackColor(activity.m_nBackImg);
      }
   }

   /** A tap beside the input opens the keyboard, which then opens on each of this player's turns. */
   static class InputClickListener implements View.OnClickListener {
      private RelayBlue_Activity activity;

      InputClickListener(RelayBlue_Activity activity) {
         this.activity = activity;
      }

      @Override
      public void onClick(View view) {
         activity.showKeyboard = true;
         activity.et_settings_input_word.requestFocus();
         ((InputMethodManager) activity.getSystemService(INPUT_METHOD_SERVICE))
               .showSoftInput(activity.et_settings_input_word, InputMethodManager.SHOW_FORCED);
      }
   }
}
