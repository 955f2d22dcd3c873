package com.garsadex.vpn.resource;

import android.util.Xml;

import com.garsadex.sdk.utils.SFLogN;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * XML转嵌套Map：属性为String项，子元素为Map项，同名子元素为ArrayList，无属性无子元素的元素为其文本。
 */
public class XmlReader {

    public static Map<String, Object> parse(String xml) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            parser.setInput(new StringReader(xml));
            int event;
            while ((event = parser.next()) != XmlPullParser.START_TAG) {
                if (event == XmlPullParser.END_DOCUMENT) {
                    return null;
                }
            }
            Map<String, Object> root = new HashMap<String, Object>();
            root.put(parser.getName(), readElement(parser));
            return root;
        } catch (Exception e) {
            SFLogN.error("XmlReader", "parse xml failed", e);
            return null;
        }
    }

    @SuppressWarnings("unchecked")
    private static Object readElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        Map<String, Object> map = new HashMap<String, Object>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            map.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("unexpected end of document");
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.START_TAG) {
                String tag = parser.getName();
                Object child = readElement(parser);
                Object old = map.get(tag);
                if (old == null) {
                    map.put(tag, child);
                } else if (old instanceof ArrayList) {
                    ((ArrayList<Object>) old).add(child);
                } else {
                    ArrayList<Object> list = new ArrayList<Object>();
                    list.add(old);
                    list.add(child);
                    map.put(tag, list);
                }
            }
        }
        return map.isEmpty() ? text.toString().trim() : map;
    }
}
