/*
 * Encodes passwords by passing them with a fixed key to `Crypto.encodeByKey`. Any failure is
 * printed and rethrown as an unchecked exception.
 */
package cn.welnetor.jraf.util;

/**
 * 此类负责对用户账户系统密码的简单加解密处理。
 */
public final class PasswordEncoder {

	/**
	 * 用户密码加密
	 * 
	 * @param strInput String
	 * @return String
	 */
	public static String encode(String strInput){
		try{
			String aa = Crypto.encodeByKey("KEY_HERE", strInput);
			return aa;
		}catch (Exception e){
			e.printStackTrace();
			throw new RuntimeException("PasswordEncoder error.");
		}
	}

	/**
	 * Prints the encoded form of a sample password and decodes a sample encoded value with the
	 * same key.
	 */
	public static void main(String[] args){
		try{
			System.out.println(encode("123"));
			System.out.println(Crypto.decodeByKey("KEY_HERE", "c168d26fe52aea3f30e0155c49f11413"));
		}catch (Exception e){
			e.printStackTrace();
		}
	}
}
