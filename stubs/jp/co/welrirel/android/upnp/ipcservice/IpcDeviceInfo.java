/*
 * Stand-in for the IP-control service's device record (another maker's program): a TV found on the
 * home network, with the login that the service keeps for it.
 */
package jp.co.welrirel.android.upnp.ipcservice;

public class IpcDeviceInfo {
    private long deviceId;
    private String deviceName;
    private String ipAddress;
    private String certificationId = "";
    private String certificationPass = "";

    public long getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getCertificationId() {
        return certificationId;
    }

    public void setCertificationId(String certificationId) {
        this.certificationId = certificationId;
    }

    public String getCertificationPass() {
        return certificationPass;
    }

    public void setCertificationPass(String certificationPass) {
        this.certificationPass = certificationPass;
    }
}
