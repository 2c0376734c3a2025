package cn.welnetor.jraf.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;

public final class ConnectionDispenser{

  private static ConnectionDispenser$ThreadLocalConnection connections = new ConnectionDispenser$ThreadLocalConnection();
  
  public static Connection getConnection(String dbAlias, boolean globalTx) throws SQLException{
    if (globalTx){
      return new ConnectionDispenser$ConnectionType(dbAlias).getConnection();
    }else{
      return ((ConnectionDispenser$Connections) connections.get()).getConnType(dbAlias).getConnection();
    }
  }

  public static boolean transaction(String dbAlias)throws SQLException{
	ConnectionDispenser$ConnectionType conn = ((ConnectionDispenser$Connections) connections.get()).getConnType(dbAlias);
    boolean managed = conn.isTransaction();
    if (!managed) {
      conn.setTransaction(true);
    }
    return !managed;
  }

  public static void releaseConnection(String dbAlias){
    ConnectionDispenser$Connections allConns = (ConnectionDispenser$Connections) connections.get();
    if (allConns.hasConnType(dbAlias)){
      try {
    	  DBConnection.releaseConnection(allConns.getConnType(dbAlias).getConnection(), null, null);
        allConns.releaseConnType(dbAlias);
      }catch(Exception e){}
    }
    if (0 == allConns.size()) {
      connections.set(null);
    }
  }

  public static void releaseAllConns(){
    ConnectionDispenser$Connections allConns = (ConnectionDispenser$Connections) connections.get();
    Enumeration connNames = allConns.connTypes();
    ConnectionDispenser$ConnectionType currentConn = null;
    String dbAlias = null;
    while(connNames.hasMoreElements()){
      dbAlias = (String)connNames.nextElement();
      try{
    	  currentConn = (ConnectionDispenser$ConnectionType)allConns.getConnType(dbAlias);
    	  DBConnection.releaseConnection(currentConn.getConnection(), null, null);
      }catch(Exception e){}
    }
    connections.set(null);
  }
}
