/*
 * Caches the input-device list obtained as XML through an XmlObtainer and parsed into InputDevice
 * objects. refresh clears the cache and rebuilds it, with the default devices first and then one
 * device per non-empty Input element. When obtaining or parsing throws IpRemoconException, it uses
 * the default devices followed by the fail-case devices instead. Callers get a copy of the list or
 * a clone of a single device.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.welrirel.android.ipremocon.common.check.GeneralUtil;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.xml.XmlAnalyzer;

/**
 * 入力デバイス情報の一群を保持、提供する。
 * 入力デバイス情報の変更に追従すべく必要ならリフレッシュする。
 */
class InputDeviceList{
	private static final String CLASS_NAME = LogUtil.getClassName( InputDeviceList.class );

	private final static String XML_TAG_INPUT_LIST = "InputList";
	private final static String XML_TAG_INPUT = "Input";

	private final XmlObtainer obtainer;
	private final DefaultInputDeviceGetter[] defaultList;
	private final DefaultInputDeviceGetter[] listOnFail;

	private final ArrayList<InputDevice> list;

	InputDeviceList( XmlObtainer obtainer ){
		this( obtainer, null, null);
	}

	InputDeviceList( XmlObtainer obtainer, DefaultInputDeviceGetter[] defaultList, DefaultInputDeviceGetter[] listOnFail ){
		this.obtainer = obtainer;
		// Null arrays become empty ones, and both are copied, so later changes to the caller's
		// arrays do not affect this list.
		if( defaultList == null ){
			defaultList = new DefaultInputDeviceGetter[0];
		}
		if( listOnFail == null ){
			listOnFail = new DefaultInputDeviceGetter[0];
		}
		this.defaultList 	= Arrays.copyOf( defaultList, defaultList.length );
		this.listOnFail 	= Arrays.copyOf( listOnFail, listOnFail.length );
		this.list 			= new ArrayList<InputDevice>();
	}

	/**
	 * 入力デバイス情報の一群をXML形式で取得し、それらをInputDeviceとして解析する。
	 * もしサービスが停止しているなどの失敗条件に対し、フォールバックとして必要ならデフォルト値を与える。
	 *
	 * @param refresh 一群のデータが必要な場合に、キャッシュがあるかは問わず、更新してを取得するか否か
	 * @return Listのクローン
	 * @throws IpRemoconException デバイス一群の取得に失敗した
	 */
	List<InputDevice> getList( boolean refresh ) throws IpRemoconException{
		// The returned list is a new ArrayList, but its InputDevice objects are the cached
		// instances, not clones.
		return (ArrayList<InputDevice>)getCache(refresh).clone();
	}

	/**
	 * キャッシュを返す。キャッシュがない場合はキャッシュを生成する。
	 * @param refresh キャッシュがあるにも関わらず強制的に更新したいならtrue、でなければfalse
	 * @return キャッシュ
	 * @throws IpRemoconException デバイス一群の取得に失敗した
	 */
	private ArrayList<InputDevice> getCache( boolean refresh ) throws IpRemoconException{
		if( refresh || list == null ){
			refresh();
		}
		return list;
	}

	/**
	 * キャッシュを強制生成する。
	 * もしサービスが停止しているなどの失敗条件に対し、フォールバックとして必要ならデフォルト値を与える。
	 */
	void refresh(){

		// The cache is emptied first and refilled once, from either branch, so it never mixes a
		// successful result with fallback entries.
		list.clear();
		try{
			final String rawXml = obtainer.obtain();
			// The obtained text is wrapped in a result element, and that element's text value is
			// parsed again as its own document to reach InputList.
			final String xml = "<result>" + rawXml + "</result>";
			final XmlAnalyzer.Node inputList = XmlAnalyzer.breakDown( XmlAnalyzer.breakDown( xml ).getChild("result").value()).getChild(XML_TAG_INPUT_LIST);
			GeneralUtil.throwExceptionIfNull(inputList);

			// Devices are collected in a local list and added only after the whole loop succeeds,
			// so a failure part-way leaves no partial entries.
			final ArrayList<InputDevice> list = new ArrayList<InputDevice>();

			this.addDefautItem(list);

			for( XmlAnalyzer.Node input : inputList ){
				GeneralUtil.throwExceptionIfNull(input);

				//Inputタグだけが使える。
				if( !XML_TAG_INPUT.equals( input.name() )){
					continue;
				}
				if( input.childrenSize() == 0 ){
					continue;
				}

				list.add( new InputDevice( input.getHashMapFromChildren() ));
			}
			this.list.addAll(list);
		} catch( IpRemoconException e ){
			final ArrayList<InputDevice> list = new ArrayList<InputDevice>();
			this.addDefautItem(list);
			this.addItemsOnFail(list);
			this.list.addAll(list);
		}
	}

	private void addDefautItem( final ArrayList<InputDevice> dest ){
		final DefaultInputDeviceGetter[] srclist = this.defaultList;
		for( int i = 0 ; i != srclist.length ; i++ ){
			// Every default getter receives index 0, and a null result is skipped.
			final InputDevice device = srclist[i].get(0);
			if( device != null ){
				dest.add( device );
			}
		}
	}

	private void addItemsOnFail( final ArrayList<InputDevice> dest ){
		final DefaultInputDeviceGetter[] srclist = this.listOnFail;
		int j = dest.size();
		// j starts at the count already added and rises for every getter, including ones that
		// return null; with 2 defaults, three fail-case getters receive 2, 3 and 4.
		for( int i = 0 ; i != srclist.length ; i++, j++ ){
			final InputDevice device = srclist[i].get(j);
			if( device != null ){
				dest.add( device );
			}
		}
	}

	InputDevice getDeviceAt( int index ){
		final InputDevice device = 0 <= index && index < list.size() ? list.get( index ) : null;
		// An out-of-range index gives null; otherwise a clone is returned, so callers cannot
		// change the cached device.
		return device != null ? device.clone() : null;
	}

	interface XmlObtainer{
		/**
		 * 入力デバイス一覧のXMLを取得する。
		 * @return XML文字列
		 * @throws IpRemoconException 取得に失敗したとき
		 */
		String obtain() throws IpRemoconException;
	}

	interface DefaultInputDeviceGetter{
		InputDevice get( int i );
	}

}
