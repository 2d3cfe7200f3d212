/*
 * Decides whether a companion service package can be used on this device and, when it cannot,
 * sends the user to a page shipped as a raw resource. isAvailableService reads the installed
 * version code of a fixed package name and passes it, with the device model, to
 * isAvailableVersion. That check applies a minimum version only when the manufacturer matches a
 * fixed name, and getNecessaryVersion supplies the minimum for each model. induceMarket copies a
 * raw resource into app-private storage with copyRawFile, then opens the copy in the browser
 * activity. The Context given at construction is the only shared state, used for package lookup,
 * resources, files and starting the activity.
 */
package jp.co.welrirel.android.ipremocon.common.check;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * サービス関連チェッククラス。<br>
 */
public class CheckService {
    /** Contextオブジェクト */
    private final Context mContext;

    /** 当クラスのクラス名 */
    private static final String CLASS_NAME = LogUtil.getClassName(CheckService.class);

    /**
     * コンストラクタ
     * @param context　ActivityのContext
     */
    public CheckService(Context context) {
        mContext = context;
    }

    /**
     * サービスの利用可能判定 <br>
     * @return true：利用可能
     */
    public final boolean isAvailableService() {
        // A missing package gives version 0 instead of an exception, so the result then depends
        // only on whether the device needs a minimum version.
        int versionCode = getServiceVersion("jp.co.welrirel.android.upnp.ipcservice");
        return isAvailableVersion(android.os.Build.MODEL, versionCode);
    }

    /**
     * サービスのバージョン番号取得 <br>
     * 指定パッケージのバージョン番号を取得する。
     * @param packageName パッケージ名
     * @return バージョン番号
     */
    private int getServiceVersion(String packageName) {
        final String methodName = "getServiceVersion";
        // 0 stays as the result when the package is not installed, so callers cannot tell that
        // case apart from a real version code of 0.
        int result = 0;
        try {
            // GET_META_DATA is requested, but only versionCode is read from the result.
            final PackageInfo info = mContext.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_META_DATA);
            result = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e(CLASS_NAME, methodName, new StringBuilder(packageName).append(
                    " is not found!").toString());
        }
        return result;
    }

    /**
     * 利用可能バージョン判定 <br>
     * 指定バージョンが利用可能か判定する。
     * @param model モデル名
     * @param version サービスのバージョン
     * @return true：利用可能
     */
    private boolean isAvailableVersion(String model, int version) {
        // Starts true so that devices from any other manufacturer pass whatever the version,
        // including 0 for a missing package.
        boolean result = true;

        // 対象メーカーの場合
        if (isTargetManufacturer()) {
            // Example: a listed model needs 2, so installed version 1 or a missing package (0)
            // gives false, while 2 or above gives true; an unlisted model from the same
            // manufacturer needs 0, so any version passes.
            if (version >= getNecessaryVersion(model)) {
                result = true;
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * ファイルコピー処理
     * @param id　コピーリソースID
     * @param file　コピー先ファイル名
     * @throws IOException 入出力エラー
     */
    private void copyRawFile(int id, String file)  throws IOException{
        final InputStream  ins = mContext.getResources().openRawResource(id);
        final OutputStream ons = mContext.openFileOutput(file, Context.MODE_WORLD_READABLE);

        // The resource is streamed in 4096-byte chunks so the whole file never has to be held in
        // memory; the output is opened without append, so an earlier copy with the same name is
        // overwritten.
        final byte [] buff = new byte[4096];
        for (;;) {
            final int size = ins.read(buff);
            // read returns a negative value only at end of stream, which ends the loop.
            if (size < 0) {
                break;
            }
            ons.write(buff, 0, size);
        }
        // Output is flushed and closed before returning, so the file is complete on disk before
        // induceMarket builds a URI to it.
        ons.flush();
        ons.close();
        ins.close();
    }

    /**
     * 対象メーカー判定 <br>
     * SHARP製の判定
     * @return true：対象メーカー
     */
    private boolean isTargetManufacturer() {
        final String manufacturer = "SHARP";
        boolean result = false;
        // compareToIgnoreCase makes the check case-insensitive but still requires the whole
        // manufacturer string to match, not a prefix or substring.
        if (manufacturer.compareToIgnoreCase(android.os.Build.MANUFACTURER) == 0) {
            result = true;
        }
        return result;
    }

    /**
     * サービスバージョン取得 <br>
     * @param model モデル名
     * @return バージョン情報
     */
    private int getNecessaryVersion(String model) {
        // Any model not listed falls through to 0, meaning no minimum; each listed model requires
        // 2.
        int result = 0;
        if ("EB-W700G".equals(model)) {
            result = 2;
        } else if ("A01SH".equals(model)) {
            result = 2;
        } else if ("EB-W51GJ".equals(model)) {
            result = 2;
        } else if ("EB-WX1GJ".equals(model)) {
            result = 2;
        }

        return result;
    }

    /**
     * マーケット誘導
     * @param id リソースID
     * @param file　ファイル名
     * @throws IOException 入出力エラー
     */
    public final void induceMarket(int id, String file) throws IOException{
        //　リソースのファイルをコピーし、ブラウザで開く
        copyRawFile(id, file);
        // The URI points into getFilesDir because openFileOutput wrote the copy there under the
        // same file name.
        final Uri uri = Uri.parse("file://" + mContext.getFilesDir() + "/" + file);
        final Intent intent = new Intent();
        // Names the platform browser activity explicitly instead of letting the system choose a
        // viewer for the file URI.
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        intent.setData(uri);
        intent.setAction(Intent.ACTION_VIEW);
        // NEW_TASK lets the activity start from whatever Context was passed in, including one that
        // is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }
}
