/*
 * Reads the app's word, index, relay, grade and sound data from fixed-length records in files
 * under the app's private files directory, and adds small helpers for session timers, toasts,
 * screen scaling, Hangul checks and a five-entry ranking. A record's byte offset comes from a
 * 1-based id as (id - 1) * record size, and its bytes become text through decodeKsc or decodeUtf8,
 * which trim and return an empty string on failure. Index lists are read in two passes: the first
 * sizes an int array from the file length, and the second parses the leading six bytes of each
 * record as a number. The relay searches and forward scans call readRelayLine once per probe, so
 * every comparison is a separate file open and read. The timers keep their start dates and
 * counters in GamePrefs, and the sound methods copy a clip's blocks out of a packed file into a
 * fixed scratch file before it is used.
 */
package com.zalrotro.korea.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.korean.relayi.R;
import com.zalrotro.korea.prefs.AppPrefs;
import com.zalrotro.korea.prefs.GamePrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static methods and no fields; every file path and resource lookup goes through
 * AppContextHolder.getContext().
 */
public class WordDataUtils {
    /**
     * Returns 0 after storing the current time in seconds as the start when mode is 0; otherwise
     * it compares whole hours since the stored start with 5 and checks the food and dung counts.
     * Past 5 hours it gives 3 when food is 0 and dung is positive, 1 when dung is not positive,
     * and 2 otherwise; within 5 hours it gives 2 for positive dung and 0 otherwise.
     */
    public static int checkStudyStatus(int mode) {
        int foodNum = GamePrefs.getFoodNumber();
        int dungNum = GamePrefs.getDungNumber();
        long currentTime = System.currentTimeMillis() / 1000L;
        long timeDiff;
        if (mode == 0) {
            GamePrefs.setStartDateMillis(currentTime);
            return 0;
        }
        try {
            long startTime = GamePrefs.getStartDate();
            // Integer division drops partial hours, so 21599 seconds counts as 5 hours and stays
            // inside the window, while 21600 seconds counts as 6 and passes the "> 5" test.
            timeDiff = (currentTime - startTime) / 3600L;
            if (timeDiff > 5) {
                if (foodNum == 0 && dungNum > 0) {
                    return 3;
                }
                if (dungNum <= 0) {
                    return 1;
                }
                return 2;
            }
            if (dungNum > 0) {
                return 2;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * densityDpi is an int bucket such as 160 or 480, returned here widened to float.
     */
    public static float getScreenDensity() {
        return AppContextHolder.getContext().getResources().getDisplayMetrics().densityDpi;
    }

    public static int dpToPx(float dp) {
        // 160 dpi is Android's baseline density, so at 480 dpi the scale is 3 and dpToPx(10) gives
        // 30; the cast truncates, so 10.5 dp at 240 dpi gives 15 rather than 15.75.
        float scale = getScreenDensity() / 160.0F;
        return (int) (dp * scale);
    }

    /**
     * Builds the toast but does not show it, so the caller must call show(). The root is inflated
     * with no parent, which the SuppressLint annotation permits, and the toast is centred
     * horizontally with a y offset of 175 pixels.
     */
    @SuppressLint("InflateParams")
    public static Toast makeToast(String toastMsg, int duration) {
        Context context = AppContextHolder.getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastRoot = inflater.inflate(R.layout.toast_layout, null);

        TextView toastText = (TextView) toastRoot.findViewById(R.id.zalrotro_toast);
        toastText.setText(toastMsg);

        Toast toast = new Toast(AppContextHolder.getContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 175);
        toast.setDuration(duration);
        toast.setView(toastRoot);

        return toast;
    }

    /**
     * Tests whether the last non-blank character is a precomposed Hangul syllable with a final
     * consonant. The trimmed text must not be empty, since charAt would then be asked for index -1
     * and throw. A last character that is not a syllable, such as a digit or a Latin letter, gives
     * false.
     */
    public static boolean endsWithConsonant(String text) {
        text = text.trim();
        char lastChar = text.charAt(text.length() - 1);
        if (lastChar >= '가' && lastChar <= '힣') {
            // Syllables from U+AC00 are laid out as (initial * 21 + vowel) * 28 + final, with
            // final 0 meaning none, so '가' gives code 0 and false while '각' gives code 1 and true.
            int code = lastChar - 0xAC00;
            return (code % 28) > 0;
        }
        return false;
    }

    /**
     * Picks one of three index files by listType (1, 2 or 3) and returns its numbers in file
     * order; any other listType leaves the path empty, the open fails, and an empty array comes
     * back.
     */
    public static int[] readSpecialIndexList(int listType) {
        String indexPath = "";
        String filesDir = AppContextHolder.getContext().getFilesDir().getPath();
        switch (listType) {
            case 1:
                indexPath = filesDir + "/Zalrotro/korData/wrongkorean.idx";
                break;
            case 2:
                indexPath = filesDir + "/Zalrotro/korData/sajaquiz.idx";
                break;
            case 3:
                indexPath = filesDir + "/Zalrotro/korData/chosengquiz.idx";
                break;
        }

        int indexCount = 0;
        try {
            RandomAccessFile csvFile = new RandomAccessFile(indexPath, "r");
            // Each record is 7 bytes, so a 70-byte file yields 10 entries; the integer division
            // drops a trailing partial record.
            indexCount = (int) csvFile.length() / 7;
            csvFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] indexList = new int[indexCount];

        byte[] buffer = new byte[7];
        try {
            RandomAccessFile csvFile = new RandomAccessFile(indexPath, "r");
            int listSize = (int) csvFile.length() / 7;
            for (int i = 0; i < listSize; ++i) {
                csvFile.seek(i * 7);
                csvFile.read(buffer, 0, 7);
                // Only bytes 0 to 5 are decoded, so a record holding "   123" followed by a
                // seventh byte gives 123; the seventh byte is never part of the number.
                String content = decodeKsc(buffer, 0, 6).trim();
                indexList[i] = Integer.valueOf(content).intValue();
            }
            csvFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return indexList;
    }

    /**
     * Returns the number in the 7-byte record for a 1-based id, read from useidx.idx when mode is
     * 0 and from wordaddress.dat for any other mode, or 0 when the file or record cannot be read
     * or parsed.
     */
    public static int readUseIndex(int id, int mode) {
        int useIndex = 0;
        byte[] buffer = new byte[7];
        String filePath = AppContextHolder.getContext().getFilesDir().getPath();
        if (mode == 0)
            filePath = filePath + "/Zalrotro/wordDir/useidx.idx";
        else {
            filePath = filePath + "/Zalrotro/wordDir/wordaddress.dat";
        }
        try {
            RandomAccessFile resFile = new RandomAccessFile(filePath, "r");
            // The id is 1-based: id 1 reads bytes 0 to 6, and id 3 starts at offset 14.
            resFile.seek(id * 7 - 7);
            resFile.read(buffer, 0, 7);
            String result = decodeKsc(buffer, 0, 6).trim();
            useIndex = Integer.valueOf(result).intValue();
            resFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return useIndex;
    }

    /**
     * Returns the single character stored in the 2-byte record for a 1-based id in first.dat, so
     * id 4 reads bytes 6 and 7.
     */
    public static String readFirstDat(int id) {
        byte[] buffer = new byte[2];
        String filesDir = AppContextHolder.getContext().getFilesDir().getPath();
        String datPath = filesDir + "/Zalrotro/korData/first.dat";
        try {
            RandomAccessFile datFile = new RandomAccessFile(datPath, "r");
            datFile.seek(id * 2 - 2);
            datFile.read(buffer, 0, 2);
            datFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both bytes are decoded together, because a KSC5601 Hangul character takes two bytes.
        String result = decodeKsc(buffer, 0, 1);
        if (result == null) {
            result = "";
        }
        try {
            result = result.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads the fixed-length record for a 1-based id from the file chosen by type and returns it
     * decoded and trimmed; ids above 95000 return an empty string without touching the disk.
     */
    public static String readWordData(int id, int type) {
        String datPath = "";
        String filesDir = AppContextHolder.getContext().getFilesDir().getPath();
        if (id > 95000) {
            return "";
        }
        // fixed record length of each word file
        int recordSize = 150;
        // Types 0, 2 and 5 use 50-byte records, type 1 uses 100 bytes, and types 3, 4 and 6 keep
        // the 150-byte default; for example, id 2 of type 1 starts at byte 100.
        switch (type) {
            case 0:
                datPath = filesDir + "/Zalrotro/wordDir/china.dat";
                recordSize = 50;
                break;
            case 1:
                recordSize = 100;
                datPath = filesDir + "/Zalrotro/wordDir/english.dat";
                break;
            case 2:
                datPath = filesDir + "/Zalrotro/wordDir/hanjaword.dat";
                recordSize = 50;
                break;
            case 3:
                datPath = filesDir + "/Zalrotro/wordDir/explain.dat";
                break;
            case 4:
                datPath = filesDir + "/Zalrotro/wordDir/explaincho.dat";
                break;
            case 5:
                datPath = filesDir + "/Zalrotro/wordDir/hanjaname.dat";
                recordSize = 50;
                break;
            case 6:
                datPath = filesDir + "/Zalrotro/wordDir/explainextra.dat";
                break;
            default:
                // An unknown type gets a zero-length buffer and an empty path, so the open fails
                // and decoding the empty range 0 to -1 produces an empty string.
                recordSize = 0;
                break;
        }

        byte[] buffer = new byte[recordSize];
        try {
            RandomAccessFile datFile = new RandomAccessFile(datPath, "r");
            datFile.seek(id * recordSize - recordSize);
            datFile.read(buffer, 0, recordSize);
            datFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // china.dat and hanjaword.dat are stored as UTF-8, the others as KSC5601
        String result;
        if (type != 2 && type != 0) {
            // The end index is inclusive, so recordSize - 1 covers the whole record, and the trims
            // remove surrounding whitespace.
            result = decodeKsc(buffer, 0, recordSize - 1);
        } else {
            result = decodeUtf8(buffer, 0, recordSize - 1);
        }
        if (result == null) {
            result = "";
        }
        try {
            result = result.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns a main text and a secondary text for a word, choosing which readWordData types to
     * load from questionType. Unused slots stay empty, and any questionType outside 0 to 9 returns
     * two empty strings. Cases 3 and 6 to 8 use word, so it must be non-null for them.
     */
    public static String[] readWordTexts(int id, int questionType, String word) {
        String[] texts = {"", ""};
        switch (questionType) {
            case 0:
                // questionType 0 shows the type-1 record alone, 1 the type-2 record, 2 the type-3
                // record, and 3 the given word itself.
                texts[0] = readWordData(id, 1);
                break;
            case 1:
                texts[0] = readWordData(id, 2);
                break;
            case 2:
                texts[0] = readWordData(id, 3);
                break;
            case 3:
                texts[0] = word;
                break;
            case 4:
                texts[0] = readWordData(id, 3);
                texts[1] = readWordData(id, 1);
                break;
            case 5:
                texts[0] = readWordData(id, 3);
                texts[1] = readWordData(id, 0);
                break;
            case 6:
                texts[0] = readWordData(id, 1);
                texts[1] = readWordData(id, 3);
                // Cases 6 to 8 drop the type-3 text when its length equals the word's length. Only
                // the lengths are compared, so a different text of the same length is dropped as
                // well; for example, a 3-character word with any 3-character type-3 text leaves
                // texts[1] empty.
                if (texts[1].length() - word.length() == 0) {
                    texts[1] = "";
                }
                break;
            case 7:
                texts[0] = readWordData(id, 0);
                texts[1] = readWordData(id, 3);
                if (texts[1].length() - word.length() == 0) {
                    texts[1] = "";
                }
                break;
            case 8:
                texts[0] = readWordData(id, 2);
                texts[1] = readWordData(id, 3);
                if (texts[1].length() - word.length() == 0) {
                    texts[1] = "";
                }
                break;
            case 9:
                texts[0] = readWordData(id, 0);
                texts[1] = readWordData(id, 1);
                break;
            default:
                break;
        }
        return texts;
    }

    /**
     * Returns the numbers in one index file chosen by mode. Modes 9 and 8 name fixed files, any
     * other mode below 10 builds "total" plus the mode (so mode 3 reads total3.idx), and modes of
     * 10 or more read char.idx.
     */
    public static int[] readIndexList(int mode) {
        String csvPath = "";
        String filesDir = AppContextHolder.getContext().getFilesDir().getPath();
        if (mode < 10) {
            if (mode == 9) {
                filesDir = filesDir + "/Zalrotro/korData/totalchoseng.idx";
                csvPath = filesDir;
            } else if (mode == 8) {
                filesDir = filesDir + "/Zalrotro/korData/wrongkorean.idx";
                csvPath = filesDir;
            } else {
                csvPath = filesDir + "/Zalrotro/korData/total" + String.valueOf(mode).trim() + ".idx";
            }
        } else {
            filesDir = filesDir + "/Zalrotro/korData/char.idx";
            csvPath = filesDir;
        }

        int listCount = 0;
        try {
            RandomAccessFile csvFile = new RandomAccessFile(csvPath, "r");
            // As in the other index readers, this first open only sizes the array from length / 7,
            // and a missing file yields an empty array.
            listCount = (int) csvFile.length() / 7;
            csvFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] csvList = new int[listCount];

        byte[] buffer = new byte[7];
        try {
            RandomAccessFile idxFile = new RandomAccessFile(csvPath, "r");
            int listSize = (int) idxFile.length() / 7;
            for (int i = 0; i < listSize; ++i) {
                idxFile.seek(i * 7);
                idxFile.read(buffer, 0, 7);
                String result = decodeKsc(buffer, 0, 6).trim();
                // A parse failure ends the loop and leaves the remaining slots at 0.
                csvList[i] = Integer.valueOf(result).intValue();
            }
            idxFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return csvList;
    }

    /**
     * Does the same two-pass read as readIndexList, fixed to char2.idx.
     */
    public static int[] readChar2IndexList() {
        byte[] buffer = new byte[7];
        String idxPath = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/korData/char2.idx";
        int listCount = 0;
        try {
            RandomAccessFile idxFile = new RandomAccessFile(idxPath, "r");
            listCount = (int) idxFile.length() / 7;
            idxFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] indexList = new int[listCount];

        try {
            RandomAccessFile idxFile = new RandomAccessFile(idxPath, "r");
            int listSize = (int) idxFile.length() / 7;
            for (int i = 0; i < listSize; ++i) {
                idxFile.seek(i * 7);
                idxFile.read(buffer, 0, 7);
                String result = decodeKsc(buffer, 0, 6).trim();
                indexList[i] = Integer.valueOf(result).intValue();
            }
            idxFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return indexList;
    }

    /**
     * Does the same two-pass read as readIndexList, fixed to char3.idx.
     */
    public static int[] readChar3IndexList() {
        byte[] buffer = new byte[7];
        String idxPath = AppContextHolder.getContext().getFilesDir().getPath() + "/Zalrotro/korData/char3.idx";
        int listCount = 0;
        try {
            RandomAccessFile idxFile = new RandomAccessFile(idxPath, "r");
            listCount = (int) idxFile.length() / 7;
            idxFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        int[] indexList = new int[listCount];

        try {
            RandomAccessFile idxFile = new RandomAccessFile(idxPath, "r");
            int listSize = (int) idxFile.length() / 7;
            for (int i = 0; i < listSize; ++i) {
                idxFile.seek(i * 7);
                idxFile.read(buffer, 0, 7);
                String result = decodeKsc(buffer, 0, 6).trim();
                indexList[i] = Integer.valueOf(result).intValue();
            }
            idxFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return indexList;
    }

    /**
     * Returns every 2-byte KSC5601 record of char.dat as a trimmed one-character string, in file
     * order.
     */
    public static String[] readCharList() {
        String filePath = AppContextHolder.getContext().getFilesDir().getPath();
        filePath = filePath + "/Zalrotro/korData/char.dat";
        byte[] buffer = new byte[2];
        int listSize = 0;
        String[] charList = null;
        try {
            RandomAccessFile csvFile = new RandomAccessFile(filePath, "r");
            // Adding 1 before halving counts a trailing odd byte as a record, so a 5-byte file
            // gives 3 entries. When the file cannot be opened, the finally block still creates an
            // empty array, and that empty array is what the method returns.
            listSize = (int) (csvFile.length() + 1L) / 2;
            csvFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            charList = new String[listSize];
        }

        try {
            RandomAccessFile csvFile = new RandomAccessFile(filePath, "r");
            charList = new String[listSize];
            for (int i = 0; i < listSize; ++i) {
                csvFile.seek(i * 2);
                csvFile.read(buffer, 0, 2);
                charList[i] = decodeKsc(buffer, 0, 1).trim();
            }
            csvFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return charList;
    }

    /**
     * Returns the grade stored as one character per 1-based id in grade.dat: "W" maps to 10, a
     * digit maps to its value, and any read or parse failure, including a space, gives 0.
     */
    public static int readGrade(int id) {
        String filePath = AppContextHolder.getContext().getFilesDir().getPath();
        filePath = filePath + "/Zalrotro/korData/grade.dat";

        int grade = 0;
        byte[] buffer = new byte[1];
        try {
            RandomAccessFile resFile = new RandomAccessFile(filePath, "r");
            // Each id owns exactly one byte, so id 1 is byte 0 and id 7 is byte 6.
            resFile.seek(id - 1);
            resFile.read(buffer, 0, 1);
            String result = new String(buffer, "KSC5601");
            if (result.trim().equals("W")) {
                grade = 10;
            } else {
                grade = Integer.valueOf(result).intValue();
            }
            resFile.close();
        } catch (Exception e) {
            e.printStackTrace();
            grade = 0;
        }

        return grade;
    }

    /**
     * Works like readCharList but on char2.dat, including the rounded-up record count and the
     * empty result when the file is missing.
     */
    public static String[] readChar2List() {
        String filePath = AppContextHolder.getContext().getFilesDir().getPath();
        filePath = filePath + "/Zalrotro/korData/char2.dat";
        byte[] buffer = new byte[2];
        int listSize = 0;
        String[] charList = null;
        try {
            RandomAccessFile datFile = new RandomAccessFile(filePath, "r");
            listSize = (int) (datFile.length() + 1L) / 2;
            datFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            charList = new String[listSize];
        }

        try {
            RandomAccessFile datFile = new RandomAccessFile(filePath, "r");
            charList = new String[listSize];
            for (int i = 0; i < listSize; ++i) {
                datFile.seek(i * 2);
                datFile.read(buffer, 0, 2);
                charList[i] = decodeKsc(buffer, 0, 1).trim();
            }
            datFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return charList;
    }

    /**
     * Works like readCharList but on char3.dat.
     */
    public static String[] readChar3List() {
        String filePath = AppContextHolder.getContext().getFilesDir().getPath();
        filePath = filePath + "/Zalrotro/korData/char3.dat";
        byte[] buffer = new byte[2];
        int listSize = 0;
        String[] charList = null;
        try {
            RandomAccessFile csvFile = new RandomAccessFile(filePath, "r");
            listSize = (int) (csvFile.length() + 1L) / 2;
            csvFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            charList = new String[listSize];
        }

        try {
            RandomAccessFile csvFile = new RandomAccessFile(filePath, "r");
            charList = new String[listSize];
            for (int i = 0; i < listSize; ++i) {
                csvFile.seek(i * 2);
                csvFile.read(buffer, 0, 2);
                charList[i] = decodeKsc(buffer, 0, 1).trim();
            }
            csvFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return charList;
    }

    /**
     * Binary-searches for word among the 1-based 30-byte records of korearelay.dat between left
     * and right, which must be sorted in String.compareTo order; returns the matching record
     * number or -2.
     */
    public static int binarySearchRelay1(String word, int left, int right) {
        int mid = (left + right) / 2;
        int comparison = word.compareTo(readRelayLine(mid, 1));

        while (comparison != 0) {
            if (comparison < 0) {
                // The bounds move to mid rather than past it, and the loop stops once the new mid
                // equals left. For example, with left 1 and right 5, mid is 3; if word is greater,
                // left becomes 3 and mid becomes 4; if word is then smaller, right becomes 4, mid
                // is 3 again and equals left, so the search ends with -2.
                right = mid;
            } else {
                left = mid;
            }
            mid = (right + left) / 2;
            comparison = word.compareTo(readRelayLine(mid, 1));
            if (mid == left)
                break;
        }

        if (comparison != 0) {
            return -2;
        }
        return mid;
    }

    /**
     * Runs the same search as binarySearchRelay1 over korearelay2.dat.
     */
    public static int binarySearchRelay2(String word, int left, int right) {
        int mid = (left + right) / 2;
        int comparison = word.compareTo(readRelayLine(mid, 2));

        while (comparison != 0) {
            if (comparison < 0) {
                right = mid;
            } else {
                left = mid;
            }
            mid = (right + left) / 2;
            comparison = word.compareTo(readRelayLine(mid, 2));
            if (mid == left) {
                break;
            }

        }
        if (comparison != 0) {
            return -2;
        }
        return mid;
    }

    /**
     * Runs the same search as binarySearchRelay1 over korearelay3.dat.
     */
    public static int binarySearchRelay3(String word, int left, int right) {
        int mid = (left + right) / 2;
        int comparison = word.compareTo(readRelayLine(mid, 3));

        while (comparison != 0) {
            if (comparison < 0) {
                right = mid;
            } else {
                left = mid;
            }
            mid = (right + left) / 2;
            comparison = word.compareTo(readRelayLine(mid, 3));
            if (mid == left) {
                break;
            }
        }
        if (comparison != 0) {
            return -2;
        }
        return mid;
    }

    /**
     * Scans the records of korearelay.dat one by one from index upward until one equals word,
     * returning its number, or -2 once index passes max. Each step opens and reads the file again,
     * so a long scan costs one disk read per record.
     */
    public static int scanRelay1Forward(String word, int index, int max) {
        while (word.compareTo(readRelayLine(index, 1)) != 0 && index <= max) {
            index++;
        }
        if (index > max) {
            return -2;
        }
        return index;
    }

    /**
     * Runs the same scan as scanRelay1Forward over korearelay2.dat.
     */
    public static int scanRelay2Forward(String word, int index, int max) {
        while (word.compareTo(readRelayLine(index, 2)) != 0 && index <= max) {
            index++;
        }
        if (index > max) {
            return -2;
        }
        return index;
    }

    /**
     * Reads the 1-based 30-byte KSC5601 record id from the relay file for mode 1, 2 or 3, falls
     * back to koreanrelay33.dat for any other mode, and returns the text trimmed.
     */
    public static String readRelayLine(int id, int mode) {
        String filePath = AppContextHolder.getContext().getFilesDir().getPath();
        String fileName = "";
        switch (mode) {
            case 1:
                fileName = "/Zalrotro/wordDir/korearelay.dat";
                break;

            case 2:
                fileName = "/Zalrotro/wordDir/korearelay2.dat";
                break;

            case 3:
                fileName = "/Zalrotro/wordDir/korearelay3.dat";
                break;

            default:
                fileName = "/Zalrotro/wordDir/koreanrelay33.dat";
                break;
        }

        filePath = filePath + fileName;
        byte[] buffer = new byte[30];
        try {
            RandomAccessFile resFile = new RandomAccessFile(filePath, "r");
            // Id 1 starts at byte 0, and id 2 starts at byte 30.
            resFile.seek(id * 30 - 30);
            resFile.read(buffer, 0, 30);
            resFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        String result = decodeKsc(buffer, 0, 29);
        if (result == null) {
            result = "";
        }
        try {
            result = result.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Resets the timed session when mode is 0, or when mode is non-zero and either more than 5
     * whole hours have passed or the company bonus count is 0. A reset stores the current time in
     * seconds, sets the count to 0 and sets the check string to seven '0' characters, matching the
     * seven single digits that parseDigits splits. The mode-0 branch returns false even though it
     * resets; the other branch returns true exactly when it resets.
     */
    public static boolean checkAndResetSession(int mode) {
        int companyBonusNum = GamePrefs.getCompanyBonusNum();
        long currentTime = System.currentTimeMillis() / 1000L;
        long startTime;
        long timeDiff;
        boolean isReset = false;
        if (mode == 0) {
            GamePrefs.setStartDate(currentTime);
            GamePrefs.setCompanyBonusNum(0);
            GamePrefs.setCheckAdd("0000000");
        } else {
            try {
                startTime = GamePrefs.getStartDateValue();
                timeDiff = (currentTime - startTime) / 3600L;
                // A reset sets the count to 0, so later non-zero-mode calls keep resetting until
                // the count is raised elsewhere; for example, a call 2 hours after a reset still
                // resets while the count is 0.
                if (timeDiff > 5 || companyBonusNum == 0) {
                    GamePrefs.setStartDate(currentTime);
                    GamePrefs.setCompanyBonusNum(0);
                    GamePrefs.setCheckAdd("0000000");
                    isReset = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isReset;
    }

    /**
     * Splits the first seven characters of data into seven single-digit ints, so "0100020" gives
     * 0,1,0,0,0,2,0. If data is null, shorter than seven characters or holds a non-digit in those
     * places, every value is reset to 0.
     */
    public static int[] parseDigits(String data) {
        int digitCount = 7;

        String[] digits = new String[digitCount];
        int[] values = new int[digitCount];

        // 10 / 7 is 1 in integer division, so each slice is one character wide and slice i spans
        // from i to i + 1.
        int step = 10 / digitCount;
        for (int i = 0; i < digitCount; ++i) {
            int start = i * step;
            int end = start + step;

            try {
                digits[i] = data.substring(start, end);
                values[i] = Integer.valueOf(digits[i]).intValue();
            } catch (Exception e) {
                e.printStackTrace();
                for (int j = 0; j < digitCount; ++j) {
                    values[j] = 0;
                }
                break;
            }
        }
        return values;
    }

    /**
     * Copies bytes start through end inclusive into a new array, decodes them as KSC5601 and trims
     * the result. Any failure, such as an index outside the array or an unavailable charset,
     * returns an empty string, so callers never get null from it.
     */
    public static String decodeKsc(byte[] bytes, int start, int end) {
        try {
            byte[] buffer = new byte[end - start + 1];
            for (int i = start; i <= end; ++i) {
                buffer[i - start] = bytes[i];
            }
            return new String(buffer, "KSC5601").trim();
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Works like decodeKsc but decodes as UTF-8; a record cut inside a multi-byte character ends
     * with a replacement character rather than raising an error.
     */
    public static String decodeUtf8(byte[] bytes, int start, int end) {
        try {
            byte[] buffer = new byte[end - start + 1];
            for (int i = start; i <= end; ++i) {
                buffer[i - start] = bytes[i];
            }
            return new String(buffer, "UTF-8").trim();
        } catch (Exception exception) {
            return "";
        }
    }

    /**
     * Inserts newScore into a five-entry ranking stored in scores as five 18-character entries,
     * each a 12-character name followed by a 6-digit score plus 100000. Returns one row per entry
     * holding the padded name, the stored score text and the plain score.
     */
    public static String[][] updateRankTable(String scores, String name, int newScore) {
        String[][] result = new String[5][3];
        int savedScores[] = new int[6];
        int newRank = 0;
        int currentScore = newScore;
        try {
            // Entry k occupies characters 18k to 18k + 17, so entry 2 has its name at 36 to 47 and
            // its score at 48 to 53; "100250" there means a score of 250.
            result[0][0] = scores.substring(0, 12);
            result[0][1] = scores.substring(12, 18);
            savedScores[0] = Integer.valueOf(result[0][1]).intValue() - 100000;
            result[1][0] = scores.substring(18, 30);
            result[1][1] = scores.substring(30, 36);
            savedScores[1] = Integer.valueOf(result[1][1]).intValue() - 100000;
            result[2][0] = scores.substring(36, 48);
            result[2][1] = scores.substring(48, 54);
            savedScores[2] = Integer.valueOf(result[2][1]).intValue() - 100000;
            result[3][0] = scores.substring(54, 66);
            result[3][1] = scores.substring(66, 72);
            savedScores[3] = Integer.valueOf(result[3][1]).intValue() - 100000;
            result[4][0] = scores.substring(72, 84);
            result[4][1] = scores.substring(84, 90);
            savedScores[4] = Integer.valueOf(result[4][1]).intValue() - 100000;
        } catch (Exception e) {
            // If scores is too short or a score field is not a number, the new score is treated as
            // 0, and any entries not yet parsed keep a score of 0.
            currentScore = 0;
            e.printStackTrace();
        }

        // The new entry's rank is the number of saved scores greater than or equal to it, so ties
        // keep the older entry first. For example, saved scores 900, 500, 400, 100 and 50 with a
        // new score of 400 give rank 3: the old entry at index 3 moves to index 4, and the old
        // fifth entry is dropped.
        for (int i = 0; i < 5; ++i) {
            if (currentScore > savedScores[i]) continue;
            newRank++;
        }

        // A rank of 5 means the new score beats no entry, so the table comes back unchanged apart
        // from the padding.
        if (newRank < 5) {
            int i = 4;
            while (i > newRank) {
                result[i][0] = result[i - 1][0];
                result[i][1] = result[i - 1][1];
                savedScores[i] = savedScores[i - 1];

                --i;
            }
            result[newRank][0] = name;
            savedScores[newRank] = currentScore;
            // Adding 100000 keeps the score field six digits wide for scores from 0 to 899999.
            result[newRank][1] = String.valueOf(savedScores[newRank] + 100000);
        }
        for (int i = 0; i < 5; ++i) {
            // Padding with twelve spaces and then cutting to 12 gives every name exactly 12
            // characters, truncating longer names; a null name becomes "null" padded.
            result[i][0] = result[i][0] + "            ";
            result[i][0] = result[i][0].substring(0, 12);
        }
        for (int i = 0; i < 5; ++i) {
            result[i][2] = String.valueOf(savedScores[i]);
        }
        return result;
    }

    /**
     * Plays clip clipIndex from sound.sum by copying its 10000-byte blocks into sound.mp3 and
     * playing that file; soundMode 0 returns before anything is created.
     */
    public static void playSoundClip(int clipIndex, int soundMode, float volume) {
        String filePath;
        String indexPath;
        if (soundMode == 0) return;
        MediaPlayer player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);

        filePath = AppContextHolder.getContext().getFilesDir().getPath();
        filePath = filePath + "/Zalrotro/sound/";
        String soundPath = filePath + "sound.sum";
        indexPath = filePath + "sound.idx";
        filePath = filePath + "sound.mp3";

        File file = new File(filePath);
        // The old scratch file is deleted first so that blocks from a longer earlier clip do not
        // remain after the new clip's end.
        file.delete();

        try {
            byte[] buffer = new byte[8];
            RandomAccessFile idxFile = new RandomAccessFile(indexPath, "r");
            // Index records are 8-byte numbers: clip n ends at the block number in record n and
            // starts at the one in record n - 1. For clipIndex 3 the end comes from bytes 16 to 23
            // and the start from bytes 8 to 15; with values 15 and 12, blocks 12 to 14 (bytes
            // 120000 to 149999) are copied to offsets 0 to 29999.
            idxFile.seek((clipIndex - 1) * 8);
            idxFile.read(buffer, 0, 8);
            String content = decodeKsc(buffer, 0, 7);
            int endOffset = Integer.valueOf(content).intValue();

            idxFile.seek((clipIndex - 2) * 8);
            idxFile.read(buffer, 0, 8);
            content = decodeKsc(buffer, 0, 7);
            int startOffset = Integer.valueOf(content).intValue();
            idxFile.close();

            buffer = new byte[10000];

            RandomAccessFile sumFile = new RandomAccessFile(soundPath, "r");
            RandomAccessFile soundFile = new RandomAccessFile(filePath, "rw");
            int i = startOffset;
            while (i < endOffset) {
                sumFile.seek(i * 10000);
                // Block i of the sum file lands at block i - startOffset of the scratch file, so
                // the clip always starts at byte 0.
                sumFile.read(buffer, 0, 10000);
                soundFile.seek((i - startOffset) * 10000);
                soundFile.write(buffer);
                ++i;
            }
            sumFile.close();
            soundFile.close();
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        try {
            player.setDataSource(filePath);
            player.prepare();
            // The completion listener releases the player after playback. If a setup step throws,
            // the player is released after the catches instead, and on success the early return
            // skips that release.
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
            // The same volume is applied to the left and right channels.
            player.setVolume(volume, volume);
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        player.release();
    }

    /**
     * Copies clip clipIndex from one of the packed sound sets into the scratch file image.png in
     * 100-byte blocks and returns that file's path. It returns "-1" when the clip spans fewer than
     * 2 blocks or a file is missing, and "" when clipIndex is below 2.
     */
    public static String copySoundClip(int clipIndex, int soundSet) {
        // Clip n takes its start from record n - 1, so 2 is the lowest index with a start record.
        if (clipIndex < 2) return "";

        String filesDir = AppContextHolder.getContext().getFilesDir().getPath();
        File soundDir = new File(filesDir, "/Zalrotro/sound/");
        String soundPath = soundDir + "/";
        String indexPath = "";
        switch (soundSet) {
            case 0: {
                soundPath = soundPath + "help.sum";
                indexPath = soundDir + "/help.idx";
                break;
            }
            case 1: {
                soundPath = soundPath + "sad.sum";
                indexPath = soundDir + "/sad.idx";
                break;
            }
            // Set 2 draws clips below 13 from happy and clips of 13 or above from sad, using the
            // same clipIndex in either file; set 3 and any unknown set use total.
            case 2: {
                if (clipIndex < 13) {
                    soundPath = soundPath + "happy.sum";
                    indexPath = soundDir + "/happy.idx";
                } else {
                    soundPath = soundPath + "sad.sum";
                    indexPath = soundDir + "/sad.idx";
                }
                break;
            }
            case 3: {
                soundPath = soundPath + "total.sum";
                indexPath = soundDir + "/total.idx";
                break;
            }
            default: {
                soundPath = soundPath + "total.sum";
                indexPath = soundDir + "/total.idx";
                break;
            }
        }
        String filePath = filesDir + "/Zalrotro/sound/image.png";
        File file = new File(filePath);
        file.delete();

        try {
            byte[] buffer = new byte[8];
            RandomAccessFile idxFile = new RandomAccessFile(indexPath, "r");
            idxFile.seek((clipIndex - 1) * 8);
            idxFile.read(buffer, 0, 8);
            String result = decodeKsc(buffer, 0, 7);
            int endOffset = Integer.valueOf(result).intValue();
            idxFile.seek((clipIndex - 2) * 8);
            idxFile.read(buffer, 0, 8);
            result = decodeKsc(buffer, 0, 7);
            int startOffset = Integer.valueOf(result).intValue();
            idxFile.close();

            // length is the number of 100-byte blocks; a clip with start 40 and end 41 has length
            // 1 and returns "-1", although the scratch file has already been created empty.
            int length = endOffset - startOffset;
            buffer = new byte[100];
            RandomAccessFile sumFile = new RandomAccessFile(soundPath, "r");
            RandomAccessFile accentFile = new RandomAccessFile(filePath, "rw");

            if (length < 2) {
                filePath = "-1";
            } else {
                for (int i = startOffset; i < endOffset; ++i) {
                    sumFile.seek(i * 100);
                    sumFile.read(buffer, 0, 100);
                    accentFile.seek((i - startOffset) * 100);
                    accentFile.write(buffer);
                }
            }
            sumFile.close();
            accentFile.close();
        } catch (FileNotFoundException e) {
            // Only a missing index, sum or output file maps to "-1"; other failures, such as an
            // unparsable index record, are printed and the path is still returned.
            filePath = "-1";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filePath;
    }

    /**
     * Returns true once the stored relay point is at least 1.
     */
    public static boolean isUnlocked() {
        int relayPoint = AppPrefs.getRelayPoint();
        if (relayPoint >= 1) {
            return true;
        }
        return false;
    }

    /**
     * Maps the default locale to 1 for Korean in Korea, 2 for Chinese in China, 3 for Japanese in
     * Japan and 0 otherwise; equals compares the whole locale, so language-only or other-region
     * locales give 0.
     */
    public static int getLocaleCode() {
        int result = 0;
        if (Locale.getDefault().equals(Locale.KOREA)) {
            result = 1;
        }
        if (Locale.getDefault().equals(Locale.CHINA)) {
            result = 2;
        }
        if (Locale.getDefault().equals(Locale.JAPAN)) {
            result = 3;
        }
        return result;
    }

    /**
     * Shows the promotion picture that RankingWord_Activity links to the store page. The picture
     * is bundled (ad_normal0), so nothing is downloaded.
     */
    public static void loadAdImage(ImageView imageView) {
        imageView.setImageResource(R.drawable.ad_normal0);
    }

    /**
     * The words of one Wordle stage from wordDir/wordle.dat (UTF-8, one stage per line, words
     * separated by commas): the 5-syllable answer first, then the words whose syllables fill the
     * keyboard. Stages past the last line start again from the first.
     */
    public static String[] getStageWords(int stage) {
        return readDataLine("/Zalrotro/wordDir/wordle.dat", stage).split(",");
    }

    /**
     * One crossword from wordDir/crossword.dat (UTF-8, one puzzle per line), as written there:
     * "x,y,orientation,word" per word (x and y 0 to 8, orientation 1 vertical, 0 horizontal),
     * words separated by "~". Puzzles past the last line start again from the first.
     */
    public static String loadPuzzleData(int puzzle) {
        return readDataLine("/Zalrotro/wordDir/crossword.dat", puzzle);
    }

    /**
     * Reads every line of a UTF-8 file under the files directory on each call and returns the line
     * at index modulo the line count; a missing or empty file gives "".
     */
    private static String readDataLine(String file, int index) {
        String filePath = AppContextHolder.getContext().getFilesDir().getPath() + file;
        List<String> lines = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lines.isEmpty()) {
            return "";
        }
        // With 3 lines, index 4 returns the second line; a negative index keeps its sign under %,
        // so it gives a negative position and get throws.
        return lines.get(index % lines.size());
    }

    /**
     * Checks if network connectivity is available.
     *
     * @return True if there is an active or connecting WiFi or mobile network.
     */
    public static boolean isNetworkAvailable() {
        // WiFi is checked before mobile, and no other network type is considered. A missing
        // connectivity service or a null NetworkInfo raises NullPointerException, which is caught
        // and reported as no network, so a null WiFi entry gives false before mobile is looked at.
        try {
            Context context = AppContextHolder.getContext();
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo.State wifiState = wifiInfo.getState();

            if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
                return true;
            }

            NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo.State mobileState = mobileInfo.getState();

            return (mobileState == NetworkInfo.State.CONNECTED || mobileState == NetworkInfo.State.CONNECTING);

        } catch (NullPointerException e) {
            return false;
        }
    }
}
