/*
 * Holds one SecureRandom, created at class load and shared by every caller of getRandom.
 */
package cn.welnetor.jraf.impl;

import java.security.SecureRandom;

final class SecureRandomHolder
{
	private static final SecureRandom random = new SecureRandom();
	
	private SecureRandomHolder()
	{
		
	}
	public static SecureRandom getRandom()
	{
		return random;
	}
}
