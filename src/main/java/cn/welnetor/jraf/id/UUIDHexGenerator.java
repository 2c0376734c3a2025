package cn.welnetor.jraf.id;

import java.util.UUID;

/**
 * 生成32位十六进制的UUID字符串。
 */
public class UUIDHexGenerator implements IdentifierGenerator {

	public Object generate(String key) {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
