/*
 * Resolves a database alias as a JNDI name under java:comp/env and opens a connection from the
 * DataSource found there.
 */
package cn.welnetor.jraf.db;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.sql.DataSource;


public final class JndiDBProvider implements DBProvider{
  public Connection getConnection(String dbAlias) throws SQLException{
    Connection conn = null;
    DataSource ds = null;
    try {
    	Context initCtx = new InitialContext();
    	Context ctx = (Context) initCtx.lookup("java:comp/env");
        ds = (javax.sql.DataSource) ctx.lookup(dbAlias);
        conn = ds.getConnection();
    }catch (Exception e){
      System.out.println("getConnection("+dbAlias+") error.");
      e.printStackTrace();
      throw new SQLException(e.getMessage());
    }
    return conn;
  }
}
