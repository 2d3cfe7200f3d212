package jp.co.welrirel.android.ipremocon.logic;

import android.app.Activity;
import android.widget.AbsListView;

import jp.co.welrirel.android.ipremocon.app.IpRemoconApp;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * Action that scrolls a list to a stored position. It does nothing until newDataStore has received
 * a ListViewPageUpDownActionData.
 */
public class ListViewPageUpDownActionExecImpl extends ActionExec{

	private final static String CLASSNAME = LogUtil.getClassName(ListViewPageUpDownActionExecImpl.class);

	/**
	 * ListViewで使用するデータ構造体.
	 *
	 */
	public static class ListViewPageUpDownActionData{
		AbsListView _list;
		int _position;

		/**
		 * ListViewPageUpDownActionData
		 * @param AbsListView	list			対象となる「ListView」オブジェクトが格納されている「AbsListView」のポインタ
		 * @param int			position		ページ移動後のポジション
		 * @return	なし
		 * 因数で指定したオブジェクトを本オブジェクト内に一時的に保存するための構造体.
		 */
		public ListViewPageUpDownActionData(AbsListView list, int position){
			_list = list;
			_position = position;
		}

		/**
		 * getlist
		 * @return	AbsListView				対象となる「ListView」オブジェクトが格納されている「AbsListView」のポインタ
		 * 「AbsListView」変数の参照
		 */
		public AbsListView getlist(){
			return _list;
		}

		/**
		 * getposition
		 * @param	なし
		 * @return	int						ページ移動後のポジション
		 * ポジション変数の参照
		 */
		public int getposition(){
			return _position;
		}
	}

	/**
	 * Stays null until a matching input arrives. Each new matching input replaces the previous
	 * one.
	 */
	ListViewPageUpDownActionData data = null;

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#execute(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
	 */
	@Override
	public void execute(IpRemoconApp context, Activity rootActivity) throws IpRemoconException {
		// The lock is the class object, so execute calls from all instances of this class run one
		// at a time.
		synchronized (ListViewPageUpDownActionExecImpl.class) {
			LogUtil.in(CLASSNAME, "execute", "ListViewPageUpDown");	//	ログ出力

			/**	ページ移動の為の「ListView#setSelection」　	*/
			if(data != null){
				// Runs only when data has been stored. The list reference and position are used
				// exactly as given, with no range check here.
				data.getlist().setSelection(data.getposition());
			}
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#check(jp.co.welrirel.android.ipremocon.app.IpRemoconApp, android.app.Activity)
	 */
	@Override
	public void check(IpRemoconApp context, Activity rootActivity) throws IpRemoconException {
		// 処理なし.
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#followup()
	 */
	@Override
	public void followup() {
		// 処理なし.
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#newDataStore(java.lang.Object)
	 */
	@Override
	public void newDataStore(Object input) {
		// A null input throws NullPointerException here, before any field is touched.
		LogUtil.v(CLASSNAME, "newDataStore", "[%s.%s]", input.getClass().getName(), input);	//	ログ出力

		// Inputs of any other type are ignored, and the previously stored data is kept.
		if(input instanceof ListViewPageUpDownActionData){
			data = (ListViewPageUpDownActionData)input;
		}
	}

	/*
	 * (非 Javadoc)
	 * @see jp.co.welrirel.android.ipremocon.logic.ActionExec#isPowerOffAction()
	 */
	@Override
	public Boolean isPowerOffAction(){
		// A list scroll is never reported as a power-off action.
		return false;
	}

}
