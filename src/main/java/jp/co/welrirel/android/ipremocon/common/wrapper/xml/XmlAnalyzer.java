/*
 * Parses an XML string with Android's pull parser into a tree of Node objects under a synthetic
 * node named root. Each element becomes a Node that keeps its tag name, its child elements in
 * document order, and the first non-empty trimmed text found directly inside it; attributes are
 * not recorded. Empty input, encoding failures and parser or I/O errors all surface as
 * IpRemoconException of type ERR_IPCSERVICE_RECEIVEDATA_FAILED, with the original exception set as
 * the cause where one exists. Callers then walk the tree with getChild and getChildAt, or turn a
 * node's children into a name-to-value map.
 */
package jp.co.welrirel.android.ipremocon.common.wrapper.xml;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import jp.co.welrirel.android.ipremocon.common.exception.IpRemoconException;
import jp.co.welrirel.android.ipremocon.common.log.LogUtil;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * XML を分析して Node のツリーを生成するクラス.
 *
 */
public class XmlAnalyzer {
    private static final String CLASS_NAME = LogUtil.getClassName(XmlAnalyzer.class);

    /** XML ツリーのルートに追加するノード名. <br> 恣意的な名前であるため、TV と直接関係ない */
    public static final String ROOT_NODE_NAME = "root";
    /** XMLデータの文字コード */
    private static final String CHARSET_NAME = "UTF-8";
    /** XML内容をLogCatに表示する機能の有効無効 */
    private static final boolean PRINT_XML_TO_LOGCAT = true;

    /** constructor */
    private XmlAnalyzer() {
    }

    /**
     * XML を分析してツリーを生成する.
     *
     * @param xml XMLデータ
     * @return XMLデータツリーの根<br>実際の根は&lt;root&gt;で、その下の子がXMLのroot
     *           (例：通信結果の&lt;result&gt;なら子ノードが&lt;result&gt;)
     * @throws IpRemoconException 例外
     */
    public static Node breakDown(String xml) throws IpRemoconException {
        // Logging runs before validation, so null or blank input still appears in the verbose log
        // between the start and end markers.
        if (PRINT_XML_TO_LOGCAT) {
            LogUtil.v(CLASS_NAME, "breakDown", "---XML CONTENT:");
            if (xml != null) {
                for (String line : xml.split("\n")) {
                    LogUtil.v(CLASS_NAME, "breakDown", line);
                }
            }
            LogUtil.v(CLASS_NAME, "breakDown", "---XML CONTENT END");
        }

        // throwException always throws, so null or whitespace-only input never reaches the parser.
        if (xml == null || xml.trim().length() == 0) {
            throwException(null);
        }

        final XmlPullParser parser = getParser(xml);
        // The synthetic root lets the document element become an ordinary child; for example,
        // "<result>ok</result>" gives root → result with the value "ok".
        final Node root = new Node(ROOT_NODE_NAME);

        try {
            analyze(parser, root);
        } catch (XmlPullParserException e) {
            throwException(e);
        } catch (IOException e) {
            throwException(e);
        }

        return root;
    }

    /**
     * IpRemoconException を送出する.
     *
     * @param e カプセル化する既存の例外（なければ null で可）
     * @throws IpRemoconException 例外
     */
    private static void throwException(Throwable e) throws IpRemoconException {
        // A fresh exception is created on every call, and the method always ends by throwing it.
        // The return after the catch blocks in getParser therefore only runs when setInput
        // succeeds.
        final IpRemoconException ipre =
            IpRemoconException.ErrorType.ERR_IPCSERVICE_RECEIVEDATA_FAILED.getThrow();
        if (e != null) {
            ipre.initCause(e);
        }
        throw ipre;
    }

    /**
     * 再帰的にXML要素を解析し、ツリー構造に追加していく.
     *
     * @param parser			XMLパーサ
     * @param currentNode		現在の親ノード
     * @throws XmlPullParserException	XML操作関係のエラー
     * @throws IOException			入出力系エラー
     */
    private static void analyze(XmlPullParser parser, Node currentNode)
                            throws XmlPullParserException, IOException {
        // Each call handles one element level, starting from the parser's current event, and
        // returns on that level's END_TAG or END_DOCUMENT. The caller's loop then advances past
        // that end tag. START_DOCUMENT and any other event types are skipped.
        int event = parser.getEventType();
        for (; ; event = parser.next()) {

            if (event == XmlPullParser.START_TAG) {
                final Node child = new Node(parser.getName());
                // Advancing past the START_TAG is needed because the recursive call begins by
                // reading the current event; without it, the same tag would recurse endlessly.
                parser.next();
                analyze(parser, child);
                // The child is attached only after its whole subtree has been read, and siblings
                // are still added in document order.
                currentNode.add(child);

            } else if (event == XmlPullParser.TEXT) {
                final String value = parser.getText().trim();
                // Only the first non-empty text is kept, and whitespace between elements is
                // ignored; for "<a>x<b/>y</a>", the node a gets the value "x".
                if (currentNode.value == null && value.length() != 0) {
                    currentNode.setValue(value);
                }

            } else if (event == XmlPullParser.END_TAG
                    || event == XmlPullParser.END_DOCUMENT) {
                break;
            }
        }
    }

    /**
     * XMLパーサを生成する.
     *
     * @param xml 解析対象XML
     * @return 入力されたXMLに対するパーサ
     * @throws IpRemoconException 例外
     */
    private static XmlPullParser getParser(String xml) throws IpRemoconException {
        final XmlPullParser parser = Xml.newPullParser();

        try {
            // The string is encoded to UTF-8 bytes, and the parser is told to read those bytes
            // with the same charset, so the characters are decoded exactly as given.
            parser.setInput(new ByteArrayInputStream(xml.getBytes(CHARSET_NAME)), CHARSET_NAME);
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(CLASS_NAME, "getParser(String)", e, "mistaking the string charset name.");
            throwException(e);
        } catch (XmlPullParserException e) {
            LogUtil.e(CLASS_NAME, "getParser(String)", e, "XML Pull Parser related faults.");
            throwException(e);
        }

        return parser;
    }

    /**
     * XMLツリーのノード.
     *
     */
    public static class Node implements Iterable<Node> {
        /** ノード内の子要素のリスト */
        private ArrayList<Node> children;
        /** ノード名 */
        private String name;
        /** ノードの値 */
        private String value;

        /**
         * コンストラクタ.<br>
         * ノード名のみ指定する (値はなし).
         *
         * @param name ノード名
         */
        private Node(String name) {
            // A new node starts with no children and a null value. Its value stays null unless
            // text is found or setValue is called.
            this.children = new ArrayList<Node>();
            this.name = name;
        }

        /**
         * ノード名を取得する.
         *
         * @return ノード名
         */
        public String name() {
            return name;
        }

        /**
         * ノードの値を取得する.
         *
         * @return 値
         */
        public String value() {
            return value;
        }

        /**
         * ノードの値を設定（上書き）する.
         *
         * @param value 値
         */
        public void setValue(String value) {
            this.value = value;
        }

        /**
         * ノードに子ノードを追加する.
         *
         * @param child 子ノード
         */
        private void add(Node child) {
            children.add(child);
        }

        /**
         * 指定位置にある子ノードを取得する.
         *
         * @param index 位置
         * @return 子ノード.存在しない場合は <code>IndexOutOfBoundsException</code>
         */
        public Node getChildAt(int index) {
            return children.get(index);
        }

        /**
         * 子ノードの数を取得.
         *
         * @return 子ノードの数
         */
        public int childrenSize() {
            return children.size();
        }

        /**
         * 指定名の子ノードの位置を取得する（先頭位置の子ノードから優先的に探す）.
         *
         * @param name 探す子ノードのノード名
         * @return 子ノードの位置（最初の位置）.なければ -1
         */
        public int getChildNamed(String name) {
            return getChildNamedAt(name, 0);
        }

        /**
         * 指定位置から指定名の子ノードを取得する.
         * <pre>例
         *    &lt;root&gt;
         *      &lt;coin_level&gt;low&lt;/coin_level&gt;
         *      &lt;coin_level&gt;high&lt;/coin_level&gt;
         *    &lt;/root&gt;
         *  上記ノードが子ノードの場合、引数に "coin_level", 1  を与えると &lt;coin_level&gt;high&lt;/coin_level&gt;
         *  (つまり2つ目の&lt;coin_level&gt;ノード) の位置が返るので、getChildAt を使って "high" を取得できる。</pre>
         * @param name 探す子ノード名
         * @param from 位置
         * @return 子ノードの位置。なければ -1
         */
        public int getChildNamedAt(String name, int from) {
            // Linear scan from from, matching names without regard to case; a from at or beyond
            // the size returns -1, and a negative from makes getChildAt throw
            // IndexOutOfBoundsException.
            for (int i = from; i < children.size(); ++i) {
                if(getChildAt(i).name().equalsIgnoreCase(name))
                    return i;
            }
            return -1;
        }

        /**
         * 指定名の子ノードを取得する（先頭の子ノードから優先的に探す）.
         *
         * @param name 指定子ノード名
         * @return 子ノード.なければ null
         */
        public Node getChild(String name) {
            return getChild(name, 0);
        }

        /**
         * 指定位置から指定名の子ノードを取得する.
         *
         * @param name 探す子ノード名
         * @param from 位置
         * @return 子ノード。なければ null
         */
        public Node getChild(String name, int from) {
            final int nodeIndex = getChildNamedAt(name, from);
            // Maps the -1 "not found" index to null.
            return nodeIndex < 0 ? null : getChildAt(nodeIndex);
        }

        /**
         * このノードの子に含まれる「名前」と「値」を1つのHashMapにして返す.
         * 
         * @return 子ノード名をキー、子ノードの値を値とするマップ
         */
        public LinkedHashMap<String, String> getHashMapFromChildren() {
            // The LinkedHashMap keeps children in document order, and keys are case-sensitive even
            // though getChild is not. A repeated name keeps its first position but takes the later
            // value: <Name>A</Name><Name>B</Name> gives {Name=B}. Children without text map to
            // null.
            final LinkedHashMap<String, String> content = new LinkedHashMap<String, String>();
            final Iterator<Node> childIt = children.iterator();
            while (childIt.hasNext()) {
                final Node element = childIt.next();
                content.put(element.name(), element.value());
            }
            return content;
        }

        /**
         * 子ノードへの Iterator を返す.
         *
         * @return Iterator
         */
        @Override
        public Iterator<Node> iterator() {
            // This is the iterator of the live child list, so calling remove on it removes the
            // child from this node.
            return children.iterator();
        }
    }
}
