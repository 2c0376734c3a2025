/*
 * Checks the SqlTypes converters chosen by field type name. Numbers parse, and empty text becomes
 * null for long but stays "" for String; "file" passes text through. Timestamp accepts full,
 * date-only and time-only text. It also checks the JDBC type codes for Long and Timestamp and the
 * exceptions thrown for unparsable text.
 */
package cn.welnetor.jraf.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.sql.Timestamp;
import java.sql.Types;

import org.junit.Test;

/** Conversion of request text to field values and their JDBC types */
public class SqlTypesTest {

	@Test
	public void convertsByFieldType() {
		assertEquals(new Long(12), SqlTypes.getConvertor("long").convert("12", null));
		assertEquals(new Double(1.5), SqlTypes.getConvertor("double").convert("1.5", null));
		assertNull(SqlTypes.getConvertor("long").convert("", null));
		assertEquals("", SqlTypes.getConvertor("String").convert("", null));
		assertEquals("x", SqlTypes.getConvertor("file").convert("x", null));
		assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"),
				SqlTypes.getConvertor("Timestamp").convert("2024-01-02 03:04:05", null));
		assertEquals(Timestamp.valueOf("2024-01-02 00:00:00"), SqlTypes.getConvertor("Timestamp").convert("2024-01-02", null));
		// Date-only text gives midnight and time-only text takes the epoch date.
		assertEquals(Timestamp.valueOf("1970-01-01 03:04:05"), SqlTypes.getConvertor("Timestamp").convert("03:04:05", null));
		assertEquals(Types.BIGINT, SqlTypes.getSQLType(Long.class));
		assertEquals(Types.TIMESTAMP, SqlTypes.getSQLType(Timestamp.class));
		try {
			SqlTypes.getConvertor("long").convert("many", null);
			// Bad numbers throw instead of giving null; BasicOperationTest's failed add of qty
			// "many" depends on that.
			fail();
		} catch (NumberFormatException e) {
		}
		try {
			// NumberFormatException is itself an IllegalArgumentException, so this catch would
			// also take a number failure; here it comes from the Timestamp converter.
			SqlTypes.getConvertor("Timestamp").convert("soon", null);
			fail();
		} catch (IllegalArgumentException e) {
		}
	}
}
