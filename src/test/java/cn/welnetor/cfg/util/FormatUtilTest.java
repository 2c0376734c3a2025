package cn.welnetor.cfg.util;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** FormatUtil.split: a field format gives {length, check pattern, lines, line length, display length} */
public class FormatUtilTest {

	@Test
	public void splitsFormats() {
		String swift = FormatUtil.SCRIPT_SWIFT;
		assertArrayEquals(new String[] {"16", swift + "{0,16}", "0", null, "16"}, FormatUtil.split("16x", "20"));
		// n*m: n lines of m
		assertArrayEquals(new String[] {"140", swift + "{0,140}", "4", "35", "50"}, FormatUtil.split("4*35x", "59"));
		// numbers: amounts and rates by tag, else digits; several parts add up
		assertArrayEquals(new String[] {"15", FormatUtil.SCRIPT_AMTS, "0", null, "15"}, FormatUtil.split("15n", "AMTS"));
		assertArrayEquals(new String[] {"18", "[0-9]{0,3}[A-Za-z]{0,15}", "0", null, "18"}, FormatUtil.split("3n15a", "32B"));
		// z: free text, lines of 50 up to 1050, else 30 lines of 35
		assertArrayEquals(new String[] {"1000", swift + "{0,1000}", "21", "50", "50"}, FormatUtil.split("1000z", "79"));
		assertArrayEquals(new String[] {"2000", swift + "{0,2000}", "30", "35", "50"}, FormatUtil.split("2000z", "79"));
	}
}
