package hu.cylevik.mfportable;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The community server protocol's cipher. Text is padded with spaces to whole 16 byte blocks and
 * encrypted with AES/CBC; callers send the result hex-encoded (bytesToHex). decrypt takes such a
 * hex string and gives the padded plain bytes back (the spaces stay, as the import checks read a
 * fixed number of characters).
 * The key and IV are a setting shared with the server stand-in (stubs/server/mfserver): the system
 * properties mfportable.cryptkey and mfportable.cryptiv (16 characters each), with the defaults
 * below when they are not set.
 */
public class MCrypt {

	public static final String KEY_PROPERTY = "mfportable.cryptkey";
	public static final String IV_PROPERTY = "mfportable.cryptiv";
	public static final String DEFAULT_KEY = "MFPortableKey016";
	public static final String DEFAULT_IV = "MFPortableIV0016";

	private final SecretKeySpec keyspec;
	private final IvParameterSpec ivspec;

	public MCrypt() {
		keyspec = new SecretKeySpec(System.getProperty(KEY_PROPERTY, DEFAULT_KEY).getBytes(StandardCharsets.UTF_8), "AES");
		ivspec = new IvParameterSpec(System.getProperty(IV_PROPERTY, DEFAULT_IV).getBytes(StandardCharsets.UTF_8));
	}

	public byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(padString(text));
	}

	public byte[] decrypt(String code) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
		cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
		return cipher.doFinal(hexToBytes(code));
	}

	public String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return bytesToHex(digest);
		} catch (Exception e) {
			return "";
		}
	}

	public static String bytesToHex(byte[] data) {
		if (data == null) return null;
		StringBuilder sb = new StringBuilder(data.length * 2);
		for (byte b : data) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16));
			sb.append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}

	private static byte[] hexToBytes(String str) {
		byte[] buffer = new byte[str.length() / 2];
		for (int i = 0; i < buffer.length; i++) {
			buffer[i] = (byte) Integer.parseInt(str.substring(2 * i, 2 * i + 2), 16);
		}
		return buffer;
	}

	private static byte[] padString(String source) {
		byte[] raw = source.getBytes(StandardCharsets.UTF_8);
		int padded = Math.max(16, ((raw.length + 15) / 16) * 16);
		byte[] out = new byte[padded];
		System.arraycopy(raw, 0, out, 0, raw.length);
		for (int i = raw.length; i < padded; i++) out[i] = ' ';
		return out;
	}
}
