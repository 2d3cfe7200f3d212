/*
 * Settings screen, plus the static helpers the rest of the app uses to read and write the default
 * shared preferences. The screen is built from several preference XML resources: vibration is left
 * out on Galapagos devices, and the debug and demo pages are added only in debuggable builds. A
 * change to the sleep setting reaches the application object at once, while debuggable builds
 * reapply the logging and Wi-Fi sending settings on pause. The helpers either compare a stored
 * string with on/off string resources or read typed values keyed by PreferenceKey, whose defaults
 * come from resources; writes use commit, so they are stored before a helper returns.
 */
package jp.co.welrirel.android.ipremocon.act;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.check.CheckUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

/**
 * 設定画面のアクティビティクラスです。
 */
public class SettingPreference extends PreferenceActivity {

    /** クラス名*/
    private static final String CLASS_NAME = LogUtil.getClassName(SettingPreference.class);

    /* (非 Javadoc)
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resources are added in order: sound first, then the optional vibration section, then
        // sleep.
        this.addPreferencesFromResource(R.xml.sp_activity_sound);
        if (!CheckUtil.isGalapagos()) {
            // 震動設定はGalapagos以外で表示する（ガラケーは無し）
            this.addPreferencesFromResource(R.xml.sp_activity_vibration);
        }
        this.addPreferencesFromResource(R.xml.sp_activity_sleep);

        // スリープ設定のリスナー登録
        Preference sleep = findPreference(this.getString(R.string.SP_ITEM_SLEEP_KEY));
        // The sleep XML is added unconditionally just above, which is what lets this lookup find
        // the preference to attach the listener to.
        sleep.setOnPreferenceChangeListener(new SleepPrefChangeListenerImpl());

        // The debug and demo pages appear only when CheckUtil.isDebugable is true, and onPause
        // applies their values under the same check.
        if (CheckUtil.isDebugable(this)) {
            this.addPreferencesFromResource(R.xml.sp_debug_activity);
            this.addPreferencesFromResource(R.xml.sp_demo_activity);
        }
    }

    /*
     * (非 Javadoc)
     * @see android.preference.PreferenceActivity#onPause()
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();
        // In debuggable builds the debug page's values take effect only when the screen is left,
        // not on each change.
        if (CheckUtil.isDebugable(this)) {
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(this);
            // ログ出力設定
            LogUtil.setLogPrintable(
                    pref.getBoolean("LogPrint", false));
            // LogLevel is stored as a string; an absent value gives level 0, and text that does
            // not parse throws inside the try, is ignored, and leaves the current log level
            // unchanged.
            String level = pref.getString("LogLevel", "0");
            try {
                LogUtil.setLogLevel(Integer.parseInt(level));
            } catch (Exception e) {}
            // Uses the same WiFiUse key as isWiFiUse and setWiFiUse, reading false when it was
            // never set.
            IpcServiceWrapper.setSendingCommands(
                    pref.getBoolean("WiFiUse", false),
                    getApplication());
        }
    }

    /**
     * スリープ設定のリスナー
     */
    private class SleepPrefChangeListenerImpl implements Preference.OnPreferenceChangeListener {

        /*
         * (非 Javadoc)
         * @see android.preference.Preference.OnPreferenceChangeListener
         *     #onPreferenceChange(android.preference.Preference, java.lang.Object)
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The new value counts as on only when its string equals SP_ITEM_SLEEP_ON; any other
            // value turns sleep off.
            boolean sleepOnOff
                = SettingPreference.this.getString(R.string.SP_ITEM_SLEEP_ON)
                        .equals(newValue.toString());
            ((IpRemoconApp)getApplication()).changeSleepManager(sleepOnOff);

            // Returning true lets the preference store newValue; the application has already been
            // told about the change before that save.
            return true;
        }

    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onCreateDialog(int, android.os.Bundle)
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        LogUtil.vin(CLASS_NAME, "onCreateDialog");
        return CommonDialogUtil.onCreateDialog(this, id, args);
    }

    /*
     * (非 Javadoc)
     * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog, android.os.Bundle)
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        LogUtil.vin(CLASS_NAME, "onPrepareDialog");
        // super runs first, then the shared helper prepares the dialog for this id.
        CommonDialogUtil.onPrepareDialog(this, id, dialog, args);
    }

    /*****************************************************
     *                                                   *
     *   SharedPreference操作関数群                      *
     *                                                   *
     *****************************************************/

    /**
     * 通知音設定を取得
     * @param context コンテキスト
     * @return 通知音設定
     */
    public static boolean isNotifycationSound(Context context) {
        Resources res = context.getResources();
        String key = res.getString(R.string.SP_ITEM_NOTIFYCATION_SOUND_KEY);
        String on = res.getString(R.string.SP_ITEM_NOTIFYCATION_SOUND_ON);
        String off = res.getString(R.string.SP_ITEM_NOTIFYCATION_SOUND_OFF);

        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        // A missing value defaults to the off string, so this reads false until set, and any
        // stored string other than the on string also reads false.
        return on.equals(pref.getString(key, off));
    }

    /**
     * 震動設定を取得
     * 
     * @param context コンテキスト
     * @return 震動設定
     */
    public static boolean isVibration(Context context) {
        Resources res = context.getResources();
        String key = res.getString(R.string.SP_ITEM_VIBRATION_KEY);
        String on = res.getString(R.string.SP_ITEM_VIBRATION_ON);
        String off = res.getString(R.string.SP_ITEM_VIBRATION_OFF);

        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Same on/off rule as isNotifycationSound; on Galapagos devices this screen has no
        // vibration page to set it.
        return on.equals(pref.getString(key, off));
    }

    /**
     * スリープ設定を取得
     * 
     * @param context コンテキスト
     * @return スリープ設定
     */
    public static boolean isSleep(Context context) {
        Resources res = context.getResources();
        String key = res.getString(R.string.SP_ITEM_SLEEP_KEY);
        String on = res.getString(R.string.SP_ITEM_SLEEP_ON);
        String off = res.getString(R.string.SP_ITEM_SLEEP_OFF);

        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        // Same on/off rule; SleepPrefChangeListenerImpl compares against the same SP_ITEM_SLEEP_ON
        // string.
        return on.equals(pref.getString(key, off));
    }

    /**
     * WiFi送信設定を取得
     * 
     * @param context コンテキスト
     * @return WiFi送信設定
     */
    @SuppressWarnings("deprecation")
    public static boolean isWiFiUse(Context context) {
        // XMLリソースからデフォルト値を取得
        boolean result = context.getResources().getBoolean(R.bool.SP_WIFI_DEFAULT);
        // デバッグ時はSharedPreferenceを上書き
        if (CheckUtil.isDebugable(context)) {
            // Outside debuggable builds the stored value is ignored and the bool resource decides.
            // In debuggable builds a stored value wins, and the resource default is used when none
            // is stored.
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(context);
            // SharedPreferenceから値を取得
            // 取得できなければXMLからのデフォルト値を適用
            result = pref.getBoolean("WiFiUse", result);
        }
        return result;
    }

    /**
     * WiFi使用設定を変更
     * 
     * @param context コンテキスト
     * @param use WiFi設定
     */
    @SuppressWarnings("deprecation")
    public static void setWiFiUse(Context context, boolean use) {
        // Only debuggable builds write the value; elsewhere the call does nothing, which matches
        // isWiFiUse ignoring the stored value there.
        if (CheckUtil.isDebugable(context)) {
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("WiFiUse", use);
            edit.commit();
        }
    }

    /**
     * SharedPreference(Integer)を取得する
     * @param context コンテキストオブジェクト
     * @param key 取得する項目のキー
     * @return SharedPreferenceの値
     */
    public static int getIntPreference(Context context, PreferenceKey key) {
        LogUtil.in(CLASS_NAME, "getIntPreference", "key %s", key);
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        Resources res = context.getResources();
        // The default resource is resolved on every call, even when a value is stored, so only
        // keys whose default is an R.integer resource can be read here. Example: CN_TAB_POSTION
        // returns SP_CN_TAB_POSTION_DEFAULT until a position is stored.
        return pref.getInt(key.getkey(), res.getInteger(key.getdefvalue()));
    }

    /**
     * SharedPreference(Integer)を上書きする
     * @param context コンテキストオブジェクト
     * @param key SharedPreferenceの項目
     * @param value 新しい値
     */
    public static void setIntPreference(Context context, PreferenceKey key, int value) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt(key.getkey(), value);
        // commit writes synchronously, so the value is stored before this method returns.
        edit.commit();
    }

    /**
     * SharedPreference(String)を取得する
     * @param context コンテキストオブジェクト
     * @return SharedPreferenceの値
     */
    public static String getStringPreferense(Context context, PreferenceKey key) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        Resources res = context.getResources();
        // Same eager default rule with a string resource; this fits KS_EDIT_STRING and the three
        // flick keys.
        return pref.getString(key.getkey(), res.getString(key.getdefvalue()));
    }

    /**
     * SharedPreference(String)を上書きする
     * @param context コンテキストオブジェクト
     * @param key SharedPreferenceの項目
     * @param value 新しい値
     */
    public static void setStringPreference(Context context, PreferenceKey key, String value) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString(key.getkey(), value);
        edit.commit();
    }

    /**
     * 環境設定に記録されている値をログに出力する。
     * @param context コンテキスト
     */
    public static void printDefaultPreference(Context context) {
        // The whole preference map is read only when verbose logging is enabled.
        if (LogUtil.isLogPrint(LogUtil.VERBOSE)) {
            SharedPreferences pref =
                    PreferenceManager.getDefaultSharedPreferences(context);
            LogUtil.v(CLASS_NAME, "printDefaultPreference", "Pref[%s]", pref.getAll());
        }
    }

    /**
     * SharedPreference(boolean)を取得する
     * @param context コンテキストオブジェクト
     * @return SharedPreferenceの値
     */
    public static boolean getBooleanPreferense(Context context, PreferenceKey key) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        Resources res = context.getResources();
        // Same eager default rule with a bool resource; among the keys, only CN_BS_PAGE has one.
        return pref.getBoolean(key.getkey(), res.getBoolean(key.getdefvalue()));
    }

    /**
     * SharedPreference(boolean)を上書きする
     * @param context コンテキストオブジェクト
     * @param key SharedPreferenceの項目
     * @param value 新しい値
     */
    public static void setBooleanPreference(Context context, PreferenceKey key, boolean value) {
        SharedPreferences pref =
                PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean(key.getkey(), value);
        edit.commit();
    }

    /**
     * 環境設定項目（SharedPreference）の記録している値を初期化します。（標準値に戻す）
     * @param context コンテキストオブジェクト
     */
    public static void settingInitialization(Context context) {
        Resources res = context.getResources();
        // Resets only CN_TAB_POSTION, KS_EDIT_STRING and CN_BS_PAGE to their resource defaults,
        // each with its own commit; the other keys and the on/off settings keep their stored
        // values.
        setIntPreference(context, PreferenceKey.CN_TAB_POSTION,
                res.getInteger(PreferenceKey.CN_TAB_POSTION.getdefvalue()));
        setStringPreference(context, PreferenceKey.KS_EDIT_STRING,
                res.getString(PreferenceKey.KS_EDIT_STRING.getdefvalue()));
        setBooleanPreference(context, PreferenceKey.CN_BS_PAGE,
                res.getBoolean(PreferenceKey.CN_BS_PAGE.getdefvalue()));
    }

    /**
     * 環境設定クラスのキーを管理するEnum
     */
    public enum PreferenceKey {

        /** 共通: タブの前回選択項目*/
        CM_TAB_POSTION("cm_tab_postion", R.integer.SP_CM_TAB_POSTION_DEFAULT),
        /** 共通: 前回選択時のタブが十字キーかフリックか*/
        CM_LAST_TAB_CROSS_OR_FLICK("cm_last_tab_cross_or_flick", R.integer.SP_CM_TAB_POSTION_DEFAULT),
        /** 共通: 番組表：タブの前回選択項目*/
        CN_TAB_POSTION("cn_tab_postion", R.integer.SP_CN_TAB_POSTION_DEFAULT),
        /** 共通: 前回表示していたキーワード名*/
        KS_EDIT_STRING("ks_edit_string", R.string.SP_KS_EDIT_STRING_DEFAULT),
        /** 番組表: ページ選択*/
        CN_BS_PAGE("cn_bs_page_postion", R.bool.SP_CN_BS_PAGE_DEFAULT),

        /** カーソルモード コントローラー: 動きの範囲*/
        CM_FLICK_RANGE("FlickRange", R.string.SP_CM_FLICK_RANGE_DEFAULT),
        /** カーソルモード コントローラー: 動きの間隔*/
        CM_FLICK_INTERVAL("FlickInterval", R.string.SP_CM_FLICK_INTERVAL_DEFAULT),
        /** カーソルモード コントローラー: 長押し時の動きの間隔*/
        CM_FLICK_LONGHOLD_INTERVAL("LongHoldInterval", R.string.SP_CM_FLICK_LONGHOLD_INTERVAL_DEFAULT),
        /**
         * Each default is a typed resource that decides which getter may read the key: integer for
         * the two CM tab keys and CN_TAB_POSTION, string for KS_EDIT_STRING and the flick keys,
         * and bool for CN_BS_PAGE. CM_TAB_POSTION and CM_LAST_TAB_CROSS_OR_FLICK share the same
         * default resource.
         */
        ;

        /** SharedPreferenceの項目のキー*/
        private final String _key;
        /** SharedPreference未設定時のデフォルト値*/
        private final int _defvalue;

        /**
         * コンストラクタ
         * @param key SharedPreferenceの項目
         * @param defvalue SharedPreferenceの未設定時のデフォルト値
         */
        private PreferenceKey(String key, int defvalue) {
            _key = key;
            // _defvalue holds a resource id, not the default value itself; callers resolve it with
            // the Resources getter that matches its type.
            _defvalue = defvalue;
        }

        /**
         * SharedPreferenceの項目を取得
         * @return key
         */
        public String getkey() {
            return _key;
        }

        /**
         * デフォルト値を取得
         * @return defvalue
         */
        public int getdefvalue() {
            // Returns the resource id; toString prints this same id in decimal as "[id] key", not
            // the resolved default.
            return _defvalue;
        }

        /*
         * (非 Javadoc)
         * @see java.lang.Enum#toString()
         */
        @Override
        public String toString() {
            // "デフォルト値 キー" の形式
            return String.format("[%d] %s", _defvalue, _key);
        }
    }
}
