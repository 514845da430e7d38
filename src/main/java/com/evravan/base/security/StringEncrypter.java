/*
 * Turns text into Base64 of its AES ciphertext and back, using as key the first 16 bytes of the
 * SHA-256 digest of the key text. The one-argument decrypt uses the encryption.key setting and
 * wraps any failure in BaseException.
 */
package com.evravan.base.security;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.evravan.base.constants.BaseConstants;
import com.evravan.base.exception.BaseException;

/**
 * Symmetric encryption of stored secrets as Base64 text (AES with a key derived from the key text).
 */
public class StringEncrypter {

	public static String encrypt(String plainText, String key) throws Exception {
		Cipher cipher = cipher(Cipher.ENCRYPT_MODE, key);
		return Base64.getEncoder().encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
	}

	public static String decrypt(String cipherText, String key) throws Exception {
		Cipher cipher = cipher(Cipher.DECRYPT_MODE, key);
		// Reverses encrypt step by step: Base64 decoding, then the cipher, then UTF-8 decoding.
		return new String(cipher.doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
	}

	public static String decrypt(String cipherText) throws BaseException {
		try {
			return decrypt(cipherText, BaseConstants.APPPLATFORM_PROPERTIES.getProperty("encryption.key"));
		} catch (Exception exception) {
			throw new BaseException("The text could not be decrypted", exception);
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// Arrays.copyOf keeps the first 16 of the 32 digest bytes, which is the AES-128 key
		// length.
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"));
		return cipher;
	}
}
