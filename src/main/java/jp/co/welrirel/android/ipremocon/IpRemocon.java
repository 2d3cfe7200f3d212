/*
 * Acts as the entry screen: it either relays straight to a requested activity class, or validates
 * the launch and binds the IP-Control service so that a ServiceBinder opens the first screen.
 * onCreate first registers itself as root activity with IpRemoconApp. Every child is started with
 * request code 0, so each result returns to onActivityResult, which either ends the chain or
 * starts the component the child named. onDestroy switches the link and IPC off only when the
 * app's stored link status is false, then unbinds the listener.
 */
package jp.co.welrirel.android.ipremocon;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import java.util.List;

import jp.co.welrirel.android.ipremocon.act.SettingPreference;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.check.CheckUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.CommonDialogUtil;
import jp.co.welrirel.android.ipremocon.common.dialog.IpRemoconExceptionDialog;
import jp.co.welrirel.android.ipremocon.common.dialog.WiFiOffLineDialog;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * IP-Controlを使用する前処理を行う.<br>
 * <br>
 * 主な機能を以下に示す。<br>
 * サービスと接続を行う<br>
 * サービスに接続後、デバイス選択画面またはメイン画面に遷移する<br>
 * 画面遷移ができない時には、エラーメッセージを表示<br>
 */
public class IpRemocon extends Activity {
  private static final String CLASS_NAME = LogUtil.getClassName(IpRemocon.class);

  /**
   * Extra key whose value must be a Class; together with ACTION_START it makes onCreate start that
   * class directly and skip the checks and service binding.
   */
  public static final String START_CLASS_NAME = "startClassName";

  public static final String ACTION_START = "ipremocon.intent.action.INPUT";

  /**
   * このアプリケーションのアクティビティのクラス名
   */
  private static final String ACTIVITY_CLASS_NAME
      = "jp.co.welrirel.android.ipremocon.IpRemocon";

  /**
   * このアプリケーションのアクティビティのパッケージ名
   */
  private static final String ACTIVITY_PACKAGE_NAME
      = "jp.co.welrirel.android.ipremocon";

  /**
   * Bind callback created in onCreate; it stays null when onCreate returns early, and
   * onActivityResult sets it to null after unbinding so that onDestroy does not unbind a second
   * time.
   */
  private ServiceBinder listener;

  private IpRemoconApp mediator;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    LogUtil.in(CLASS_NAME, "onCreate", "savedInstanceState : %s", savedInstanceState);
    super.onCreate(savedInstanceState);

    this.mediator = (IpRemoconApp) getApplication();
    mediator.setRootActivity(this);

    Intent receive = getIntent();

    if (ACTION_START.equals(receive.getAction())
        && receive.hasExtra(START_CLASS_NAME)) {
      // 遷移先選択から遷移時は指定されたClassを起動する。
      Bundle bundle = receive.getExtras();
      LogUtil.i(CLASS_NAME, "onCreate", "Intent has START_CLASS_NAME. Start Activity[%s]",
          bundle.get(START_CLASS_NAME));

      // The extra is cast to Class, so a value of any other type throws ClassCastException here;
      // the whole bundle is copied so the target receives the same extras.
      Intent send = new Intent(this, (Class<?>) bundle.get(START_CLASS_NAME));
      send.putExtras(bundle);
      send.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

      startActivityForResult(send, 0);
      LogUtil.out(CLASS_NAME, "onCreate");
      return;
    }

    // Runs before the intent check, so it happens even when the check then finishes this activity.
    SettingPreference.settingInitialization(this);

    if (!chkIntent(getIntent())) {
      LogUtil.out(CLASS_NAME, "onCreate", "chkIntent == false finish");
      return;
    }

    try {
      // A RetainData object exists only when the previous instance was recreated; its flag tells
      // ServiceBinder whether to open a screen, and a fresh launch defaults to true.
      Object retainData = getLastNonConfigurationInstance();
      if (retainData instanceof RetainData) {
        RetainData reinstatement = (RetainData) retainData;
        listener = new ServiceBinder(this, reinstatement.isActivityStart);
      } else {
        listener = new ServiceBinder(this, true);
      }

      mediator.getIpcServiceBinder().bindService(listener);

    } catch (IpRemoconException e) {
      new IpRemoconExceptionDialog(this, e, true);
    }
    mediator.changeSleepManager();

    LogUtil.out(CLASS_NAME, "onCreate");
  }

  @Override
  protected void onPause() {
    super.onPause();
    // stopSleepManager acts only while finishing, so pausing for a child screen or a configuration
    // change leaves the sleep manager running.
    stopSleepManager();
    if (isFinishing()) {
      this.mediator.setRootActivity(null);
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    stopSleepManager();
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    RetainData data = new RetainData();

    // A retained instance with no changing configurations yields true; a rotation gives a nonzero
    // mask and therefore false, so the recreated instance does not open a second screen.
    data.isActivityStart = (getChangingConfigurations() == 0);
    LogUtil.d(CLASS_NAME, "onRetainNonConfigurationInstance",
        "change reason : %x", getChangingConfigurations());
    return data;
  }

  @Override
  protected void onDestroy() {
    LogUtil.in(CLASS_NAME, "onDestroy");
    super.onDestroy();
    stopSleepManager();

    // ServiceBinder.run stores in the app the link status it read from the service before setting
    // the link to true; when that stored value is false, the link and IPC are switched off again
    // here.
    boolean status = mediator.getIpLinkStatus();
    if (!status) {
      try {
        mediator.getIpcServiceWrapper().setIpLinkStatus(false);
        mediator.getIpcServiceWrapper().disableIpc();
      } catch (IpRemoconException e) {
        // The failure is only logged, so destruction still goes on to unbind the listener.
        LogUtil.v(CLASS_NAME, "onDestroy", "disableIpc Error. %s", e);
      }
    }

    if (listener != null) {
      mediator.getIpcServiceBinder().unbindService(listener);
    }

    LogUtil.out(CLASS_NAME, "onDestroy");
  }

  /**
   * スリープ解除Managerを停止する.<br>
   */
  private void stopSleepManager() {
    if (isFinishing()) {
      this.mediator.stopSleepManager();
    }
  }

  /**
   * Intentの整合性をチェックする.<br>
   *
   * @return Intentが正しい場合はtrue
   * @param intent
   *            Intent
   */
  private synchronized boolean chkIntent(Intent intent) {
    LogUtil.in(CLASS_NAME, "chkIntent", "getIntent=%s", intent);
    boolean retarnVal;

    // The checks run in order and the first failing one returns false; every failure except the
    // Wi-Fi one also finishes the activity.
    if (intent == null) {
      // Intentがnull対策
      LogUtil.out(CLASS_NAME, "chkIntent", "getIntent == null finish");
      finish();
      retarnVal = false;
    } else if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP)
        == Intent.FLAG_ACTIVITY_CLEAR_TOP) {
      // FLAG_ACTIVITY_CLEAR_TOPが指定されて遷移した場合
      LogUtil.out(CLASS_NAME, "chkIntent", "FLAG_ACTIVITY_CLEAR_TOP");
      finish();
      // Also clears the app's error-dialog flag, as onActivityResult does when it ends the chain.
      this.mediator.setDispErrorDialog(false);
      retarnVal = false;
    } else if (activityChack()) {
      LogUtil.d(CLASS_NAME, "chkIntent", "activityChack NG.");
      finish();
      retarnVal = false;
    } else if (!CheckUtil.isWifiEnable(this)) {
      // WiFiの状態をチェック
      LogUtil.d(CLASS_NAME, "chkIntent", "Wi-Fi check NG.");
      // Wi-Fi off does not finish the activity here; the dialog is shown instead, and onCreate
      // then skips binding.
      new WiFiOffLineDialog(this);
      retarnVal = false;
    } else {
      retarnVal = true;
    }

    return retarnVal;
  }

  /**
   * 余計なActivityが起動中かチェックする<br>
   *
   * @return true：余計なActivityあり false:なし
   */
  private synchronized boolean activityChack() {
    LogUtil.in(CLASS_NAME, "activityChack");
    ActivityManager activ
        = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
    List<ActivityManager.RunningTaskInfo> taskInfoList
        = activ.getRunningTasks(100);

    boolean ret = false;
    for (ActivityManager.RunningTaskInfo info : taskInfoList) {
      // A task matches when its base activity is in this package but is not this class, and it is
      // the task this activity runs in, meaning another screen of the app is already at the task
      // root.
      if (ACTIVITY_PACKAGE_NAME.equals(
          info.baseActivity.getPackageName())
          && !ACTIVITY_CLASS_NAME.equals(
              info.baseActivity.getClassName())
          && this.getTaskId() == info.id) {
        ret = true;
        break;
      }
    }

    LogUtil.out(CLASS_NAME, "activityChack",
        "return : %s", ret);
    return ret;
  }

  /**
   * Intentが終了の場合onActivityResultが返ってくる.<br>
   * <br>
   * 各Activityからの正常終了の返り値を受け取ります。<br>
   *
   * @param requestCode
   *            startActivityForResultへ送る識別番号<br>
   *            現在での使用は0のみ。<br>
   * @param resultCode
   *            各Activityが返す終了フラグ<br>
   * @param data
   *            各Activityが返す返り値が含まれるIntent<br>
   */
  @Override
  protected void onActivityResult(
      int requestCode, int resultCode, Intent data) {
    LogUtil.in(CLASS_NAME, "onActivityResult",
        "requestCode[%d], resultCode[%d], data[%s]",
        requestCode, resultCode, data);
    super.onActivityResult(requestCode, resultCode, data);

    // 返り値がnull、または遷移先の指定がない場合は終了する
    if (data == null
        || data.getComponent() == null) {
      // 終了処理
      finish();
      if (listener != null) {
        // リスナーの登録を解除
        mediator.getIpcServiceBinder().unbindService(listener);
        listener = null;
      }
      this.mediator.setDispErrorDialog(false);
      LogUtil.out(CLASS_NAME, "onActivityResult", "finish!!");
      return;
    }

    // Keeps the returned intent's action and extras but retargets the class within this package;
    // for example, a child returning a component of IpRemoconMain brings that activity to front
    // with request code 0 again.
    Intent intent = new Intent(data);
    intent.setClassName(this, data.getComponent().getClassName());
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

    startActivityForResult(intent, 0);
    LogUtil.out(CLASS_NAME, "onActivityResult",
        "start activity %s", data.getComponent());
  }

  @Override
  protected Dialog onCreateDialog(int id, Bundle args) {
    LogUtil.in(CLASS_NAME, "onCreateDialog");
    return CommonDialogUtil.onCreateDialog(this, id, args);
  }

  /**
   * Handed across a configuration change through onRetainNonConfigurationInstance and read back in
   * onCreate.
   */
  private static class RetainData {
    public boolean isActivityStart;
  }

}
