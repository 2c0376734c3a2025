package cn.welnetor.jraf.util;

import cn.welnetor.jraf.db.PlatformDao;

import java.util.ArrayList;

import org.jdom.Element;

/**
 * 数据聚合util
 *
 */
public final class DaoUtil {

	/**
	 * 查询一条记录数据
	 * @param $sql 查询sql
	 * @param $params 参数列表
	 * @return 一条记录
	 * @throws Exception 数据库异常
	 */
	public static Element getOneRecord(final String $sql, final ArrayList $params)
		throws Exception {
		Element $resData = getOneRecordData($sql, $params);
		return $resData.getChild("Record");
	}

	/**
	 * 查询一条记录数据
	 * @param $sql 查询sql
	 * @param $params 参数列表
	 * @return 一条记录
	 * @throws Exception 数据库异常
	 */
	public static Element getOneRecordData(final String $sql, final ArrayList $params)
		throws Exception {
		PlatformDao $pfd = null;
		try {
			$pfd = new PlatformDao();
			$pfd.setSql($sql);
			if (null != $params) {
				$pfd.setBindValues($params);
			}
			Element $resData = $pfd.executeQuerySql(1, 1);
			return $resData;
		} finally {
			// 释放连接池
			if (null != $pfd) {
				$pfd.releaseConnection();
			}
		}
	}
}
