package cn.welnetor.jraf.db;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * JRAF字段类型(String, long, int, double, Timestamp, file)与JDBC类型之间的转换。
 */
public final class SqlTypes {

	/** 把请求中的文本转成字段类型的值 */
	public interface Convertor {
		Object convert(String value, String format);
	}

	/** 带有指定Java类型的绑定值 */
	public static class ObjSqlType {
		private Object value;
		private Class classType;

		public ObjSqlType(Object value, Class classType) {
			this.value = value;
			this.classType = classType;
		}

		public Object getValue() {
			return value;
		}

		public Class getClassType() {
			return classType;
		}
	}

	private static final String[] TIME_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd", "HH:mm:ss"};

	private static final Convertor STRING = new Convertor() {
		public Object convert(String value, String format) {
			return value;
		}
	};

	private static final Convertor LONG = new Convertor() {
		public Object convert(String value, String format) {
			return isEmpty(value) ? null : Long.valueOf(value.trim());
		}
	};

	private static final Convertor INT = new Convertor() {
		public Object convert(String value, String format) {
			return isEmpty(value) ? null : Integer.valueOf(value.trim());
		}
	};

	private static final Convertor DOUBLE = new Convertor() {
		public Object convert(String value, String format) {
			return isEmpty(value) ? null : Double.valueOf(value.trim());
		}
	};

	private static final Convertor TIMESTAMP = new Convertor() {
		public Object convert(String value, String format) {
			if (isEmpty(value)) {
				return null;
			}
			String text = value.trim();
			String[] patterns = null == format ? TIME_PATTERNS : new String[] {format};
			for (int i = 0; i < patterns.length; i++) {
				ParsePosition pos = new ParsePosition(0);
				Date d = new SimpleDateFormat(patterns[i]).parse(text, pos);
				if (null != d && (pos.getIndex() == text.length() || text.charAt(pos.getIndex()) == '.')) {
					return new Timestamp(d.getTime());
				}
			}
			throw new IllegalArgumentException("Not a date: " + value);
		}
	};

	private static boolean isEmpty(String value) {
		return null == value || "".equals(value.trim());
	}

	public static Convertor getConvertor(String type) {
		if ("long".equals(type)) {
			return LONG;
		}
		if ("int".equals(type)) {
			return INT;
		}
		if ("double".equals(type)) {
			return DOUBLE;
		}
		if ("Timestamp".equals(type)) {
			return TIMESTAMP;
		}
		return STRING;
	}

	public static int getSQLType(Class cls) {
		if (Long.class.equals(cls)) {
			return Types.BIGINT;
		}
		if (Integer.class.equals(cls)) {
			return Types.INTEGER;
		}
		if (Double.class.equals(cls)) {
			return Types.DOUBLE;
		}
		if (null != cls && java.util.Date.class.isAssignableFrom(cls)) {
			return Types.TIMESTAMP;
		}
		if (byte[].class.equals(cls)) {
			return Types.VARBINARY;
		}
		return Types.VARCHAR;
	}

	public static void setObject(PreparedStatement ps, int index, Object value, int sqlType) throws SQLException {
		if (null == value) {
			ps.setNull(index, sqlType);
		} else {
			ps.setObject(index, value, sqlType);
		}
	}

	public static Object getObject(ResultSet rs, int index, int sqlType) throws SQLException {
		switch (sqlType) {
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return rs.getBytes(index);
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			return rs.getTimestamp(index);
		default:
			return rs.getObject(index);
		}
	}
}
