/*
 * Round-trips a small bean through XmlSerializer, both through a file and through a string, and
 * checks that read failures come back as XmlPersistenceException carrying the underlying parse or
 * I/O error as cause. Bean's equals compares count and name, so a loaded copy can be checked
 * against a fresh one.
 */
package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.xml.sax.SAXParseException;

public class XmlSerializerTest {

	public static class Bean {
		private String name;
		private int count;
		public String getName() { return name; }
		public void setName(String name) { this.name = name; }
		public int getCount() { return count; }
		public void setCount(int count) { this.count = count; }
		@Override
		public boolean equals(Object o) {
			return o instanceof Bean && ((Bean) o).count == count && name.equals(((Bean) o).name);
		}
		@Override
		public int hashCode() { return count; }
	}

	private static Bean bean(String name, int count) {
		Bean b = new Bean();
		b.setName(name);
		b.setCount(count);
		return b;
	}

	@Test
	public void beanSavedToFileLoadsBackEqualAndOverwriteDropsBackup() throws Exception {
		File file = File.createTempFile("bean", ".xml");
		file.deleteOnExit();
		XmlSerializer.writeXmlFile(bean("first", 1), file);
		// The second write replaces the first, and a non-ASCII name must survive the round trip.
		XmlSerializer.writeXmlFile(bean("中文", 2), file);
		assertEquals(bean("中文", 2), XmlSerializer.readXmlFile(file));
		// No backup copy with a trailing ~ may be left behind after the overwrite.
		assertFalse(new File(file.getPath() + "~").exists());
		assertEquals(bean("s", 3), XmlSerializer.readXmlString(XmlSerializer.toXmlString(bean("s", 3))));
	}

	@Test
	public void corruptOrMissingFileGivesPersistenceExceptionWithRealCause() throws Exception {
		File file = File.createTempFile("corrupt", ".xml");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		// The document stops inside an attribute value, so the parser fails.
		out.write("<?xml version=\"1.0\"?><java><object class=\"".getBytes("UTF-8"));
		out.close();
		try {
			XmlSerializer.readXmlFile(file);
			fail();
		} catch (XmlPersistenceException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof SAXParseException);
		}
		try {
			// The file does not exist, so the cause must be the FileNotFoundException.
			XmlSerializer.readXmlFile(new File(file.getPath() + ".none"));
			fail();
		} catch (XmlPersistenceException e) {
			assertTrue(e.getCause() instanceof java.io.FileNotFoundException);
		}
	}
}
