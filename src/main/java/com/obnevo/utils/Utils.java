package com.obnevo.utils;

import android.content.Context;
import android.util.Xml;

import com.obnevo.helper.XmlParserVulnerabilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;

public class Utils {

    /**
     * Opens the file that the definitions update saved in internal storage or, before the first
     * update, the copy shipped in the assets.
     */
    public static InputStream openInternalOrAsset(Context context, String fileName) throws IOException {
        try {
            return context.openFileInput(fileName);
        } catch (FileNotFoundException e) {
            return context.getAssets().open(fileName);
        }
    }

    /**
     * The vulnerabilities whose API range holds the given API; an unreadable file gives none.
     */
    public static List<Vulnerability> loadVulnerabilitiesFromInternalStorage(Context context, String fileName, int api) {
        try {
            return new XmlParserVulnerabilities().parse(openInternalOrAsset(context, fileName), api);
        } catch (Exception e) {
            return new ArrayList<Vulnerability>();
        }
    }

    private static final Map<String, Set<String>> blacklists = new HashMap<String, Set<String>>();
    private static final Map<String, String> blacklistStamps = new HashMap<String, String>();

    /**
     * Every item of a blacklist file, one package name or one MD5 digest each; an unreadable file
     * gives the items read before the fault. The scans check each app and file against it, so it
     * is read again only when the file that the definitions update saves has changed.
     */
    public static synchronized Set<String> loadBlacklist(Context context, String fileName) {
        File saved = context.getFileStreamPath(fileName);
        String stamp = saved.getPath() + ":" + saved.lastModified() + ":" + saved.length();
        if (!stamp.equals(blacklistStamps.put(fileName, stamp))) {
            blacklists.put(fileName, readBlacklist(context, fileName));
        }
        return blacklists.get(fileName);
    }

    private static Set<String> readBlacklist(Context context, String fileName) {
        Set<String> items = new HashSet<String>();
        try {
            InputStream in = openInternalOrAsset(context, fileName);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, null);
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && "item".equals(parser.getName())) {
                        items.add(parser.nextText().trim());
                    }
                }
            } finally {
                in.close();
            }
        } catch (Exception e) {
        }
        return items;
    }
}
