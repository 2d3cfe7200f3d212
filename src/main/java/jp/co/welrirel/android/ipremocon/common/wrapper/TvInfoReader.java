/*
 * Lazily fetches, parses and caches the TV information, using an XmlObtainer to get the raw XML
 * string. get parses on first use and afterwards returns a copy of the cached TvInfo. refresh
 * discards the cache and parses again on every call.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

import jp.co.welrirel.android.ipremocon.common.check.GeneralUtil;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.wrapper.xml.XmlAnalyzer;

class TvInfoReader {
    static private final String CLASS_NAME = TvInfoReader.class.getSimpleName();
    
    private static final String XML_TAG_TV_INFO = "TvInfo";
    
    private TvInfo tvInfo;
    private final XmlObtainer obtainer;
    
    TvInfoReader(XmlObtainer obtainer) {
        this.obtainer = obtainer;
    }

    TvInfo get() throws IpRemoconException {
        TvInfo tvInfo = getRaw();
        // A clone is returned so that changes made through the package-private setters on a
        // returned object do not reach the cached instance.
        return tvInfo != null ? tvInfo.clone() : null;
    }
    
    private TvInfo getRaw() throws IpRemoconException {
        if (tvInfo == null) {
            refresh();
        }
        return tvInfo;
    }
    
    /**
     * 
     * @throws IpRemoconException Parsing data from TV is failed. see {@link XmlAnalyzer#breakDown(String)}
     */
    void refresh() throws IpRemoconException {
        // Clearing the cache first means a failure during fetch or parse leaves it null, so the
        // next get tries again instead of returning stale data.
        tvInfo = null;
        
        final String xmlString = obtainer.obtain();
        // The obtained string is wrapped in result, and the first non-empty text directly inside
        // that wrapper is parsed as XML a second time. If there is no such text, value() is null
        // and breakDown throws. With inner text "<TvInfo><Name>A</Name></TvInfo>", the TvInfo
        // child of the new root yields the map {Name=A}.
        final String taged = "<result>" + xmlString + "</result>";
        final XmlAnalyzer.Node tvinfoNode = XmlAnalyzer
                                    .breakDown(XmlAnalyzer.breakDown(taged).getChild("result").value())
                                    .getChild(XML_TAG_TV_INFO);
        GeneralUtil.throwExceptionIfNull(tvinfoNode);
        tvInfo = new TvInfo(tvinfoNode.getHashMapFromChildren());
    }

    interface XmlObtainer {
        String obtain() throws IpRemoconException;
    }
}
