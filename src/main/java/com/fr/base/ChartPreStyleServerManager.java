package com.fr.base;

import com.fr.file.XMLFileManager;
import com.fr.file.XMLFileManagerHolder;
import com.fr.stable.StringUtils;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Chart server config (resources/chartPreStyle.xml): the online map script addresses of map charts
 */
public class ChartPreStyleServerManager extends XMLFileManager {

    private static final String FILE_NAME = "chartPreStyle.xml";
    private static final String XML_TAG = "ChartPreStyleManager";

    /**
     * The constructor is private, so instances come only from this holder's make().
     */
    private static final XMLFileManagerHolder<ChartPreStyleServerManager> HOLDER = new XMLFileManagerHolder<ChartPreStyleServerManager>() {
        protected ChartPreStyleServerManager make() {
            return new ChartPreStyleServerManager();
        }
    };

    /**
     * Never null: both start empty, and readXML turns a missing text into empty.
     */
    private String baiduSource = StringUtils.EMPTY;
    private String googleSource = StringUtils.EMPTY;

    private ChartPreStyleServerManager() {
    }

    public static ChartPreStyleServerManager getProviderInstance() {
        return HOLDER.get();
    }

    public String fileName() {
        return FILE_NAME;
    }

    /**
     * Baidu map script address, empty when not set
     */
    public String findBaiduSource() {
        return baiduSource;
    }

    /**
     * Google map script address, empty when not set
     */
    public String findGoogleSource() {
        return googleSource;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String value = reader.getElementValue();
            if ("BaiduSource".equals(reader.getTagName())) {
                // Whitespace and line breaks around the element text are trimmed. A missing text
                // resets to empty instead of keeping the old value. Unknown child tags are
                // ignored.
                baiduSource = value == null ? StringUtils.EMPTY : value.trim();
            } else if ("GoogleSource".equals(reader.getTagName())) {
                googleSource = value == null ? StringUtils.EMPTY : value.trim();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        // An empty address is written as an empty element, which reads back as empty.
        writer.startTAG("BaiduSource").textNode(baiduSource).end();
        writer.startTAG("GoogleSource").textNode(googleSource).end();
        writer.end();
    }
}
