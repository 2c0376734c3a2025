package cn.welnetor.jraf.db;

/**
 * <p>Description: 存放针对不同数据库不同的SQL语法</p>
 */
public final class SqlDiff {
    /**
     * 引号
     *
     * @return 引号
     */
    public static String getQMark() {
        return "'";
    }

    /**
     * 获取空值
     *
     * @return 空值
     */
    public static String getNULL() {
        return "null";
    }

    /**
     * 获取模糊查询相似条件
     *
     * @param fieldName  检索字段内码
     * @param fieldValue 检索字段内容
     * @return 模糊查询相似条件
     */
    public static String getSimilarCondition(String fieldName, String fieldValue) {
        // 转义单引号，防止SQL注入
        String escapedValue = (null == fieldValue) ? null : fieldValue.replace("'", "''");
        return fieldName + " like '%" + escapedValue + "%'";
    }

    /**
     * 取出日期类型的字段
     *
     * @param date 日期字符串
     * @return SQL
     */
    public static String getDate(String date) {
        if (date.trim().length() == 0) {
            return getNULL();
        }

        StringBuffer buf = new StringBuffer("");
        buf.append(getQMark());
        buf.append(date.replace("'", "''"));
        buf.append(getQMark());

        return buf.toString();
    }
}
