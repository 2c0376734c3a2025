package cn.welnetor.jraf.id;

/**
 * 主键生成器。key 为表名或序列名(可为 null)。
 */
public interface IdentifierGenerator {
	Object generate(String key) throws Exception;
}
