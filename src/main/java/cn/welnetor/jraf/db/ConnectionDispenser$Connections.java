package cn.welnetor.jraf.db;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

final class ConnectionDispenser$Connections{
  private Hashtable connTypeMap = new Hashtable();

  public ConnectionDispenser$Connections(){
  }

  public ConnectionDispenser$ConnectionType getConnType(String dbAlias)throws SQLException{
	  if (null == dbAlias || "".equals(dbAlias)){
  		dbAlias = "welnetor.database";
  	  }
    ConnectionDispenser$ConnectionType conn = (ConnectionDispenser$ConnectionType)connTypeMap.get(dbAlias);
    if (null == conn){
      conn = new ConnectionDispenser$ConnectionType(dbAlias);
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
