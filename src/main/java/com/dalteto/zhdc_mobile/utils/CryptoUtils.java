package com.dalteto.zhdc_mobile.utils;

import com.dalteto.zhdc_mobile.base.UserBaseInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密与签名
 */
public class CryptoUtils {

    private CryptoUtils() {
    }

    /**
     * AES/ECB/PKCS5Padding with a 16-byte key; the cipher bytes come back as Base64 text.
     */
    public static String encrypt(byte[] plain, byte[] key16) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key16, "AES"));
        return EncodeUtils.encodeToBase64(cipher.doFinal(plain));
    }

    /**
     * SHA-256 of the UTF-8 text, as lower-case hex.
     */
    public static String encrypt(String text) {
        return EncodeUtils.toHexString(sha256(text));
    }

    /**
     * SHA-256 of the UTF-8 text, as Base64.
     */
    public static String hashToBase64(String text) {
        return EncodeUtils.encodeToBase64(sha256(text));
    }

    /**
     * Signature for the "IFCA appId:signature:ts:nonce" header. Signed text, as in
     * Uploadloader.getRequestSignatureBase64String: app ID, method, the URL encoded and lower-cased,
     * timestamp, then the nonce; hashed with hashToBase64.
     */
    public static String generateSignature(String method, String url, String ts, String nonce) {
        String fullUrl;
        try {
            fullUrl = URLEncoder.encode(url, "utf-8").toLowerCase(Locale.ENGLISH);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return hashToBase64(UserBaseInfo.getInstance().getAppID() + method + fullUrl + ts + nonce);
    }

    private static byte[] sha256(String text) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
