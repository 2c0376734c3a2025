package cn.welnetor.cfg;

import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.test.TestDb;
import cn.welnetor.jraf.test.WebAppCopy;

import org.junit.Test;

/** ScriptConfig's search and update behind the licence gate (packets built from requests) on ltstru */
public class ScriptConfigTest {

	@Test
	public void searchAndUpdateScripts() throws Exception {
		TestDb.sql("DELETE FROM ltstru WHERE struid IN (901, 902, 903, 904)",
				"INSERT INTO ltstru (struid, mttype, mtordr, mttgnm, mtsmf2) VALUES (901, 'T1', 2, 'B', 'b>0'),"
						+ " (902, 'T1', 1, 'A', 'a>0'), (903, 'T2', 1, 'C', 'c>0'), (904, 'T''4', 1, 'D', 'd>0')");
		WebAppCopy.start();
		String found = WebAppCopy.bean("scriptcfg", "search", "type", "T1");
		assertTrue(found, found.startsWith("200\n") && found.contains("result=\"0\""));
		assertTrue(found, found.indexOf("<mtsmf2>a&gt;0</mtsmf2>") < found.indexOf("<mtsmf2>b&gt;0</mtsmf2>")
				&& found.indexOf("<mtsmf2>a&gt;0</mtsmf2>") > 0 && !found.contains("c&gt;0"));
		String updated = WebAppCopy.bean("scriptcfg", "update", "struid", "901", "mtsmf2", "b<9", "type", "T1");
		assertTrue(updated, updated.contains("<mtsmf2>b&lt;9</mtsmf2>") && !updated.contains("b&gt;0"));
		assertTrue(WebAppCopy.bean("scriptcfg", "search", "type", "T1").contains("<mtsmf2>b&lt;9</mtsmf2>"));
		// a type with a quote in it is a value like any other, in the search and in the update's reselect
		assertTrue(WebAppCopy.bean("scriptcfg", "search", "type", "T'4").contains("<mtsmf2>d&gt;0</mtsmf2>"));
		updated = WebAppCopy.bean("scriptcfg", "update", "struid", "904", "mtsmf2", "d<9", "type", "T'4");
		assertTrue(updated, updated.contains("result=\"0\"") && updated.contains("<mtsmf2>d&lt;9</mtsmf2>"));
	}
}
