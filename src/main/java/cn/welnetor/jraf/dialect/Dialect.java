/*
 * Abstract base for running SQL over JDBC and turning results into JDOM XML, with subclasses
 * supplying paging queries, type maps and identity support. Each instance holds one connection,
 * obtained in init from ConnectionDispenser, plus the current SQL text, its bind values and an
 * optional stored procedure spec. Callers set the SQL, bind values and execute; between
 * beginTransaction and commitTransaction or rollBack, execute methods keep the connection instead
 * of releasing it after each statement. Rows are written into XML by putRecord, binary columns go
 * to CacheFactory under generated keys, and a set of helpers build DDL strings from column
 * description elements.
 */
package cn.welnetor.jraf.dialect;

import cn.welnetor.jraf.cache.CacheFactory;
import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.db.ConnectionDispenser;
import cn.welnetor.jraf.db.DBConnection;
import cn.welnetor.jraf.db.SqlTypes;
import cn.welnetor.jraf.db.SqlTypes.ObjSqlType;
import cn.welnetor.jraf.db.StoredProc;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.JDomUtil;
import cn.welnetor.jraf.util.Log;
import cn.welnetor.jraf.util.StringUtil;
import cn.welnetor.jraf.util.XmlDocPkgUtil;

import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;

public abstract class Dialect {
	/** 数据库连接 */
	protected Connection connection = null;

	/** PrepareStatement */
	protected PreparedStatement statement = null;

	/** 是否返回生成的key */
	protected boolean generatedKeysEnabled = false;
	
	protected int limitCount = 0;

	/** sql文 */
	protected String sql;

	/** 存储过程 */
	protected StoredProc storedProc;

	/**
	 * Counter behind getSeqnum, mixed into cache keys so that two binary columns cached in the
	 * same millisecond still get distinct keys.
	 */
	protected int seqnum = 0;
	
	/** 对应Sql语句的绑定变量 */
	protected ArrayList bindValues = new ArrayList();
	
	/**
	 * When false, begin, commit and release leave the connection and its autocommit mode
	 * untouched.
	 */
	protected boolean transactional = true;
	
	/**
	 * Set by beginTransaction and cleared by commit or rollBack; while true, executeInsertSql and
	 * the stored procedure path do not release the connection after running.
	 */
	protected boolean inTransaction = false;
	
	protected String database = null;
	
	/**
	 * When true the connection is private to this dialect and is closed on release rather than
	 * handed back to ConnectionDispenser by database name.
	 */
	protected boolean newTransaction = false;

	protected Log log = new Log(Dialect.class.getName());
	
	/**
	 * Leaves database null, so init must be called before any execute method can obtain a
	 * connection.
	 */
	public Dialect() {
	}
	
	/**
	 * Exceptions are logged and swallowed, so a failed init leaves connection null and
	 * getConnection retries lazily later.
	 */
	public void init(String db, boolean nt) {
		try{
			database = db;
			newTransaction = nt;
			connection = ConnectionDispenser.getConnection(db, nt);
			// A private connection is always managed here; a shared one is managed only if the
			// dispenser says the database is transactional.
			if (newTransaction) {
				transactional = true;
			} else {
				transactional = ConnectionDispenser.transaction(db);
			}
			// Autocommit is switched on so each statement commits by itself until beginTransaction
			// turns it off.
			if (transactional && !connection.getAutoCommit()) {
				connection.setAutoCommit(true);
			}
			// Reads the key "<db>.getGeneratedKeys"; for db "main" that is
			// "main.getGeneratedKeys", and only the exact text "true" enables the generated keys
			// path.
			generatedKeysEnabled = "true".equals(WelneTorConfig.getSysConfiguration().getString(db+".getGeneratedKeys", "false"));
		} catch (Exception e) {
			e.printStackTrace();
			log.logInfo(e);
		}
	}
	
	public Dialect(String db, boolean nt) {
		init(db, nt);
	}
	
	public void setBindValues(ArrayList bindVals) {
		// Copies the list, so later changes to the caller's list do not alter the bound values.
		bindValues = new ArrayList(bindVals);
	}

	public ArrayList getBindValues() {
		return bindValues;
	}

	/**
	 * Failure to turn autocommit off is ignored; inTransaction is set even when the dialect is not
	 * transactional, which still keeps executes from releasing the connection.
	 */
	public void beginTransaction() {
		if (transactional) {
			try {
				connection.setAutoCommit(false);
			} catch (Exception e) {}
		}
		inTransaction = true;
	}

	/**
	 * The connection is released after the commit, so the next execute gets a fresh one through
	 * getConnection.
	 */
	public void commitTransaction() throws SQLException {
		if (transactional) {
			connection.commit();
		}
		inTransaction = false;
		releaseConnection();
	}

	/**
	 * 返回数据库连接
	 */
	public Connection getConnection() throws SQLException {
		// Reacquires after releaseConnection has nulled the field, using the same database and
		// privacy setting as init.
		if (null == connection) {
			connection = ConnectionDispenser.getConnection(database, newTransaction);
		}
		return connection;
	}

	/**
	 * Has no effect unless transactional; a non-transactional dialect keeps its connection until
	 * it is garbage collected.
	 */
	public void releaseConnection() {
		if (transactional) {
			if (null != connection) {
				try {
					// Autocommit is restored before the connection is closed or returned, so the
					// next user does not inherit an open transaction.
					connection.setAutoCommit(true);
				} catch (Exception e2) {}
			}
			if (newTransaction) {
				try {
					if (null != connection) {
						connection.close();
					}
				} catch (Exception e) {}
			} else {
				ConnectionDispenser.releaseConnection(database);
			}
			connection = null;
		}
	}

	public void rollBack() {
		try {
			// Any failure here, including a connection already released, is ignored so the release
			// below still runs.
			connection.rollback();
		} catch (Exception e1) {}
		inTransaction = false;
		releaseConnection();
		connection = null;
	}

	/**
	 * The statement is prepared once from the current sql and reused for each added row; setSql
	 * drops it so a new SQL text gets a new statement.
	 */
	public void addBatch(ArrayList bindVals) throws SQLException {
		if (null == connection) {
			connection = ConnectionDispenser.getConnection(database, newTransaction);
		}
		if (null == statement) {
			statement = connection.prepareStatement(sql);
		}
		bindValues(bindVals);
		statement.addBatch();
	}
	
	/**
	 * Values bind at positions 1 upward in list order; an ObjSqlType names its own class for
	 * typing, which lets a null value get a type other than VARCHAR.
	 */
	protected void bindValues(ArrayList bindVals) throws SQLException {
		if (null != bindVals) {
			Object obj = null;
			for (int i=0; i<bindVals.size(); i++) {
				obj = bindVals.get(i);
				int sqlType = Types.VARCHAR;
				if(obj instanceof ObjSqlType){
					ObjSqlType osSqlType = (ObjSqlType) obj;
					// For a list of "a" and 5, position 1 takes the SQL type mapped from String
					// and position 2 the one mapped from Integer.
					SqlTypes.setObject(statement, i+1, osSqlType.getValue(), SqlTypes.getSQLType(osSqlType.getClassType()));
				} else {
					if(null != obj){
						sqlType = SqlTypes.getSQLType(obj.getClass());
					}
					// A plain null carries no class, so it is bound as VARCHAR.
					SqlTypes.setObject(statement, i+1, obj, sqlType);
				}
			}
		}
		// Records the list just bound as the current bind values; executeInsertSql passes the
		// field itself, so there it is copied onto itself.
		setBindValues(bindVals);
	}
	
	/**
	 * Needs at least one prior addBatch, since that is where the statement is prepared.
	 */
	public int[] executeBatch() throws SQLException {
		if(ConfigDocument.isDebug()) System.out.println("Batch SQL : "+sql);
		try{
			return statement.executeBatch();
		} catch (SQLException se) {
			throw se;
		} finally {
			// The statement is closed and nulled even on failure, so the next addBatch prepares a
			// fresh one.
			if (null != statement) {
				try {
					statement.close();
					statement = null;
				} catch (Exception e) {}				
			}
		}
	}

	/**
	 * 执行存储过程，并返回执行结果
	 */
	public Element executeStoredProc() throws SQLException {
		if(ConfigDocument.isDebug()) System.out.println(JDomUtil.toXML(storedProc.getSelfElement(),"GBK",true));
		// Every stored procedure runs through the JDBC call escape path below.
		return this.executeSqlServerStoredProc();
	}
	
	/**
	 * The spec element must have InParam, OutParam and Result children; output values and result
	 * sets are appended to Result and the same element is returned.
	 */
	protected Element executeSqlServerStoredProc() throws SQLException {
		if (null == connection) {
			connection = ConnectionDispenser.getConnection(database, newTransaction);
		}
		CallableStatement statement = null;
		Element spElement = storedProc.getSelfElement();
		
		List inParams = spElement.getChild("InParam").getChildren("Param");
		List outParams = spElement.getChild("OutParam").getChildren("Param");
		
		int paramSize = inParams.size()+ outParams.size();
		StringBuffer ps = new StringBuffer("");
		// One placeholder per in and out parameter: two inputs and one output give "{call
		// name(?,?,?)}", and none give "{call name()}".
		for (int i = 0; i < paramSize; i++) {
			ps.append("?,");
		}
		if(ps.length()>0)ps = ps.deleteCharAt(ps.length()-1);
		StringBuffer sp = new StringBuffer("{call ");
		sp.append(storedProc.getName());
		sp.append("(");
		sp.append(ps);
		sp.append(")}");
		
		ResultSet rs = null;
		
		try {
			statement = connection.prepareCall(sp.toString());
			// 设置输入参数
			for (int i = 0; i < inParams.size(); i++) {
				Element param = (Element) inParams.get(i);
				String type = param.getAttributeValue("type");
				String value = param.getAttributeValue("value");
				String id = param.getAttributeValue("id");
				int jTypes = Types.VARCHAR;
				// The type attribute is a numeric java.sql.Types code; missing or empty means
				// VARCHAR, and a non-number fails and is rethrown as SQLException.
				if(null != type && !"".equals(type)) jTypes = Integer.parseInt(type);
				switch (jTypes) {
				case Types.VARCHAR:
					// Parameters are placed by their id attribute, not by list order, so the ids
					// across both lists must cover the positions 1 to n.
					statement.setString(Integer.parseInt(id), value);
					break;
				case Types.INTEGER:
					// INTEGER values are parsed and set as long, so a value too large for int
					// still binds.
					statement.setLong(Integer.parseInt(id), Long.parseLong(value));
					break;
				case Types.DOUBLE:
					statement.setDouble(Integer.parseInt(id), Double.parseDouble(value));
					break;
				case Types.TIMESTAMP:
					// Timestamp text is parsed by the convertor registered under "Timestamp" in
					// SqlTypes.
					statement.setTimestamp(Integer.parseInt(id), (Timestamp) SqlTypes.getConvertor("Timestamp").convert(value, null));
					break;
				default:
					statement.setString(Integer.parseInt(id), value);
					break;
				}
			}
			// 注册输出参数
			for (int i = 0; i < outParams.size(); i++) {
				Element param = (Element) outParams.get(i);
				String type = param.getAttributeValue("type");
				String id = param.getAttributeValue("id");
				int jTypes = Types.VARCHAR;
				if(null != type && !"".equals(type)) jTypes = Integer.parseInt(type);
				statement.registerOutParameter(Integer.parseInt(id), jTypes);
			}
			//execute
			
			statement.execute();

			//获取输出参数
			Element param = null;
			for (int i = 0; i < outParams.size(); i++) {
				 param = (Element) outParams.get(i);
				 String type = param.getAttributeValue("type");
				 String id = param.getAttributeValue("id");
				 // Each output value becomes a "Param_<id>" element, for example "Param_3" for id
				 // 3.
				 Element retne = new Element("Param_" + id);
				 int jTypes = Types.VARCHAR;
				 if(null != type && !"".equals(type)) jTypes = Integer.parseInt(type);
				 switch(jTypes){
				 	case Types.VARCHAR:
				 		retne.setText(statement.getString(Integer.parseInt(id)));
				 		break;
				 	case Types.INTEGER:
				 		retne.setText(String.valueOf(statement.getLong(Integer.parseInt(id))));
				 		break;
				 	case Types.DOUBLE:
				 		retne.setText(String.valueOf(statement.getDouble(Integer.parseInt(id))));
				 		break;
				 	case Types.TIMESTAMP:
				 		retne.setText(String.valueOf(statement.getTimestamp(Integer.parseInt(id))));
				 		break;
				 	default:
				 		retne.setText(statement.getString(Integer.parseInt(id)));
				 		break;
				 }
				 spElement.getChild("Result").addContent(retne);
			}
			//获取返回结果
			Element d = null;
			// Walks every result the call produced: update counts are skipped, and each result set
			// becomes a Data element holding one Record per row.
			int rn = -1;
			do{
				rn = statement.getUpdateCount();
				if(rn != -1){
					statement.getMoreResults();
					continue;
				}
				rs = statement.getResultSet();
				if(null != rs){
					d = new Element("Data");
					Element rc = null;
					while(rs.next()){
						rc = new Element("Record");
						putRecord(rs, rc);
						d.addContent(rc);
					}
					spElement.getChild("Result").addContent(d);
					statement.getMoreResults();
					continue;
				}
			}while((rn != -1 || rs != null));   
		} catch (SQLException e) {
			if (ConfigDocument.isDebug())System.out.println("SQLException : "+e.getMessage());
			throw e;
		} catch (Exception e) {
			if (ConfigDocument.isDebug())System.out.println("Exception : "+e.getMessage());
			// Non-SQL failures, such as a bad number in a type or id attribute, are wrapped so
			// callers only deal with SQLException.
			throw new SQLException(e.toString(), e);
		} finally {
			DBConnection.releaseConnection(null, statement, rs);
			// Inside a transaction the connection is kept for later statements; otherwise it is
			// released here.
			if(!inTransaction) releaseConnection();
		}
		return spElement;
	}

	public long executeTransactionSql() throws SQLException {
		// Plain update with no key lookup; the result is the affected row count.
		return this.executeInsertSql(false, null, null,-1);
	}

	public long generatedKey(ResultSet rs) throws SQLException {
		// Reads the key from the first column of the row the result set is positioned on.
		return rs.getLong(1);
	}
	/**
	 * 执行SQL文，返回更新行数或生成的key
	 */
	public long executeInsertSql(boolean auto, String tblname, String pkfield, int pktype) throws SQLException {
		long ret = 0L;
		getConnection();
		if (ConfigDocument.isDebug()) System.out.println("SQL : "+sql);
		try {
			if(!auto) {
				statement = connection.prepareStatement(sql);
				bindValues(bindValues);
				ret = statement.executeUpdate();
			}else if (this.supportsIdentityColumns()) {
				// First strategy: the driver returns the keys itself, enabled per database by
				// configuration in init.
				if (this.getGeneratedKeysEnabled()) {
					statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
					bindValues(bindValues);
					statement.executeUpdate();
					ResultSet rs = statement.getGeneratedKeys();
					if (null != rs && rs.next()) {
						ret = this.generatedKey(rs);
					}
				} else if (this.supportsInsertSelectIdentity()) {
					// Second strategy: the dialect appends its own identity select to the insert;
					// the sql field is overwritten, so getSql afterwards returns the combined
					// text.
					sql = appendIdentitySelectToInsert(sql);
					if (ConfigDocument.isDebug())System.out.println("IDSQL : "+ sql);
					statement = connection.prepareStatement(sql);
					bindValues(bindValues);
					boolean isResult = statement.execute();
					if (!isResult) {
						// Skips update counts until a result set appears or the results run out.
						while (!statement.getMoreResults() && statement.getUpdateCount() != -1) {
						}
					}
					ResultSet rs = statement.getResultSet();
					if (null != rs && rs.next()) {
						ret = this.generatedKey(rs);
					}
				} else {
					// Third strategy: runs the insert, then a separate identity query on the same
					// connection.
					statement = connection.prepareStatement(sql);
					bindValues(bindValues);
					statement.executeUpdate();
					statement.close();
					statement = connection.prepareStatement(this.getIdentitySelectString(tblname, pkfield, pktype));
					ResultSet rs = statement.executeQuery();
					if (null != rs && rs.next()) {
						ret = this.generatedKey(rs);
					}
				}
			} else {
				// Without identity support the insert runs and 0 is returned.
				statement = connection.prepareStatement(sql);
				bindValues(bindValues);
				statement.execute();
			}
		} catch (SQLException e) {
			if(ConfigDocument.isDebug()) System.out.println("SQLException : "+e.getMessage());
			throw e;
		}finally{
			DBConnection.releaseConnection(null, statement,null);
			if(!inTransaction) releaseConnection();
		}
		return ret;
	}

	/**
	 * Sql文返回XML格式的数据
	 * @return Element 
	 * @throws SQLException
	 */
	public abstract Element executeQuerySql(int pageSize, int pageNum) throws SQLException;

	/**
	 * 返回结果集的Meta数据
	 */
	protected Element getMetaData(ResultSet rs) throws SQLException {
		// One field element per column, named by its lowercased label, in the form built by
		// XmlDocPkgUtil.
		Element metaData = new Element("Metadata");
		Element fields = new Element("Fields");
		metaData.addContent(fields);

		ResultSetMetaData rsmd = rs.getMetaData();
		int colCount = rsmd.getColumnCount();
			
		Element flde = null;
		for (int i = 0; i < colCount; i++) {
			
			String colName = rsmd.getColumnLabel(i + 1).toLowerCase();
			String colTypeName = rsmd.getColumnTypeName(i + 1);
			String colClassName = rsmd.getColumnClassName(i + 1);
			int scale = rsmd.getScale(i+1);
			int length = 0;
			try{
				// Drivers that cannot report precision leave the length at 0.
				length = rsmd.getPrecision(i+1);
			}catch(Exception e){	
			}
			
			flde = XmlDocPkgUtil.createFieldEle(colName, colTypeName, colClassName, length, scale);
			fields.addContent(flde);
		}
		return metaData;
	}

	/**
	 * 获取Sql执行结果（往XML里面填充数据）
	 */
	protected void putRecord(ResultSet rs, Element rcde) throws SQLException {

		// Writes one child element per column into rcde; every value ends up as text, and a null
		// column gives empty text.
		ResultSetMetaData rsmd = rs.getMetaData();
		int colCount = rsmd.getColumnCount();

		Element colde = null;
		String colName = null;
		Object obj = null;
		String colValue = null;
		
		// begin format double and datetime
		DecimalFormat df = new DecimalFormat("#0.##########"); 
		df.setGroupingUsed(false);
		
		SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// end
		for (int i = 0; i < colCount; i++) {
			colName = rsmd.getColumnLabel(i + 1).toLowerCase();
			//得到ResultSet里面指定列的对象
            obj = SqlTypes.getObject(rs, i + 1, rsmd.getColumnType(i + 1));
			if (null != obj) {
				// Strings are trimmed, which drops padding from fixed-width character columns.
				if(String.class.isAssignableFrom(obj.getClass())) {
					obj = ((String)obj).trim();
				} else if(byte[].class.isAssignableFrom(obj.getClass())){
					// Raw bytes go to CacheFactory and the element carries only the key: thread
					// text, column name with index, current millis and a sequence number.
					StringBuffer keyValue = new StringBuffer();
					keyValue.append(Thread.currentThread().toString());
					keyValue.append("-").append(colName).append(i).append("-");
					keyValue.append(System.currentTimeMillis()).append("-").append(this.getSeqnum());
					byte[] certinfo = (byte[]) obj;
					CacheFactory.put(keyValue.toString(), certinfo);
					obj = keyValue;
				} else if(InputStream.class.isAssignableFrom(obj.getClass())){
					// 读出流的全部字节，放入缓存，列值为缓存的key
					try{
						InputStream is = (InputStream) obj;
						int count = 0;
						int chunkSize = 8192;
						int chunkTmp = 0;
						byte[] tmp = new byte[chunkSize];
						int read;
						// Reads one byte at a time into a buffer that grows by 8192 each time a
						// chunk fills; 10000 bytes grow it to 16384, and it is then cut to exactly
						// 10000.
						while (-1 != (read = is.read())) {
							tmp[count] = (byte) read;
							chunkTmp++;
							count++;
							if( chunkTmp == chunkSize ){
								byte[] extendTmp = new byte[count+chunkSize];
								System.arraycopy(tmp,0,extendTmp,0,count);
								tmp = extendTmp;
								chunkTmp = 0;
							}
						}
						if( tmp.length > count) {
							int aimLength = count;
							byte[] cutTmp = new byte[aimLength];
							System.arraycopy(tmp,0,cutTmp,0,aimLength);
							tmp = cutTmp;
						}
						StringBuffer keyValue = new StringBuffer();
						keyValue.append(Thread.currentThread().toString());
						keyValue.append("-").append(colName).append(i).append("-");
						keyValue.append(System.currentTimeMillis()).append("-").append(this.getSeqnum());
						CacheFactory.put(keyValue.toString(), tmp);
						obj = keyValue;
						// The stream is closed only after a full read; any read or cache failure
						// leaves empty text.
						is.close();
					}catch(Exception e){
						obj = "";
					}
				} else if(Clob.class.isAssignableFrom(obj.getClass())) {
					try{
						Clob clob = (Clob) obj;
						// The whole text is read from position 1, the first character in JDBC's
						// 1-based numbering.
						obj = clob.getSubString(1, (int)clob.length());
					}catch(Exception e){
						obj = "";
					}
				} else if(Double.class.isAssignableFrom(obj.getClass())
						|| Float.class.isAssignableFrom(obj.getClass())
						|| Integer.class.isAssignableFrom(obj.getClass())
						|| BigDecimal.class.isAssignableFrom(obj.getClass())
						|| Long.class.isAssignableFrom(obj.getClass())) {
					try{
						obj = df.format(obj);
					} catch (Exception e) {
						obj = "";
					}
				} else if(Time.class.isAssignableFrom(obj.getClass())
						|| Date.class.isAssignableFrom(obj.getClass())
						|| Timestamp.class.isAssignableFrom(obj.getClass())) {
					try {
						obj = dfs.format(obj);
					} catch (Exception e) {
						obj = "";
					}
				} 
				
			} else {
				obj = "";
			}
			// A column with an empty label is named by position, for example "column3" for the
			// third column.
			if(null != colName && !"".equals(colName)) {
				colde = new Element(colName);
			} else {
				colde = new Element("column"+String.valueOf(i+1));
			}
			
			colValue = obj.toString();
			colde.setText(colValue);
			rcde.addContent(colde);
		}
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		// Clearing the bind values and dropping the prepared statement keeps values and statements
		// from an earlier SQL text from being reused.
		this.sql = sql;
		if(null != bindValues) this.bindValues.clear();
		this.statement = null;
	}
	
	public StoredProc getStoredProc() {
		return storedProc;
	}

	public void setStoredProc(StoredProc storedProc) {
		this.storedProc = storedProc;
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases the connection when the object is collected, covering dialects whose caller
		// never committed or rolled back.
		this.releaseConnection();
	}
	public String subStr(){
		// Base function names used when building SQL expressions; a dialect for another database
		// can return its own.
		return "substring";
	}
	public String len(){
		return "len";
	}
	public String isNull(){
		return "isnull";
	}
	public String charIndex(){
		return "charindex";
	}
	public abstract String getAllTablesSql();
	public abstract String getColumnsByTblSql();
	protected String[] getDataTypes(Hashtable dtmap){
		// Returns the map's keys, which are the type names the dialect knows.
		String[] dataTypes = new String[dtmap.size()];
		dtmap.keySet().toArray(dataTypes);
		return dataTypes;
	}
	protected String getJrafTypeByDataType(Hashtable dtmap, String datatype){
		DataTypeInfo dti = getDataTypeInfoByDataType(dtmap, datatype);
		if(null != dti) {
			return dti.jraftype;
		}
		return null;
	}
	/**
	 * Matches the key ignoring case, so "varchar" finds an entry keyed "VARCHAR"; returns null
	 * when nothing matches.
	 */
	protected DataTypeInfo getDataTypeInfoByDataType(Hashtable dtmap,String datatype){
		DataTypeInfo dti = null;
		Iterator it = dtmap.keySet().iterator();
		while(it.hasNext()){
			String key = (String)it.next();
			dti = (DataTypeInfo)dtmap.get(key);
			if(key.equalsIgnoreCase(datatype)){
				return dti;
			}
		}
		return null;
	}
	public String createTable(String tblowner, String tblname, List cols) {
		// Each column element is rendered by colString with defaults, for example "CREATE TABLE
		// dbo.t (a INT NOT NULL,b VARCHAR(20))".
		StringBuffer createTblStr = new StringBuffer("CREATE TABLE ");
		createTblStr.append(tblowner).append(".").append(tblname);
		createTblStr.append(" (");
		for(int i=0;i<cols.size();i++){
			StringBuffer alterColStr = new StringBuffer();
			Element colE = (Element)cols.get(i);
			alterColStr.append(colString(colE,true));
			createTblStr.append(alterColStr).append(",");
		}
		createTblStr = createTblStr.deleteCharAt(createTblStr.length()-1);
		createTblStr.append(")");
		return createTblStr.toString();
	}
	public String dropTable(String tblowner, String tblname){
		StringBuffer dropTblStr = new StringBuffer("DROP TABLE ");
		dropTblStr.append(tblowner).append(".").append(tblname);
		return dropTblStr.toString();
	}
	public String dropTableConstraint(String tblowner, String tblname, String cname){
		StringBuffer alterTblStr = new StringBuffer("ALTER TABLE ");
		alterTblStr.append(tblowner).append(".").append(tblname);
		alterTblStr.append(" DROP CONSTRAINT ");
		// With no constraint name given, the name falls back to "PK_" plus the table name.
		if(StringUtil.isEmpty(cname)){
			alterTblStr.append("PK_").append(tblname);
		}else{
			alterTblStr.append(cname);
		}
		return alterTblStr.toString();
	}
	public String alterTablePk(String tblowner, String tblname, String cname, List pkcols){
		// Owner dbo, table t, no name and columns a and b give "ALTER TABLE dbo.t ADD CONSTRAINT
		// PK_t PRIMARY KEY (a,b)".
		StringBuffer alterTblStr = new StringBuffer("ALTER TABLE ");
		alterTblStr.append(tblowner).append(".").append(tblname);
		alterTblStr.append(" ADD CONSTRAINT ");
		if(StringUtil.isEmpty(cname)){
			alterTblStr.append("PK_").append(tblname);
		}else{
			alterTblStr.append(cname);
		}
		alterTblStr.append(" PRIMARY KEY (");
		for(int i=0;i<pkcols.size();i++){
			String col = (String)pkcols.get(i);
			alterTblStr.append(col).append(",");
		}
		alterTblStr.deleteCharAt(alterTblStr.length()-1);
		alterTblStr.append(")");
		return alterTblStr.toString();
	}
	public String addColumn(String tblowner, String tblname, List cols){
		StringBuffer alterTblStr = new StringBuffer("ALTER TABLE ");
		// All columns follow a single ADD keyword, separated by commas, each with its default
		// clause.
		alterTblStr.append(tblowner).append(".").append(tblname).append(" ADD ");
		for(int i=0;i<cols.size();i++){
			Element coldocr = (Element) cols.get(i);
			alterTblStr.append(colString(coldocr,true)).append(",");
		}
		alterTblStr.deleteCharAt( alterTblStr.length()-1);
		return alterTblStr.toString();
	}
	public String midifyColumn(String tblowner, String tblname, Element coldocr){
		StringBuffer modifyTblStr = new StringBuffer("ALTER TABLE ");
		// Built with isUseDef false, so no DEFAULT clause is added.
		modifyTblStr.append(tblowner).append(".").append(tblname).append(" MODIFY ");
		modifyTblStr.append(colString(coldocr,false));
		return modifyTblStr.toString();
	}
	public String dropColumn(String tblowner, String tblname, String colname){
		StringBuffer dropColStr = new StringBuffer("ALTER TABLE ");
		dropColStr.append(tblowner).append(".").append(tblname).append(" DROP COLUMN ");
		dropColStr.append(colname);
		return dropColStr.toString();
	}
	public void renameColumn(){
		
	}
	/**
	 * A DECIMAL type with length and scale, width 10, scale 2 and allownull not "true" gives
	 * "amount DECIMAL(10,2) NOT NULL" before any default.
	 */
	protected String colString(Element coldocr,boolean isUseDef){
		StringBuffer columns = new StringBuffer();
		String colname = coldocr.getChildTextTrim("column_name");
		String datatype = coldocr.getChildTextTrim("data_type");
		String width = coldocr.getChildTextTrim("data_width");
		String sca = coldocr.getChildTextTrim("data_scale");
		String allowNull = coldocr.getChildTextTrim("allownull");
		String defaultv = coldocr.getChildTextTrim("data_default");
		
		columns.append(colname).append(" ").append(datatype);
		DataTypeInfo dti = getDataTypeInfoByDataType(datatype);
		if(null != dti) {
			if(dti.len) {
				columns.append("(").append(width);
				if(dti.scale && StringUtil.isNotEmpty(sca)){
					columns.append(",").append(sca);
				}
				columns.append(")");
			}
			// Only the exact text "true" allows nulls; a missing or empty allownull makes the
			// column NOT NULL.
			if(!"true".equals(allowNull)){
				columns.append(" NOT NULL");
			}
			// A default is written only when the type has a default value; an explicit default is
			// quoted when the type's default starts with a quote, and a NOT NULL column with no
			// explicit default takes the type's default.
			if(isUseDef  && null != dti.defaultVal){
				String tmp = null;
				if(StringUtil.isNotEmpty(defaultv)){
					if(StringUtil.isNotEmpty(dti.defaultVal) && '\''==dti.defaultVal.charAt(0)){
						tmp = "'" + defaultv + "'";
					}else{
						tmp = defaultv;
					}
				} else if(!"true".equals(allowNull)){
					tmp = dti.defaultVal;
				}
				if(StringUtil.isNotEmpty(tmp)) columns.append(" DEFAULT ").append(tmp);
			}
			return columns.toString();
		} else {
			// A type the dialect does not know stops DDL generation rather than writing an
			// unchecked type name.
			throw new IllegalStateException("Data Type "+datatype+" no definition.");
		}
	}
	public void addTableComment(String tblowner, String tblname, String comment) throws Exception{

    }
	public void addColumnComment(String tblowner, String tblname, String colname, String comment) throws Exception{

    }
	public void updateColumnComment(String tblowner, String tblname, String colname, String comment) throws Exception{

    }
	public abstract String[] getDataTypes();
	public abstract String getJrafTypeByDataType(String datatype);
	public abstract DataTypeInfo getDataTypeInfoByDataType(String datatype);
	/**
	 * With these defaults, executeInsertSql with auto runs a plain execute and returns 0.
	 */
	public boolean supportsIdentityColumns() {
		return false;
	}

	public boolean supportsSequences() {
		return false;
	}

	public boolean supportsInsertSelectIdentity() {
		return false;
	}

	public boolean getGeneratedKeysEnabled() {
		return generatedKeysEnabled;
	}

	public String getIdentityInsertString() {
		return null;
	}

	public String appendIdentitySelectToInsert(String insertString) {
		return insertString;
	}

	public String getSequenceNextValString(String sequenceName) {
		return null;
	}

	public String getSelectSequenceNextValString(String sequenceName) {
		return null;
	}

	public String getIdentitySelectString(String table, String column, int type) {
		// The table, column and type are ignored here, so the result is whatever the no-argument
		// form returns.
		return getIdentitySelectString();
	}
	
	protected String getIdentitySelectString(){
		return null;
	}
	
	public void setLimitCount(int lc) {
		limitCount = lc;
	}
	
	protected int getSeqnum() {
		// Returns the current value and then increments it, wrapping back to 0 once it passes
		// 100000, so values run from 0 to 100000.
		if(100000 < seqnum) seqnum = 0;
		return seqnum++;
	}
	
}
