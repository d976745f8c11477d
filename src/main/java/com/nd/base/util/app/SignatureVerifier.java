/*
 * Checks the app's signing certificate against expected MD5 and SHA-1 fingerprints. It hashes the
 * first signature the package manager reports, converts each digest to uppercase hexadecimal
 * without separators, and compares it exactly with the supplied strings. The listener is called
 * only on a mismatch. Missing arguments and lookup failures end silently without a callback.
 */
package com.nd.base.util.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.security.MessageDigest;

public class SignatureVerifier {

    private static final String SHA1_ALGORITHM = "SHA1";
    private static final String MD5_ALGORITHM = "MD5";

    public interface SignatureListener {

        void onSignatureMismatch();

    }

    /**
     * The expected values must be uppercase hex with no colons, because equals is case-sensitive.
     * For example, a 32-character MD5 and a 40-character SHA-1.
     */
    public static void verify(Context context, String signMd5, String signSha1,
                              SignatureListener listener) {

        if (context == null || listener == null) {
            return;
        }
        if (TextUtils.isEmpty(signMd5) || TextUtils.isEmpty(signSha1)) {
            return;
        }

        try {
            final Signature[] arrSignatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES)
                    .signatures;

            // Only the first certificate is checked; an empty array throws, the exception is
            // caught below, and the listener is not called.
            byte[] trimByte = arrSignatures[0].toByteArray();
            String md5 = digestHex(trimByte, MD5_ALGORITHM);
            String sha1 = digestHex(trimByte, SHA1_ALGORITHM);

            // A failed digest returns "", which never equals the non-empty expected value, so it
            // also counts as a mismatch.
            if (!signMd5.equals(md5) || !signSha1.equals(sha1)) {
                listener.onSignatureMismatch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns two uppercase hex characters per digest byte, high nibble first, or "" if hashing
     * fails.
     */
    private static String digestHex(byte[] data, String algorithm) {
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(data);
            byte[] digestData = digest.digest();
            char[] char_array = new char[16];
            char_array[0] = '0';
            char_array[1] = '1';
            char_array[2] = '2';
            char_array[3] = '3';
            char_array[4] = '4';
            char_array[5] = '5';
            char_array[6] = '6';
            char_array[7] = '7';
            char_array[8] = '8';
            char_array[9] = '9';
            char_array[10] = 'A';
            char_array[11] = 'B';
            char_array[12] = 'C';
            char_array[13] = 'D';
            char_array[14] = 'E';
            char_array[15] = 'F';
            char[] resultCharArray = new char[digestData.length * 2];
            int index = 0;
            for (byte b : digestData) {
                // >>> on the byte promoted to int, followed by & 0xf, keeps negative bytes in
                // range. For example, byte 0xAB (-85) becomes 0xFFFFFFAB; >>>4 & 0xf gives 0xA, so
                // 'A', and the low nibble gives 'B'.
                resultCharArray[index++] = char_array[b >>> 4 & 0xf];
                resultCharArray[index++] = char_array[b & 0xf];
            }
            return new String(resultCharArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

}
