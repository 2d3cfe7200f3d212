/*
 * Static checks on device and app state: airplane mode from system settings, Wi-Fi connectivity
 * gated by a user preference, whether the device model is one of two fixed model names, and
 * whether the app is built debuggable. Each method reads its source again on every call and keeps
 * nothing between calls.
 */
package jp.co.welrirel.android.ipremocon.common.check;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import jp.co.welrirel.android.ipremocon.act.SettingPreference;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * Android端末関連チェッククラス
 */
public class CheckUtil {
    /** ガラパゴス5.5型のモデル名 */
    private static final String GALAPAGOS_5_5 = "EB-W51GJ";
    /** ガラパゴス10.8型のモデル名 */
    private static final String GALAPAGOS_10_8 = "EB-WX1GJ";
    /** このクラスの名称 */
    private static final String CLASS_NAME = LogUtil.getClassName(CheckUtil.class);

    /**
     * プライベートコンストラクタ
     */
    private CheckUtil() { }

    /**
     * 機内モード判定
     *
     * @param act 呼び出し元アクティビティ
     * @return true:機内モード設定中、false:機内モード未設定
     */
    public static boolean isAirplaneMode(Context act) {
        // The setting is read with a default of 0, so a missing value counts as not in airplane
        // mode; only the exact value 1 gives true.
        boolean result = true;

        // 機内モード設定の場合はtrue
        if (Settings.System.getInt(act.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
            LogUtil.out(CLASS_NAME, "isAirplaneMode", " : AIRPLANE_MODE_ON is 1.");
        } else {
            result = false;
        }

        return result;
    }

    /**
     * Wifi接続判定
     *
     * @param act 呼び出し元アクティビティ
     * @return true:Wifi接続設定中、false:Wifi未接続設定
     */
    public static boolean isWifiEnable(Context act) {
        // Starts true so that when the Wi-Fi preference is off the check passes without looking at
        // the network at all.
        boolean result = true;

        if (SettingPreference.isWiFiUse(act)) {
            // 現在の状態を取得
            final ConnectivityManager cm = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo info = cm.getActiveNetworkInfo();

            // All three conditions must hold: no active network gives null, and an active mobile
            // network or a Wi-Fi network that is not yet connected both give false.
            if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                LogUtil.out(CLASS_NAME, "isWifiEnable", " : TYPE_WIFI is connected.");
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * ガラパゴスモデル判定
     *
     * @return true：ガラパゴスモデル　false：ガラパゴスモデル以外
     */
    public static boolean isGalapagos() {
        // Matching is exact and case-sensitive against the two model constants, and each branch
        // logs which one matched.
        boolean result = true;

        String model = android.os.Build.MODEL;
        if(GALAPAGOS_5_5.equals(model)) {
            LogUtil.d(CLASS_NAME, "isGalapagos", GALAPAGOS_5_5);
        } else if(GALAPAGOS_10_8.equals(model)) {
            LogUtil.d(CLASS_NAME, "isGalapagos", GALAPAGOS_10_8);
        } else {
            LogUtil.d(CLASS_NAME, "isGalapagos", "Not GALAPAGOS.");
            result = false;
        }

        return result;
    }

    /**
     * デバッグモード判定 <br>
     * Manifestのdebugable設定で判定する。
     * @param context コンテキスト
     * @return true:デバッグ可、false:デバッグ不可
     */
    public static boolean isDebugable(Context context) {
        // Masks out only the FLAG_DEBUGGABLE bit of the application flags, so other flags never
        // affect the result.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == ApplicationInfo.FLAG_DEBUGGABLE;
    }
}
