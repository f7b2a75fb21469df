/*
 * Encrypts and decrypts strings with a fixed built-in DES key. Both directions share crypt, which
 * picks the cipher mode and encodes or decodes Base64 to match.
 */
package com.jalnodex.cdzmerchant.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES of the server protocol: DES/ECB/PKCS5Padding, Base64 text. Null stays null.
 */
public class DesUtil {
    private static final String KEY = "cdz#2016";

    private static String crypt(int mode, String text) {
        if (text == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8"))));
            if (mode == Cipher.ENCRYPT_MODE) {
                // NO_WRAP keeps the Base64 output on one line.
                return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
            }
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            // Any failure, such as text that is not valid Base64 or was encrypted under another
            // key, is printed and returns null, the same as null input.
            e.printStackTrace();
            return null;
        }
    }

    public static String encrypt(String text) {
        return crypt(Cipher.ENCRYPT_MODE, text);
    }

    public static String decrypt(String text) {
        return crypt(Cipher.DECRYPT_MODE, text);
    }
}
