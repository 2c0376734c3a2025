/*
 * DES encryption and decryption plus MD5 hashing over raw byte arrays. A flag read once at class
 * load picks the cipher transformation that both encode and decode use, so data can only be
 * decoded under the same flag setting it was encoded with.
 */
package cn.welnetor.jraf.util;

import cn.welnetor.jraf.conf.WelneTorConfig;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * DES 加密、解密公用类。
 * </p>
 *
 */
public final class DES {

	private static String algorithm = "DES";

	/**
	 * Only the exact lower-case string "true" enables the CBC branch; any other value, including
	 * "TRUE", keeps the default transformation.
	 */
	private static String desFlag = "false";

	static {
		try {
			// The system property takes priority; the configuration is consulted only when the
			// property is empty.
			String desFlagSys = System.getProperty("welnetor.DesFlag");
			if (StringUtil.isEmpty(desFlagSys)) {
				desFlag = getDesFlagFromConfig();
			}else{
				desFlag = desFlagSys;
			}
		}catch (Exception e) {
			// Any failure here leaves the flag at "false"; the value is never re-read after class
			// loading.
			e.printStackTrace();
		}
	}

	private static  String getDesFlagFromConfig(){
	    String desflag = "false";
	    try {
	    	// Any configuration error falls back to "false" through the catch below.
	    	desflag = WelneTorConfig.getConfiguration().getString("welnetor.DesFlag", "false");
	    	return desflag;
	    }catch (Exception e) {
	    	return desflag;
	    }
	}

	public static byte[] getKey() throws  Exception {
		// Returns a newly generated random key in its encoded byte form, suitable as keyBytes for
		// encode and decode.
		KeyGenerator keygen = KeyGenerator.getInstance(algorithm);
		SecretKey deskey = keygen.generateKey();
		return deskey.getEncoded();
	}

	/**
	 * 根据密钥加密数据
	 * @param plainBytes   被加密的数据
	 * @param keyBytes     加密密钥
	 * @return             返回经过 DES 加密的数据
	 * @throws Exception   若加密出错，则有异常抛出
	 */
	public static byte[] encode(byte[] plainBytes, byte[] keyBytes) throws Exception {
		SecretKeySpec deskey = new SecretKeySpec(keyBytes, "DES");
		Cipher c1 = null;
		// In this branch the key bytes also serve as the CBC initialization vector, which DES
		// needs to be exactly 8 bytes, so keyBytes must be that length here.
		if ("true".equals(desFlag)){
			c1 = Cipher.getInstance("DES/CBC/PKCS5Padding");
			c1.init(Cipher.ENCRYPT_MODE, deskey, new IvParameterSpec(keyBytes));
		}else{
			// The bare "DES" transformation leaves mode and padding to the provider's defaults.
			c1 = Cipher.getInstance("DES");
			c1.init(Cipher.ENCRYPT_MODE, deskey);
		}
		return c1.doFinal(plainBytes) ;
	}

	/**
	 * 根据密钥解密数据
	 * @param cipherBytes  待解密的数据
	 * @param keyBytes     解密密钥
	 * @return             返回经过 DES 解密的数据
	 * @throws Exception   若解密出错，则有异常抛出
	 */
	public static byte[] decode(byte[] cipherBytes, byte[] keyBytes) throws Exception {
		SecretKeySpec deskey = new SecretKeySpec(keyBytes, "DES");
		Cipher c1 = null;
		if ("true".equals(desFlag)){
			c1 = Cipher.getInstance("DES/CBC/PKCS5Padding");
			c1.init(Cipher.DECRYPT_MODE, deskey, new IvParameterSpec(keyBytes));
		}else{
			c1 = Cipher.getInstance("DES");
			c1.init(Cipher.DECRYPT_MODE, deskey);
		}
		return c1.doFinal(cipherBytes);
	}

	/**
	 * 产生 MD5 校验码
	 * @param plainBytes   待转换的信息
	 * @return             MD5 校验码
	 * @throws Exception   若在转换时出错，则有异常抛出
	 */
	public static byte[] md5(byte[] plainBytes) throws Exception {
		// Produces a 16-byte digest of the whole input in one update.
		MessageDigest messageDigest	= MessageDigest.getInstance("MD5");
		messageDigest.update(plainBytes);
		return messageDigest.digest();
	}
}
