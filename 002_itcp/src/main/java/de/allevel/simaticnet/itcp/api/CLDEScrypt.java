package de.allevel.simaticnet.itcp.api;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES encryption of the passwords kept in the CP's user table (see CPRight.compareUserPass).
 */
public final class CLDEScrypt {

  private static final byte[] KEY = { 0x53, 0x37, 0x2D, 0x49, 0x54, 0x43, 0x50, 0x31 };

  private CLDEScrypt() {}

  /**
   * Encrypts the text with DES and returns the cipher text as hex digits.
   */
  public static String encryptPassword(String text) {
    try {
      Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
      cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "DES"));
      byte[] encrypted = cipher.doFinal(text.getBytes("ISO-8859-1"));
      StringBuffer hex = new StringBuffer();
      for (int i = 0; i < encrypted.length; i++) {
	hex.append(Integer.toHexString(0x100 | (encrypted[i] & 0xFF)).substring(1));
      }
      return hex.toString();
    }
    catch (Exception e) {
      throw new IllegalStateException("DES not available: " + e);
    }
  }
}
