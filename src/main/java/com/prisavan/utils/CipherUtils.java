/*
 * Encrypts and decrypts UTF-8 text to and from a single Base64 string. encrypt prepends a random
 * IV to the cipher text. decrypt splits them back apart, and both derive the AES key the same way
 * from the key string.
 */
package com.prisavan.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the SHA-256 of the caller's key as the AES key. The text is
 * Base64 (no wrap) of a random 16-byte IV followed by the cipher text.
 */
public class CipherUtils {

    /**
     * CBC needs a 16-byte IV, and PKCS5 padding fills the text to whole 16-byte blocks.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    public static String encrypt(String plain, String key) {
        try {
            byte[] iv = new byte[16];
            // A fresh IV on every call makes the same text encrypt to different output each time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // IV and cipher text are joined. For example, 5 bytes of text pad to 16, giving 32
            // bytes in total and 44 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Checked cipher errors become unchecked, so callers of encrypt need no try block.
            throw new IllegalStateException(e);
        }
    }

    public static String decrypt(String encrypted, String key) throws GeneralSecurityException {
        // Uses the same NO_WRAP flag as encrypt, so the string has no line breaks.
        byte[] data = Base64.decode(encrypted, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The first 16 bytes are the IV written by encrypt.
        cipher.init(Cipher.DECRYPT_MODE, secretKey(key), new IvParameterSpec(Arrays.copyOf(data, 16)));
        // The bytes after the IV are the cipher text. Padding or key errors from doFinal reach the
        // caller as GeneralSecurityException.
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private static SecretKeySpec secretKey(String key) throws GeneralSecurityException {
        // SHA-256 always gives 32 bytes, so any key string yields an AES-256 key.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(hash, "AES");
    }
}
