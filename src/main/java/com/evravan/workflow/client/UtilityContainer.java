package com.evravan.workflow.client;

import com.evravan.base.security.StringEncrypter;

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
	 * Builds a base-36 id from the low 64 bits of a random UUID.
	 * @return the id
	 */
    public static String getGUID() {

        long code = 0;
        // 62 of these bits are random, so about 4.6 * 10^18 distinct values. They are read as
        // unsigned, since the UUID variant bits make the long negative.
        code = UUID.randomUUID().getLeastSignificantBits();
        return Long.toUnsignedString(code, 36);
    }
}
