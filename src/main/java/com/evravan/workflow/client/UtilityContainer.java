package com.evravan.workflow.client;

import com.evravan.base.security.StringEncrypter;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UtilityContainer {

	/**
	 * Prints a generated GUID and sample encrypt/decrypt results.
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
    
    System.out.println("GUID : "+getGUID());
    System.out.println("ENCRYPT : "+StringEncrypter.encrypt("password","ENCRYPTION_KEY_PLACEHOLDER"));
    System.out.println("DECRYPT : "+StringEncrypter.decrypt("chGVxaHq7FezkHNP57+ocA==","ENCRYPTION_KEY_PLACEHOLDER"));
    
  }
  
	/**
	 * Builds a base-36 id from the first eight bytes of a random UUID string.
	 * @return the id
	 */
    public static String getGUID() {

        long code = 0;
        // The first eight bytes are the leading hex digits of the UUID text. As ASCII they keep
        // the long positive and allow only 16^8 (about 4.3 billion) distinct values.
        byte[] b = UUID.randomUUID().toString().getBytes();
        code = ByteBuffer.wrap(b).getLong();
        return Long.toString(code, 36);
    }
}
