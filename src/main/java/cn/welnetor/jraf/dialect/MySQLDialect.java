/*
 * Adapts the shared dialect base to MySQL: it runs the SQL and bind values held in inherited
 * fields and returns the rows as a JDOM tree whose root Data element holds a PageInfo block, then
 * column metadata, then one Record per row. Paged queries first count the rows over a derived
 * table, then fetch one page with a LIMIT clause. Other methods supply MySQL function names,
 * information_schema catalogue queries, column and table comment syntax, and the identity lookup.
 * Callers set the SQL and bind values before executing; the connection is taken lazily and
 * released afterwards unless a transaction is open.
 */
package cn.welnetor.jraf.dialect;

import cn.welnetor.jraf.db.ConnectionDispenser;
import cn.welnetor.jraf.db.DBConnection;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.StringUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.jdom.Element;

/**
 * <p/>
 * Description: mysql数据库方言类<br>
 * 包含 : mysql 数据库专用的带翻页的SQL<br>
 * </p>
 *
 *
 */
public final class MySQLDialect extends Dialect {

    /**
     * Type table keyed by the upper-case MySQL type name and shared by every instance; the type
     * lookups below pass it to the base-class helpers.
     */
    private static Hashtable dataTypes = new Hashtable();

    static {
        dataTypes.put("CHAR", new DataTypeInfo("CHAR", "String", true, false, "''"));
        dataTypes.put("DATE", new DataTypeInfo("DATE", "Timestamp", false, false, null));
        dataTypes.put("DATETIME", new DataTypeInfo("DATETIME", "Timestamp", false, false, null));
        dataTypes.put("BIGINT", new DataTypeInfo("BIGINT", "long", true, false, ""));
        dataTypes.put("INT", new DataTypeInfo("INT", "long", true, false, ""));
        dataTypes.put("DECIMAL", new DataTypeInfo("DECIMAL", "double", true, true, ""));
        dataTypes.put("TIMESTAMP", new DataTypeInfo("TIMESTAMP", "Timestamp", false, false, null));
        dataTypes.put("VARCHAR", new DataTypeInfo("VARCHAR", "String", true, false, "''"));
        dataTypes.put("BLOB", new DataTypeInfo("BLOB", "file", false, false, null));
        dataTypes.put("TEXT", new DataTypeInfo("TEXT", "String", false, false, null));
    }

    public MySQLDialect() {
        super();
    }

    /**
     * Passes the database name and transaction flag to the base class; the connection is opened
     * later, on the first query.
     */
    public MySQLDialect(String database, boolean newTransaction) {
        super(database, newTransaction);
    }


    /**
     * 查询SQL执行方法，主要用于查询语句的执行，如果需要翻页显示可以按需要进行翻页处理。
     * @param pageSize 每页显示的记录条数
     * @param pageNo  当前页码
     * @return  Element类型的XML结构
     */
    @Override
    public Element executeQuerySql(int pageSize, int pageNo)
            throws SQLException {
        // Gets the connection on first use, so a dialect already bound to a transaction reuses its
        // own connection.
        if (null == connection) {
            connection = ConnectionDispenser.getConnection(database, newTransaction);
        }
        if (ConfigDocument.isDebug()) {
            System.out.println("SQL : " + sql);
        }
        ResultSet resultset = null;
        // The PageInfo children are created empty here and filled in only after both queries
        // finish, because the page number may be clamped and the record count is not known until
        // then.
        Element rootEl = new Element("Data");
        Element pagerecord = new Element("PageInfo");
        rootEl.addContent(pagerecord);
        pagerecord.addContent(new Element("RecordCount"));
        pagerecord.addContent(new Element("PageCount"));
        pagerecord.addContent(new Element("PageSize"));
        pagerecord.addContent(new Element("PageNo"));
        if (ConfigDocument.isDebug()) {// 调试模式才在结果XML中加入查询SQL
            Element sqlEl = new Element("SQL");
            sqlEl.setText(sql);
            pagerecord.addContent(sqlEl);
        }
        StringBuffer orderByCol = null;
        int iresultcount = 0;
        int pagecount = 0;
        // Page numbers are 1-based; zero or a negative number is treated as the first page.
        if (pageNo < 1) {
            pageNo = 1;
        }
        try {
            if (pageSize > 0) {// 带翻页的查询
                String sqltmp = sql;
                // Takes the last "order by" (matched without regard to case) so that the count
                // query can run on the SQL without its trailing sort; a match at index 0 is not
                // stripped.
                int len = sql.toLowerCase().lastIndexOf("order by");
                orderByCol = new StringBuffer();// 生成order by字段
                if (len > 0) {
                    sqltmp = sql.substring(0, len);
                    String str = sql.substring(len);// order by xxx, yyy desc
                    StringBuffer col = new StringBuffer();
                    for (int i = 0; i < str.length(); i++) {
                        char ch = str.charAt(i);
                        switch (ch) {
                            case '.':
                                col.delete(0, col.length());
                                break;
                            case ' ':
                            case ',':
                                orderByCol.append(col).append(ch);
                                col.delete(0, col.length());
                                break;
                            default:
                                col.append(ch);
                        }
                    }

                    if (col.length() > 0) {
                        orderByCol.append(col);
                    }
                }
                if (ConfigDocument.isDebug()) {
                    System.out.println("sqltmp : " + sqltmp);
                }
                try {
                    // MySQL requires an alias on a derived table, so the count is wrapped as "(
                    // ... ) as cnttmp".
                    StringBuffer topsql = new StringBuffer("select count(*) from ")
                            .append("( ").append(sqltmp).append(" ) as cnttmp");

                    statement = connection.prepareStatement(topsql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
                    // Each prepared statement needs its own binding; the same bind list fits both
                    // queries because the LIMIT values are appended as literals rather than
                    // placeholders.
                    bindValues(this.bindValues);
                    resultset = statement.executeQuery();
                    if (resultset.next()) {
                        iresultcount = resultset.getInt(1);
                    }
                    statement.close();
                    resultset.close();
                } finally {
                    // Passing null for the connection closes only the statement and result set, so
                    // the connection stays open for the page query.
                    DBConnection.releaseConnection(null, statement, resultset);
                }

                // Ceiling division, e.g. 25 rows with pageSize 10 gives (25 + 9) / 10 = 3 pages.
                pagecount = (iresultcount + pageSize - 1) / pageSize;
                // With no rows the page stays 1 (offset 0), and a page number past the end is
                // clamped to the last page, so page 9 of 3 returns page 3.
                if (pagecount == 0) {
                    pageNo = 1;
                } else {
                    if (pageNo > pagecount) {
                        pageNo = pagecount;
                    }
                }

                try {
                    StringBuffer topsql = new StringBuffer("");

                    // LIMIT offset,count: page 3 of size 10 becomes "limit 20,10", returning rows
                    // 21 to 30, or only 21 to 25 when 25 rows exist.
                    topsql.append(sql).append(" limit ").append(pageSize * (pageNo - 1)).append(",").append(pageSize);

                    statement = connection.prepareStatement(topsql.toString(), ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
                    bindValues(this.bindValues);
                    resultset = statement.executeQuery();
                    // Column metadata is added before the Record elements, so readers find it
                    // ahead of the rows in document order.
                    rootEl.addContent(getMetaData(resultset));
                    while (resultset.next()) {
                        Element data = new Element("Record");
                        putRecord(resultset, data);
                        rootEl.addContent(data);
                    }
                } catch (SQLException sqlexe) {
                    if (ConfigDocument.isDebug()) {
                        System.out.println("SQLException : " + sqlexe.getMessage());
                    }
                    throw sqlexe;
                } finally {
                    DBConnection.releaseConnection(null, statement, resultset);
                }
            } else {// 不带翻页的查询
                // Unpaged queries report a single page, and the record count comes from counting
                // the rows as they are read, not from a separate count query.
                pagecount = 1;
                pageNo = 1;
                try {
                    statement = connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
                    bindValues(this.bindValues);
                    // Sets the driver's fetch size hint to 200 rows for the whole unpaged result
                    // set.
                    statement.setFetchSize(200);
                    resultset = statement.executeQuery();
                    rootEl.addContent(getMetaData(resultset));
                    while (resultset.next()) {
                        Element data = new Element("Record");
                        putRecord(resultset, data);
                        rootEl.addContent(data);
                        iresultcount++;
                    }
                } catch (SQLException sqlexe) {
                    if (ConfigDocument.isDebug()) {
                        System.out.println("SQLException : " + sqlexe.getMessage());
                    }
                    throw sqlexe;
                } finally {
                    DBConnection.releaseConnection(null, statement, resultset);
                }
            }
        } finally {
            // When no transaction is open, the connection is released even when a query throws;
            // inside a transaction it stays with this dialect.
            if (!inTransaction) {
                releaseConnection();
            }
        }

        // PageSize reports the value as passed, so an unpaged call shows its zero or negative size
        // next to PageCount 1.
        pagerecord.getChild("RecordCount").setText(String.valueOf(iresultcount));
        pagerecord.getChild("PageCount").setText(String.valueOf(pagecount));
        pagerecord.getChild("PageSize").setText(String.valueOf(pageSize));
        pagerecord.getChild("PageNo").setText(String.valueOf(pageNo));
        return rootEl;
    }

    /**
     * 获取子串相关函数 例：oracle:substr,sybase:substring
     */
    @Override
    public String subStr() {
        // MySQL's function name for extracting a substring, for callers that build portable SQL.
        return "substring";
    }

    /**
     * 获取字符串长度相关函数 例：oracle:length,sybase:len
     */
    @Override
    public String len() {
        // MySQL's function name for string length.
        return "length";
    }

    /**
     * 获取null值转换相关函数 例：oracle:nvl,sybase:isnull
     */
    @Override
    public String isNull() {
        // MySQL's function name for substituting a default when a value is null.
        return "ifnull";
    }

    /**
     * 获取子串位置相关函数 例：oracle:instr,sybase:charindex
     */
    @Override
    public String charIndex() {
        // MySQL's function name for finding the position of a substring.
        return "instr";
    }

    /*
     * (non-Javadoc)
     *
     * @see cn.welnetor.jraf.dialect.Dialect#getAllTablesSql()
     */
    @Override
    public String getAllTablesSql() {
        // Lists only base tables and leaves out views and the mysql and information_schema
        // schemas; the schema is returned under the alias owner, and the table comment under
        // table_desc.
        StringBuffer sql = new StringBuffer("select ");
        sql.append("t.table_schema as owner,")
                .append("t.table_name,")
                .append("t.table_comment as table_desc ")
                .append("FROM information_schema.TABLES t ")
                .append("where t.table_type='BASE TABLE' ")
                .append("and t.table_schema not in ('mysql','information_schema')")
                .append(" order by t.table_name");
        return sql.toString();
    }
    /*
     * (non-Javadoc)
     *
     * @see cn.welnetor.jraf.dialect.Dialect#getColumnsByTblSql()
     */
    @Override
    public String getColumnsByTblSql() {
        // Needs two bind values in this order: the table name, then the schema.
        StringBuffer sql = new StringBuffer("SELECT ");
        // data_width adds the character length and the numeric precision with nulls taken as 0, so
        // a VARCHAR(50) yields 50 and a DECIMAL(10,2) yields 10.
        sql.append("C.column_name as column_id,")
                .append("C.column_name,")
                .append("C.data_type,")
                .append("ifnull(C.CHARACTER_MAXIMUM_LENGTH,0)+ifnull(C.NUMERIC_PRECISION,0) as data_width,")
                .append("C.NUMERIC_SCALE as data_scale,")
                .append("case when 'YES'=C.is_nullable then 'true' else 'false' end as allownull,")
                .append("C.column_default as data_default,")
                .append("K.constraint_name,")
                .append("case when C.column_key='PRI' then 'true' else 'false' end as ispk,")
                .append("C.column_comment as column_desc ")
                .append("FROM information_schema.COLUMNS C left outer join ")
                .append("(select min(CONSTRAINT_NAME) as CONSTRAINT_NAME,TABLE_SCHEMA,TABLE_NAME,COLUMN_NAME from information_schema.KEY_COLUMN_USAGE group by TABLE_SCHEMA,TABLE_NAME,COLUMN_NAME) K ")
                .append("on C.table_schema=K.table_schema and C.table_name=K.table_name and C.column_name=K.column_name ")
        .append("where C.table_name=? and C.table_schema=?");
        return sql.toString();
    }
    /**
     * 创建用户表以及表注释的字段字符串（例如：test number(11) not null comment '测试'）
     * @param fldrec 字段描述
     * @param useDefault 是否带默认值
     * @return 字段定义字符串
     */
    @Override
    protected String colString(Element fldrec, boolean useDefault) {
        StringBuffer buff = new StringBuffer();
        // Appends a MySQL column comment to the base column definition, e.g. "name varchar(20)
        // comment '姓名'".
        buff.append(super.colString(fldrec, useDefault));
        // Backslashes are doubled before quotes are escaped; in the other order the backslash
        // added for each quote would be doubled too, e.g. it's must become it\'s, not it\\'s.
        String colDesc = StringUtil.replace(StringUtil.replace(fldrec.getChildTextTrim("column_desc"), "\\", "\\\\"), "'", "\\'");
        buff.append(" comment '").append(colDesc).append("'");
        return buff.toString();
    }

    /*
     * (non-Javadoc)
     *
     * @see cn.welnetor.jraf.dialect.Dialect#addTableComment(java.lang.String
     * , java.lang.String, java.lang.String)
     */
    @Override
    public void addTableComment(String owner, String tblname, String tbldesc) throws Exception {
        // Owner and table name are concatenated into the statement text, while the comment is
        // bound as a parameter, so quotes inside it need no escaping.
        StringBuffer sql = new StringBuffer("ALTER TABLE ").append(owner).append(".").append(tblname)
                .append(" COMMENT =");
        sql.append("?");
        ArrayList params = new ArrayList();
        params.add(tbldesc);
        // This replaces the dialect's current SQL and bind values before running, so any query
        // prepared earlier on this instance is overwritten.
        this.setSql(sql.toString());
        this.setBindValues(params);
        this.executeTransactionSql();
    }

    /*
     * (non-Javadoc)
     *
     * @see cn.welnetor.jraf.dialect.Dialect#updateColumnComment(java.lang
     * .String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    public void updateColumnComment(String owner, String tblname, String colname, String coldesc) throws Exception {
    }

    @Override
    public void addColumnComment(String owner, String tblname, String colname, String coldesc) throws Exception {

    }

    /*
     * (non-Javadoc)
     *
     * @see cn.welnetor.jraf.dialect.Dialect#getDataTypes()
     */
    @Override
    public String[] getDataTypes() {
        // Reports the type names held in the shared table.
        return getDataTypes(dataTypes);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * cn.welnetor.jraf.dialect.Dialect#getJrafTypeByDataType(java.lang.String)
     */
    @Override
    public String getJrafTypeByDataType(String datatype) {
        // Maps a MySQL type name to its framework type through the shared table, e.g. INT and
        // BIGINT both map to long.
        return getJrafTypeByDataType(dataTypes, datatype);
    }

    /*
     * (non-Javadoc)
     *
     * @see cn.welnetor.jraf.dialect.Dialect#getDataTypeInfoByDataType(java.
     * lang.String)
     */
    @Override
    public DataTypeInfo getDataTypeInfoByDataType(String datatype) {
        // Returns the full type entry for a name from the shared table.
        return getDataTypeInfoByDataType(dataTypes, datatype);
    }

    @Override
    public boolean supportsIdentityColumns() {
        // Reports that MySQL can generate keys for identity columns.
        return true;
    }

    @Override
    protected String getIdentitySelectString() {
        // last_insert_id() returns the last generated key for the current connection, so it must
        // run on the same connection as the insert.
        return "select last_insert_id()";
    }

}
