/*
 * Holds one channel entry read from a string map keyed by the tag names below, turning the number
 * and channel text into ints and the skip text into a boolean. The first package constructor takes
 * the broadcast type from the command string and passes the lookup result to
 * GeneralUtil.throwExceptionIfNull. The second takes the type as given and accepts a null map.
 * isValid then decides whether an entry is usable. Terrestrial and BS entries need non-empty
 * number text, an 8-character command and a parsed channel, while CS entries need only the last
 * two. clone gives a shallow copy.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

import java.util.HashMap;

import jp.co.welrirel.android.ipremocon.common.check.GeneralUtil;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.BroadcastType;

/**
 * チャンネル情報の内部形式
 */
public class ChannelInfo implements Cloneable {
	/**
	 * Sentinel for no parsed channel: setChannel(String) leaves it in place when
	 * GeneralUtil.getInteger returns null, and isValid rejects any entry still holding it.
	 */
	private static final int DEFAULT_CHANNEL = Integer.MIN_VALUE;
	
	/**
	 * Compared ignoring case, so "Yes" or "YES" also set skip; any other text, including null,
	 * clears it.
	 */
	private static final String SKIP_YES = "yes";
	
	public static final String NUMBER = "RcNumber";
	public static final String CLANNEL = "ChNumber";
	public static final String STATION_NAME = "Name";
	public static final String SKIP = "Skip";
	public static final String COMMAND = "Command";

	private BroadcastType broadcastType;
	private int number;
	private String numberStr;
	private String stationName;
	private int channel = DEFAULT_CHANNEL;
	private boolean skip;
	private String command;
	
	ChannelInfo() {}
	
	ChannelInfo(HashMap<String, String> hashMap) throws IpRemoconException {
		setNumber(hashMap.get(NUMBER));
		setStationName(hashMap.get(STATION_NAME));
		setChannel(hashMap.get(CLANNEL));
		setSkip(hashMap.get(SKIP));
		setCommand(hashMap.get(COMMAND));
		
		// The type is taken from the command text, so setCommand must run before this lookup.
		final BroadcastType type = BroadcastType.getFromCommand(getCommand());
		GeneralUtil.throwExceptionIfNull(type);
		setBroadcastType(type);
	}
	
	ChannelInfo(BroadcastType broadcastType, HashMap<String, String> hashMap) {
		String str;
		
		// A null map is swapped for an empty one, so every lookup below yields null instead of
		// failing.
		if (hashMap == null) {
			hashMap = new HashMap<String, String>();
		}
		str = GeneralUtil.getSpecifiedButNull(hashMap.get(NUMBER));
		setNumber(str);
		str = GeneralUtil.getSpecifiedButNull(hashMap.get(STATION_NAME));
		setStationName(str);
		str = GeneralUtil.getSpecifiedButNull(hashMap.get(CLANNEL));
		setChannel(str);
		str = GeneralUtil.getSpecifiedButNull(hashMap.get(SKIP));
		setSkip(str);
		str = GeneralUtil.getSpecifiedButNull(hashMap.get(COMMAND));
		setCommand(str);

		setBroadcastType(broadcastType);
	}

	boolean isValid() {
		final BroadcastType type = getBroadcastType();
		boolean ret = false;
		// Any other type, including null, leaves ret false.
		if ((type == BroadcastType.TERRESTRIAL) || (type == BroadcastType.BS)) {
			ret = GeneralUtil.isNotEmpty(getNumberStr(), true);
			// The command must be exactly 8 characters long.
			ret &= (getCommand().length() == 8);
			ret &= (getChannel() != ChannelInfo.DEFAULT_CHANNEL);
			
		} else if (type == BroadcastType.CS) {
			ret = (getCommand().length() == 8);
			ret &= (getChannel() != ChannelInfo.DEFAULT_CHANNEL);
		}
		return ret;
	}
	
	void setBroadcastType(final BroadcastType broadcastType) {
		this.broadcastType = broadcastType;
	}
	
	private void setNumber(final int number) {
		this.number = number;
	}

	/**
	 * numberStr always keeps the raw text, but number changes only when it parses; e.g. "abc" sets
	 * numberStr to "abc" and leaves number at its earlier value, 0 on a new object.
	 */
	void setNumber(final String str) {
		Integer i = GeneralUtil.getInteger(str);
		if (i != null) {
			setNumber(i);
		}
		numberStr = str;
	}

	void setStationName(final String stationName) {
		this.stationName = stationName;
	}

	void setChannel(final int channel) {
		this.channel = channel;
	}

	/**
	 * Text that does not parse leaves channel unchanged, which is DEFAULT_CHANNEL on a new object.
	 */
	void setChannel(final String str) {
		Integer i = GeneralUtil.getInteger(str);
		if (i != null) {
			setChannel(i);
		}
	}

	void setSkip(final boolean skip) {
		this.skip = skip;
	}
	void setSkip(final String str) {
		this.skip = SKIP_YES.equalsIgnoreCase(str);
	}

	void setCommand(final String command) {
		this.command = command;
	}
	
	public BroadcastType getBroadcastType() {
		return broadcastType;
	}
	
	public int getNumber() {
		return number;
	}
	
	public String getNumberStr() {
		return numberStr;
	}

	public String getStationName() {
		return stationName;
	}

	public int getChannel() {
		return channel;
	}

	public boolean getSkip() {
		return skip;
	}

	String getCommand() {
		return command;
	}

	@Override
	public ChannelInfo clone() {
		ChannelInfo res = null;
		try {
			res = (ChannelInfo)super.clone();
		} catch (CloneNotSupportedException e) {
			// 発生しないはず
			e.printStackTrace();
		}
		return res;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ChannelInfo [");
		sb.append("broadcastType=\"").append(broadcastType);
		// Prints the raw numberStr rather than the parsed number, so number text that did not
		// parse still shows.
		sb.append("\", ").append("number=\"").append(numberStr);
		sb.append("\", ").append("stationName=\"").append(stationName);
		sb.append("\", ").append("channel=\"").append(channel);
		sb.append("\", ").append("skip=\"").append(skip);
		sb.append("\", ").append("command=\"").append(command);
		sb.append("\"]");
		return sb.toString();
	}
}
