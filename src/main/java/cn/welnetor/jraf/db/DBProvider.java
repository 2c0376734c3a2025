/*
 * Maps a database alias to an open JDBC connection.
 */
package cn.welnetor.jraf.db;

import java.sql.Connection;
import java.sql.SQLException;

public interface DBProvider{
  Connection getConnection(String dbAlias) throws SQLException;
}
