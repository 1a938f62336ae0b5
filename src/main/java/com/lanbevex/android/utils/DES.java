/*
 * Encrypts and decrypts strings for exchange with the server. Each call builds a fresh Cipher from
 * the stored key bytes. encrypt turns UTF-8 text into Base64, and decrypt reverses those steps.
 */
package com.lanbevex.android.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/CBC/PKCS5Padding with the server: the key is the first 8 bytes of the key text (UTF-8) and
 * the IV is the same 8 bytes. Cipher text travels as Base64 without line breaks.
 */
public class DES {
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final byte[] keyBytes;

    public DES(String key) {
        // Arrays.copyOf pads with zero bytes when the key text is shorter than 8 bytes and drops
        // everything after the eighth byte. A null key throws here.
        keyBytes = Arrays.copyOf(key.getBytes(UTF8), 8);
    }

    public String encrypt(String plain) throws Exception {
        byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF8));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String decrypt(String base64) throws Exception {
        // Decoding with Base64.DEFAULT also accepts text that contains line breaks. A wrong key or
        // damaged text makes doFinal throw.
        byte[] decrypted = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(base64, Base64.DEFAULT));
        return new String(decrypted, UTF8);
    }

    private Cipher getCipher(int mode) throws Exception {
        // A new Cipher is made per call because Cipher objects keep state and must not be shared
        // between threads.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(keyBytes, "DES"), new IvParameterSpec(keyBytes));
        return cipher;
    }
}
