/*
 * Keeps a JSON copy of several AppPrefs values in files/zalrotro/relay. Each value is encrypted
 * separately with AesCrypto under one fixed key string, beside the plain ANDROID_ID. saveLevel and
 * saveFlag rewrite the file from prefs, each overriding one field with its argument.
 * syncSecurityFile, depending on whether the file exists and on the first-install flag, seeds the
 * file, restores prefs from it, or rebuilds it from prefs. Every method renames the stored .dt
 * file to .txt while working and renames it back at the end. Exceptions are printed and swallowed,
 * so a failure can leave only the .txt name, which later calls still find.
 */
package com.zalrotro.korea.utils;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.zalrotro.korea.AppContextHolder;
import com.zalrotro.korea.prefs.AppPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

public class SecurityFileManager {

    /**
     * Rewrites the whole file with relayPoint as field BA and every other field from AppPrefs.
     * relayPoint is written only to the file; AppPrefs is not changed here.
     */
    public static void saveLevel(int relayPoint) {
        Context context = AppContextHolder.getContext();

        String rootFolder = AppContextHolder.getContext().getFilesDir().getPath();
        File zalrotroFolder = new File(rootFolder + "/zalrotro");

        // mkdirs also creates any missing parents. The log line runs only when this call actually
        // created the folder.
        if (!zalrotroFolder.exists()) {
            if (zalrotroFolder.mkdirs()) {
                Log.d( context.getClass().getSimpleName(), ">>>>재미로 루트 폴더 최초생성");
            }
        }

        File relayFolder = new File(zalrotroFolder + "/relay");
        if (!relayFolder.exists()) {
            // mkdir is enough because the parent was ensured just above. If that failed, this
            // fails too, and the later FileOutputStream throws into the catch.
            if (relayFolder.mkdir()) {
                Log.d( context.getClass().getSimpleName(), ">>>>릴레이 폴더 최초생성");
            }
        }

        File securityFile = new File(relayFolder + "/.security.dt");
        File txtSecurityFile = new File(relayFolder + "/.security.txt");

        // Moving the stored file to the .txt name first lets the delete below remove it, whatever
        // name it was left under.
        if(securityFile.exists()) {
            securityFile.renameTo(txtSecurityFile);
        }

        try {
            if(txtSecurityFile.exists()) {
                txtSecurityFile.delete();
            }

            // The same key string, and so the same IV, is used for every field. Equal plain values
            // therefore give equal ciphertexts.
            AesCrypto aesCrypto = new AesCrypto("file_point_check_key_save");
            String encryptPoint = aesCrypto.encrypt(String.valueOf(relayPoint));

            // Booleans are stored as "1" or "0". syncSecurityFile treats only an exact "1" as
            // true.
            String isFirstInstall = AppPrefs.isFirstInstall() ? "1" : "0";
            String encryptFirstInstall = aesCrypto.encrypt(isFirstInstall);

            // 이어하기 오늘 카운트
            String encryptTotalTryCount = aesCrypto.encrypt(String.valueOf(AppPrefs.getDailyCount()));
            // 이어하기 오늘 날짜
            String encryptDailyDate = aesCrypto.encrypt(String.valueOf(AppPrefs.getDailyDate()));

            // 프리미엄 사용자 유무
            String isPremiumUser = AppPrefs.isPremiumUser() ? "1" : "0";
            String encryptIsPremiumUser = aesCrypto.encrypt(isPremiumUser);
            // 푸시 설정 정보
            String encryptPushList = aesCrypto.encrypt(AppPrefs.getPushList());

            // 디바이스 아이디
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Keys: AB is the plain device id, BA the relay point, CD first install, HG daily
            // count, DC daily date, FE premium and GH the push list. The restore path reads all
            // but AB with getString, so each writer must put all six.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AB", deviceId);
            jsonObject.put("BA", encryptPoint);
            jsonObject.put("CD", encryptFirstInstall);
            // 이어하기 오늘 카운트
            jsonObject.put("HG", encryptTotalTryCount);
            // 이어하기 오늘 날짜
            jsonObject.put("DC", encryptDailyDate);
            // 프리미엄 사용자 유무
            jsonObject.put("FE", encryptIsPremiumUser);
            // 푸시 설정 정보
            jsonObject.put("GH", encryptPushList);

            FileOutputStream output = new FileOutputStream(txtSecurityFile);
            output.write(jsonObject.toString().getBytes());
            output.close();

            // Renaming back to .dt restores the usual name that the next call looks for first.
            if (txtSecurityFile.exists()) {
                txtSecurityFile.renameTo(securityFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three blocks run in order, keyed on whether the .txt file exists and on
     * AppPrefs.isFirstInstall. The first block sets the flag and creates the file, which makes the
     * other two conditions false. So at most one block does work: seed when neither exists,
     * restore when only the file exists, rebuild when only the flag is set. When both exist,
     * nothing is rewritten, only renamed back.
     */
    public static void syncSecurityFile(Context context) {
        // The root folder comes from AppContextHolder. The context parameter is used only for the
        // log tag and the content resolver.
        String rootFolder = AppContextHolder.getContext().getFilesDir().getPath();
        File zalrotroFolder = new File(rootFolder + "/zalrotro");

        if (!zalrotroFolder.exists()) {
            if (zalrotroFolder.mkdirs()) {
                Log.d(context.getClass().getSimpleName(), ">>>>재미로 루트 폴더 최초생성");
            }
        }

        File relayFolder = new File(zalrotroFolder + "/relay");
        if (!relayFolder.exists()) {
            if (relayFolder.mkdir()) {
                Log.d(context.getClass().getSimpleName(), ">>>>릴레이 폴더 최초생성");
            }
        }

        try {
            File securityFile = new File(relayFolder + "/.security.dt");
            File txtSecurityFile = new File(relayFolder + "/.security.txt");

            // The stored file is read and written under the .txt name; the final step renames it
            // back.
            if (securityFile.exists()) {
                securityFile.renameTo(txtSecurityFile);
            }

            // 기존파일이 없을경우 초기값으로 파일 만들기.
            if (!txtSecurityFile.exists() && !AppPrefs.isFirstInstall()) {
                // Seeding sets the relay point in prefs to 3 and marks first install. The flag is
                // read after it is set, so CD always stores "1" on this path.
                AppPrefs.setRelayPoint(3);
                AppPrefs.setFirstInstall(true);

                JSONObject jsonObject = new JSONObject();
                AesCrypto aesCrypto = new AesCrypto("file_point_check_key_save");
                String encryptPoint = aesCrypto.encrypt("10");

                String deviceId = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                String isFirstInstall = AppPrefs.isFirstInstall() ? "1" : "0";
                // 이어하기 오늘 카운트
                String totalTryCount = String.valueOf(AppPrefs.getDailyCount());
                // 이어하기 오늘 날짜
                String dailyDate = String.valueOf(AppPrefs.getDailyDate());
                // 프리미엄 사용자 유무
                String isPremiumUser = AppPrefs.isPremiumUser() ? "1" : "0";
                // 푸시 설정 정보
                String pushListDt = AppPrefs.getPushList();

                String encryptFirstInstall = aesCrypto.encrypt(isFirstInstall);
                String encryptTotalTryCount = aesCrypto.encrypt(totalTryCount);
                String encryptDailyDate = aesCrypto.encrypt(dailyDate);
                String encryptIsPremiumUser = aesCrypto.encrypt(isPremiumUser);
                String encryptPushList = aesCrypto.encrypt(pushListDt);

                jsonObject.put("AB", deviceId);
                jsonObject.put("BA", encryptPoint);
                jsonObject.put("CD", encryptFirstInstall);
                // 이어하기 오늘 카운트
                jsonObject.put("HG",  encryptTotalTryCount);
                // 이어하기 오늘 날짜
                jsonObject.put("DC", encryptDailyDate);
                // 프리미엄 사용자 유무
                jsonObject.put("FE", encryptIsPremiumUser);
                // 푸시 설정 정보
                jsonObject.put("GH", encryptPushList);

                FileOutputStream output = new FileOutputStream(txtSecurityFile);
                output.write(jsonObject.toString().getBytes());
                output.close();
            }

            //기존파일이 있을경우 파일의 값을 복호화하여 설정에 싱크맞추기
            if (txtSecurityFile.exists() && !AppPrefs.isFirstInstall()) {
                String content = "";

                // txt security 파일읽기
                FileInputStream input = new FileInputStream(txtSecurityFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(input));
                String str;
                while ((str = br.readLine()) != null) {
                    // Lines are joined without separators. JSONObject.toString writes the object
                    // on a single line, so nothing is lost.
                    content += str;
                }

                input.close();

                AesCrypto aesCrypto = new AesCrypto("file_point_check_key_save");
                // Every field is read and decrypted before any pref is set. A missing key or bad
                // ciphertext therefore throws and leaves AppPrefs untouched, but a bad number at a
                // later parse can leave earlier prefs already set.
                JSONObject jsonObject = new JSONObject(content);

                String encryptRelayPoint = jsonObject.getString("BA");
                String encryptFirstInstall = jsonObject.getString("CD");
                // 이어하기 오늘 카운트
                String encryptTotalTryCount = jsonObject.getString("HG");
                // 이어하기 오늘 날짜
                String encryptDailyDate = jsonObject.getString("DC");
                // 프리미엄 사용자 유무
                String encryptIsPremiumUser = jsonObject.getString("FE");
                // 푸시 설정 정보
                String encryptPushList = jsonObject.getString("GH");

                String relayPointDt = aesCrypto.decrypt(encryptRelayPoint);
                String firstInstallDt = aesCrypto.decrypt(encryptFirstInstall);
                // 이어하기 오늘 카운트
                String totalTryCountDt = aesCrypto.decrypt(encryptTotalTryCount);
                // 이어하기 오늘 날짜
                String dailyDateDt = aesCrypto.decrypt(encryptDailyDate);
                // 프리미엄 사용자 유무
                String isPremiumUserDt = aesCrypto.decrypt(encryptIsPremiumUser);
                // 푸시 설정 정보
                String pushListDt = aesCrypto.decrypt(encryptPushList);

                AppPrefs.setRelayPoint(Integer.parseInt(relayPointDt));
                // Only an exact "1" sets the flag true. Any other text, "0" included, sets false.
                AppPrefs.setFirstInstall(firstInstallDt.equals("1") ? true : false);
                // 이어하기 오늘 카운트
                AppPrefs.setDailyCount(Integer.parseInt(totalTryCountDt));
                // 이어하기 오늘 날짜
                AppPrefs.setDailyDate(Long.parseLong(dailyDateDt));
                // 프리미엄 사용자 유무
                AppPrefs.setPremiumUser(isPremiumUserDt.equals("1") ? true : false);
                // 푸시 설정 정보
                AppPrefs.setPushList(pushListDt);
            }

            // security 파일이 삭제되었을 경우를 대비
            // 설정에 이미 데이터가 있을경우 -> txt로 새로만들기
            if (!txtSecurityFile.exists() && AppPrefs.isFirstInstall()) {
                AesCrypto aesCrypto = new AesCrypto("file_point_check_key_save");

                // Unlike the seed block, BA here takes the relay point currently held in AppPrefs.
                String encryptPoint = aesCrypto.encrypt(String.valueOf(AppPrefs.getRelayPoint()));

                String isFirstInstall = AppPrefs.isFirstInstall() ? "1" : "0";
                String encryptFirstInstall = aesCrypto.encrypt(isFirstInstall);

                // 이어하기 오늘 카운트
                String encryptTotalTryCount = aesCrypto.encrypt(String.valueOf(AppPrefs.getDailyCount()));
                // 이어하기 오늘 날짜
                String encryptDailyDate = aesCrypto.encrypt(String.valueOf(AppPrefs.getDailyDate()));

                // 프리미엄 사용자 유무
                String isPremiumUser = AppPrefs.isPremiumUser() ? "1" : "0";
                String encryptIsPremiumUser = aesCrypto.encrypt(isPremiumUser);
                // 푸시 설정 정보
                String encryptPushList = aesCrypto.encrypt(AppPrefs.getPushList());

                // 디바이스 아이디
                String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("AB", deviceId);
                jsonObject.put("BA", encryptPoint);
                jsonObject.put("CD", encryptFirstInstall);
                // 이어하기 오늘 카운트
                jsonObject.put("HG",  encryptTotalTryCount);
                // 이어하기 오늘 날짜
                jsonObject.put("DC", encryptDailyDate);
                // 프리미엄 사용자 유무
                jsonObject.put("FE", encryptIsPremiumUser);
                // 푸시 설정 정보
                jsonObject.put("GH", encryptPushList);

                FileOutputStream output = new FileOutputStream(txtSecurityFile);
                output.write(jsonObject.toString().getBytes());
                output.close();
            }

            // Whichever block ran, or none, the .txt file is renamed back to .dt. If an exception
            // skipped this, the next call still finds the .txt name, since both names are checked.
            if (txtSecurityFile.exists()) {
                txtSecurityFile.renameTo(securityFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like saveLevel, but the relay point comes from AppPrefs and flag replaces
     * isPremiumUser as field FE. AppPrefs itself is not updated with the flag.
     */
    public static void saveFlag(boolean flag) {
        Context context = AppContextHolder.getContext();

        String rootFolder = AppContextHolder.getContext().getFilesDir().getPath();
        File zalrotroFolder = new File(rootFolder + "/zalrotro");

        if (!zalrotroFolder.exists()) {
            if (zalrotroFolder.mkdirs()) {
                Log.d( context.getClass().getSimpleName(), ">>>>재미로 루트 폴더 최초생성");
            }
        }

        File relayFolder = new File(zalrotroFolder + "/relay");
        if (!relayFolder.exists()) {
            if (relayFolder.mkdir()) {
                Log.d( context.getClass().getSimpleName(), ">>>>릴레이 폴더 최초생성");
            }
        }

        File securityFile = new File(relayFolder + "/.security.dt");
        File txtSecurityFile = new File(relayFolder + "/.security.txt");

        if(securityFile.exists()) {
            securityFile.renameTo(txtSecurityFile);
        }

        try {
            if(txtSecurityFile.exists()) {
                txtSecurityFile.delete();
            }

            AesCrypto aesCrypto = new AesCrypto("file_point_check_key_save");
            String encryptPoint = aesCrypto.encrypt(String.valueOf(AppPrefs.getRelayPoint()));

            String isFirstInstall = AppPrefs.isFirstInstall() ? "1" : "0";
            String encryptFirstInstall = aesCrypto.encrypt(isFirstInstall);

            // 이어하기 오늘 카운트
            String encryptTotalTryCount = aesCrypto.encrypt(String.valueOf(AppPrefs.getDailyCount()));
            // 이어하기 오늘 날짜
            String encryptDailyDate = aesCrypto.encrypt(String.valueOf(AppPrefs.getDailyDate()));

            // 프리미엄 사용자 유무
            String isPremiumUser = flag ? "1" : "0";
            String encryptIsPremiumUser = aesCrypto.encrypt(isPremiumUser);
            // 푸시 설정 정보
            String encryptPushList = aesCrypto.encrypt(AppPrefs.getPushList());

            // 디바이스 아이디
            String deviceId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("AB", deviceId);
            jsonObject.put("BA", encryptPoint);
            jsonObject.put("CD", encryptFirstInstall);
            // 이어하기 오늘 카운트
            jsonObject.put("HG",  encryptTotalTryCount);
            // 이어하기 오늘 날짜
            jsonObject.put("DC", encryptDailyDate);
            // 프리미엄 사용자 유무
            jsonObject.put("FE", encryptIsPremiumUser);
            // 푸시 설정 정보
            jsonObject.put("GH", encryptPushList);

            FileOutputStream output = new FileOutputStream(txtSecurityFile);
            output.write(jsonObject.toString().getBytes());
            output.close();

            if (txtSecurityFile.exists()) {
                txtSecurityFile.renameTo(securityFile);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
