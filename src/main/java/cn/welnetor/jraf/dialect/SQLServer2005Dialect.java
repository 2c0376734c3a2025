/*
 * Swaps in SQL Server 2005 catalog queries for listing tables and columns. They read sys.tables,
 * sys.schemas, sys.columns and the MS_Description extended properties, and the rest of the
 * behaviour comes from SQLServerDialect.
 */
package cn.welnetor.jraf.dialect;

public final class SQLServer2005Dialect extends SQLServerDialect {

    public SQLServer2005Dialect() {
    }

    public SQLServer2005Dialect(String database,boolean newTransaction) {
        super(database,newTransaction);
    }

    @Override
    public String getAllTablesSql() {
        StringBuffer sql = new StringBuffer();
        sql.append("select t.name as table_name,").append("s.name as owner,").append("p.name as desc_name,").append(
                "cast(p.value as varchar(8000)) as table_desc ").append("from sys.tables t ").append(
                "join sys.schemas s on s.schema_id=t.schema_id ").append(
                "left join sys.extended_properties p on p.major_id=t.object_id and p.minor_id=0 and p.name='MS_Description' ").append(
                "where t.name not in ('sysdiagrams','dtproperties')").append(" order by t.name");
        return sql.toString();
    }

    @Override
    public String getColumnsByTblSql() {
        return new StringBuffer("SELECT ").append("t.name as table_name,").append("s.name as owner,").append(
                "c.name as column_id,").append("c.name as column_name,").append("ty.name as data_type,").append(
                "case when c.precision>0 then c.precision else c.max_length end as data_width,").append(
                "c.scale as data_scale,").append("case when c.is_nullable=1 then 'true' else 'false' end as allownull,").append(
                "case when k.name is not null then 'true' else 'false' end as ispk,").append(
                "k.name as constraint_name,").append("p.name as desc_name,").append(
                "case when dc.definition like '((%' or dc.definition like '(''%' then right(left(dc.definition,len(dc.definition)-2),len(dc.definition)-4) else null end as data_default,").append(
                "cast(p.value as varchar(8000)) as column_desc ").append("from sys.tables t ").append(
                "join sys.schemas s on s.schema_id=t.schema_id ").append(
                "join sys.columns c on t.object_id = c.object_id ").append(
                "join sys.types ty on c.user_type_id = ty.user_type_id ").append(
                "left join sys.extended_properties p on p.major_id=t.object_id and p.minor_id=c.column_id and p.name='MS_Description' ").append(
                "left join sys.index_columns ic on ic.object_id=c.object_id and ic.column_id=c.column_id and ic.index_id in (select unique_index_id from sys.key_constraints where parent_object_id=c.object_id and type='PK') ").append(
                "left join sys.default_constraints dc on c.object_id=dc.parent_object_id and c.default_object_id=dc.object_id ").append(
                "left join sys.key_constraints k on k.parent_object_id=ic.object_id and k.unique_index_id=ic.index_id and k.type='PK' ").append(
                "where t.name=? and s.name=?").toString();
    }
}
