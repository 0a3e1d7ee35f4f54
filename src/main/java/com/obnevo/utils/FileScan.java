/*
 * Computes the MD5 of a file's bytes as 32 lowercase hex digits and looks it up in the set loaded
 * from blacklist_files.xml. A file that cannot be read, or a platform with no MD5 digest, counts
 * as not blacklisted because both end in an IOException.
 */
package com.obnevo.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Checks files against the files blacklist, which names the MD5 digests of their contents.
 */
public class FileScan {

    public static boolean isBlackListed(Context context, File file) {
        try {
            return Utils.loadBlacklist(context, "blacklist_files.xml").contains(md5(file));
        } catch (IOException e) {
            return false;
        }
    }

    private static String md5(File file) throws IOException {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            // read returns -1 at the end of the stream, which ends the loop. A non-empty buffer
            // never gets 0.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        // Signum 1 reads the digest as unsigned. %032x restores leading zeros that the number
        // drops, so a digest starting with 0x00 still gives 32 digits.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
