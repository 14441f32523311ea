/*
 * Speaks text through the shared TextToSpeech engine from ZalrotroApplication, choosing the locale
 * from an integer code. It can also stop that engine and check whether the Google TTS package is
 * installed. speak and stopSpeech do nothing when no engine is available.
 */
package com.zalrotro.korea.utils;

import android.content.pm.PackageManager;
import android.speech.tts.TextToSpeech;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.ZalrotroApplication;

import java.util.Locale;

public class TtsHelper {

    /**
     * shutdown releases the engine, not just the current speech. Whether later speak calls work
     * depends on what getTts returns afterwards.
     */
    public static void stopSpeech() {

        TextToSpeech mTTS = ZalrotroApplication.getTts();
        if (mTTS != null) {
            mTTS.stop();
            mTTS.shutdown();
        }
    }

    public static void speak(String text, float speed, int language) {

        TextToSpeech mTTS = ZalrotroApplication.getTts();
        float speakSpeed = speed;

        // 1 is Korean, 2 Locale.CHINA, 3 Japanese, 4 Locale.TAIWAN, and any other value US
        // English.
        switch (language) {
            case 1:
                if (mTTS != null) {
                    mTTS.setLanguage(Locale.KOREAN);
                }
                break;

            case 2:
                if (mTTS != null) {
                    mTTS.setLanguage(Locale.CHINA);
                }
                break;

            case 3:
                if (mTTS != null) {
                    mTTS.setLanguage(Locale.JAPANESE);
                    // For Japanese, commas become periods and the speed is forced to 1.0,
                    // overriding the speed the caller passed.
                    text = text.replaceAll(",", ".");
                    speakSpeed = 1.0f;
                }
                break;

            case 4:
                if (mTTS != null) {
                    mTTS.setLanguage(Locale.TAIWAN);
                }
                break;

            default:
                if (mTTS != null) {
                    mTTS.setLanguage(Locale.US);
                }
                break;
        }

        if (mTTS == null) {
            return;
        }

        // 속도는 speak 호출 시점에 적용되므로 먼저 설정
        mTTS.setSpeechRate(speakSpeed);
        // QUEUE_FLUSH drops anything still queued or speaking, so each call replaces the previous
        // utterance.
        mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    public static boolean isGoogleTtsInstalled() {
        boolean exist;

        try {
            // Looks up the package by name. NameNotFoundException returns false, so exist is true
            // whenever this line is passed.
            AppContextHolder.getContext().getPackageManager()
                    .getPackageInfo("com.google.android.tts", PackageManager.GET_META_DATA);
            exist = true;
        }catch (PackageManager.NameNotFoundException e){
            return false;
        }

        return exist;
    }

}
