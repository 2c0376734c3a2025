/*
 * Resolves the database dialect for a named data source and forwards SQL, bind values,
 * transactions, batches, stored procedures and function names to that single Dialect instance. The
 * constructor picks the data source name and lets a session system config redirect it. It then
 * reads the dialect class from the "<name>.dialect" property, falls back to SQLServerDialect, and
 * initialises the dialect with the final name. Callers set SQL or a stored procedure and bind
 * values on the dialect before executing, and the transaction methods act on that same dialect
 * state. The record insert and update helpers go through XmlOperationHandler rather than the
 * dialect.
 */
package cn.welnetor.jraf.db;

import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.conf.SystemConfig;
import cn.welnetor.jraf.dialect.Dialect;
import cn.welnetor.jraf.dialect.SQLServerDialect;
import cn.welnetor.jraf.impl.XmlOperationHandler;
import cn.welnetor.jraf.util.ConfigDocument;

import java.sql.SQLException;
import java.util.ArrayList;

import org.jdom.Element;

/**
 * <p>Description: 数据库方言的工厂类</p>
 */

public class PlatformDao {

  /**
   * Never null once a constructor finishes, because the constructor falls back to
   * SQLServerDialect.
   */
  private Dialect dialect = null;
  private String dialectName = null;

  public PlatformDao(String database) {
	  this(database, false);
  }

  public PlatformDao(String database,boolean newTransaction) {

    // 读取数据库方言配置
	String dbName = database;
    try {
      // A null name means the default data source, so the property key becomes
      // "welnetor.database.dialect" unless a session mapping replaces the name.
      if (null==database) {
    	  dbName = "welnetor.database";
      }

      // check session config
      SystemConfig sysCfgBySession = ConfigDocument.getSysCfgBySession();
      // A non-empty session mapping replaces the name for both the property lookup and
      // dialect.init; for example, a mapping to "db2" makes the key "db2.dialect".
      if ( null != sysCfgBySession ) {
    	  String dataSourceRef = sysCfgBySession.getDataSourceRef(dbName);
    	  if (null != dataSourceRef && !"".equals(dataSourceRef))
    		  dbName = dataSourceRef;
      }

      dialectName = (String) WelneTorConfig.getSysConfiguration().getProperty(dbName + ".dialect");

      if (null!=dialectName) {
          // The configured class needs a public no-argument constructor; any failure here, such as
          // a bad class name, leaves dialect null.
          dialect = (Dialect) Class.forName(dialectName).newInstance();
        }
    }
    catch (Exception e) {
    }

    if (null==dialect) {
      dialect = new SQLServerDialect();
    }

    // init receives the possibly remapped name, so the dialect works against the redirected data
    // source.
    dialect.init(dbName,newTransaction);
  }

  public PlatformDao(boolean newTransaction) {

    this(null,newTransaction);
  }


  public PlatformDao() {

    this(null,false);
  }

  public void setBindValues(ArrayList bvals) {
	  dialect.setBindValues(bvals);
  }

  public ArrayList getBindValues() {
	return dialect.getBindValues();
  }

  public void beginTransaction() {
	  dialect.beginTransaction();
  }

  public void commitTransaction() throws SQLException {
	  dialect.commitTransaction();
  }

  public void releaseConnection() {
	  dialect.releaseConnection();
  }

  public void rollBack() {
	  dialect.rollBack();
  }

  // 添加批量操作
  public void addBatch(ArrayList bindVals) throws SQLException {
	  dialect.addBatch(bindVals);
  }

  public int[] executeBatch() throws SQLException {
	return dialect.executeBatch();
  }

  public Element executeStoredProc() throws SQLException {
    return dialect.executeStoredProc();
  }

  public long executeTransactionSql() throws SQLException {
  	return dialect.executeTransactionSql();
  }

  public long executeInsertSql(boolean seq, String table, String column,
      int type) throws
      SQLException {

	return dialect.executeInsertSql(seq,table,column,type);
  }

  public Element executeQuerySql(int pageSize, int pageNo) throws SQLException {

	return dialect.executeQuerySql(pageSize, pageNo);
  }

  public java.util.List insertOneRecord(Element dataElement) throws Exception {

	  // The element must carry the table in "name" and the system in "sysName"; the first entry of
	  // insertRecords' result is returned as a List.
	  String table = dataElement.getAttributeValue("name");
	  String sysName = dataElement.getAttributeValue("sysName");
	  Element ele = dataElement;
	  XmlOperationHandler xo = new XmlOperationHandler();
	  return (java.util.List)(xo.insertRecords(sysName, table, ele).get(0));
  }

  public Object insertOneRecordSeqPk(Element dataElement) throws Exception {

	  // Takes the first Object[] of that list and returns its second slot.
	  return ((Object[])(insertOneRecord(dataElement)).get(0))[1];
  }

  public long updateOneRecord(Element dataElement) throws Exception {

	String table = dataElement.getAttributeValue("name");
	String sysName = dataElement.getAttributeValue("sysName");
	Element ele = dataElement;
	XmlOperationHandler xo = new XmlOperationHandler();
	// Returns the first count from updateRecords' array.
	return xo.updateRecords(sysName, table, ele)[0];
  }

  public String getSql() {
	return dialect.getSql();
  }
  public void setSql(String sql) {
	dialect.setSql(sql);
  }

  public StoredProc getStoredProc() {
	return dialect.getStoredProc();
  }
  public void setStoredProc(StoredProc storedProc) {
	dialect.setStoredProc(storedProc);
  }

  public String subStr(){
    return dialect.subStr();
  }

  public String len(){
    return dialect.len();
  }

  public String isNull(){
    return dialect.isNull();
  }

  public String charIndex(){
    return dialect.charIndex();
  }

  /**
   * @return the dialect
   */
  public Dialect getDialect() {
	return dialect;
  }
}
