package cn.welnetor.jraf.db;

import cn.welnetor.jraf.conf.WelneTorConfig;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 按数据库别名取得连接。welnetor.xml 中 &lt;别名&gt;.provider 选择连接来源
 * (jndi = JndiDBProvider，查 java:comp/env/名称；proxool = ProxoolDBProvider，查 proxool.名称)，
 * &lt;别名&gt;.name 为数据源名称(缺省为别名本身)。
 */
public final class DBConnection {

	private static final DBProvider JNDI = new JndiDBProvider();

	private static final DBProvider PROXOOL = new ProxoolDBProvider();

	public static Connection getConnection(String alias) throws SQLException {
		if (null == alias || "".equals(alias)) {
			alias = "welnetor.database";
		}
		String provider = WelneTorConfig.getSysConfiguration().getString(alias + ".provider", "jndi");
		String name = WelneTorConfig.getSysConfiguration().getString(alias + ".name", alias);
		Connection conn = ("proxool".equals(provider) ? PROXOOL : JNDI).getConnection(name);
		if (null == conn) {
			throw new SQLException("No connection for database " + alias);
		}
		return conn;
	}

	public static void releaseConnection(Connection conn, Statement stmt, ResultSet rs) {
		try {
			if (null != rs) {
				rs.close();
			}
		} catch (Exception e) {
		}
		try {
			if (null != stmt) {
				stmt.close();
			}
		} catch (Exception e) {
		}
		try {
			if (null != conn) {
				conn.close();
			}
		} catch (Exception e) {
		}
	}
}
