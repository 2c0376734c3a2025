/*
 * Holds one database column type's description: its name, the mapped JRAF type, whether length and
 * scale are shown, and its default value text.
 */
package cn.welnetor.jraf.dialect;

public final class DataTypeInfo {
	public String type = null;// 数据库字段类型
	public String jraftype = null;// 对应的JRAF类型
	public boolean len = true;// 显示长度
	public boolean scale = false;// 显示精度
	public String defaultVal = "";// 默认值
	
	public DataTypeInfo(String datatype, String jraftype, boolean len, boolean scale, String defaultVal) {
		this.type = datatype;
		this.jraftype = jraftype;
		this.len = len;
		this.scale = scale;
		this.defaultVal = defaultVal;
	}
}
