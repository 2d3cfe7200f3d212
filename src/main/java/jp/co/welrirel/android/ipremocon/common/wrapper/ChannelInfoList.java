/*
 * Caches, per broadcast type, the channels parsed from XML that the supplied obtainer returns.
 * refresh fetches the XML and parses it in two passes through XmlAnalyzer. It builds a ChannelInfo
 * for every Ch child of ChList, then stores both the full list and a map of only the valid
 * entries. getList and getAt read through getRawList, which loads a type only when no list is
 * cached for it or a refresh is asked for. A null type passed to refresh reloads each type in
 * turn.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import jp.co.welrirel.android.ipremocon.common.check.GeneralUtil;
import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;
import jp.co.welrirel.android.ipremocon.common.wrapper.IpcServiceWrapper.BroadcastType;
import jp.co.welrirel.android.ipremocon.common.wrapper.xml.XmlAnalyzer;

/**
 * チャンネル情報をXMLから解析して取得するクラス
 */
class ChannelInfoList {
	private static final String CLASS_NAME = LogUtil.getClassName(ChannelInfoList.class);
	/**
	 * Supplies the raw XML for one type; the owner provides it, so this class does no fetching of
	 * its own.
	 */
	interface XmlObtainer {
		String obtain(final BroadcastType broadcastType) throws IpRemoconException;
	}
	
	private static final String XML_TAG_CH = "Ch";
	private static final String XML_TAG_CH_LIST = "ChList";
	
	/**
	 * lists keeps every parsed entry, invalid ones included, and its presence marks a type as
	 * loaded; maps keeps only valid entries by key number, in document order.
	 */
	private final HashMap<BroadcastType, ArrayList<ChannelInfo>> lists = new HashMap<BroadcastType, ArrayList<ChannelInfo>>();
	private final HashMap<BroadcastType, LinkedHashMap<Integer, ChannelInfo>> maps = new HashMap<BroadcastType, LinkedHashMap<Integer, ChannelInfo>>();

	private final XmlObtainer obtainer;
	
	ChannelInfoList(XmlObtainer obtainer) {
		this.obtainer = obtainer;
	}

	@SuppressWarnings("unchecked")
	LinkedHashMap<Integer, ChannelInfo> getList(final BroadcastType broadcastType, final boolean doRefresh) throws IpRemoconException {
		final LinkedHashMap<Integer, ChannelInfo> raw = getRawList(broadcastType, doRefresh);
		// The map is cloned so callers cannot change the cache, though the ChannelInfo objects
		// inside are shared.
		return (raw != null) ? (LinkedHashMap<Integer, ChannelInfo>) raw.clone() : null;
	}
	
	ChannelInfo getAt(final BroadcastType broadcastType, final int keyNumber) throws IpRemoconException {
		// Never forces a reload; it loads only when nothing is cached for the type.
		final HashMap<Integer, ChannelInfo> raw = getRawList(broadcastType, false);
		return (raw != null) ? raw.get(keyNumber) : null;
	}

	private LinkedHashMap<Integer, ChannelInfo> getRawList(
			final BroadcastType broadcastType, final boolean doRefresh) throws IpRemoconException {
		if (doRefresh || (lists.get(broadcastType) == null)) {
			refresh(broadcastType);
		}
		return maps.get(broadcastType);
	}

	void refresh(final BroadcastType broadcastType) throws IpRemoconException {
		if (broadcastType != null) {

			// Clearing first means that if obtaining or parsing throws, the type stays unloaded
			// and the next read tries again.
			lists.remove(broadcastType);
			maps.remove(broadcastType);
			final String xml = this.obtainer.obtain(broadcastType);

			// The XML is wrapped and parsed twice: the first pass reads the result element, and
			// the second parses that element's value, where ChList is looked up.
			String wrapped = "<result>" + xml + "</result>";

			XmlAnalyzer.Node root = XmlAnalyzer.breakDown(wrapped);
			
			XmlAnalyzer.Node result = XmlAnalyzer.breakDown(root.getChild("result").value());

			final XmlAnalyzer.Node list = result.getChild(XML_TAG_CH_LIST);
			GeneralUtil.throwExceptionIfNull(list);

			ArrayList<ChannelInfo> chList = new ArrayList<ChannelInfo>();
			for (XmlAnalyzer.Node chNode : list) {
				GeneralUtil.throwExceptionIfNull(chNode);
				if (XML_TAG_CH.equals(chNode.name())) {
					ChannelInfo chInfo = new ChannelInfo(broadcastType, chNode.getHashMapFromChildren());
					chList.add(chInfo);
				}
			}
			
			LinkedHashMap<Integer, ChannelInfo> map = new LinkedHashMap<Integer, ChannelInfo>();
			
			// CS keys run from 1 over valid entries only, so valid, invalid, valid gives keys 1
			// and 2. Other types use each entry's parsed number, and a repeated number keeps the
			// later entry at the first one's position.
			if (broadcastType == BroadcastType.CS) {
				int keyNumber = 1;
				for (ChannelInfo chInfo : chList) {
					if (chInfo.isValid()) {
						map.put(keyNumber++, chInfo);
					}
				}
			} else {
				for (ChannelInfo chInfo : chList) {
					if (chInfo.isValid()) {
						map.put(Integer.valueOf(chInfo.getNumber()), chInfo);
					}
				}
			}
			
			
			lists.put(broadcastType, chList);
			maps.put(broadcastType, map);
		} else {
			// Each call here has a non-null type, so the recursion is one level deep.
			for (BroadcastType type : BroadcastType.values()) {
				refresh(type);
			}
		}
	}
}
