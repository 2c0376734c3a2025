package cn.welnetor.jraf.impl;

/**
 * 子系统装载器，即产品的许可证检查。<br>
 * 它所验证的许可证（混淆过的 cn.welnetor.jraf.li.Li）不在本源码中，
 * 因此没有有效的许可证：每个方法都抛出异常，说明未安装有效的许可证。
 */
public class SubSystemLoader {

	private static final String NO_LICENCE = "没有安装有效的许可证 (no valid licence is installed)";

	public void load(int type, String sysName) throws Exception {
		throw new Exception(NO_LICENCE);
	}

	public void invokeDynamic(int type, String sysName) throws Exception {
		throw new Exception(NO_LICENCE);
	}

	public String[] getVersionInfo(int type, String sysName) throws Exception {
		throw new Exception(NO_LICENCE);
	}

	public void checkUserCount(int userCount, String sysName) throws Exception {
		throw new Exception(NO_LICENCE);
	}
}
