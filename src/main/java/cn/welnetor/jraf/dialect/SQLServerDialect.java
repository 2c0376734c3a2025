/*
 * Supplies SQL Server behaviour to the Dialect base class: a static map from column type names to
 * DataTypeInfo, query results turned into a JDOM "Data" tree with optional paging, catalog SQL for
 * tables and columns, ALTER COLUMN text, table and column descriptions kept as extended
 * properties, and identity lookup strings. executeQuerySql works on inherited state (connection,
 * sql, bindValues, statement, inTransaction). It opens a connection only when none is held, and
 * outside a transaction it releases that connection when it finishes. Each comment method builds a
 * StoredProc, installs it with setStoredProc and only then calls executeStoredProc.
 */
package cn.welnetor.jraf.dialect;

import cn.welnetor.jraf.db.ConnectionDispenser;
import cn.welnetor.jraf.db.DBConnection;
import cn.welnetor.jraf.db.StoredProc;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;

import org.jdom.Element;

/**
 * <p>
 * SQLServerDialect.java : SQLServer数据库方言对象
 * </p>
 */
public class SQLServerDialect extends Dialect {
	/**
	 * 数据项支持类型
	 */
	protected static Hashtable dataTypes = new Hashtable();

	/**
	 * 初始化数据类型配置
	 */
	static {
		// Keys are the type names the lookup methods receive. The map is filled once at class load
		// and shared by every instance.
		dataTypes.put("char", new DataTypeInfo("char", "String", true, false, "''"));
		dataTypes.put("datetime", new DataTypeInfo("datetime", "Timestamp", false, false, null));
		dataTypes.put("decimal", new DataTypeInfo("decimal", "double", true, true, ""));
		dataTypes.put("image", new DataTypeInfo("image", "file", false, false, null));
		dataTypes.put("numeric", new DataTypeInfo("numeric", "double", true, true, ""));
		dataTypes.put("text", new DataTypeInfo("text", "String", false, false, "''"));
		dataTypes.put("timestamp", new DataTypeInfo("timestamp", "Timestamp", false, false, null));
		dataTypes.put("varchar", new DataTypeInfo("varchar", "String", true, false, "''"));
	}

	public SQLServerDialect() {
		super();
	}

	public SQLServerDialect(String database, boolean newTransaction) {
		super(database, newTransaction);
	}

	/**
	 * 执行查询语句，返回查询结果的XML表示，并进行分页处理，参数指定分页大小和页号(从1开始)
	 */
	@Override
	public Element executeQuerySql(int pageSize, int pageNo) throws SQLException {
		// An existing connection, such as one held open by a transaction, is reused; a new one is
		// requested only when the field is null.
		if (null == connection) {
			connection = ConnectionDispenser.getConnection(database,
					newTransaction);
		}

		if (ConfigDocument.isDebug()) {
			System.out.println("SQL : " + sql);
		}

		ResultSet rs = null;
		// The result holds a Data root with PageInfo as its first child, then result-set metadata,
		// then one Record per row. PageInfo's counters are appended only after the query finishes.
		Element root = new Element("Data");
		Element pageInfo = new Element("PageInfo");
		root.addContent(pageInfo);
		if (ConfigDocument.isDebug()) {
			Element eTemp = new Element("SQL");
			eTemp.setText(sql);
			pageInfo.addContent(eTemp);
		}
		int recordCount, pageCount;

		recordCount = 0;
		pageCount = 0;

		// Page numbers are 1-based, so 0 or any negative value becomes the first page.
		if (pageNo < 1) {
			pageNo = 1;
		}
		// A positive pageSize selects paging; zero or a negative size returns every row as a
		// single page.
		if (pageSize > 0) {
			// 采用分页方式
			try {

				// A scroll-insensitive result set is required because the paging code jumps with
				// rs.last() and rs.absolute().
				statement = connection.prepareStatement(sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				bindValues(bindValues);
				statement.setFetchSize(pageSize);

				rs = statement.executeQuery();

				// 结果集元数据
				root.addContent(getMetaData(rs));

				// 最后一条记录，从而获得记录总条数
				if (rs.last()) {
					// On the last row, getRow() equals the total row count; if the result is
					// empty, last() returns false and the count stays 0.
					recordCount = rs.getRow();
				}
				// This is ceiling division. For example, 45 rows with pageSize 20 gives (45 + 19)
				// / 20 = 3 pages.
				pageCount = (recordCount + pageSize - 1) / pageSize;
				// 得到该SQL共有多少页记录

				// 得到的页号与总页数进行比较，不得超过最大页数，若超过则取最大页
				// 指定页号与总页数进行比较，页号从1开始
				if (pageCount == 0) {
					// With no rows, the page number is fixed at 1 so the reported PageNo stays
					// valid.
					pageNo = 1; // 指定页码为1
				} else if (pageNo > pageCount) {
					// A requested page past the end is moved to the last page. For example, asking
					// for page 7 of 3 gives page 3.
					pageNo = pageCount; // 得到的页号大于总页数，将得到的总页数定为当前页号(最大页数)
				}
				boolean rsState;
				// This is the 1-based row where the page starts. For example, pageNo 3 with
				// pageSize 20 gives 20 * 2 + 1 = 41.
				int offset = pageSize * (pageNo - 1) + 1;
				int i = offset;
				// absolute() returns false when the offset lies beyond the rows, which happens for
				// an empty result, so no Record is added.
				rsState = rs.absolute(offset);
				if (rsState) {
					// The do-while emits the row at the offset first. It then continues while
					// next() succeeds and i stays within the page. With offset 41 and size 20,
					// rows 41 to 60 are emitted, and i reaches 61 to stop the loop.
					do {
						Element eRecord = new Element("Record");
						putRecord(rs, eRecord);
						root.addContent(eRecord);
						i++;
					} while (rs.next()
							&& (i <= pageSize * (pageNo - 1) + pageSize));
				}

			} catch (SQLException e) {
				if (ConfigDocument.isDebug()) {
					System.out.println("SQLException : " + e.getMessage());
				}
				// The exception is rethrown unchanged after the optional debug print, and the
				// finally block still closes resources.
				throw e;
			} finally {
				// The statement and result set are closed on success and on failure. The
				// connection is kept while inTransaction is true so later statements share it.
				DBConnection.releaseConnection(null, statement, rs);
				if (!inTransaction) {
					// 没有在事务中直接释放数据库连接
					releaseConnection();
				}
			}

		} else {
			// 不采用分页方式
			pageCount = 1;
			// Without paging, PageCount and PageNo are reported as 1 even when the query returns
			// no rows.
			pageNo = 1;
			try {
				statement = connection.prepareStatement(sql,
						ResultSet.TYPE_SCROLL_INSENSITIVE,
						ResultSet.CONCUR_READ_ONLY);
				bindValues(bindValues);
				// The fetch size is fixed at 200 here, because there is no page size to use as a
				// hint.
				statement.setFetchSize(200);
				rs = statement.executeQuery();

				// 结果集元数据
				root.addContent(getMetaData(rs));
				// 所有记录
				while (rs.next()) {
					Element eRecord = new Element("Record");
					putRecord(rs, eRecord);
					root.addContent(eRecord);
					// Here the record count is the number of rows actually read, not a separate
					// count query.
					recordCount++;
				}
			} catch (SQLException e) {
				if (ConfigDocument.isDebug()) {
					System.out.println("SQLException : " + e.getMessage());
				}
				throw e;
			} finally {
				DBConnection.releaseConnection(null, statement, rs);
				if (!inTransaction) {
					// 没有在事务中直接释放数据库连接
					releaseConnection();
				}
			}
		}
		// These elements come after the optional SQL element in PageInfo. PageSize echoes the
		// caller's value, which may be 0 or negative.
		Element eRecordCount = new Element("RecordCount");
		eRecordCount.setText(String.valueOf(recordCount));
		pageInfo.addContent(eRecordCount);
		Element ePageCount = new Element("PageCount");
		ePageCount.setText(String.valueOf(pageCount));
		pageInfo.addContent(ePageCount);
		Element ePageSize = new Element("PageSize");
		ePageSize.setText(String.valueOf(pageSize));
		pageInfo.addContent(ePageSize);
		Element ePageNo = new Element("PageNo");
		ePageNo.setText(String.valueOf(pageNo));
		pageInfo.addContent(ePageNo);
		return root;
	}

	/**
	 * 获取数据类型声明数组
	 */
	@Override
	public String[] getDataTypes() {
		return getDataTypes(dataTypes);
	}

	/**
	 * 根据数据类型获取JRAF数据类型
	 */
	@Override
	public String getJrafTypeByDataType(String datatype) {
		return getJrafTypeByDataType(dataTypes, datatype);
	}

	/**
	 * 根据数据类型获取声明信息JAVA对象
	 */
	@Override
	public DataTypeInfo getDataTypeInfoByDataType(String datatype) {
		return getDataTypeInfoByDataType(dataTypes, datatype);
	}

	/**
	 * 获取所有数据表名称信息的SQL语句
	 */
	@Override
	public String getAllTablesSql() {
		StringBuffer result = new StringBuffer();
		// Selects user tables (xtype 'U') except the two listed names, ordered by name. The left
		// join to sysproperties with smallid 0 attaches the table-level MS_Description, so tables
		// without a description still appear with null desc columns.
		result.append("select ").append("o.name as table_name,").append(
				"u.name as owner,").append("p.name as desc_name,").append(
				"cast(p.value as varchar(8000)) as table_desc ").append(
				"from sysobjects o ").append(
				"join sysusers u on o.uid=u.uid ").append(
				"left join sysproperties p on o.id=p.id and 0=p.smallid and p.name='MS_Description' ").append(
				"where o.xtype='U' and o.name not in ('sysdiagrams','dtproperties')").append(" order by o.name");
		return result.toString();
	}

	/**
	 * 获得指定数据表的字段信息，要求用户实现的SQL，返回一个字段定义数据集playloads/Data/Record <br>
	 * 格式要求：<br>
	 * column_id数字，字段序号 column_name 字符串，字段名称 data_type 字符串，数据类型 <br>
	 * data_width 整型，数据宽度 data_scale 整型，小数位 allownull 逻辑型，是否允许为空 <br>
	 * data_default 字符串，缺省值 ispk 逻辑型，是否主键 constraint_name 字符串，外键名称
	 */
	@Override
	public String getColumnsByTblSql() {
		StringBuffer result = new StringBuffer();
		// data_width takes numeric_precision when present and otherwise the character length.
		// allownull and ispk come back as the strings 'true' and 'false'. A column in several
		// constraints yields one row per constraint. The two placeholders are table name, then
		// schema.
		result.append("SELECT ").append("a.column_name as column_id,").append(
				"a.column_name,").append("a.data_type,").append(
				"case when a.numeric_precision is null then a.character_maximum_length else a.numeric_precision end as data_width,").append(
				"a.numeric_scale as data_scale,").append(
				"case when 'YES'=a.is_nullable then 'true' else 'false' end as allownull,").append(
				"a.column_default as data_default,").append(
				"b.constraint_name,").append(
				"case when b.constraint_type='PRIMARY KEY' then 'true' else 'false' end as ispk,").append(
				"ui.desc_name,").append("ui.column_desc ").append(
				"from information_schema.columns a left outer join ").append(
				"(select con.constraint_name,con.constraint_type,").append(
				"con.table_schema,con.table_name,col.column_name ").append(
				"from information_schema.table_constraints con,information_schema.constraint_column_usage col ").append(
				"where con.constraint_name = col.constraint_name ").append(
				"and con.table_name=col.table_name ").append(
				"and con.table_schema=col.table_schema ").append(") b ").append(
				"on b.table_schema=a.table_schema and b.table_name=a.table_name and b.column_name=a.column_name ").append(
				"left join (select ").append("o.name as table_name,").append(
				"u.name as owner,").append("c.name as column_name,").append(
				"p.name as desc_name,").append(
				"cast(p.value as varchar(8000)) as column_desc ").append(
				"from sysobjects o,").append("syscolumns c,").append(
				"sysproperties p,").append("sysusers u ").append(
				"where o.uid=u.uid and o.id=c.id and c.id=p.id and c.colid=p.smallid and p.name='MS_Description') ui ").append(
				"on a.table_name=ui.table_name and a.table_schema=ui.owner and a.column_name=ui.column_name ").append(
				"where a.table_name=? and a.table_schema=?");
		return result.toString();
	}

	/**
	 * 修改字段属性的SQL语句，根据fldrec的值修改指定字段的值，包括改名等
	 */
	@Override
	public String midifyColumn(String owner, String tblname, Element fldrec) {
		StringBuffer sql = new StringBuffer();
		// The owner and table name are concatenated directly into the statement text; the column
		// clause comes from colString.
		sql.append("ALTER TABLE ").append(owner).append(".").append(tblname)
				.append(" ALTER COLUMN ").append(colString(fldrec, false));
		return sql.toString();
	}

	/**
	 * 添加数据表相应的备注信息
	 */
	@Override
	public void addTableComment(String owner, String tblname, String tblcomm)
			throws Exception {
		// Passing a null column name makes getCommentProc stop at the TABLE level, so the
		// description attaches to the table itself.
		StoredProc proc = getCommentProc("add", owner, tblname, null, tblcomm);
		setStoredProc(proc);
		executeStoredProc();
	}

	/**
	 * 添加字段相应的备注信息
	 */
	@Override
	public void addColumnComment(String owner, String tblname, String colname,
			String comment) throws Exception {
		StoredProc proc = getCommentProc("add", owner, tblname, colname,
				comment);
		setStoredProc(proc);
		executeStoredProc();
	}

	/**
	 * This uses the update procedure, so it expects the column's description property to already
	 * exist.
	 */
	@Override
	public void updateColumnComment(String owner, String tblname,
			String colname, String comment) throws Exception {
		StoredProc proc = getCommentProc("update", owner, tblname, colname,
				comment);
		setStoredProc(proc);
		executeStoredProc();
	}

	/**
	 * Any act other than "add" selects the update procedure. Parameters 1 to 6 name the property
	 * and its value, then USER/owner and TABLE/tblname. COLUMN/colname is added as parameters 7
	 * and 8 only when colname is non-empty.
	 */
	protected StoredProc getCommentProc(String act, String owner,
			String tblname, String colname, String comment) {
		StoredProc proc = new StoredProc();
		if ("add".equals(act)) {
			proc.setName("sp_addextendedproperty");
		} else {
			proc.setName("sp_updateextendedproperty");
		}
		proc.addInParam(Types.VARCHAR, "MS_Description", 1);
		proc.addInParam(Types.VARCHAR, comment, 2);
		proc.addInParam(Types.VARCHAR, "USER", 3);
		proc.addInParam(Types.VARCHAR, owner, 4);
		proc.addInParam(Types.VARCHAR, "TABLE", 5);
		proc.addInParam(Types.VARCHAR, tblname, 6);
		if (StringUtil.isNotEmpty(colname)) {
			proc.addInParam(Types.VARCHAR, "COLUMN", 7);
			proc.addInParam(Types.VARCHAR, colname, 8);
		}
		return proc;
	}

	/**
	 * 是否支持identity列
	 */
	@Override
	public boolean supportsIdentityColumns() {
		return true;
	}

	/**
	 * 获取identity列值的SQL语句
	 */
	@Override
	public String getIdentitySelectString(String table, String column, int type) {
		// The table, column and type arguments are ignored; every call returns the same query.
		return getIdentitySelectString();
	}

	@Override
	protected String getIdentitySelectString() {
		return "select @@identity";
	}

	/**
	 * 是否支持insert语句 select
	 */
	@Override
	public boolean supportsInsertSelectIdentity() {
		return true;
	}

	/**
	 * 追加获取insert语句
	 */
	@Override
	public String appendIdentitySelectToInsert(String insertSQL) {
		// scope_identity() is appended with a space so it runs in the same batch as the insert.
		return insertSQL + " select scope_identity()";
	}
}
