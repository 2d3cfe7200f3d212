/*
 * Holds a device's ID, name, IP address and authentication ID and passcode, copied from an
 * IpcDeviceInfo. The setters are package-private and the getters public, so only this package
 * fills in values that callers elsewhere read. clone gives a shallow copy.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

import jp.co.welrirel.android.upnp.ipcservice.IpcDeviceInfo;

public class DeviceInfo implements Cloneable {
	private long id;
	private String friendlyName;
	private String ipAddress;
	
	private String authId;
	private String authPasscode;
	
	DeviceInfo() {}
	
	/**
	 * A null info leaves every field at its default, id 0 and all strings null.
	 */
	DeviceInfo(IpcDeviceInfo info) {
		if (info != null) {
			setAuthId(info.getCertificationId());
			setAuthPasscode(info.getCertificationPass());
			setFriendlyName(info.getDeviceName());
			setId(info.getDeviceId());
			setIpAddress(info.getIpAddress());
		}
	}
	
	void setId(long id) {
		this.id = id;
	}
	
	void setFriendlyName(final String name) {
		friendlyName = name;
	}
	
	void setIpAddress(final String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	void setAuthId(final String authId) {
		this.authId = authId;
	}
	
	void setAuthPasscode(final String authPasscode) {
		this.authPasscode = authPasscode;
	}

	public long getId() {
		return id;
	}

	public String getFriendlyName() {
		return friendlyName;
	}

	public String getIpAddress() {
		return ipAddress;
	}
	
	public String getAuthId() {
		return authId;
	}
	
	public String getAuthPasscode() {
		return authPasscode;
	}
	
	@Override
	public String toString() {
		// %d formats the long id, and null strings print as "null".
		return String.format("[ID: %d, FRIENDLY_NAME: %s, IP_ADDRESS: %s, AUTH_ID: %s, AUTH_PASS: %s]", id, friendlyName, ipAddress, authId, authPasscode);
	}

	@Override
	public DeviceInfo clone() {
		DeviceInfo res = null;
		try {
			res = (DeviceInfo)super.clone();
		} catch (CloneNotSupportedException e) {
			// 発生しないはず
			e.printStackTrace();
		}
		return res;
	}
	
}
