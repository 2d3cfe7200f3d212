/*
 * Value object for the TV's name, version and main version, each filled from a string map whose
 * keys are the NAME, VERSION and MAIN_VERSION constants. The map is normally built from the
 * children of a parsed TvInfo XML node. The setters are package-private, so code outside this
 * package can only read the values. clone gives a shallow copy, which is independent of the
 * original because all three fields are immutable Strings.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

import java.util.HashMap;

import jp.co.welrirel.android.ipremocon.common.check.GeneralUtil;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;

/**
 * XML で受け取った TV 情報を保持する.
 *
 */
public class TvInfo implements Cloneable {
    /** テレビ機器名種類 */
    public static final String NAME = "Name";
    /** テレビ機器のバージョン情報種類 */
    public static final String VERSION = "VersionNo";
    /** テレビ機器のメインバージョン情報種類 */
    public static final String MAIN_VERSION = "MainVersion";
    /** テレビ機器名 */
    private String name;
    /** テレビ機器のバージョン情報*/
    private String version;
    /** テレビ機器のメインバージョン情報 */
    private String mainVersion;

    /**
     * コンストラクタ.<br>
     */
    TvInfo() { }

    /**
     * コンストラクタ.<br>
     * XML通信の結果中のTV情報ノードを受け取る.
     *
     * @param content <result>(<TvInfo>)ノードをHashMapに
     * @throws IpRemoconException HashMapがnullの場合
     */
    TvInfo(HashMap<String, String> content) 
                                    throws IpRemoconException {
        GeneralUtil.throwExceptionIfNull(content);
        // A key that is absent from the map leaves its field null instead of failing; for example,
        // a map holding only Name gives a null version and main version.
        setName(content.get(NAME));
        setVersion(content.get(VERSION));
        setMainVersion(content.get(MAIN_VERSION));
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    void setName(String name) {
        this.name = name;
    }

    void setVersion(String version) {
        this.version = version;
    }

    void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    @Override
    public String toString() {
        return "TvInfo [" +
                "name=" + name +
                ", version=" + version +
                ", mainVersion=" + mainVersion + "]";
    }

    @Override
    public TvInfo clone() {
        // The class implements Cloneable, so super.clone() copies all three fields, and the catch
        // branch is not expected to run.
        TvInfo result = null;
        try {
            result = (TvInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return result;
    }
}
