/*
 * Implements the DB2 dialect: XML query results with optional paging, DB2 function names, identity
 * and sequence SQL, and a static table mapping DB2 column types to DataTypeInfo. executeQuerySql
 * takes a connection lazily and builds a "Data" element whose PageInfo children are filled only
 * after the query runs. It either pages, using a count query plus a rownumber() window, or returns
 * every row. The connection is released at the end unless the dialect is inside a transaction.
 */
package cn.welnetor.jraf.dialect;

import cn.welnetor.jraf.db.ConnectionDispenser;
import cn.welnetor.jraf.db.DBConnection;
import cn.welnetor.jraf.util.ConfigDocument;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.jdom.Element;

public final class DB2Dialect extends Dialect {

	/**
	 * Shared by all instances and filled once in the static block; keys are the upper-case DB2
	 * type names used by the lookup helpers below.
	 */
	private static Hashtable dataTypes = new Hashtable();
	
	static {
		// Each entry gives the type name, the JRAF type, whether length and scale are shown, and
		// the default text; for example, CHAR defaults to two quotes while DATE has none.
		dataTypes.put("CHAR", new DataTypeInfo("CHAR", "String", true, false, "''"));
		dataTypes.put("DATE", new DataTypeInfo("DATE", "Timestamp", false, false, null));
		dataTypes.put("NUMERIC", new DataTypeInfo("NUMERIC", "double", true, true, ""));
		dataTypes.put("TIMESTAMP",new DataTypeInfo("TIMESTAMP", "Timestamp", false, false, null));
		dataTypes.put("VARCHAR",new DataTypeInfo("VARCHAR", "String", true, false, "''"));
		dataTypes.put("BLOB", new DataTypeInfo("BLOB", "file", false, false, null));
		dataTypes.put("CLOB", new DataTypeInfo("CLOB", "String", false, false, null));
	}
	
	public DB2Dialect() {
		super();
	}
	
	public DB2Dialect(String database,boolean newTransaction) {
		super(database, newTransaction);
	}
	
	public Element executeQuerySql(int pageSize, int pageNo) throws SQLException {

	    // The connection is fetched on first use and kept in the field, so later calls in a
	    // transaction reuse it.
	    if (null == connection) {
	        connection = ConnectionDispenser.getConnection(database,newTransaction);
	    }

	    if (ConfigDocument.isDebug()) {
	        System.out.println("SQL : " + this.sql);
	    }

	    ResultSet rs = null;

	    Element root = new Element("Data");
	    Element elmtPageInfo = new Element("PageInfo");
	    root.addContent(elmtPageInfo);

		int recordCount = 0;
		int pageCount = 1;

	    // The PageInfo children are added now to fix their order, but they get their text only at
	    // the end, after pageNo has been clamped.
	    Element eRC = new Element("RecordCount");
	    elmtPageInfo.addContent(eRC);
	    Element ePC = new Element("PageCount");
	    elmtPageInfo.addContent(ePC);
	    Element ePS = new Element("PageSize");
	    elmtPageInfo.addContent(ePS);
	    Element ePN = new Element("PageNo");
	    elmtPageInfo.addContent(ePN);

	    if (ConfigDocument.isDebug()) {
	        Element eSql = new Element("SQL");
	        eSql.setText(this.sql);
	        elmtPageInfo.addContent(eSql);
	    }

	    Object o;

	    // Page numbers below 1 are treated as the first page.
	    if (pageNo < 1) {
	        pageNo = 1;
	    }

	    try {
	    if (pageSize > 0) {

	        String sqlTmp = this.sql;
	        // Only an ORDER BY found after the start of the SQL is split off; the count query runs
	        // on the part before it, while the page query still uses the full SQL.
	        int orderByIndex = this.sql.toLowerCase().lastIndexOf("order by");
	        StringBuffer orderBy = new StringBuffer();
	        if (orderByIndex > 0) {
	            sqlTmp = this.sql.substring(0, orderByIndex);
	            String orderByClause = this.sql.substring(orderByIndex);
	            // 去掉排序字段的表别名前缀，供 rownumber() over(...) 使用
	            StringBuffer token = new StringBuffer();
	            // Drops table-alias prefixes from the ordering columns: a dot clears the pending
	            // token, and a space or comma flushes it, so "order by t.name desc, t.id" becomes
	            // "order by name desc, id".
	            for (int idx = 0; idx < orderByClause.length(); idx++) {
	                char ch = orderByClause.charAt(idx);
	                if (ch != ' ' && ch != ',') {
	                    if (ch == '.') {
	                        token.delete(0, token.length());
	                    } else {
	                        token.append(ch);
	                    }
	                } else {
	                    orderBy.append(token).append(ch);
	                    token.delete(0, token.length());
	                }
	            }
	            if (token.length() > 0) {
	                orderBy.append(token);
	            }
	        }

	        if (ConfigDocument.isDebug()) {
	            System.out.println("sqltmp : " + sqlTmp);
	        }

	        // get record count
	        try {
	            // Bind values are applied to each newly prepared statement, because the count and
	            // page queries are separate statements.
	            StringBuffer countSql = new StringBuffer().append("select count(*) from ( ").append(sqlTmp).append(" )");
	            statement = this.connection.prepareStatement(countSql.toString(),ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
	            this.bindValues(this.bindValues);
	            rs = statement.executeQuery();
	            if (rs.next()) {
	                recordCount = rs.getInt(1);
	            }
	            statement.close();
	            rs.close();
	        } finally {
	            DBConnection.releaseConnection(null, statement, rs);
	        }

	        // Ceiling division: 45 records with pageSize 10 give 5 pages.
	        pageCount = (recordCount + pageSize - 1) / pageSize;

	        // With no records, pageCount stays 0 and pageNo becomes 1; a pageNo past the end, such
	        // as 7 of 5, is pulled back to the last page.
	        if (pageCount == 0) {
	            pageNo = 1;
	        } else if (pageNo > pageCount) {
	            pageNo = pageCount;
	        }

	        try {

	            StringBuffer sb = new StringBuffer("");
	            sb.append("select * from ( select row_.*, rownumber() over(");
	            sb.append(orderBy);
	            sb.append(") as rownum_ from (");
	            sb.append(this.sql);
	            sb.append(") row_ where rownum <= ");
	            // The bounds come from the clamped page: pageNo 5 and pageSize 10 give an upper
	            // bound of 50 and a lower bound of 40, which selects rows 41 to 50.
	            sb.append((pageNo * pageSize));
	            sb.append(") where rownum_ > ");
	            sb.append((pageNo - 1) * pageSize);

	            statement = this.connection.prepareStatement(sb.toString(),ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
	            this.bindValues(this.bindValues);

	            rs = statement.executeQuery();

	            // meta data
	            root.addContent(getMetaData(rs));

	            Element eRecord;
	            while (rs.next()) {
	                eRecord = new Element("Record");
	    			putRecord(rs,eRecord);
	                root.addContent(eRecord);
	            }
	        } catch (SQLException e) {
	            if (ConfigDocument.isDebug()) {
	                System.out.println("SQLException : " + e.getMessage());
	            }

	            throw e;
	        } finally {
	        	DBConnection.releaseConnection(null, statement, rs);
	        }

	    // pageSize <= 0  查询所有
	    } else {
	        pageCount = 1;
	        pageNo = 1;

	        try {
	            statement = this.connection.prepareStatement(this.sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
	                                         ResultSet.CONCUR_READ_ONLY) ;
	            this.bindValues(this.bindValues);
	            // Without paging, every row is read and counted in the loop, and the page info
	            // reports one page at page 1 with the pageSize as given.
	            statement.setFetchSize(200);
	            rs = statement.executeQuery();
	            // meta data
	            root.addContent(getMetaData(rs));
	            Element eRecord;
	            while (rs.next()) {
	                eRecord = new Element("Record");
	    			putRecord(rs,eRecord);
	                root.addContent(eRecord);
	            	recordCount++;
	            }
	        } catch (SQLException e) {
	            if (ConfigDocument.isDebug()) {
	                System.out.println("SQLException : " + e.getMessage());
	            }

	            throw e;
	        } finally {
	        	DBConnection.releaseConnection(null, statement, rs);
	        }
	    }
	    } finally {
		// Inside a transaction the connection stays open for the following statements; otherwise
		// it is released even when the query throws.
		if ( !inTransaction )
		        releaseConnection();
	    }

	    eRC.setText(String.valueOf(recordCount));
	    ePC.setText(String.valueOf(pageCount));
	    ePS.setText(String.valueOf(pageSize));
	    ePN.setText(String.valueOf(pageNo));

	    return root;
	}
	
	/**
	 * 获取截字串函数名称
	 *
	 * @return 截字串函数名称
	 */
	public String subStr() {
		return "substr";
	}

	/**
	 * 获取字串长度函数名称
	 *
	 * @return 字串长度函数名称
	 */
	public String len() {
		return "length";
	}

	/**
	 * 非空处理函数
	 *
	 * @return 非空处理函数名称
	 */
	public String isNull() {

		return "coalesce";
	}

	/**
	 * 获取查找字符串位置函数名称
	 *
	 * @return 查找字符串位置函数名称
	 */
	public String charIndex() {

		return "posstr";
	}
	
	/**
	 * 获取查询所有表的SQL
	 *
	 * @return 查询所有表的SQL，此方言返回null
	 */
	public String getAllTablesSql() {

		return null;
	}

	/**
	 * 获取查询某表的所有字段SQL
	 *
	 * @return 查询某表的所有字段SQL，此方言返回null
	 */
	public String getColumnsByTblSql() {

		return null;
	}
	
	public String[] getDataTypes() {
		return getDataTypes(dataTypes);
	}

	public String getJrafTypeByDataType(String datatype) {

		return getJrafTypeByDataType(dataTypes, datatype);
	}

	public DataTypeInfo getDataTypeInfoByDataType(String datatype) {

		return getDataTypeInfoByDataType(dataTypes, datatype);
	}
	
	
	public boolean supportsIdentityColumns() {
		return true;
	}

	/**
	 * Identity values are read back with identity_val_local() and inserted with the keyword
	 * default.
	 */
	protected String getIdentitySelectString() {
		return "values identity_val_local()";
	}
	
	public String getIdentityInsertString() {
		return "default";
	}
	
	public boolean supportsSequences() {
		return true;
	}
	
	/**
	 * For example, sequence "seq_a" gives "values nextval for seq_a".
	 */
	public String getSequenceNextValString(String sequenceName) {
		return "values nextval for " + sequenceName;
	}
}
