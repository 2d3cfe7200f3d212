/*
 * Turns one IPC event into a list of key/value entries and reads the four known status events out
 * of it. The constructor parses the event XML and keeps one entry per child name found under each
 * property element of the property set. It then strips a leading "digit:" from every value. The
 * get methods only read an entry, while the take methods also remove it from the list. The
 * update-info entry is also read as input-text-change text, and the input-pad result includes that
 * text.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

import java.util.ArrayList;

import jp.co.welrirel.android.ipremocon.common.check.GeneralUtil;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.AppState;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.InputRule;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.InputpadStatus;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.PowerState;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.UpdateInfo;
import jp.co.welrirel.android.ipremocon.common.wrapper.xml.XmlAnalyzer;
import jp.co.welrirel.android.ipremocon.common.wrapper.xml.XmlAnalyzer.Node;
import jp.co.welrirel.android.ipremocon.logic.CharacterInputCreateExecImpl.CharacterInputData;
import jp.co.welrirel.android.upnp.ipcservice.IpcEventInfo;

/**
 * IPCから受け取ったイベント情報を取り扱うためのクラス。
 */
class EventInfo{
	/** X_PowerStatus イベントを表すキー。これを用いて情報を取得できる。 */
	final static String POWER_STATUS = "X_PowerStatus";
	
	/** X_AppStatus イベントを表すキー。これを用いて情報を取得できる。 */
	final static String APP_STATUS = "X_AppStatus";
	
	/** X_InputpadStatus イベントを表すキー。これを用いて情報を取得できる。 */
	final static String INPUTPAD_STATUS = "X_InputpadStatus";
	
	/** X_UpdateInfo イベントを表すキー。これを用いて情報を取得できる。 */
	final static String UPDATE_INFO = "X_UpdateInfo";
	
	/** イベントXML内で各イベントの集合を示すタグを表す文字列。 */
	private static final String XML_TAG_PROPERTY_SET = "propertyset";
	
	/** イベントXML内で各イベントを示すタグを表す文字列。 */
	private static final String XML_TAG_PROPERTY = "property";
	
	/** 文字展開ボタンタップ通知の通知種別として用いられる文字列。 */
	private static final String XML_VALUE_INPUT_TEXT_CHANGE = "InputTextChange";
	
	/**
	 * Holds one entry per distinct event name (compared ignoring case), in the order each name
	 * first appeared; every lookup, take and remove below scans this list.
	 */
	private ArrayList<InfoEntry> eventItemList;
	
	/**
	 * イベント情報からX_PowerStatus, X_AppStatus, X_InputpadStatus, X_UpdateInfo イベント情報を取り出す。
	 * @param event DMCイベント
	 * @throws IpRemoconException イベントが無効である
	 */
	EventInfo( IpcEventInfo event ) throws IpRemoconException{
		// A null event or a missing propertyset element aborts construction with
		// IpRemoconException, so every constructed instance has a non-null entry list.
		GeneralUtil.throwExceptionIfNull(event);
		Node propertySet = XmlAnalyzer.breakDown(event.getValueXml()).getChild(XML_TAG_PROPERTY_SET);
		GeneralUtil.throwExceptionIfNull(propertySet);
		eventItemList = new ArrayList<EventInfo.InfoEntry>();
		// The loop uses getChildNamedAt's result as the index of the next property child at or
		// after i, and stops on a negative result; i++ then moves past the child just handled.
		for( int i = 0 ; (i = propertySet.getChildNamedAt(XML_TAG_PROPERTY, i)) >= 0 ; i++ ){
			Node property = propertySet.getChildAt(i);
			GeneralUtil.throwExceptionIfNull(property);
			final int eventsCount = property.childrenSize();
			for( int j = 0 ; j != eventsCount ; j++ ){
				final Node e = property.getChildAt(j);
				final int entryCount = eventItemList.size();
				// 同じキーが既にあれば値を上書きし、無ければ追加する
				boolean found = false;
				// Keys are matched ignoring case and the first spelling is kept; for example,
				// X_PowerStatus="0:on" then x_powerstatus="1:standby" leaves one entry with key
				// X_PowerStatus and value "standby" after the prefix is stripped.
				for( int g = 0 ; g != entryCount ; g++ ){
					final InfoEntry entry = eventItemList.get(g);
					if( entry.getKey().equalsIgnoreCase( e.name() ) ){
						entry.setValue( GeneralUtil.getSpecifiedButNull( e.value() ) );
						found = true;
						break;
					}
				}
				if( !found ){
					eventItemList.add( new InfoEntry( GeneralUtil.getSpecifiedButNull( e.name() ), GeneralUtil.getSpecifiedButNull( e.value() ) ) );
				}
			}
		}
		// Runs after all properties are merged, so a value that overwrote an earlier one is
		// stripped too.
		removePrefixNumber();
	}
	
	/**
	 * "0:xxxx" のようなデータからプレフィックスの番号とコロンを除いて、"xxxx" にする。
	 */
	private void removePrefixNumber(){
		final int count = eventItemList.size();
		for( int i = 0 ; i != count ; i++ ){
			InfoEntry entry = eventItemList.get(i);
			// Only a single digit at the very start is removed: "0:on" becomes "on", while "12:on"
			// and "a:on" stay as they are.
			entry.setValue(entry.getValue().replaceFirst("^\\d:", ""));
		}
	}

	/*
	 * eventItemList から、key に対応するエントリを取得する。key は大文字小文字を区別しない。
	 */
	private InfoEntry getEventHavingKey( final String key ){
		// getEventAt returns null once i passes the end, which ends the scan; the first
		// case-insensitive key match wins.
		int i = 0;
		while( true ){
			final InfoEntry e = getEventAt(i);
			if( e == null ){
				return null;
			} else if( e.getKey().equalsIgnoreCase(key) ){
				return e;
			}
			i++;
		}
	}

	/*
	 * 上のgetEventHavingKeyのremove版。
	 */
	private InfoEntry takeEventHavingKey( final String key ){
		int i = 0;
		while( true ){
			final InfoEntry e = getEventAt(i);
			if( e == null ){
				return null;
			} else if( e.getKey().equalsIgnoreCase(key) ){
				// The entry is removed before it is returned, so a second take for the same key
				// returns null.
				removeEvent(i);
				return e;
			}
			i++;
		}
	}
	
	/**
	 * An out-of-range index returns null instead of throwing.
	 */
	private InfoEntry removeEvent( final int i ){
		return ( i >= 0 && i < eventItemList.size() ) ? eventItemList.remove(i) : null;
	}
	
	/*************************************/
	/*  X_PowerStatus                    */
	/*************************************/
	
	/**
	 * X_PowerStatus イベントを保持していれば、それを解析したパワーステートを返す。
	 * 
	 * @return パワーステート。イベントが無ければnull
	 */
	public PowerState getPowerStatusIfHas(){
		final InfoEntry event = getEventHavingKey(POWER_STATUS);
		return ( event != null ) ? this.getAnalyzedAsPowerStatusEvent( event.getValue() ) : null;
	}
	
	/*
	 * remove版
	 */
	public PowerState takePowerStatusIfHas(){
		final InfoEntry event = takeEventHavingKey(POWER_STATUS);
		return ( event != null ) ? this.getAnalyzedAsPowerStatusEvent(  event.getValue() ) : null;
	}
	
	public PowerState getAnalyzedAsPowerStatusEvent( String powerStatus ){
		return PowerState.getFromEventValue(powerStatus);
	}
	
	/*************************************/
	/*  X_AppStatus                      */
	/*************************************/
	
	/**
	 * X_AppStatus イベントを保持していれば、それを解析したAppステータスを返す。
	 * 
	 * @return Appステータス。イベントが無ければnull
	 */
	public AppState getAppStateIfHas(){
		final InfoEntry event = getEventHavingKey(APP_STATUS);
		return ( event != null ) ? this.getAnalyzedAsAppStateEvent(  event.getValue() ) : null;
	}
	
	/*
	 * remove版
	 */
	public AppState takeAppStateIfHas(){
		final InfoEntry event = takeEventHavingKey(APP_STATUS);
		return ( event != null ) ? this.getAnalyzedAsAppStateEvent(  event.getValue() ) : null;
	}
	
	public AppState getAnalyzedAsAppStateEvent( String appStatus ){
		return AppState.get(appStatus);
	}
	
	/*************************************/
	/*  X_InputpadStatus                 */
	/*************************************/
	
	/**
	 * X_InputpadStatus イベントを保持していれば、それを解析した文字展開ステータスを返す。
	 * 
	 * @return 文字展開ステータス。イベントが無ければnull
	 */
	public InputInfo getInputpadStatusIfHas(){
		final InfoEntry event = getEventHavingKey(INPUTPAD_STATUS);
		return ( event != null ) ? this.getAnalyzedAsInputpadStatusEvent(  event.getValue() ) : null;
	}
	
	/*
	 * remove版
	 */
	public InputInfo takeInputpadStatusIfHas(){
		final InfoEntry event = takeEventHavingKey(INPUTPAD_STATUS);
		return ( event != null ) ? this.getAnalyzedAsInputpadStatusEvent(  event.getValue() ) : null;
	}
	
	public InputInfo getAnalyzedAsInputpadStatusEvent( String inputpadStatus ){
		// The text comes from getInputTextIfItChanged, which only reads the update-info entry, so
		// the entry stays available to later calls.
		return ( inputpadStatus != null ) ? new InputInfo( inputpadStatus, getInputTextIfItChanged() ) : null;
	}
	
	/*************************************/
	/*  X_UpdateInfo                     */
	/*************************************/
	
	/**
	 * X_UpdateInfo イベントを保持していれば、それを解析した更新情報を返す。
	 * 
	 * @return 更新情報。イベントが無ければnull
	 */
	public UpdateInfo getUpdateInfoIfHas(){
		final InfoEntry event = getEventHavingKey(UPDATE_INFO);
		return ( event != null ) ? this.getAnalyzedAsUpdateInfoEvent(  event.getValue() ) : null;
	}
	
	/*
	 * remove版
	 */
	public UpdateInfo takeUpdateInfoIfHas(){
		final InfoEntry event = getEventHavingKey(UPDATE_INFO);
		final UpdateInfo state = ( event != null ) ? this.getAnalyzedAsUpdateInfoEvent(  event.getValue() ) : null;
		// The entry is removed only when UpdateInfo.get recognises its value; an unrecognised
		// value stays in the list and gives null.
		if( state != null ){
			remove(event);
		}
		return state;
	}
	
	public UpdateInfo getAnalyzedAsUpdateInfoEvent( String updateInfo ){
		return UpdateInfo.get(updateInfo);
	}
	
	/*************************************/
	/*  同一eventValue内に含まれる情報    */
	/*************************************/
	
	/**
	 * 文字展開ボタンタップ通知イベントにより通知されたテキストを返す。
	 * 
	 * @return テキスト
	 */
	public String getInputTextIfItChanged(){
		// The text travels in the X_UpdateInfo entry, so this reads the same entry as
		// getUpdateInfoIfHas.
		final InfoEntry event = getEventHavingKey(UPDATE_INFO);
		return ( event != null ) ? this.getAnalyzedAsInputTextChangeEvent( event.getValue() ) : null;
	}
	
	/*
	 * remove版
	 */
	public String takeInputTextIfItChanged(){
		final InfoEntry event = getEventHavingKey(UPDATE_INFO);
		final String text = ( event != null ) ? this.getAnalyzedAsInputTextChangeEvent( event.getValue() ) : null;
		// The entry is removed only when its value is an input-text-change notice, so another
		// update-info value is left for takeUpdateInfoIfHas.
		if( text != null ){
			remove(event);
		}
		return text;
	}
	
	public String getAnalyzedAsInputTextChangeEvent( final String eventText ){
		String result = null;
		if( eventText != null ){
			// The split is at the first colon only: "InputTextChange:a:b" gives "a:b",
			// "inputtextchange:" gives "", and "Other:abc" or a value with no colon gives null.
			final int separator = eventText.indexOf(':');
			if( separator >= 0 ){
				final String info = eventText.substring( 0, separator );
				if( XML_VALUE_INPUT_TEXT_CHANGE.equalsIgnoreCase(info) ){
					result = eventText.substring(separator+1);
				}
			}
		}
		return result;
	}
	
	private void remove( final InfoEntry target ){
		int i = 0;
		while( true ){
			final InfoEntry e = getEventAt(i);
			if( e == null ){
				return;
			} else if( e.equals(target) ){
				removeEvent(i);
				return;
			}
			i++;
		}
	}
	
	/*************************************/
	/*  basic                            */
	/*************************************/
	
	public InfoEntry getEventAt( int i ){
		return ( i >= 0 && i < eventItemList.size() ) ? eventItemList.get(i) : null;
	}

	/**
	 * Removes and returns the head entry, so repeated calls drain the events in first-appearance
	 * order and return null once the list is empty.
	 */
	public InfoEntry takeEvent(){
		InfoEntry e = getEventAt(0);
		if( e != null ){
			removeEvent(0);
		}
		return e;
	}
	
	/**
	 * X_InputpadStatus による通知を表すクラス。
	 * 
	 */
	static class InputInfo{
		private final static String BOX = "box";
		
		private InputpadStatus inputpadStatus;
		private CharacterInputData content;
		
		/**
		 * The status is split on commas, e.g. "on,20,box" sets status and rule from "on", length
		 * limit 20 and box true; missing fields and a non-numeric limit leave the
		 * CharacterInputData defaults.
		 */
		InputInfo( String inputpadStatus, String text ){
			CharacterInputData content = new CharacterInputData();
			if( inputpadStatus != null ){
				final String[] arr = inputpadStatus.split(",");
				if( arr.length > 0 ){
					this.inputpadStatus = InputpadStatus.get(arr[0]);
					content.setRule( InputRule.get( arr[0] ) );
				}
				if( arr.length > 1 ) {
					final Integer i = GeneralUtil.getInteger( arr[1] );
					if( i != null ){
						content.setTextLenLimit( i.intValue() );
					}
				}
				if( arr.length > 2 ){
					content.setBox( BOX.equalsIgnoreCase( arr[2] ) );
				}
			}
			content.setText( text );
			this.content = content;
		}
		
		CharacterInputData getCharacterInputData(){
			return content;
		}
		
		InputpadStatus getInputpadStatus(){
			return inputpadStatus;
		}
	}
	
	/**
	 * イベントのキーと値の組を表すクラス。
	 * 
	 */
	static class InfoEntry{
		private String key;
		private String value;
		
		private InfoEntry( String key, String value ){
			this.key = key;
			this.value = value;
		}
		
		public String getKey(){
			return key;
		}
		
		public String getValue(){
			return value;
		}
		
		private void setValue( String value ){
			this.value = value;
		}
		
		/*
		 * remove()での比較に用いる。
		 */
		@Override
		public boolean equals( Object another ){
			return ( another instanceof InfoEntry ) ? this.equals( (InfoEntry)another ) : false;
		}
		
		public boolean equals( InfoEntry another ){
			boolean result = false;
			if( another != null ){
				// Null-safe comparison: two null keys count as equal, and both key and value must
				// match for true.
				if( ( key != null ) ? key.equals(another.key) : another.key == null ){
					if( ( value != null ) ? value.equals(another.value) : another.value == null ){
						result = true;
					}
				}
			}
			return result;
		}
	}
	
} // End of "EventInfo"
