package cn.welnetor.system.pcmc.util;

import cn.welnetor.jraf.util.DaoUtil;

import java.util.ArrayList;

/**
 * 系统管理模块的工具方法，读用户表 pcmc_user(usercode, ..., sysmanager)。
 */
public final class PcmcUtil {

	/** 用户是否系统管理员(pcmc_user.sysmanager = '1')，usercode为null时为false */
	public static boolean isSysManager(String usercode) {
		if (null == usercode) {
			return false;
		}
		try {
			ArrayList binds = new ArrayList();
			binds.add(usercode);
			org.jdom.Element user = DaoUtil.getOneRecord("SELECT sysmanager FROM pcmc_user WHERE usercode = ?", binds);
			return null != user && "1".equals(user.getChildTextTrim("sysmanager"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
