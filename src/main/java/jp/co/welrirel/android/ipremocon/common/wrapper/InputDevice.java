/*
 * Holds one input terminal built from a name-to-text map, such as the children of an Input XML
 * element. The constructor passes each field through its setter. Panel, switch and skip text
 * become enum values, and the number is kept both as raw text and, when parsable, as an int. The
 * command must be exactly 8 characters or construction fails with IpRemoconException. isEnabled
 * combines switch and skip into a three-state answer.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

import java.util.HashMap;

import jp.co.welrirel.android.ipremocon.common.check.GeneralUtil;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

/**
 * <pre>
 * 1つの入力デバイス情報を表すクラス。
 * </pre>
 *
 */
public class InputDevice implements Cloneable{

	private static final String CLASS_NAME = LogUtil.getClassName( InputDevice.class );

	/** 入力端子の番号を含む文字列を表すkey。 */
	public final static String NUMBER = "Number";

	/** 入力端子のラベルを含む文字列を表すkey。 */
	public final static String LABEL = "Label";

	/** 機器の名称を含む文字列を表すkey。 */
	public final static String DEVICE_NAME = "Name";

	/** 入力デバイスの種別を含む文字列を表すkey。 */
	public final static String TYPE = "Type";

	/** Familinkパネルの種別を含む文字列を表すkey。 */
	public final static String PANEL = "Panel";

	/** (内部的なことだけど)キー操作の有効(YES)/無効(NO)を示す文字列を表すkey。 */
	public final static String SWITCH = "Switch";

	/** 手動でのスキップのYES/NOを表す文字列を表すkey。 */
	public final static String SKIP = "Skip";

	/** コマンドを表す文字列を表すkey。 */
	public final static String COMMAND = "Command";

	private int number;					//入力端子番号
	private String numberStr;			//入力端子番号を表す文字列
	private String label;				//入力端子のラベル
	private String deviceName;			//機器名称
	private String type;				//機器種別
	private PanelType panel;			//Familinkパネルの種別
	private Switch switch_;				//内部的なことだけど、キー操作の有効無効(YES/NO)を示す。
	private Skip skip;					//手動でスキップにするかどうか
	private String command;				//コマンド文字列


	/***************************************************************************
	 * コンストラクタ
	 *
	 * @param rawData inputList要素のデータ
	 * @throws IpRemoconException nullの要素がある
	 **************************************************************************/
	InputDevice( HashMap<String, String> rawData ) throws IpRemoconException {
		String tmpStr;

		// A null map throws before any field is read; every key is then looked up, and an absent
		// key gives a null that the setters must handle.
		GeneralUtil.throwExceptionIfNull( rawData );

		tmpStr = rawData.get( NUMBER );
		tmpStr = GeneralUtil.getSpecifiedButNull( tmpStr );
		// The number is set first and kept in two forms, so numberStr holds the raw text even when
		// it does not parse.
		setNumber( tmpStr );
		tmpStr = rawData.get( LABEL );
		tmpStr = GeneralUtil.getSpecifiedButNull( tmpStr );
		setLabel( tmpStr );

		tmpStr = rawData.get( DEVICE_NAME );
		tmpStr = GeneralUtil.getSpecifiedButNull( tmpStr );
		setDeviceName( tmpStr );
		tmpStr = rawData.get( TYPE );
		tmpStr = GeneralUtil.getSpecifiedButNull( tmpStr );
		setType( tmpStr );
		tmpStr = rawData.get( PANEL );
		tmpStr = GeneralUtil.getSpecifiedButNull( tmpStr );
		setPanel( tmpStr );
		tmpStr = rawData.get( SWITCH );
		tmpStr = GeneralUtil.getSpecifiedButNull( tmpStr );
		setSwitch( tmpStr );
		tmpStr = rawData.get( SKIP );
		tmpStr = GeneralUtil.getSpecifiedButNull( tmpStr );
		setSkip( tmpStr );

		// コマンドは独自のバリデータを持つ
		tmpStr = rawData.get( COMMAND );
		tmpStr = GeneralUtil.getSpecifiedButNull( tmpStr );
		// Command is set last; its length check is the only field check in the constructor that
		// can reject the device.
		setCommand( tmpStr );
	}

	void setNumber( int inputNumber ){
		this.number = inputNumber;
	}

	void setLabel( String inputLabel ){
		this.label = inputLabel;
	}

	/**
	 * When the text does not parse as an integer, number keeps its current value (0 for a new
	 * instance) while numberStr still takes the raw text.
	 */
	void setNumber( final String inputNumberStr ){
		final Integer i = GeneralUtil.getInteger( inputNumberStr );
		if( i != null ){
			setNumber( i.intValue() );
		}
		this.numberStr = inputNumberStr;
	}

	void setDeviceName( String inputDeviceName ){
		this.deviceName = inputDeviceName;
	}

	void setType( String inputType ){
		this.type = inputType;
	}

	void setPanel( String inputPanel ){
		this.panel = PanelType.get( inputPanel );
	}

	void setSwitch( String inputSwitch ){
		this.switch_ = Switch.get( inputSwitch );
	}

	void setSkip( String inputSkip ){
		this.skip = Skip.get( inputSkip );
	}

	void setCommand( String inputCommand ) throws IpRemoconException{
		inputCommand = GeneralUtil.getSpecifiedButNull( inputCommand );
		// Any length other than 8 makes this throw, and command keeps its earlier value.
		GeneralUtil.throwExceptionIfTrue( inputCommand.length() != 8 );
		this.command = inputCommand;
	}


	/***************************************************************************
	 * 入力端子番号を取得する。
	 *
	 * @return 入力端子番号
	 **************************************************************************/
	public int getNumber(){
		return number;
	}

	/**
	 * 入力端子番号を生の文字列として取得する。
	 * @return 入力端子番号
	 */
	String getNumberStr(){
		return numberStr;
	}

	/***************************************************************************
	 * 入力端子のラベルを取得する。
	 *
	 * @return 入力端子のラベル
	 **************************************************************************/
	public String getLabel(){
		return label;
	}

	/***************************************************************************
	 * 機器の種別を表す文字列を取得する。
	 *
	 * @return 機器の種別を表す文字列
	 **************************************************************************/
	public String getType(){
		return type;
	}

	/**
	 * Familinkパネルの種別を取得する。
	 * @return Familinkパネルの種別
	 */
	public PanelType getPanel(){
		return panel;
	}

	/**
	 * 内部的なことだけど、キー操作の有効無効(YES/NO)を指定する項目。
	 * @return 指定された値
	 */
	public Switch getSwitch(){
		return switch_;
	}

	/**
	 * 手動でのスキップのYes/Noを指定する項目。
	 * @return 指定された値
	 */
	public Skip getSkip(){
		return skip;
	}

	/**
	 * 機器選択ができるか否かを判定する。複数の指定パラメータを検査して判定している。
	 * @return 選択できるならTrue、できないならFalse、判定できないならnull
	 */
	public Boolean isEnabled(){
		// Null means at least one of switch or skip text was unrecognised; only Switch YES with
		// Skip NO gives TRUE, e.g. "Yes"/"no" is TRUE and "yes"/"yes" is FALSE.
		return ( getSwitch() == null || getSkip() == null ) ? null : (
				getSwitch() == Switch.YES && getSkip() == Skip.NO ) ? Boolean.TRUE : Boolean.FALSE;
	}

	/***************************************************************************
	 * コマンドを表す文字列を取得する。
	 *
	 * @return 8文字の文字列
	 **************************************************************************/
	String getCommand(){
		return command;
	}

	/***************************************************************************
	 * 機器名称を取得する。
	 *
	 * @return 機器名称
	 **************************************************************************/
	public String getDeviceName(){
		return deviceName;
	}


	/*************************************************************************/
	/* オーバーライド                                                        */
	/*************************************************************************/
	@Override
	public InputDevice clone(){
		InputDevice obj = null;
		try{
			// Object.clone copies the fields shallowly; the strings and enum constants are shared
			// with the copy. Because the class implements Cloneable, the catch branch is not
			// reached.
			obj = (InputDevice)super.clone();
		} catch( CloneNotSupportedException e ){
			e.printStackTrace();
		}
		return obj;
	}

	@Override
	public String toString(){
		final StringBuffer buf = new StringBuffer();
		// The raw numberStr is printed instead of the parsed int, so unparsable numbers show as
		// their original text.
		buf.append( "InputDevice [number=\"" ).append( numberStr ).append( '"' );
		buf.append( ", label=\"" ).append( label ).append( '"' );
		buf.append( ", deviceName=\"" ).append( deviceName ).append( '"' );
		buf.append( ", type=\"" ).append( type ).append( '"' );
		buf.append( ", panel=\"" ).append( panel ).append( '"' );
		buf.append( ", switch_=\"" ).append( switch_ ).append( '"' );
		buf.append( ", skip=\"" ).append( skip ).append( '"' );
		buf.append( ", command=\"" ).append( command ).append( '"' );
		buf.append( ']' );
		return buf.toString();
	}

	/**
	 * Familinkパネルの種別。該当しないものはOTHERとなる。
	 */
	public static enum PanelType{
		RECORDER("Familink1"),
		USB_HDD("Familink2"),
		VOD("Familink3"),
		K_TAI("Familink4"),
		OTHER("")
		;

		private String value;

		private PanelType( String value ){
			this.value = value;
		}

		/**
		 * The match ignores case, and any text that matches no constant, including null, maps to
		 * OTHER, so this never returns null.
		 */
		static PanelType get( String value ){
			for( final PanelType e : PanelType.values() ){
				if( e.value.equalsIgnoreCase( value ) ){
					return e;
				}
			}
			return OTHER;
		}

		String getValue(){
			return value;
		}

		/**
		 * Returns the first AppState whose panel type is this constant, or null when none refers
		 * to it.
		 */
		IpcServiceWrapper.AppState getAppState(){
			for( IpcServiceWrapper.AppState state : IpcServiceWrapper.AppState.values() ){
				if( this == state.getPanelType() ){
					return state;
				}
			}
			return null;
		}
	}

	/**
	 * 手動でスキップするかどうかを表す項目。
	 */
	public static enum Skip{
		YES( "yes" ),
		NO( "no" ),
		;

		private final String value;

		private Skip( String value ){
			this.value = value;
		}

		/**
		 * Unlike PanelType there is no fallback: unknown text or null gives null, which makes
		 * isEnabled return null.
		 */
		private static Skip get( String value ){
			for( Skip e : values() ){
				if( e.value.equalsIgnoreCase( value ) ){
					return e;
				}
			}
			return null;
		}
	}

	public static enum Switch{
		YES( "yes" ),
		NO( "no" ),
		;

		private final String value;

		private Switch( String value ){
			this.value = value;
		}

		/**
		 * Like Skip.get, the match ignores case and any unmatched text or null returns null.
		 */
		private static Switch get( String value ){
			for( Switch s : values() ){
				if( s.value.equalsIgnoreCase( value ) ){
					return s;
				}
			}
			return null;
		}
	}
}
