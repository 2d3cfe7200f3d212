/*
 * Runs a keyword search. newDataStore keeps a KeywordSearchActionData, and execute trims its text.
 * Empty text produces a toast; otherwise the text and target go to the app's IpcServiceWrapper and
 * the search-result timeout dialog is shown. Every UI step is posted to a Handler on the main
 * looper, and the whole search step holds a class-wide lock.
 */
package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import jp.co.welrirel.android.ipremocon.R;
import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper;

public class KeywordSearchActionExecImpl extends ActionExec {
    private static final String CLASSNAME = LogUtil.getClassName(KeywordSearchActionExecImpl.class);
    KeywordSearchActionData data = null;

    @Override
    public void execute(final IpRemoconApp context, final Activity rootActivity) throws IpRemoconException {
        // The handler is created before the lock so that the posted runnables run on the main
        // thread, whatever thread calls execute.
        final Handler handler = new Handler(context.getMainLooper());
        synchronized (KeywordSearchActionExecImpl.class) {
            LogUtil.in(CLASSNAME, "execute", "KeywordSearch");
            // With no data stored, execute stops after the log line.
            if (data != null) {
                // getSearch trims its text, so input such as "   " becomes "" and only produces
                // the not-entered toast.
                if (data.getSearch().equals("")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(rootActivity, rootActivity
                                            .getString(R.string.KS_ADLG_BUTTON_NOTENTER),
                                        Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    IpcServiceWrapper wrapper = context.getIpcServiceWrapper();

                    try {
                        wrapper.setSearchText(data.getSearch(), data.getTarget());
                    } catch (final IpRemoconException e) {
                        if (e.getErrorType() == IpRemoconException.ErrorType.WARN_INPUT_TEXT_TOO_LONG) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(rootActivity, e.getErrorType().getMessageResId(),
                                                Toast.LENGTH_SHORT).show();
                                }
                            });
                        } else {
                            throw e;
                        }
                    }
                    // Reached after a successful send or after the too-long warning.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            context.showTimeoutDialog(R.string.TD_TITLE_SEARCHRESULT, rootActivity);
                        }
                    });
                }
            }
        }
    }

    @Override
    public void check(IpRemoconApp context, Activity rootActivity) throws IpRemoconException {
    }

    @Override
    public void followup() {
    }

    @Override
    public void newDataStore(Object input) {
        // input.getClass() throws NullPointerException when input is null, and input of any other
        // type is ignored, so the earlier data stays.
        LogUtil.v(CLASSNAME, "newDataStore", "[%s.%s]", input.getClass().getName(), input);
        if (input instanceof KeywordSearchActionData) data = (KeywordSearchActionData)input;
    }

    public static class KeywordSearchActionData {
        String _search;
        IpcServiceWrapper.SearchTarget _target;

        public KeywordSearchActionData(String search, IpcServiceWrapper.SearchTarget target) {
            this._search = search;
            this._target = target;
        }

        public IpcServiceWrapper.SearchTarget getTarget() {
            return _target;
        }

        /**
         * Trims on each call, and a null search string throws NullPointerException here.
         */
        public String getSearch() {
            return _search.trim();
        }
    }
}
