/*
 * Keeps one JDBC connection per database alias per thread, so nested callers on the same thread
 * share a connection and its transaction. The first caller to set the transaction flag for an
 * alias gets true and is treated as its owner by ConnectionInvocationHandler; releasing drops the
 * entry and, once the thread's map is empty, clears the thread-local slot.
 */
package cn.welnetor.jraf.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class ConnectionDispenser{

  private static ThreadLocalConnection connections = new ThreadLocalConnection();
  
  public static Connection getConnection(String dbAlias, boolean globalTx) throws SQLException{
    // A global-transaction request gets a fresh connection that is not cached here, so releasing
    // it is left to the caller.
    if (globalTx){
      return new ConnectionType(dbAlias).getConnection();
    }else{
      return ((Connections) connections.get()).getConnType(dbAlias).getConnection();
    }
  }

  /**
   * Returns true only for the first call per thread and alias since the connection was cached;
   * later calls see the flag set and return false.
   */
  public static boolean transaction(String dbAlias)throws SQLException{
	ConnectionType conn = ((Connections) connections.get()).getConnType(dbAlias);
    boolean managed = conn.isTransaction();
    if (!managed) {
      conn.setTransaction(true);
    }
    return !managed;
  }

  public static void releaseConnection(String dbAlias){
    Connections allConns = (Connections) connections.get();
    if (allConns.hasConnType(dbAlias)){
      try {
    	  // Exceptions during release are swallowed; if one occurs before releaseConnType, the
    	  // entry stays cached.
    	  DBConnection.releaseConnection(allConns.getConnType(dbAlias).getConnection(), null, null);
        allConns.releaseConnType(dbAlias);
      }catch(Exception e){}
    }
    if (0 == allConns.size()) {
      connections.set(null);
    }
  }

  public static void releaseAllConns(){
    Connections allConns = (Connections) connections.get();
    Enumeration connNames = allConns.connTypes();
    ConnectionType currentConn = null;
    String dbAlias = null;
    while(connNames.hasMoreElements()){
      dbAlias = (String)connNames.nextElement();
      try{
    	  currentConn = allConns.getConnType(dbAlias);
    	  DBConnection.releaseConnection(currentConn.getConnection(), null, null);
      }catch(Exception e){}
    }
    // Entries are not removed one by one; the whole map is dropped at once.
    connections.set(null);
  }

  static final class ConnectionType{

    private boolean transaction = false;

    private Connection connection = null;

    public ConnectionType(String dbALias) throws SQLException {
      this.connection = DBConnection.getConnection(dbALias);
      this.transaction = false;
    }

    public void setTransaction(boolean tran){
      this.transaction = tran;
    }

    public boolean isTransaction(){
      return transaction;
    }

    public Connection getConnection(){
      return connection;
    }

  }

  static final class Connections{
    private Hashtable connTypeMap = new Hashtable();

    public Connections(){
    }

    public ConnectionType getConnType(String dbAlias)throws SQLException{
  	  // A null or empty alias is treated as welnetor.database, here and in the two methods below.
  	  if (null == dbAlias || "".equals(dbAlias)){
    		dbAlias = "welnetor.database";
    	  }
      ConnectionType conn = (ConnectionType)connTypeMap.get(dbAlias);
      if (null == conn){
        conn = new ConnectionType(dbAlias);
        connTypeMap.put(dbAlias, conn);
      }
      return conn;
    }

    public boolean hasConnType(String dbAlias){
      if (null == dbAlias || "".equals(dbAlias)){
    		dbAlias = "welnetor.database";
    	  }
      return null != connTypeMap.get(dbAlias);
    }

    public void releaseConnType(String dbAlias){
      if (null == dbAlias || "".equals(dbAlias)){
    		dbAlias = "welnetor.database";
    	  }
      connTypeMap.remove(dbAlias);
    }

    public Enumeration connTypes(){
      return connTypeMap.keys();
    }

    public int size(){
      return connTypeMap.size();
    }

  }

  static final class ThreadLocalConnection
      extends ThreadLocal {
    public ThreadLocalConnection(){
    }

    public Object initialValue(){
      return new Connections();
    }

    /**
     * set(null) leaves a stored null that ThreadLocal.get returns without calling initialValue
     * again, so this override rebuilds an empty map after a release.
     */
    public Object get(){
      Object val = super.get();
      if (null == val) {
        val = initialValue();
        set(val);
      }
      return val;
    }

  }
}
