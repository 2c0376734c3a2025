/*
 * Supplies Sybase behaviour to the Dialect base class, using the same type map, catalog SQL and
 * identity strings as the other dialects, but with different paging. A paged query first counts
 * rows by wrapping the SQL in a count(*) derived table. If the last row of the requested page is
 * beyond the configured sybase.tmpcount limit, rows are copied into the temp table #querytmpt with
 * an IDENTITY query_id and the page is read from there. Otherwise the query is capped with
 * setMaxRows and scrolled to the page start. executeQuerySql shares connection, statement and
 * transaction state with the base class.
 */
package cn.welnetor.jraf.dialect;

import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.db.ConnectionDispenser;
import cn.welnetor.jraf.db.DBConnection;
import cn.welnetor.jraf.util.ConfigDocument;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;

import org.jdom.Element;

/**
 * <p>SybaseDialect.java : Sybase数据库方言</p>
 */
public final class SybaseDialect extends Dialect
{
  /**
   * 数据项支持类型，保存在此Hashtable中
   */
  private static Hashtable dataTypes = new Hashtable();
  /**
   * Read once from the sybase.tmpcount system property when the class loads, and parsed as an
   * integer on every paged query.
   */
  private static String tmpCountLimit;

  /**
   * 初始化数据类型配置
   */
  static{
    dataTypes.put("char", new DataTypeInfo("char", "String", true, false, "''"));
	dataTypes.put("datetime", new DataTypeInfo("datetime", "Timestamp", false, false, null));
	dataTypes.put("decimal", new DataTypeInfo("decimal", "double", true, true, ""));
	dataTypes.put("image", new DataTypeInfo("image", "file", false, false, null));
	dataTypes.put("numeric", new DataTypeInfo("numeric", "double", true, true, ""));
	// Unlike char and varchar, text is registered with a null default here.
	dataTypes.put("text", new DataTypeInfo("text", "String", false, false, null));
	dataTypes.put("timestamp", new DataTypeInfo("timestamp", "Timestamp", false, false, null));
	dataTypes.put("varchar", new DataTypeInfo("varchar", "String", true, false, "''"));
	
	tmpCountLimit = (String)(WelneTorConfig.getSysConfiguration().getProperty("sybase.tmpcount"));
  }

  public SybaseDialect()
  {
	super();
  }

  public SybaseDialect(String database, boolean newTransaction)
  {
	super(database, newTransaction);
  }

  /** 
   * 执行查询语句，返回查询结果的XML表示，并进行分页处理，参数指定分页大小和页号(从1开始)
   */
  @Override
  public Element executeQuerySql(int pageSize, int pageNo) throws SQLException
  {
	if (null == connection){
	  connection = ConnectionDispenser.getConnection(database, newTransaction);
	}
	
	if ( ConfigDocument.isDebug() ){
	  System.out.println("SQL : " + sql);
	}
	ResultSet rs = null;
	Element root = new Element("Data");
	Element pageInfo = new Element("PageInfo");
	root.addContent(pageInfo);
	  // Placeholders are added up front and filled by getChild at the end. This keeps the four
	  // counters ahead of the SQL element whichever branch runs.
	  pageInfo.addContent(new Element("RecordCount"));
	  pageInfo.addContent(new Element("PageCount"));
	  pageInfo.addContent(new Element("PageSize"));
	  pageInfo.addContent(new Element("PageNo"));
	  if (ConfigDocument.isDebug())
	  {
	    Element eTemp = new Element("SQL");
	    eTemp.setText(sql);
	    pageInfo.addContent(eTemp);
	  }
    int recordCount,pageCount;
    
    recordCount = 0;
    pageCount = 0;
  
    if (pageNo < 1)
	{
    	pageNo = 1;
    }
	if (pageSize > 0)
	{
	  //采用分页方式
  	  String realSql = sql;
  	  // The SQL is split at its last "order by", ignoring case. realSql, without the ordering, can
  	  // then sit inside derived tables. pos must be above 0, so a string starting with "order by"
  	  // is not split.
  	  int pos = sql.toLowerCase().lastIndexOf("order by");
  	  String orderby = new String();
  	  StringBuffer cols = new StringBuffer();
  	  if(pos>0){
  		  realSql = sql.substring(0,pos);
  		  orderby = sql.substring(pos);
  		  
  		  // 去掉排序字段的表别名前缀
  		  StringBuffer colsb = new StringBuffer();
  		  // Characters gather into colsb. A '.' discards what was gathered, which is the alias,
  		  // and a space or comma flushes the token plus the separator into cols. For example,
  		  // "order by t.name, t.id desc" becomes "order by name, id desc".
  		  for(int i=0; i< orderby.length(); i++){
  			  char temp = orderby.charAt(i);
  			  if( temp != ' ' && temp != ','){
  				if( temp != '.' ){
 	  				colsb.append(temp);
  				}else{
  					colsb.delete(0, colsb.length());
  				}
  			  }else{
  				  cols.append(colsb).append(temp);
  				  colsb.delete(0, colsb.length());
  			  }
  		  }
  		  
  		  // The last token has no trailing separator, so it is flushed here.
  		  if(colsb.length()>0){
  			cols.append(colsb);
  		  }
  	  }
  	  
  	// The count runs over realSql as the derived table tmpqcount, because the ORDER BY has been
  	// removed from it.
  	String count_sql = new StringBuffer()
  	 .append("select count(*) from")
  	 .append(" ( ").append(realSql).append(" )")
  	 .append(" as tmpqcount")
  	 .toString();
  	  
  	try{
  		statement = connection.prepareStatement(count_sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
  		// The same bind values are applied to every statement built from realSql or sql, since the
  		// placeholders are identical.
  		bindValues(bindValues);
  		rs = statement.executeQuery();
  			if (rs.next() ) {
  				recordCount = rs.getInt(1);
  			}
  		 // On success the count statement and result set are closed here. On failure they are
  		 // released, along with the connection when no transaction is active, before rethrowing.
  		 statement.close();
  		 rs.close();
  	}catch(SQLException e){
  			e.printStackTrace();
  			DBConnection.releaseConnection(null,statement,rs);
  			if (!inTransaction) releaseConnection();
  			throw e;
  	}
  		
  	//得到该SQL共有多少页记录
  	pageCount = (recordCount+pageSize-1)/pageSize;
  	//得到的页号与总页数进行比较，不得超过最大页数，若超过则取最大页
  	//指定页号与总页数进行比较，页号从1开始
  	if (pageCount == 0) { 
  		// Pages are (recordCount + pageSize - 1) / pageSize, for example (45 + 19) / 20 = 3. An
  		// empty result keeps page 1, and a page past the end becomes the last page.
  		pageNo = 1; //指定页码为1
  	} else if (pageNo > pageCount) { 
  		pageNo = pageCount; //得到的页号大于总页数，将得到的总页数定为当前页号(最大页数)
  	}
    
      // This is the last row number of the requested page. For example, page 3 of size 20 gives
      // 60, which is compared with the temp-table threshold.
      int maxRow = pageSize * (pageNo - 1) + pageSize;
      if(maxRow> Integer.valueOf(tmpCountLimit).intValue()){
    	//所需行数超过配置的sybase.tmpcount时，采用临时表的形式
  		try{
  			
  			// SELECT INTO creates #querytmpt with an IDENTITY(10) query_id. The stripped ORDER BY
  			// is appended so that query_id numbers rows in sort order.
  			StringBuffer inttmpsql = new StringBuffer()
  			.append("select *")
  			.append(" ,query_id=IDENTITY(10) INTO #querytmpt FROM (")
  			.append(realSql)
  			.append(" ) as querytp")
  			.append(" ").append(cols.toString());	//按排序顺序生成query_id
  			statement = connection.prepareStatement(inttmpsql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
  			if (pageSize > 0)
  				statement.setMaxRows(pageSize * pageNo);
  			bindValues(bindValues);
  			statement.execute();
  			statement.close();
  		}catch(SQLException e){
  			e.printStackTrace();
  			DBConnection.releaseConnection(null,statement,null);
  			if (!inTransaction) releaseConnection();
  	       	throw e;
  		}
  		
  		try{
  			StringBuffer selectsql = new StringBuffer("");
  			if (pageSize > 0)
  			{	
  				// Rows are selected from the first row of the page. For example, page 3 of size 20
  				// gives query_id >= 41, re-sorted by the same column list.
  				selectsql.append("select * from #querytmpt where query_id>=").append(pageSize * (pageNo - 1) + 1);
  			}else{
  				selectsql.append("select * from #querytmpt");
  			}
  			selectsql.append(" ").append(cols.toString());
				statement = connection.prepareStatement(selectsql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);   				
				rs = statement.executeQuery();
				// 结果集元数据
				root.addContent(getMetaData(rs));

				while (rs.next() ) {
					Element eRecord = new Element("Record");
					putRecord(rs, eRecord);
					root.addContent(eRecord);
				}
  		} catch(SQLException e){
  			if (ConfigDocument.isDebug())
  			{
  				System.out.println("SQLException : " + e.getMessage());
  			}
  			throw e;
  		} finally {
  			// The temp table is dropped in finally, even after a failed read, so a later call on
  			// the same connection can create #querytmpt again. Drop errors are printed, not
  			// thrown.
  			DBConnection.releaseConnection(null,statement,rs); 
  			try{
  				StringBuffer dropsql = new StringBuffer("drop table #querytmpt");
	  			statement = connection.prepareStatement(dropsql.toString());
	  			statement.execute();				
		  		statement.close();
  			} catch(Exception e){
  				e.printStackTrace();
  			}
  			if (!inTransaction)
  			{
  				//没有在事务中直接释放数据库连接
  				releaseConnection();
  			}
  		}
  		
      }
      else{
        try
  	  	  {
		     // maxRows of pageSize * pageNo stops the result at the page's end, and
		     // absolute(offset) skips the earlier rows. For example, page 2 of size 10 reads rows
		     // 11 to 20.
		     statement = connection.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
  	       bindValues(bindValues);
  	       //设最大返回记录数为pagesize*pageNo
		     statement.setMaxRows(pageSize * pageNo);
		 
		     rs = statement.executeQuery();
  		 	  //结果集元数据
  		 	  root.addContent(getMetaData(rs));
  		 	  boolean rsState;
  		 
  		 	  int offset = pageSize * (pageNo - 1) + 1;
  		 	  // absolute() returns false when the offset is past the available rows, and then no
  		 	  // Record is added.
  		 	  rsState = rs.absolute(offset);
  		 	  if (rsState)
  		 	  {
  			    do
  			    {
  				   Element eRecord = new Element("Record");
  				   putRecord(rs, eRecord);
  				   root.addContent(eRecord);					
  			    } while (rs.next());
  		 	  }
  	  }
  	  catch (SQLException e)
  	  {
  	  	if (ConfigDocument.isDebug())
  	  	{
  	  		System.out.println("SQLException : " + e.getMessage());
  	  	}
  	  	throw e;
  	  }
  	  finally
  	  {
  		  DBConnection.releaseConnection(null,statement,rs); 
  		  if (!inTransaction)
  		  {
  		  	//没有在事务中直接释放数据库连接
  		  	releaseConnection();
  		  }
  	  }
      }
		}
		else
		{
		  //不采用分页方式
		  pageCount = 1;
		  // Without paging, PageCount and PageNo are 1 and the record count is the number of rows
		  // read.
		  pageNo = 1;
		  try
		  {
			statement = connection.prepareStatement(sql,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
			bindValues(bindValues);
			statement.setFetchSize(200); 
			rs = statement.executeQuery();
			
			// 结果集元数据
			root.addContent(getMetaData(rs));
			//所有记录
			while (rs.next())
			{
			  Element eRecord = new Element("Record");
			  putRecord(rs, eRecord);
			  root.addContent(eRecord);
			  recordCount++;
			}
		  }
		  catch (SQLException e)
		  {
			if (ConfigDocument.isDebug())
			{
			  System.out.println("SQLException : " + e.getMessage());
			}
			throw e;
		  }
		  finally
		  {
			DBConnection.releaseConnection(null,statement,rs); 
			if (!inTransaction)
			{
			  //没有在事务中直接释放数据库连接
			  releaseConnection();
			}
		  }
		}
		// The placeholders created at the start receive their final values here, after every
		// branch has finished.
		pageInfo.getChild("RecordCount").setText(String.valueOf(recordCount));
		pageInfo.getChild("PageCount").setText(String.valueOf(pageCount));
		pageInfo.getChild("PageSize").setText(String.valueOf(pageSize));
		pageInfo.getChild("PageNo").setText(String.valueOf(pageNo));
		return root;
  }

  /**
   * 获取数据类型声明数组
   */
  @Override
  public String[] getDataTypes()
  {
    return getDataTypes(dataTypes);
  }

  /**
   * 根据数据类型获取JRAF数据类型
   */
  @Override
  public String getJrafTypeByDataType(String datatype)
  {
    return getJrafTypeByDataType(dataTypes, datatype);
  }

  /**
   * 根据数据类型获取声明信息JAVA对象 
   */
  @Override
  public DataTypeInfo getDataTypeInfoByDataType(String datatype)
  {
   return getDataTypeInfoByDataType(dataTypes, datatype);
  }

  /**
   * 获取所有数据表名称信息的SQL语句
   */
  @Override
  public String getAllTablesSql()
  {
    // Returns owner and table name from information_schema.tables without any type filter or
    // description columns.
    String sql = "select table_schema as owner,table_name from information_schema.tables order by table_name";
    return sql;
  }
    
  /**
   * 获得指定数据表的字段信息，要求用户实现的SQL，返回一个字段定义数据集playloads/Data/Record <br>
   * 格式要求：<br>
   * column_id数字，字段序号 column_name 字符串，字段名称 data_type 字符串，数据类型 <br>
   * data_width 整型，数据宽度 data_scale 整型，小数位 allownull 逻辑型，是否允许为空 <br>
   * data_default 字符串，缺省值 ispk 逻辑型，是否主键 constraint_name 字符串，外键名称
   */
  @Override
  public String getColumnsByTblSql()
  {
	// Matches the other column query's output columns except for the description join, and takes
	// the same two placeholders: table name, then schema.
	StringBuffer result = new StringBuffer();
	result.append("SELECT ")
	.append("a.column_name as column_id,")
	.append("a.column_name,")
	.append("a.data_type,")
	.append("case when a.numeric_precision is null then a.character_maximum_length else a.numeric_precision end as data_width,")
	.append("a.numeric_scale as data_scale,")
	.append("case when 'YES'=a.is_nullable then 'true' else 'false' end as allownull,")
	.append("a.column_default as data_default,")
	.append("b.constraint_name,")
	.append("case when b.constraint_type='PRIMARY KEY' then 'true' else 'false' end as ispk ")
	.append("from information_schema.columns a left outer join ")
	.append("(select con.constraint_name,con.constraint_type,")
	.append("con.table_schema,con.table_name,col.column_name ")
	.append("from information_schema.table_constraints con,information_schema.constraint_column_usage col ")
	.append("where con.constraint_name = col.constraint_name ")
	.append("and con.table_name=col.table_name ")
	.append("and con.table_schema=col.table_schema ")
	.append(") b ")
	.append("on b.table_schema=a.table_schema and b.table_name=a.table_name and b.column_name=a.column_name ")
	.append("where a.table_name=? and a.table_schema=?");
	return result.toString();
  }
  
  /**
   * 是否支持identity列
   */
  @Override
  public boolean supportsIdentityColumns()
  {
	return true;
  }

  /**
   * 获取identity列值的SQL语句
   */
  @Override
  public String getIdentitySelectString(String table, String column, int type)
  {
	return getIdentitySelectString();
  }
  
  @Override
  protected String getIdentitySelectString()
  {
	return "select @@identity";
  }
  
  /**
   * 是否支持insert语句 select
   */
  @Override
  public boolean supportsInsertSelectIdentity()
  {
	return true;
  }

  /**
   * 追加获取insert语句
   */
  @Override
  public String appendIdentitySelectToInsert(String insertSQL)
  {
    // @@identity is appended on a new line so it runs in the same batch as the insert.
    return insertSQL + "\nselect @@identity";
  }
  
}
