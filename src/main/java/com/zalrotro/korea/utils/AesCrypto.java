/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, producing and accepting
 * Base64 text. The constructor derives both the 16-byte key and the IV from one string. Two
 * instances built from the same string can therefore decrypt each other's output.
 */
package com.zalrotro.korea.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class AesCrypto {

	private Key secretKey;
	private String iv;

	/**
	 * The key string must have at least 16 characters, or substring throws. Its first 16 UTF-8
	 * bytes become an AES-128 key. Its first 16 characters become the IV, so each of them must
	 * encode as a single byte.
	 */
	public AesCrypto(String key) throws UnsupportedEncodingException {
		this.iv = key.substring(0, 16);
		byte[] keyBytes = new byte[16];
		byte[] b = key.getBytes("UTF-8");
		int len = b.length;

		if (len > keyBytes.length) {
			len = keyBytes.length;
		}

		System.arraycopy(b, 0, keyBytes, 0, len);
		SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

		this.secretKey = keySpec;
	}

	// 암호화
	public String encrypt(String str) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); // 알고리즘/모드/패딩
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, new IvParameterSpec(iv.getBytes()));
		// PKCS5 pads up to the next 16-byte block, so "10" (2 bytes) becomes 16 bytes of
		// ciphertext and then 24 Base64 characters.
		byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));

	    byte[] encoded = null;
		encoded = Base64.encodeBase64(encrypted);
	 	return new String(encoded);
	}


	// 복호화
	public String decrypt(String str) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, secretKey, new IvParameterSpec(iv.getBytes("UTF-8")));

        byte[] decoded = Base64.decodeBase64(str.getBytes());

		// Input that was not produced with the same key string fails here, usually with
		// BadPaddingException.
		byte[] decrypted = cipher.doFinal(decoded);

		return new String(decrypted, "UTF-8");
	}

}
