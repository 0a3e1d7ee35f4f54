/*
 * Reads an Android-resources style XML stream of string-array entries and turns each one into a
 * Vulnerability, keeping only those whose API range covers the given API level. parse sets up a
 * pull parser without namespace processing and closes the stream in every case.
 * readVulnerabilities walks the children of the root resources tag, readEntry collects the item
 * texts of one string-array, readString reads a single item, and skip consumes any other element
 * with its whole subtree.
 */
package com.obnevo.helper;

import android.util.Log;
import android.util.Xml;

import com.obnevo.utils.Vulnerability;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XmlParserVulnerabilities {

    /**
     * A null namespace makes each require call check only the event type and tag name.
     */
    private static final String ns = null;

    private static String TAG = "XML_PARSER";

    public List<Vulnerability> parse(InputStream in, int androidApi) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(in, null);
            // Moves to the root start tag, which readVulnerabilities requires to be resources.
            parser.nextTag();
            return readVulnerabilities(parser, androidApi);
        } finally {
            in.close();
        }
    }

    private List<Vulnerability> readVulnerabilities(XmlPullParser parser, int androidApi) throws XmlPullParserException, IOException {
        List<String> infoVulnerability = new ArrayList<>();
        List<Vulnerability> vulnerabilities = new ArrayList<>();
        String nameVulnerability = null;

        parser.require(XmlPullParser.START_TAG, ns, "resources");
        // Stops at the END_TAG of resources, because readEntry or skip fully consumes every nested
        // element.
        while (parser.next() != XmlPullParser.END_TAG) {

            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }

            String name = parser.getName();
            // Read only string-array tags

            if (name.equals("string-array")) {
                nameVulnerability = parser.getAttributeValue(null, "name");

                Log.d(TAG, "Read string-array: " + nameVulnerability);
                infoVulnerability = readEntry(parser);
            } else {
                skip(parser);
                continue;
            }

            try {
                // Item order is fixed: minimum API, then maximum API, then id. Bounds are
                // inclusive. Example: items 21, 23, X with androidApi 22 are kept, and with 24
                // they are dropped.
                int androidApiMin = Integer.parseInt(infoVulnerability.get(0));
                int androidApiMax = Integer.parseInt(infoVulnerability.get(1));
                String vid = infoVulnerability.get(2);

                Vulnerability vulnerab = new Vulnerability(nameVulnerability, vid, androidApiMin, androidApiMax);

                if (androidApi >= androidApiMin && androidApi <= androidApiMax) {
                    vulnerabilities.add(vulnerab);
                }
            } catch (NumberFormatException nfe) {
                System.out.println("Could not parse " + nfe);
            }

        }

        return vulnerabilities;
    }

    /**
     * Returns item texts in document order and skips any other child elements.
     */
    private List<String> readEntry(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, ns, "string-array");
        List<String> vulnerability = new ArrayList<>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            // Starts by looking for the item tag
            if (name.equals("item")) {

                String item = readString(parser);

                vulnerability.add(item);
            } else {
                skip(parser);
            }
        }
        return vulnerability;
    }

    private String readString(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, ns, "item");
        String title = null;
        // An empty item gives no TEXT event, so null is returned. Text followed by a child element
        // would fail the END_TAG check below.
        if (parser.next() == XmlPullParser.TEXT) {
            title = parser.getText();
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, ns, "item");
        return title;
    }


    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Tracks nesting. Starting at a in <a><b/></a>, depth goes 1, then 2 at b, 1 at b's end
        // and 0 at a's end, leaving the parser on a's END_TAG.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
