/*
 * Reads an update description from a stream into a VersionInfo with a pull parser, taking the
 * trimmed text of three known tags wherever they appear.
 */
package com.elreto.main.update;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class XMLParserUtil {

    /**
     * 解析 version.xml：&lt;updateTime&gt;、&lt;downloadURL&gt;、&lt;fileName&gt;，
     * 格式错误时返回 null
     */
    public static VersionInfo getUpdateInfo(InputStream is) throws IOException {
        VersionInfo info = new VersionInfo();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(is, "UTF-8");
            // Tags match at any depth. Unknown tags are skipped, and a repeated tag overwrites the
            // earlier value.
            for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("updateTime".equals(name)) {
                    // nextText needs a text-only element; an element with children raises
                    // XmlPullParserException, which makes the whole result null.
                    info.setUpdateTime(parser.nextText().trim());
                } else if ("downloadURL".equals(name)) {
                    info.setDownloadURL(parser.nextText().trim());
                } else if ("fileName".equals(name)) {
                    info.setFileName(parser.nextText().trim());
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            return null;
        }
        return info;
    }
}
