/*
 * Stand-in for the IP-control service's event record (another maker's program): the UPnP property
 * set that a TV sent, as XML text.
 */
package jp.co.welrirel.android.upnp.ipcservice;

public class IpcEventInfo {
    private String valueXml;

    public String getValueXml() {
        return valueXml;
    }

    public void setValueXml(String valueXml) {
        this.valueXml = valueXml;
    }
}
