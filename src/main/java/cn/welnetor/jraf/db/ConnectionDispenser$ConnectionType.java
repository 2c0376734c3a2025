package cn.welnetor.jraf.db;

import java.sql.Connection;
import java.sql.SQLException;

final class ConnectionDispenser$ConnectionType{

  private boolean transaction = false;

  private Connection connection = null;

  public ConnectionDispenser$ConnectionType(String dbALias) throws SQLException {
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
