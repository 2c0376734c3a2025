package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.li.Li;
import de.schlichtherle.util.ObfuscatedString;
import cn.welnetor.jraf.util.encode.Base64;

import java.io.InputStream;

public final class LiDumper {

	public static void main(String[] args) {
		try{
			InputStream in= Li.class.getClassLoader()
			.getResourceAsStream("cn/welnetor/jraf/li/Li.class");
			byte content[] = new byte[in.available()];
			in.read(content);
			in.close();
			
			String encoded = new String(Base64.encode(content));
			String of = ObfuscatedString.obfuscate(encoded);
			System.out.println(of);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
}
