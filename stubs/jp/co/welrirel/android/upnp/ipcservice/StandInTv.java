/*
 * One TV on the stand-in home network (see StandInIpcService): its name, login, power, sound,
 * channels, inputs and input pad, the commands it received, and what it answers to each. Its
 * public methods without a reply are the TV's own side (its own remote or menu), for a run or a
 * test to call. It tells the service of every change that a TV reports as an event.
 */
package jp.co.welrirel.android.upnp.ipcservice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StandInTv {
    private static final String OK = "OK", ERR = "ERR";
    /** Every key code the app sends with IRCO, STRT and STOP. */
    private static final List<String> KEYS = Arrays.asList(("0111 0112 0113 0114 0115 0117 0118 0119 011A"
            + " 011B 0120 0121 0132 0133 0134 0139 0152 0153 0157 0159 015C 01C4 01D3 01D5 01D7 01D8 01E4"
            + " 01F5 0209 020F 0237 024C 024E 024F 0250 0251 0252 0253 0254 0255 0256 0257 0258 0259 025A"
            + " 025E 0260 0266 0267 026B 0275 027F 0280 0281 0282 0283 0289 028A 028B 028E 028F 0292 0293"
            + " 0295 0296 0297 0299 02AB 02B3 02B4 02B5 02B6 02B7 02B8 02B9 02BB 02BC 02BE 02BF 0B00 0B01"
            + " 0B02 0B03 0B04 0B05 0B06 0B0E 0B0F 0B12 0B16 0F03 0FA4 0FA5 0FA6 0FA7 0FA8 0FAD 0FAF 0FB0"
            + " 0FB1 0FB2 0FB3 0FB4 0FB6").split(" "));
    /** The recorder keys sent with KEY_. */
    private static final List<String> RECORDER_KEYS = Arrays.asList("FEPG", "FREC", "FRPQ", "FRSP");
    /** Broadcast types as the requests name them, with their channel command and type key. */
    private static final List<String> TYPES = Arrays.asList("TD", "BS", "CS");
    private static final List<String> CH_COMMANDS = Arrays.asList("CTBD", "CBSD", "CCSD");
    private static final List<String> TYPE_KEYS = Arrays.asList("0289", "028A", "028B");

    private static final class Ch {
        final int number;
        final String name;
        final boolean skip;

        Ch(int number, String name, boolean skip) {
            this.number = number;
            this.name = name;
            this.skip = skip;
        }
    }

    private static final class Input {
        final String label, type;
        String name, panel;

        Input(String label, String name, String type, String panel) {
            this.label = label;
            this.name = name;
            this.type = type;
            this.panel = panel;
        }
    }

    private final StandInIpcService network;
    private final long id;
    private final String ownName, address, loginId, passcode;
    private String name;
    private boolean power = true, mute;
    private int volume = 20;
    private String type = "TD";
    /** Channels of each type by remote number (CS: by place in the list). */
    private final Map<String, TreeMap<Integer, Ch>> channels = new HashMap<>();
    /** The channel last chosen in each type. */
    private final Map<String, Integer> current = new HashMap<>();
    /** Index 0 is the TV itself; an input with a null name has nothing connected. */
    private final List<Input> inputs = new ArrayList<>();
    private int input;
    private String appState = "Cross";
    private boolean padOpen, padBox;
    private String padRule, padText = "";
    private int padMax;
    private String searchText, searchTarget, url, urlForm, repeating;
    private final List<String> commands = new ArrayList<>();

    /** A TV as it leaves the shop, but for its name; loginId null: it asks for no login. */
    StandInTv(StandInIpcService network, long id, String ownName, String address, String loginId,
            String passcode) {
        this.network = network;
        this.id = id;
        this.ownName = ownName;
        this.name = ownName;
        this.address = address;
        this.loginId = loginId;
        this.passcode = passcode;
        for (String t : TYPES) {
            channels.put(t, new TreeMap<Integer, Ch>());
            current.put(t, 1);
        }
        for (int rc = 1; rc <= 12; rc++) {
            channels.get("TD").put(rc, new Ch(rc * 10 + 1, "Station " + rc, rc == 11));
        }
        for (int rc = 1; rc <= 24; rc++) {
            channels.get("BS").put(rc, new Ch(100 + rc * 10 + 1, "BS " + (100 + rc * 10 + 1), false));
        }
        int[] cs = { 55, 161, 200, 240, 333 };
        for (int i = 0; i < cs.length; i++) {
            channels.get("CS").put(i + 1, new Ch(cs[i], "CS " + cs[i], false));
        }
        inputs.add(new Input("TV", "TV", "TV", ""));
        inputs.add(new Input("Input 1", "Recorder", "Recorder", "Familink1"));
        inputs.add(new Input("Input 2", "Game", "Game", ""));
        inputs.add(new Input("Input 3", null, "", ""));
        inputs.add(new Input("USB-HDD", "USB drive", "HDD", "Familink2"));
        inputs.add(new Input("Input 4", "Video player", "Player", "Familink3"));
        inputs.add(new Input("Input 5", "Phone", "Mobile", "Familink4"));
    }

    // ----- what the service asks of the TV -----

    synchronized boolean acceptsLogin(String id, String pass) {
        return loginId == null || (loginId.equals(id) && passcode.equals(pass));
    }

    /** setDeviceName: an empty name gives the TV its own name back. */
    synchronized String rename(String newName) {
        name = (newName == null || newName.length() == 0) ? ownName : newName;
        return OK;
    }

    synchronized String inputText(String text) {
        if (!power || !padOpen || text == null) {
            return ERR;
        }
        padText = text;
        return OK;
    }

    synchronized String search(String text, String target) {
        if (!power || text == null || !Arrays.asList("EPG", "RecList", "VOD", "Web").contains(target)) {
            return ERR;
        }
        searchText = text;
        searchTarget = target;
        return OK;
    }

    synchronized String openUrl(String url, String form) {
        if (!power || url == null || !("Browser".equals(form) || "TV+Browser".equals(form))) {
            return ERR;
        }
        this.url = url;
        urlForm = form;
        return OK;
    }

    /** getTvInformation: the XML document, escaped as text; null for a request it does not know. */
    synchronized String information(String request) {
        String xml;
        if ("TDChList".equals(request) || "BSChList".equals(request) || "CSChList".equals(request)) {
            String t = request.substring(0, 2);
            StringBuilder b = new StringBuilder("<ChList>");
            for (int key : channels.get(t).keySet()) {
                b.append(chXml(t, key));
            }
            xml = b.append("</ChList>").toString();
        } else if ("CurrentCh".equals(request)) {
            xml = chXml(type, current.get(type));
        } else if ("InputList".equals(request)) {
            StringBuilder b = new StringBuilder("<InputList>");
            for (int i = 0; i < inputs.size(); i++) {
                b.append(inputXml(i));
            }
            xml = b.append("</InputList>").toString();
        } else if ("CurrentInput".equals(request)) {
            xml = inputXml(input);
        } else if ("TvInfo".equals(request)) {
            xml = "<TvInfo>" + el("Name", ownName) + el("VersionNo", "1.00") + el("MainVersion", "1") + "</TvInfo>";
        } else {
            return null;
        }
        return StandInIpcService.escape("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
    }

    /** setRemoteControlCommand: a 4-char command and a 4-char parameter; the reply text. */
    synchronized String command(String cmd, String param) {
        commands.add(cmd + param);
        if (cmd == null || param == null) {
            return ERR;
        }
        if (cmd.equals("POWR")) {
            if (param.equals("????")) {
                return power ? "1" : "0";
            } else if (param.equals("1   ") || param.equals("0   ")) {
                setPower(param.startsWith("1"));
                return OK;
            }
            return ERR;
        } else if (cmd.equals("RSPW")) {
            // whether the TV may be woken by a command; it always may here
            return param.matches("[0-2]   ") ? OK : ERR;
        } else if (cmd.equals("STOP")) {
            // taken also while off, so that the app can always end a held key
            if (param.equals(repeating)) {
                repeating = null;
            }
            return KEYS.contains(param) ? OK : ERR;
        } else if (!power) {
            return ERR;
        } else if (cmd.equals("VOLM")) {
            return param.equals("????") ? Integer.toString(volume) : ERR;
        } else if (cmd.equals("MUTE")) {
            if (param.equals("????")) {
                return mute ? "1" : "2";
            } else if (param.equals("1   ") || param.equals("2   ")) {
                mute = param.startsWith("1");
                return OK;
            }
            return ERR;
        } else if (cmd.equals("IRCO") || cmd.equals("STRT")) {
            if (!KEYS.contains(param)) {
                return ERR;
            }
            if (cmd.equals("STRT")) {
                // the held key acts once here and counts as repeating until its STOP
                repeating = param;
            }
            key(param);
            return OK;
        } else if (cmd.equals("KEY_")) {
            return RECORDER_KEYS.contains(param) ? OK : ERR;
        } else if (cmd.equals("DM_T")) {
            return param.equals("MSET") ? OK : ERR;
        }
        // a channel's or an input's own command
        String own = cmd + param;
        for (String t : TYPES) {
            for (int key : channels.get(t).keySet()) {
                if (own.equals(chCommand(t, key))) {
                    selectChannel(t, key);
                    return OK;
                }
            }
        }
        for (int i = 0; i < inputs.size(); i++) {
            if (own.equals(inputCommand(i))) {
                if (inputs.get(i).name == null) {
                    return ERR;
                }
                selectInput(i);
                return OK;
            }
        }
        return ERR;
    }

    private void key(String code) {
        int n = Integer.parseInt(code, 16) - 0x024E + 1;
        if (code.equals("0114") || code.equals("0115")) {
            volume = Math.max(0, Math.min(100, volume + (code.equals("0114") ? 1 : -1)));
        } else if (code.equals("0117")) {
            mute = !mute;
        } else if (code.equals("0111") || code.equals("0112")) {
            List<Integer> keys = new ArrayList<>();
            for (Map.Entry<Integer, Ch> e : channels.get(type).entrySet()) {
                if (!e.getValue().skip || e.getKey().equals(current.get(type))) {
                    keys.add(e.getKey());
                }
            }
            int at = keys.indexOf(current.get(type)) + (code.equals("0111") ? 1 : -1);
            selectChannel(type, keys.get((at + keys.size()) % keys.size()));
        } else if (TYPE_KEYS.contains(code)) {
            String t = TYPES.get(TYPE_KEYS.indexOf(code));
            selectChannel(t, current.get(t));
        } else if (1 <= n && n <= 12) {
            if (channels.get(type).containsKey(n)) {
                selectChannel(type, n);
            }
        } else if (code.equals("0113")) {
            // input key: the next input with something connected
            int i = input;
            do {
                i = (i + 1) % inputs.size();
            } while (inputs.get(i).name == null);
            selectInput(i);
        } else if (code.equals("0283") && padOpen) {
            // the pad's "done"
            closeInputPad();
        }
    }

    private void selectChannel(String t, int key) {
        boolean typeChanged = !t.equals(type);
        type = t;
        current.put(t, key);
        selectInput(0);
        if (typeChanged) {
            network.event(this, "X_UpdateInfo", "ChList");
        }
    }

    private void selectInput(int i) {
        input = i;
        String panel = inputs.get(i).panel;
        String state = panel.startsWith("Familink") ? panel : "Cross";
        if (!state.equals(appState)) {
            reportAppState(state);
        }
    }

    private String chCommand(String t, int key) {
        return CH_COMMANDS.get(TYPES.indexOf(t)) + String.format("%04d", channels.get(t).get(key).number);
    }

    private String chXml(String t, int key) {
        Ch ch = channels.get(t).get(key);
        return "<Ch>" + (t.equals("CS") ? "" : el("RcNumber", "" + key)) + el("ChNumber", "" + ch.number)
                + el("Name", ch.name) + el("Skip", ch.skip ? "yes" : "no") + el("Command", chCommand(t, key)) + "</Ch>";
    }

    private String inputCommand(int i) {
        return (i == 0 ? "ITVD" : "IAVD") + String.format("%4d", i);
    }

    private String inputXml(int i) {
        Input in = inputs.get(i);
        return "<Input>" + el("Number", "" + i) + el("Label", in.label) + el("Name", in.name == null ? "" : in.name)
                + el("Type", in.type) + el("Panel", in.panel) + el("Switch", in.name == null ? "no" : "yes")
                + el("Skip", "no") + el("Command", inputCommand(i)) + "</Input>";
    }

    private static String el(String tag, String value) {
        return "<" + tag + ">" + StandInIpcService.escape(value) + "</" + tag + ">";
    }

    // ----- the TV's own side -----

    /** Power turned on or off at the TV (or by a command). */
    public synchronized void setPower(boolean on) {
        if (on != power) {
            power = on;
            network.event(this, "X_PowerStatus", on ? "ON" : "OFF");
            if (!on && padOpen) {
                closeInputPad();
            }
        }
    }

    /** The TV opens its input pad: rule "all", "number", "alphabet", "hankaku", "hex", ... */
    public synchronized void openInputPad(String rule, int maxLength, boolean box, String text) {
        padOpen = true;
        padRule = rule;
        padMax = maxLength;
        padBox = box;
        padText = text == null ? "" : text;
        network.event(this, "X_InputpadStatus", "ON_" + rule + "," + maxLength + (box ? ",box" : ""),
                "X_UpdateInfo", "InputTextChange:" + padText);
    }

    public synchronized void closeInputPad() {
        padOpen = false;
        network.event(this, "X_InputpadStatus", "OFF");
    }

    /** Text typed on the TV into its open pad. */
    public synchronized void setPadText(String text) {
        padText = text;
        network.event(this, "X_UpdateInfo", "InputTextChange:" + text);
    }

    /** Input switched at the TV (0 = the TV itself); a link input reports its app state. */
    public synchronized void switchInput(int index) {
        selectInput(index);
    }

    /** The TV's app state: "Cross" (cursor) or "Familink1".."Familink4" (a link app). */
    public synchronized void reportAppState(String state) {
        appState = state;
        network.event(this, "X_AppStatus", state);
    }

    /** Adds or renames a channel of type "TD", "BS" or "CS" (key: remote number, CS: place). */
    public synchronized void setChannel(String t, int key, int number, String stationName) {
        channels.get(t).put(key, new Ch(number, stationName, false));
        network.event(this, "X_UpdateInfo", "ChList");
    }

    /** Connects a device to an input (deviceName null: nothing connected); panel "" or "FamilinkN". */
    public synchronized void setInputDevice(int index, String deviceName, String panel) {
        inputs.get(index).name = deviceName;
        inputs.get(index).panel = panel;
        network.event(this, "X_UpdateInfo", "InputList");
    }

    // ----- state to show -----

    public long id() { return id; }
    public synchronized String name() { return name; }
    public String ownName() { return ownName; }
    public String address() { return address; }
    public synchronized boolean isPowerOn() { return power; }
    public synchronized int volume() { return volume; }
    public synchronized boolean isMuted() { return mute; }
    /** "TD", "BS" or "CS". */
    public synchronized String broadcastType() { return type; }
    /** The current channel's remote number (CS: place in the list). */
    public synchronized int channelKey() { return current.get(type); }
    public synchronized String channelName() { return channels.get(type).get(current.get(type)).name; }
    /** 0 = the TV itself. */
    public synchronized int inputIndex() { return input; }
    public synchronized String appState() { return appState; }
    public synchronized boolean isPadOpen() { return padOpen; }
    public synchronized String padRule() { return padRule; }
    public synchronized int padMaxLength() { return padMax; }
    public synchronized boolean isPadBox() { return padBox; }
    public synchronized String padText() { return padText; }
    public synchronized String lastSearchText() { return searchText; }
    public synchronized String lastSearchTarget() { return searchTarget; }
    public synchronized String lastUrl() { return url; }
    public synchronized String lastUrlForm() { return urlForm; }
    /** The held key now repeating (STRT without its STOP yet), or null. */
    public synchronized String repeatingKey() { return repeating; }
    /** Every command received, command and parameter together ("POWR????"), in order. */
    public synchronized List<String> commands() { return new ArrayList<>(commands); }
}
