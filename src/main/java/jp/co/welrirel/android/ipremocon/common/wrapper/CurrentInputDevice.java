/*
 * Fetches the current input device on every getList call. The XML from the obtainer is wrapped and
 * parsed twice, and the Input element's children become an InputDevice. No result is cached, so
 * each call queries the obtainer again.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

import jp.co.welrirel.android.ipremocon.common.check.GeneralUtil;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.wrapper.xml.XmlAnalyzer;

/**
 * 現在の入力機器
 */
class CurrentInputDevice
{
	interface XmlObtainer {
		String obtain() throws IpRemoconException;
	}
	
	private static final String XML_TAG_INPUT = "Input";
	
	private final XmlObtainer obtainer;
	
	CurrentInputDevice(final XmlObtainer obtainer) {
		this.obtainer = obtainer;
	}

	/**
	 * Returns a single InputDevice, not a collection.
	 */
	InputDevice getList() throws IpRemoconException {
		return refresh();
	}

	private InputDevice refresh() throws IpRemoconException {
		final String xml = obtainer.obtain();
		
		String wrapped = "<result>" + xml + "</result>";
		
		XmlAnalyzer.Node root = XmlAnalyzer.breakDown(wrapped);
		
		XmlAnalyzer.Node result = XmlAnalyzer.breakDown(root.getChild("result").value());
	
		// A missing Input element goes to throwExceptionIfNull rather than being returned as null.
		final XmlAnalyzer.Node iNode = result.getChild(XML_TAG_INPUT);
		GeneralUtil.throwExceptionIfNull(iNode);
		
		return new InputDevice(iNode.getHashMapFromChildren());
	}
	
}
