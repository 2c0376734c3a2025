/*
 * Opens a pooled JDBC connection by loading the Proxool driver class and asking DriverManager for
 * the URL "proxool." plus the given alias.
 */
package cn.welnetor.jraf.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * 使用proxool连接池获取连接，连接URL为 "proxool." + 数据库名
 */
public final class ProxoolDBProvider implements DBProvider {

	public Connection getConnection(String database) throws SQLException {

		Connection conn = null;

		try {
			Class.forName("org.logicalcobwebs.proxool.ProxoolDriver");
			conn = DriverManager.getConnection("proxool." + database);
		}
		catch(Exception e) {

			e.printStackTrace();
			// Non-SQL failures are wrapped with the original as the cause, so callers only handle
			// SQLException.
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e.toString(), e);
		}


		return conn;
	}
}
