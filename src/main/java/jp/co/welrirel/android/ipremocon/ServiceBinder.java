/*
 * Handles IP-Control service bind callbacks for IpRemocon and, once connected, picks the first
 * screen. A failed or lost connection shows a system error dialog. A successful one posts run to
 * the handler, so the work happens after the callback has returned. run saves the earlier link
 * status in the app, switches the link and IPC on, and starts DeviceSelect or IpRemoconMain only
 * when isActivityStart is set.
 */
package jp.co.welrirel.android.ipremocon;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import jp.co.welrirel.android.ipremocon.act.DeviceSelect;
import jp.co.welrirel.android.ipremocon.act.IpRemoconMain;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.app.IpcServiceBindListener;
import jp.co.welrirel.android.ipremocon.common.dialog.IpRemoconExceptionDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.SystemErrorDialog;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

class ServiceBinder implements IpcServiceBindListener, Runnable {

  private static final String CLASS_NAME = LogUtil.getClassName(ServiceBinder.class);

  private final Activity act;

  /**
   * Created in the constructor, so it posts to the looper of the thread that built this binder,
   * which is the thread running IpRemocon.onCreate.
   */
  private final Handler handler = new Handler();
  /**
   * False after a configuration change, so a reconnect keeps the current screen instead of
   * starting another one.
   */
  private final boolean isActivityStart;

  public ServiceBinder(Activity act, boolean isFirst) {
    this.act = act;
    this.isActivityStart = isFirst;
  }

  public void onDisconnected() {
    LogUtil.in(CLASS_NAME, "onDisconnected");

    new SystemErrorDialog(act);
    LogUtil.e(CLASS_NAME, "onDisconnected", "IP-Control service is unbind.");
  }

  public void onConnected(boolean connect) {
    LogUtil.in(CLASS_NAME, "onConnected", "connect=%b", connect);
    if (!connect) {
      new SystemErrorDialog(act);
      LogUtil.out(CLASS_NAME, "onConnected");
    } else {
      handler.post(this);
    }
  }

  public void run() {

    LogUtil.in(CLASS_NAME, "run");

    IpcServiceWrapper ipcServiceWrapper
        = IpcServiceWrapper.getInstance();

    try {
      // Read before the link is forced to true, so the app keeps the status the service had
      // beforehand; IpRemocon.onDestroy relies on it.
      boolean status = ipcServiceWrapper.getIpLinkStatus();
      IpRemoconApp ipRemoconApp = (IpRemoconApp) act.getApplication();
      ipRemoconApp.setIpLinkStatus(status);

      ipcServiceWrapper.setIpLinkStatus(true);
      ipcServiceWrapper.enableIpc();

      long result = ipcServiceWrapper.getDefaultDevice();

      if (this.isActivityStart) {
        // 1.デフォルトデバイスが未登録→デバイス選択画面
        // 2.電源状態の送信に失敗→デバイス選択画面
        // 3.それ以外→IP-Remoconメイン画面
        Class<?> cls = null;
        // A zero default device means none is registered, so DeviceSelect opens; a nonzero one
        // opens IpRemoconMain if sendPowerState succeeds, and DeviceSelect if it throws.
        if (result == 0L) {
          // 1.
          cls = DeviceSelect.class;
        } else {
          try {
            ipcServiceWrapper.sendPowerState();
            // 3.
            cls = IpRemoconMain.class;
          } catch (IpRemoconException e) {
            // 2.
            cls = DeviceSelect.class;
          }
        }

        Intent intent = new Intent(act, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        LogUtil.d(CLASS_NAME, "run", "%s", intent);
        // Request code 0 sends this screen's result back to the activity's onActivityResult.
        act.startActivityForResult(intent, 0);
      }
    } catch (IpRemoconException e) {
      // An exception from reading the link status, enableIpc or getDefaultDevice skips the screen
      // start and shows the error dialog instead.
      new IpRemoconExceptionDialog(act, e, true);
    } finally {
      LogUtil.out(CLASS_NAME, "run");
    }
  }

}
