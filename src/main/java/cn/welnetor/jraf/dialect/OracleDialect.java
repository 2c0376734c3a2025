/*
 * Generates and runs Oracle-specific SQL for the dialect layer. It covers paged queries wrapped in
 * rownum subqueries, stored procedure calls in JDBC escape syntax, catalog queries over the
 * sys.all_* views, COMMENT statements, sequence expressions and a table of column types.
 * executeQuerySql and executeOracleStoredProc both open this.connection from ConnectionDispenser
 * when it is null. Both release it in a finally block unless inTransaction is set, and both reuse
 * the inherited statement, sql and bindValues fields. Queries return a Data element holding
 * PageInfo, metadata and Record children; stored procedures return the procedure's own element
 * with results added under its Result child. The comment methods overwrite this dialect's sql and
 * bind values before executing, so any statement set earlier is lost.
 */
package cn.welnetor.jraf.dialect;

import cn.welnetor.jraf.db.ConnectionDispenser;
import cn.welnetor.jraf.db.DBConnection;
import cn.welnetor.jraf.db.SqlTypes;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.JDomUtil;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Element;

public final class OracleDialect extends Dialect {

    /**
     * Oracle column type names mapped to their DataTypeInfo, filled once by the static block and
     * handed to the inherited lookup helpers by getDataTypes, getJrafTypeByDataType and
     * getDataTypeInfoByDataType.
     */
    private static Hashtable dataTypeInfos = new Hashtable();

    static {
        dataTypeInfos.put("CHAR",new DataTypeInfo("CHAR","String",true,false,"''"));
        dataTypeInfos.put("DATE",new DataTypeInfo("DATE","Timestamp",false,false,null));
        dataTypeInfos.put("NUMBER",new DataTypeInfo("NUMBER","double",true,true,""));
        dataTypeInfos.put("TIMESTAMP",new DataTypeInfo("TIMESTAMP","Timestamp",false,false,null));
        dataTypeInfos.put("VARCHAR2",new DataTypeInfo("VARCHAR2","String",true,false,"''"));
        dataTypeInfos.put("BLOB",new DataTypeInfo("BLOB","file",false,false,null));
        dataTypeInfos.put("CLOB",new DataTypeInfo("CLOB","String",false,false,null));
    }

    public OracleDialect() {
    }

    public OracleDialect(String database,boolean newTransaction) {
        super(database,newTransaction);
    }

    @Override
    public Element executeQuerySql(int rowsPerPage,int requestedPage) throws SQLException {
        if (null == this.connection) {
            this.connection = ConnectionDispenser.getConnection(this.database,this.newTransaction);
        }

        if (ConfigDocument.isDebug()) {
            System.out.println("SQL : " + this.sql);
        }

        ResultSet rs = null;

        Element dataE = new Element("Data");
        Element pageInfoE = new Element("PageInfo");
        dataE.addContent(pageInfoE);

        // These are created empty here so PageInfo keeps this child order, and their text is set
        // at the end of the method.
        Element resultRC,resultPS,resultRP,resultTP,resultSQL;
        pageInfoE.addContent(resultRC = new Element("RecordCount"));// 记录数量
        pageInfoE.addContent(resultTP = new Element("PageCount"));// 总页数
        pageInfoE.addContent(resultPS = new Element("PageSize"));// 页数据量
        pageInfoE.addContent(resultRP = new Element("PageNo"));// 当前页
        if (ConfigDocument.isDebug()) {
            pageInfoE.addContent(resultSQL = new Element("SQL"));// SQL
            resultSQL.setText(this.sql);
        }

        String sqltmp;
        int recordCount = 0;
        int totalPages = 0;

        // Pages are 1-based, so 0 or a negative request becomes page 1 before any offset is
        // computed.
        if (requestedPage < 1) requestedPage = 1;

        try {
            if (rowsPerPage > 0) {
                // 检查 limitCount 之后是否还有记录，有则记录数置为 -2
                if (0 < this.limitCount) {
                    try {
                        StringBuffer oracleSql = new StringBuffer("");
                        // Keeps only the row at position limitCount + 1. With limitCount 1000 the
                        // window is rownum <= 1001 and rownum_ > 1000, so a row exists only if the
                        // query has more than 1000 rows.
                        oracleSql.append("select * from ( select row_.*, rownum rownum_ from (").append(this.sql).append(
                                ") row_ where rownum <= ").append(this.limitCount + 1).append(") where rownum_ > ")
                                .append((this.limitCount));
                        statement = connection.prepareStatement(oracleSql.toString(),
                                ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
                        // The wrapper adds no placeholders, so the same bind values line up with
                        // the same positions as in the bare query.
                        bindValues(this.bindValues);
                        rs = statement.executeQuery();
                        Element metadataE = getMetaData(rs);
                        if (rs.next()) {
                            // 未超出时由下面的分页查询加入元数据
                            dataE.addContent(metadataE);
                            // When the probe finds a row, the count and page queries are skipped:
                            // no Record elements are added, totalPages stays 0 and RecordCount
                            // reports -2.
                            recordCount = -2;
                        }
                    } finally {
                        // Closes this probe's statement and result set; the connection itself is
                        // released at the end of the method unless inTransaction is set.
                        DBConnection.releaseConnection(null,statement,rs);
                    }
                }
                // 统计总记录数后按页查询
                if (0 == recordCount) {
                    sqltmp = this.sql;
                    // The last "order by", matched case-insensitively, is cut off so the count
                    // query runs on the unordered text. For example, "select a from t order by a"
                    // is counted as "select a from t ". Because pos must be above 0, an ORDER BY
                    // at the very start is not cut.
                    int pos = this.sql.toLowerCase().lastIndexOf("order by");
                    StringBuffer orderby = new StringBuffer();
                    if (pos > 0) {
                        sqltmp = this.sql.substring(0,pos);
                        String orderbys = this.sql.substring(pos);
                        StringBuffer sb = new StringBuffer();
                        char qubit;
                        for (int i = 0; i < orderbys.length(); i++) {
                            qubit = orderbys.charAt(i);
                            if (qubit == ' ' || qubit == ',') {
                                orderby.append(sb).append(qubit);
                                sb.delete(0,sb.length());
                            } else if (qubit == '.') {// 去掉表前缀
                                sb.delete(0,sb.length());
                            } else {
                                sb.append(qubit);
                            }
                        }
                        if (sb.length() > 0) {
                            orderby.append(sb);
                        }
                    }
                    if (ConfigDocument.isDebug()) {
                        System.out.println("sqltmp : " + sqltmp);
                    }
                    try {
                        // Wraps the trimmed query in count(*), binding the same values; if no row
                        // comes back, recordCount stays 0.
                        StringBuffer sql = new StringBuffer().append("select count(*) from ( ").append(sqltmp).append(
                                " )");
                        statement = connection.prepareStatement(sql.toString(),ResultSet.TYPE_SCROLL_INSENSITIVE,
                                ResultSet.CONCUR_READ_ONLY);
                        bindValues(this.bindValues);
                        rs = statement.executeQuery();
                        if (rs.next()) recordCount = rs.getInt(1);

                        statement.close();
                        rs.close();
                    } finally {
                        DBConnection.releaseConnection(null,statement,rs);
                    }
                    // Rounds up: 25 rows at 10 per page gives (25 + 9) / 10 = 3 pages. No rows
                    // pins the page to 1, and a request for page 5 of 3 becomes page 3.
                    totalPages = (recordCount + rowsPerPage - 1) / rowsPerPage;
                    if (totalPages == 0) {
                        requestedPage = 1;
                    } else if (requestedPage > totalPages) {
                        requestedPage = totalPages;
                    }

                    try {
                        StringBuffer oracleSql = new StringBuffer("");
                        // Fetches the slice rownum_ > rowsPerPage*(page-1) and rownum <=
                        // rowsPerPage*page; page 3 at 10 rows selects rows 21 to 30. The added
                        // rownum_ column shows up in the metadata and in every record.
                        oracleSql.append("select * from ( select row_.*, rownum rownum_ from (").append(this.sql)
                                .append(") row_ where rownum <= ").append(rowsPerPage * requestedPage).append(
                                ") where rownum_ > ").append(rowsPerPage * (requestedPage - 1));
                        statement = connection.prepareStatement(oracleSql.toString(),ResultSet.TYPE_SCROLL_INSENSITIVE,
                                ResultSet.CONCUR_READ_ONLY);
                        bindValues(this.bindValues);
                        rs = statement.executeQuery();
                        Element metadataE = getMetaData(rs);
                        dataE.addContent(metadataE);
                        while (rs.next()) {
                            Element recordE = new Element("Record");
                            this.putRecord(rs, recordE);
                            dataE.addContent(recordE);
                        }
                    } catch (SQLException e) {
                        if (ConfigDocument.isDebug()) System.out.println("SQLException : " + e.getMessage());
                        throw e;
                    } finally {
                        DBConnection.releaseConnection(null,statement,rs);
                    }
                }
            } else {
                // In the unpaged path PageCount and PageNo are fixed at 1, and RecordCount is the
                // number of rows actually read.
                totalPages = 1;
                requestedPage = 1;
                try {
                    statement = connection.prepareStatement(this.sql,ResultSet.TYPE_SCROLL_INSENSITIVE,
                            ResultSet.CONCUR_READ_ONLY);
                    bindValues(this.bindValues);
                    statement.setFetchSize(200);
                    rs = statement.executeQuery();
                    Element metadataE = getMetaData(rs);
                    dataE.addContent(metadataE);
                    while (rs.next()) {
                        Element recordE = new Element("Record");
                        this.putRecord(rs, recordE);
                        dataE.addContent(recordE);
                        recordCount++;
                    }
                } catch (SQLException e) {
                    if (ConfigDocument.isDebug()) System.out.println("SQLException : " + e.getMessage());
                    throw e;
                } finally {
                    DBConnection.releaseConnection(null,statement,rs);
                }
            }
        } finally {
            // Runs even when a query throws, so a connection opened outside a transaction is
            // always given back.
            if (!this.inTransaction) {
                this.releaseConnection();
            }
        }
        resultRC.setText(String.valueOf(recordCount));
        resultTP.setText(String.valueOf(totalPages));
        resultPS.setText(String.valueOf(rowsPerPage));
        resultRP.setText(String.valueOf(requestedPage));
        return dataE;
    }

    @Override
    public Element executeStoredProc() throws SQLException {
        if (ConfigDocument.isDebug()) {
            System.out.println(JDomUtil.toXML(this.storedProc.getSelfElement(),"GBK",true));
        }
        return this.executeOracleStoredProc();
    }

    /**
     * Reads the InParam, OutParam and Result children of the procedure element. Each Param carries
     * a 1-based "id" position, an optional numeric java.sql.Types code in "type" and, for inputs,
     * a "value". The call text has one placeholder per parameter: two inputs and one output give
     * "{call name(?,?,?)}", and no parameters give "{call name()}".
     */
    protected Element executeOracleStoredProc() throws SQLException {
        if (null == this.connection) {
            this.connection = ConnectionDispenser.getConnection(this.database,this.newTransaction);
        }
        CallableStatement statement = null;
        Element selfE = this.storedProc.getSelfElement();
        List inparams = selfE.getChild("InParam").getChildren("Param");
        List outparams = selfE.getChild("OutParam").getChildren("Param");

        int pl = inparams.size() + outparams.size();
        StringBuffer temp = new StringBuffer("");
        for (int i = 0; i < pl; i++) {
            temp.append("?,");
        }
        // Drops the trailing comma left by the loop; skipped when there are no parameters.
        if (temp.length() > 0) temp = temp.deleteCharAt(temp.length() - 1);
        StringBuffer sql = new StringBuffer("{call ");
        sql.append(this.storedProc.getName());
        sql.append("(");
        sql.append(temp);
        sql.append(")}");

        Element prmv,prme;
        String obj,type,id;
        int idx;
        int rs_count = 0;

        ResultSet orars = null;

        try {
            statement = connection.prepareCall(sql.toString());
            for (int i = 0; i < inparams.size(); i++) {
                prmv = (Element)inparams.get(i);
                type = prmv.getAttributeValue("type");
                obj = prmv.getAttributeValue("value");
                id = prmv.getAttributeValue("id");
                // A missing or empty type is treated as VARCHAR; otherwise the attribute must
                // parse as an integer, for example "8" for Types.DOUBLE.
                if (null == type || "".equals(type)) {
                    idx = Types.VARCHAR;
                } else {
                    idx = Integer.parseInt(type);
                }
                switch (idx) {
                    case Types.VARCHAR:
                        statement.setString(Integer.parseInt(id),obj);
                        break;
                    case Types.DOUBLE:
                        statement.setDouble(Integer.parseInt(id),Double.parseDouble(obj));
                        break;
                    case Types.TIMESTAMP:
                        // Turns the text value into a Timestamp through the shared "Timestamp"
                        // convertor before binding it.
                        statement.setTimestamp(Integer.parseInt(id),
                                (Timestamp)SqlTypes.getConvertor("Timestamp").convert(obj,
                                        null));
                        break;
                    case Types.INTEGER:
                        // INTEGER parameters are parsed and bound as long values.
                        statement.setLong(Integer.parseInt(id),Long.parseLong(obj));
                        break;
                    default:
                        // Any other type code is bound as a plain string.
                        statement.setString(Integer.parseInt(id),obj);
                        break;
                }
            }

            for (int i = 0; i < outparams.size(); i++) {
                prmv = (Element)outparams.get(i);
                type = prmv.getAttributeValue("type");
                id = prmv.getAttributeValue("id");
                if (null == type || "".equals(type)) {
                    idx = Types.VARCHAR;
                } else {
                    idx = Integer.parseInt(type);
                }
                switch (idx) {
                    default:
                        // Every output parameter is registered with its own type code, including
                        // the -10 cursor code handled below.
                        statement.registerOutParameter(Integer.parseInt(id),idx);
                        break;
                }
            }

            statement.execute();
            for (int i = 0; i < outparams.size(); i++) {
                prmv = (Element)outparams.get(i);
                type = prmv.getAttributeValue("type");
                id = prmv.getAttributeValue("id");
                int paramIndex = new Integer(id).intValue();
                // Each output value goes into a new Param_<id> element, appended to Result in
                // OutParam order.
                prme = new Element("Param_" + paramIndex);
                if (null == type || "".equals(type)) {
                    idx = Types.VARCHAR;
                } else {
                    idx = Integer.parseInt(type);
                }
                switch (idx) {
                    case -10:// Oracle 游标类型
                        // A cursor's rows become Record elements inside a Data child; a null
                        // cursor leaves the Param element empty.
                        orars = (ResultSet)statement.getObject(paramIndex);
                        if (null != orars) {
                            Element datadoc = new Element("Data");
                            Element recorddoc = null;
                            while (orars.next()) {
                                recorddoc = new Element("Record");
                                this.putRecord(orars, recorddoc);
                                datadoc.addContent(recorddoc);
                            }
                            prme.addContent(datadoc);
                        }
                        break;
                    case Types.VARCHAR:
                        prme.setText(statement.getString(paramIndex));
                        break;
                    default:
                        // Non-VARCHAR scalar outputs are read with the getter matching their type
                        // and stored as text; unlisted codes fall back to getString.
                        switch (idx) {
                            case Types.TIMESTAMP:
                                prme.setText(String.valueOf(statement.getTimestamp(paramIndex)));
                                break;
                            case Types.DOUBLE:
                                prme.setText(String.valueOf(statement.getDouble(paramIndex)));
                                break;
                            case Types.INTEGER:
                                prme.setText(String.valueOf(statement.getLong(paramIndex)));
                                break;
                            default:
                                prme.setText(statement.getString(paramIndex));
                                break;
                        }
                        break;
                }
                selfE.getChild("Result").addContent(prme);
            }

            rs_count = -1;
            // 依次读取过程返回的其余结果集
            while (true) {
                // Walks the remaining results of the call. An update count (not -1) just advances,
                // and a result set is copied into a Data element under Result before advancing.
                // The loop stops only when the update count is -1 and there is no result set,
                // which JDBC uses to signal the end of results.
                idx = statement.getUpdateCount();
                if (idx != -1) {
                    statement.getMoreResults();
                } else {
                    orars = statement.getResultSet();
                    if (null != orars) {
                        Element datadoc = new Element("Data");
                        Element recorddoc = null;
                        while (orars.next()) {
                            recorddoc = new Element("Record");
                            this.putRecord(orars, recorddoc);
                            datadoc.addContent(recorddoc);
                        }
                        selfE.getChild("Result").addContent(datadoc);
                        statement.getMoreResults();
                    }
                }
                if (idx == -1 && orars == null) {
                    break;
                }
            }
        } catch (SQLException e) {
            if (ConfigDocument.isDebug()) System.out.println("SQLException : " + e.getMessage());
            throw e;
        } catch (Exception e) {
            if (ConfigDocument.isDebug()) System.out.println("Exception : " + e.getMessage());
            throw new SQLException(e.toString(), e);
        } finally {
            // Closes the call statement and the result set held last in orars, then gives the
            // connection back unless inTransaction is set.
            DBConnection.releaseConnection(null,statement,orars);
            if (!this.inTransaction) {
                this.releaseConnection();
            }
        }
        return selfE;
    }

    @Override
    public String subStr() {
        return "substr";
    }

    @Override
    public String len() {
        return "length";
    }

    @Override
    public String isNull() {
        return "nvl";
    }

    @Override
    public String charIndex() {
        return "instr";
    }

    @Override
    public String getAllTablesSql() {
        return new StringBuffer("select ").append("a.owner,a.table_name,").append("b.comments as table_desc ").append(
                "from sys.all_tables a left outer join sys.all_tab_comments b ").append(
                "on a.owner=b.owner and a.table_name=b.table_name ").append(
                "where a.owner in (select username from user_users)").append(" order by a.table_name").toString();
    }

    @Override
    public String getColumnsByTblSql() {
        return new StringBuffer("SELECT ").append("a.column_name as column_id,").append("a.column_name,").append(
                "a.data_type,").append(
                "case when a.data_precision is null then a.char_length else a.data_precision end as data_width,").append(
                "a.data_scale,").append("case when 'Y'=a.nullable then 'true' else 'false' end as allownull,").append(
                "data_default,").append("b.constraint_name,").append(
                "case when b.constraint_type='P' then 'true' else 'false' end as ispk,").append(
                "cc.comments as column_desc ").append("from sys.all_tab_columns a left outer join ").append(
                "(select con.constraint_name,con.constraint_type,").append(
                "con.owner,con.table_name,col.column_name ").append("from sys.all_constraints con,sys.all_cons_columns col ").append(
                "where con.constraint_name = col.constraint_name ").append("and con.table_name=col.table_name ").append(
                "and con.owner=col.owner ").append(") b ").append(
                "on b.owner=a.owner and b.table_name=a.table_name and b.column_name=a.column_name ").append(
                "left outer join sys.all_col_comments  cc on a.owner=cc.owner and a.table_name=cc.table_name and a.column_name=cc.column_name ").append(
                "where a.table_name=? and a.owner=?").append(" order by a.column_id").toString();
    }

    @Override
    public void addTableComment(String owner,String tblname,String tbldesc) throws Exception {
        StringBuffer sb = new StringBuffer("COMMENT ON TABLE ").append(quoteIdentifier(owner)).append(".").append(
                quoteIdentifier(tblname)).append(" IS ?");
        ArrayList binds = new ArrayList();
        binds.add(tbldesc);
        this.setSql(sb.toString());
        this.setBindValues(binds);
        this.executeTransactionSql();
    }

    @Override
    public void addColumnComment(String owner,String tblname,String colname,String coldesc) throws Exception {
        // Same pattern as addTableComment, with a third owner.table.column name part.
        StringBuffer sb = new StringBuffer("COMMENT ON COLUMN ").append(quoteIdentifier(owner)).append(".").append(
                quoteIdentifier(tblname)).append(".").append(quoteIdentifier(colname)).append(" IS ?");
        ArrayList binds = new ArrayList();
        binds.add(coldesc);
        this.setSql(sb.toString());
        this.setBindValues(binds);
        this.executeTransactionSql();
    }

    /**
     * Names that start with a letter and contain only letters, digits, _, $ or # are returned
     * unchanged, and Oracle case-folds them. Any other name is double-quoted with inner quotes
     * doubled, so my"tab becomes "my""tab". A null name is returned as null.
     */
    private static String quoteIdentifier(String name) {
        if (null == name || name.matches("[A-Za-z][A-Za-z0-9_$#]*")) {
            return name;
        }
        return "\"" + name.replace("\"","\"\"") + "\"";
    }

    @Override
    public void updateColumnComment(String owner,String tblname,String colname,String coldesc) throws Exception {
        this.addColumnComment(owner,tblname,colname,coldesc);
    }

    @Override
    public String[] getDataTypes() {
        return getDataTypes(dataTypeInfos);
    }

    @Override
    public String getJrafTypeByDataType(String datatype) {
        return getJrafTypeByDataType(dataTypeInfos,datatype);
    }

    @Override
    public DataTypeInfo getDataTypeInfoByDataType(String datatype) {
        return getDataTypeInfoByDataType(dataTypeInfos,datatype);
    }

    @Override
    public boolean supportsSequences() {
        return true;
    }

    @Override
    public String getSequenceNextValString(String sequenceName) {
        return "select " + getSelectSequenceNextValString(sequenceName) + " from dual";
    }

    @Override
    public String getSelectSequenceNextValString(String sequenceName) {
        return sequenceName + ".nextval";
    }
}
