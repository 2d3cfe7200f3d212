/*
 * Stand-in for the IP-control service's out parameter (another maker's program): the TV's reply
 * text to a call.
 */
package jp.co.welrirel.android.upnp.ipcservice;

public class IpcOutputResult {
    private String outputString;

    public String getOutputString() {
        return outputString;
    }

    public void setOutputString(String outputString) {
        this.outputString = outputString;
    }
}
