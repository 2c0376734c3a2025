/*
 * Turns a field format string into a length, a validation regex and display sizes. split scans the
 * format from left to right, collecting digits into a number. At each format letter it appends
 * buildPattern's regex for that letter, using the number as the maximum repeat count. buildPattern
 * maps a type code to one of the SCRIPT_ patterns.
 */
package cn.welnetor.cfg.util;

public class FormatUtil {
	private  static String digits = "0123456789";
	private  static String formatCodes = "naox*zcl";

	// 金额类型校验
	public static  String SCRIPT_AMTS = "-?\\d+(\\.\\d*)?";
	
	//金额(swift类型)
	public static String SCRIPT_SWIFTAMTS = "-?\\d+(,\\d*)?";

	// 利率类型校验
	public static  String SCRIPT_RATE = "\\d+(\\.\\d*)?";

	//利率(swift类型)
	public static String SCRIPT_SWIFTRATE = "\\d+(,\\d*)?";

	// 数字类型校验
	public static  String SCRIPT_NUM = "[0-9]";

	// 字符类型校验
	public static  String SCRIPT_CHAR = "[A-Za-z]";

	// 汉字类型校验
	public static  String SCRIPT_CHS = "";

	// SWIFT类型校验
	public static  String SCRIPT_SWIFT = "[A-Za-z0-9&\\x2f\\x2d?:()\\.,'+{} \\n\\r]";
	
	// SWIFT类型校验 包含首尾标识
	public static  String ALL_SWIFT = "[A-Za-z0-9\\x2f\\x2d?:()\\.,'+{} \\n\\r\\x01\\x03]"; 

	// 字符串类型校验(大写)
	public static  String SCRIPT_CHARACTER = "";

	public static String[] split(String mtformat, String mttagx) {
		// Slots: [0] total length, [1] regex, [2] line count, [3] per-line length (null unless
		// set), [4] length capped at 50.
		String[] rs = new String[5];

		char[] fc = mtformat.toCharArray();
		int length = 0 ;
		StringBuffer sbcheck = new StringBuffer();
		int line = 0;
		// Starting at "0" makes a letter with no digits before it parse as 0.
		StringBuffer buffer = new StringBuffer("0");
		int optlength = 0 ;
		boolean optor = false;

		for(int i=0; i<fc.length; i++) {
                    //数字
			if(FormatUtil.digits.indexOf(fc[i]) > -1) {
				buffer.append(fc[i]);
				continue;
			}

			int tmplength = new Integer(buffer.toString());
			// 用于校验规则的长度
			int checklength = tmplength;
			// A previous '*' means its number was the line count. For "4*35x", checklength = 4*35
			// = 140, length grows by 140, line is 4 and rs[3] is "35".
			if(optor) {
				length += optlength * tmplength;
				line = optlength;
				checklength *= optlength;
				rs[3] = String.valueOf(tmplength);
				tmplength = 0;
				optlength = 0;
				optor = false;
			}

                //n a o x 类型字符 添加多余属性的校验
			switch(FormatUtil.formatCodes.indexOf(fc[i])) {
			case 0:
				// 金额, 利率类型
				if("AMTS".equalsIgnoreCase(mttagx)) {
					sbcheck.append(buildPattern(checklength, 6));
				} else if("RATE".equalsIgnoreCase(mttagx)) {
					sbcheck.append(buildPattern(checklength, 7));
				} else if("AMT".equalsIgnoreCase(mttagx)) {
					sbcheck.append(buildPattern(checklength, 9));
				} else if("RAT".equalsIgnoreCase(mttagx)) {
					sbcheck.append(buildPattern(checklength, 10));
				}else {
					sbcheck.append(buildPattern(checklength, 0));
				}
				break;
			case 1:
				sbcheck.append(buildPattern(checklength, 1));
				break;
			case 2:
				sbcheck.append(buildPattern(checklength, 2));
				break;
			case 3:
				sbcheck.append(buildPattern(checklength, 3));
				break;
			case 4:
				optor = true;
				break;
			// For 'z' the whole format minus its last character is parsed, so it must be digits
			// then z. "1000z" gives rs[3] "50" and line = 1000/50 + 1 = 21.
			case 5:
				sbcheck.append(buildPattern(checklength, 5));
				int len = Integer.valueOf(mtformat.substring(0, mtformat.length() - 1));
				if(len <= 50) {
					line = 0;
				} else if(len <= 1050) {
					rs[3] = String.valueOf(50);
					line = len / 50 + 1;
				} else {
					rs[3] = String.valueOf(35);
					line = 30;
				}
				break;

				// 字符串类型
			case 6:
				sbcheck.append(buildPattern(checklength, 8));
				break;

			case 7:
				sbcheck.append(buildPattern(checklength, 3));
				break;
			}
			// After '*' the number is kept as the line count instead of being added to length.
			// Letters outside formatCodes add no pattern, but their number still counts toward
			// length.
			if(optor) {
				optlength = tmplength;
				tmplength = 0;

			} else {
				length += tmplength;
			}

			// Resets to "0" for the next number; digits after the last letter are never counted.
			buffer.delete(0, buffer.length()).append("0");
		}


		rs[0] = String.valueOf(length);
		rs[1] = sbcheck.toString();
		rs[2] = String.valueOf(line);
		rs[4] = String.valueOf(length > 50 ? 50 : length);
		return rs;
	}

	/**
	 * Type 6, 7 and 8 return early with no length bound; other types end with {0,length}, so
	 * buildPattern(10, 0) gives "[0-9]{0,10}".
	 */
	private static String buildPattern(int length, int type) {
		StringBuffer sb = new StringBuffer();

		if(0 == type)
			sb.append(FormatUtil.SCRIPT_NUM);
		else if(1 == type)
			sb.append(FormatUtil.SCRIPT_CHAR);
		else if(2 == type)
			sb.append(FormatUtil.SCRIPT_CHS);
		else if(3 == type)
			sb.append(FormatUtil.SCRIPT_SWIFT);
		else if(5 == type)
			sb.append(FormatUtil.SCRIPT_SWIFT);

		// 金额,利率,字符串类型的校验
		else if(6 == type)
		{
			sb.append(FormatUtil.SCRIPT_AMTS);
			return sb.toString();
		}
		else if(7 == type){
			sb.append(FormatUtil.SCRIPT_RATE);
			return sb.toString();
		}
		else if(8 == type){
			sb.append(FormatUtil.SCRIPT_CHARACTER);
			return sb.toString();
		}
		else if(9 == type){
			sb.append(FormatUtil.SCRIPT_SWIFTAMTS);
		}
		else if(10 == type){
			sb.append(FormatUtil.SCRIPT_SWIFTRATE);
		}
        //字符串字段可以不校验长度
		if(type != 2 && type != 8 && type != 9) { //2 is chs,8 is character,9 is swfitamts
			sb.append("{0," + length + "}");
		}
		return sb.toString();
	}

	public static void main(String[] argv) {
	}
}
