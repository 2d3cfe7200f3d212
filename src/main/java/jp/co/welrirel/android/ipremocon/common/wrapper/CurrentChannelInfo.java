/*
 * Fetches the currently tuned channel. Each getInfo call asks the obtainer for fresh XML and runs
 * it through the same wrap-and-reparse step as the channel list. It then builds a ChannelInfo from
 * the Ch element's children. Nothing is cached. The broadcast type comes from the command text, so
 * an unmatched command reaches GeneralUtil.throwExceptionIfNull inside the ChannelInfo
 * constructor.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

import jp.co.welrirel.android.ipremocon.common.check.GeneralUtil;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.xml.XmlAnalyzer;

/**
 * 現在選局中のチャンネル
 */
class CurrentChannelInfo
{
	interface XmlObtainer {
		String obtain() throws IpRemoconException;
	}
	
	private static final String CLASS_NAME = LogUtil.getClassName(CurrentChannelInfo.class);
	private static final String XML_TAG_CH = "Ch";

	private final XmlObtainer obtainer;
	
	CurrentChannelInfo(final XmlObtainer obtainer) {
		this.obtainer = obtainer;
	}

	ChannelInfo getInfo() throws IpRemoconException {
		return refresh();
	}

	private ChannelInfo refresh() throws IpRemoconException {
		final String xml = obtainer.obtain();
		
		// Wrapping gives the XML a single root for the first parse; the second parse reads that
		// root's value.
		String wrapped = "<result>" + xml + "</result>";
		
		XmlAnalyzer.Node root = XmlAnalyzer.breakDown(wrapped);
		
		XmlAnalyzer.Node result = XmlAnalyzer.breakDown(root.getChild("result").value());
	
		// A missing Ch element goes to throwExceptionIfNull rather than being returned as null.
		final XmlAnalyzer.Node ch = result.getChild(XML_TAG_CH);
		GeneralUtil.throwExceptionIfNull(ch);
		
		return new ChannelInfo(ch.getHashMapFromChildren());
	}
	
}
