/*
 * Builds HTML and JavaScript fragments for generated pages from configuration files and database
 * rows. Option lists come from `ltcdwd` rows, which are cached per code-word type in a static
 * table. Sub-field blocks come from `lttagx` rows, which are loaded into a DataFields set and
 * rendered with `getContent`. Other methods slice a template between marker lines, build
 * date-popup call strings and compile JSPs. The session value "mttype" selects both the
 * field-mapping key and the init-script row. Every query opens its own PlatformDao and releases it
 * in a finally block.
 */
package cn.welnetor.cfg.util;

import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.db.PlatformDao;
import cn.welnetor.jraf.util.SessionFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.jasper.JspC;
import org.jdom.Element;

/**
 *
 * 页面代码生成工具
 */
public class GenPageUtil {

	/**
	 * Read once, when the class loads. The field mappings file is looked up under this folder's
	 * "template" subfolder.
	 */
	private static String eduFolder = (String)WelneTorConfig.getConfiguration().getProperty("edu.mtfolder");
	/**
	 * Maps each code-word type to the root element of its query result. A null result is not
	 * stored, so a failed type is queried again on the next call.
	 */
	private static Hashtable codeWordCache = new Hashtable();
	/**
	 * Stays null until the mappings file has loaded without error.
	 */
	private static Properties fieldMappings = null;
	
	/**
	 * Shared by all callers, because it is static.
	 */
	private static String lastMtInt2 = "";
	

	
	/**
	 * Loads the mappings file on first use and keeps it only if `load` succeeds. On any error it
	 * returns the local set, which may be empty or partly filled, and the next call reads the file
	 * again.
	 */
	public static Properties initFieldMappings() {
		if (null == fieldMappings) {
			Properties mappings = new Properties();
			String mapFilePath = eduFolder + "/template/fieldmappings.properties";
			try {
				FileInputStream in = new FileInputStream(mapFilePath);
				try {
					mappings.load(in);
					fieldMappings = mappings;
				} finally {
					in.close();
				}
			} catch (Exception e) {
				// 读不到时不缓存，下次再读
				e.printStackTrace();
				return mappings;
			}
		}
		return fieldMappings;
		
	}
	
	
	/**
	 * Looks up the key mttype + "." + name. For example, mttype "A" and name "amt" look up
	 * "A.amt". A missing or empty value, or any error, returns name unchanged. A null mttype
	 * becomes the text "null" in the key.
	 */
	public static String getDefaultValue(String name) {
		String mttype = (String)SessionFactory.getSession().get("mttype");
		
		try {
			// fieldmappings.properties 文件中键的格式为 "mttype.name"
			String mapped = initFieldMappings().getProperty(mttype + "." + name);
			if ((null == mapped) || (mapped.length() == 0)) {
				return name;
			} else {
				return mapped;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return name;
		}
	}
	
	/**
	 * Every record whose cwfmto equals mtdult is marked selected. For example, with records "01"
	 * and "02" and mtdult "02", the second record is selected and the trailing blank option is
	 * not. With mtdult "09", only the blank option is selected.
	 */
	public static String getCodeWordOpts(String cwtype, String mtdult) {
		StringBuffer sb = new StringBuffer();
		
		Element root = (Element)codeWordCache.get(cwtype);
		if (null == root) {
			root = queryCodeWords(cwtype);
			if (null != root) {
				codeWordCache.put(cwtype, root);
			}
		}
		
		if (null == root) {
			return "";
		}
		
		// Records arrive in cwseqn order, because the query sorts on that column.
		List records = root.getChildren("Record");
		boolean found = false;
		for (int i = 0; i < records.size(); i++) {
			Element recordNode = (Element)records.get(i);
			String selected = mtdult.equals(recordNode.getChildText("cwfmto")) ? "selected" : "";
			if ("selected".equals(selected)) {
				found = true;
			}
			sb.append("<option ").append(selected)
			  .append(" value=\"").append(recordNode.getChildText("cwfmto")).append("\">")
			  .append(recordNode.getChildText("cwcont"))
			  .append("</option>");
		}
		// The blank option always comes last and is selected only when no record matched.
		sb.append("<option value=\"\" " + (found ? "" : "selected") + "></option>");
		return sb.toString();
	}
	
	/**
	 * Same lookup and cache as the two-argument form, but with no selected mark and no blank
	 * option.
	 */
	public static String getCodeWordOpts(String cwtype) {
		StringBuffer sb = new StringBuffer();
		
		Element root = (Element)codeWordCache.get(cwtype);
		if (null == root) {
			root = queryCodeWords(cwtype);
			if (null != root) {
				codeWordCache.put(cwtype, root);
			}
		}
		
		if (null == root) {
			return "";
		}
		
		List records = root.getChildren("Record");
		for (int i = 0; i < records.size(); i++) {
			Element recordNode = (Element)records.get(i);
			sb.append("<option value=\"").append(recordNode.getChildText("cwfmto")).append("\">")
			  .append(recordNode.getChildText("cwcont"))
			  .append("</option>");
		}
		return sb.toString();
	}
	
	// 转义 SQL 字符串常量中的单引号
	private static String escapeSql(String value) {
		// Doubles each single quote, so O'Neil becomes O''Neil. Null stays null and then appears
		// as the text "null" in the query.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Returns the result root, or null if the query throws. The connection is released either way.
	 */
	private static Element queryCodeWords(String cwtype) {
		PlatformDao platformDao = new PlatformDao();
		try {
			String querySql = "select * from ltcdwd where cwtype='" + escapeSql(cwtype) + "' order by cwseqn";
			platformDao.setSql(querySql);
			System.out.println("******************" + querySql);
			Element root = platformDao.executeQuerySql(-1, 1);
			return root;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			platformDao.releaseConnection();
		}
	}
	
	/**
	 * Compiles the JSPs under uriroot into outputDir with an empty package name. Errors are
	 * printed and swallowed.
	 */
	public static void jspC(String outputDir, String uriroot) {
		try {
			JspC jspC = new JspC();
			jspC.setOutputDir(outputDir);
			jspC.setUriroot(uriroot);
			jspC.setPackage("");
			jspC.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Collects the lines strictly between the start and end marker lines; reading stops at the end
	 * marker. A marker counts only at index > 0, so a marker at the very start of a line is
	 * treated as ordinary text. For example, lines "  <!-- start -->", "A", "B", "  <!-- end -->"
	 * give "A\nB\n". Without a start marker, the result is "".
	 */
	public static String getTemplate(String templateFile) {
		StringBuffer sb = new StringBuffer();
		try {
			BufferedReader templateReader = new BufferedReader(new InputStreamReader(new FileInputStream(templateFile), "UTF-8"));
			String inLine = null;
			boolean cutCode = false;
			while (null != (inLine = templateReader.readLine())) {
				if (inLine.indexOf("<!-- start -->") > 0) {
					cutCode = true;
					continue;
				}
				if (inLine.indexOf("<!-- end -->") > 0) {
					cutCode = false;
					break;
				}
				if (cutCode) {
					sb.append(inLine).append("\n");
				}
			}
			templateReader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
	
	/**
	 * Returns null unless xslx contains "DATE". Otherwise it drops the first four characters of
	 * xslx and splits the rest on commas. For example, "DATEStartDt,EndDt" yields
	 * "javascript:fPop('DATE','0',startdt,enddt)" and "clearText(startdt,enddt);", in that order.
	 */
	public static List getSpeedString(String xslx, String ymclm, String bm) {
		String beginStr=new String();
		String deizeStr = "";
		String clearStr = "";
		
		if (xslx.indexOf("DATE")!=-1) {
			String delimStr="DATE";
			List dateList= new ArrayList();
			StringTokenizer tknr= new StringTokenizer(xslx.substring(delimStr.length()),",");
			while(tknr.hasMoreElements()) dateList.add(tknr.nextElement());
			String beginCut="javascript:fPop('"+delimStr+"','0',";
			String clearText="clearText(";
			try {					
				for(int m=0;m < dateList.size();m++) {
					String dateField= ((String) dateList.get(m)).toLowerCase();
									
					beginCut+=dateField;
					beginCut+=",";
					clearText+=dateField;
					clearText+=",";
				}
				
				// Removes the comma left after the last field.
				beginCut=beginCut.substring(0,beginCut.length()-1);
				clearText=clearText.substring(0,clearText.length()-1);
			} catch(Exception e) {
				e.printStackTrace();
			}
			deizeStr = beginStr + beginCut + ")";
			clearStr = clearText + ");";	
			List ret	= new ArrayList();
			ret.add(deizeStr);
			ret.add(clearStr);
			return ret;
		}
		return null;
	}
	
	public static void setLastMtInt2(String lastMtInt2) {
		GenPageUtil.lastMtInt2 = lastMtInt2;
	}


	public static String getLastMtInt2() {
		return lastMtInt2;
	}


	/**
	 * Only the first option token is used. StringTokenizer treats each of the characters ',', '&',
	 * 'o' and 'r' as a separate delimiter. For example, "a,b" gives "ASUBF". An mtopti with no
	 * tokens throws NoSuchElementException before the try block.
	 */
	public static String getSub(String mtopti,String mttagx,String mttgnm,String mtfild,String mtstat) {
	
		StringTokenizer tknr = new StringTokenizer(mtopti, ",&or"); 
		StringBuffer codeGen = new StringBuffer();
	
		// 只取第一个选项的子字段
		String subKey = tknr.nextElement().toString().trim().toUpperCase() + "SUBF";
		PlatformDao platformDao = new PlatformDao();
		try {
			platformDao.setSql("select * from lttagx where tgtagx = '" + escapeSql(subKey) + "'");
			List subfields = platformDao.executeQuerySql(-1, -1).getChildren("Record");
			DataFields dfs = new DataFields();
			for (int i = 0; i < subfields.size(); i++) {
				Element e = (Element)subfields.get(i);
				Map fieldData = new HashMap();
				List children = e.getChildren();
				for (int j = 0; j < children.size(); j++) {
					Element child = (Element)children.get(j);
					fieldData.put(child.getName(), child.getText());
				}
				if (mtfild == null || "".equals(mtfild)) {
					mtfild = mttgnm;
				}
				// For example, mtfild "Addr", tgtagx "ASUBF" and tgsequ "1" give "addr_asubf_1".
				String htmlTagName = (mtfild + "_" + fieldData.get("tgtagx") + "_" + fieldData.get("tgsequ")).toLowerCase();
				fieldData.put("htmlTagName", htmlTagName);
				fieldData.put("mtstat", mtstat);
				fieldData.put("mttagx", mttagx);
				fieldData.put("mtname", htmlTagName);
				// Both tgfrmt and tgenme must be present. A missing one throws, is caught below,
				// and the method returns what was built so far.
				fieldData.put("tgfrmt", fieldData.get("tgfrmt").toString() + "/" + fieldData.get("tgenme").toString());
				fieldData.put("radioName", mttagx);
				dfs.addFieldData(fieldData);
			}
			

			
			// Rendering starts only after every field has been added to dfs.
			for (int i = 0; i < subfields.size(); i++) {
				codeGen.append(dfs.getContent(i, "sub"));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			platformDao.releaseConnection();
		}
		
		return codeGen.toString();
	}
	

	public static String getSubSelectComponent(String mtopti, String mttagx, String mttgnm, String mtfild, String mtstat, String tgfrmt, String mtname, String tgtype) {
		return getSubSelectComponentBase("sub_script", mtopti, mttagx, mttgnm, mtfild, mtstat, tgfrmt, mtname, tgtype);
	}
	
	public static String getMtSubSelectComponent(String mtopti, String mttagx, String mttgnm, String mtfild, String mtstat, String tgfrmt, String mtname, String tgtype) {
		return getSubSelectComponentBase("mtSub_script", mtopti, mttagx, mttgnm, mtfild, mtstat, tgfrmt, mtname, tgtype);
	}
	
	/**
	 * Emits three parts: a select of the option tokens, an empty table named fieldName + "_tb",
	 * and an onChange function. The function clears the table and fills it with the rendered
	 * sub-fields of the chosen option. An empty mtfild falls back to mttgnm unchanged; any other
	 * mtfild is lowercased, so it must not be null.
	 */
	public static String getSubSelectComponentBase(String subname, String mtopti,String mttagx,String mttgnm,String mtfild,String mtstat, String tgfrmt, String mtname, String tgtype) {
		String fieldName = "".equals(mtfild) ? mttgnm : mtfild.toLowerCase();
		
		StringTokenizer tknr = new StringTokenizer(mtopti, ",&or");
		StringBuffer codeGen = new StringBuffer();
		
		codeGen.append("<td valign=\"top\"  style=\"POSITION: relative; TOP: 4px\" >\r\n");
		codeGen.append("<select name=\"" + fieldName + "\" ");
		// The field is marked required ("1") only when mtstat is "M".
		codeGen.append("req=\"" + ("M".equals(mtstat) ? "1" : "0") + "\" ");
		codeGen.append("title=\"Format:" + tgfrmt + "\" ");
		codeGen.append("displayname=\"" + mtname + "\" ");
		codeGen.append("customtype=\"num\" ");
		codeGen.append("onChange=\"onChange" + fieldName + "();\">");
		while(tknr.hasMoreElements()) {
			String value = tknr.nextElement().toString().trim().toUpperCase();
			codeGen.append("<option value=\"" + value + "\">" + value + "</option>");
		}
		codeGen.append("</select>");
		codeGen.append("<script language=\"javascript\">initSel2(\"" + fieldName + "\", \"<sl:value name='" + fieldName + "'/>\");</script>");
		
		
		codeGen.append("</td>\r\n");
		codeGen.append("<td>\r\n");
		codeGen.append("<table id=\"" + fieldName + "_tb\"></table>\r\n");
		codeGen.append("</td>\r\n");
		
		
		codeGen.append("<script language=\"javascript\">\r\n");
		codeGen.append("function onChange" + fieldName + "() {\r\n");
		
		String tableName = fieldName + "_tb";
		
		codeGen.append("var oSelect = document.all[\"" + fieldName + "\"];\r\n");
		
		codeGen.append("var len = " + tableName + ".rows.length;\r\n");
		codeGen.append("for (i=len-1;i>=0;i--) {\r\n");
		codeGen.append(tableName + ".deleteRow(i);\r\n");
		codeGen.append("}\r\n");
		
		
		// A fresh tokenizer is needed because the first one was used up building the options.
		StringTokenizer tknr2 = new StringTokenizer(mtopti, ",&or");
		while (tknr2.hasMoreElements()) {
			String value = tknr2.nextElement().toString().trim().toUpperCase();
			codeGen.append("if (oSelect.value==\"" + value + "\") {\r\n");
			String subKey = value + "SUBF";
			// For a PID* type, the first two characters of mttagx prefix the key. For example,
			// "XY123" with option "A" gives "XYASUBF". An mttagx shorter than two characters
			// throws outside the try block.
			if ("PID*".equalsIgnoreCase(tgtype)) {
				String verb = mttagx.substring(0, 2);
				subKey = verb + subKey;
			}
			
			PlatformDao platformDao = new PlatformDao();
			try {
				// Counts the rows started so far for this option's sub-fields.
				int line = 0;
				String lastLnBk = "";
				platformDao.setSql("select * from lttagx where tgtagx = '" + escapeSql(subKey) + "'");
				List subfields = platformDao.executeQuerySql(-1, -1).getChildren("Record");
				DataFields dfs = new DataFields();
				for (int i = 0; i < subfields.size(); i++) {
					Element e = (Element)subfields.get(i);
					Map fieldData = new HashMap();
					List children = e.getChildren();
					for (int j = 0; j < children.size(); j++) {
						Element child = (Element)children.get(j);
						fieldData.put(child.getName(), child.getText());
					}
					String htmlTagName = (fieldName + "_" + fieldData.get("tgtagx") + "_" + fieldData.get("tgsequ")).toLowerCase();
					fieldData.put("htmlTagName", htmlTagName);
					fieldData.put("mtstat", mtstat);
					fieldData.put("mttgnm", mttgnm);
					fieldData.put("mttagx", mttagx);
					fieldData.put("mtname", htmlTagName);
					fieldData.put("tgfrmt", fieldData.get("tgfrmt").toString());
					fieldData.put("radioName", mttagx);
					dfs.addFieldData(fieldData);
					
					String frameStr = dfs.getContent(i, subname);
					// Makes the HTML fit inside a single-quoted JavaScript string. Backslashes are
					// doubled first, so the backslashes added in later steps are not doubled
					// again. Quotes are then escaped and CRLFs removed. "</script>" is split so it
					// cannot end the enclosing script element.
					frameStr = frameStr.replaceAll("\\\\", "\\\\\\\\").replaceAll("'", "\\\\'").replaceAll("\\r\\n", "").replaceAll("</script>", "<\\\\/script>");
					
					String tgnlin = fieldData.get("tgnlin").toString();
					
					codeGen.append("var " + htmlTagName + "='" + frameStr + "';\r\n");
					
					// A "Y" in tgnlin starts a new table row. Otherwise the field goes into the
					// current row, except the first field, which always opens a row.
					if (tgnlin!=null && tgnlin.equalsIgnoreCase("Y")) {
						
						line++;
						codeGen.append("len=" + tableName + ".rows.length;" + tableName +".insertRow(len);" + tableName + ".rows(len).insertCell();\r\n");
						codeGen.append(tableName + ".rows(len).cells(0).innerHTML=" + htmlTagName + ";\r\n");
					} else {
						if (line==0) {
							line++;
							codeGen.append("len=" + tableName + ".rows.length;" + tableName +".insertRow(len);" + tableName + ".rows(len).insertCell();\r\n");
							codeGen.append(tableName + ".rows(len).cells(0).innerHTML=" + htmlTagName + ";\r\n");
						} else {
							// In the generated script, len still holds the index of the last
							// inserted row, so the HTML is added to that row's cell.
							codeGen.append(tableName + ".rows(len).cells(0).innerHTML=" + tableName + ".rows(len).cells(0).innerHTML+" + htmlTagName + ";\r\n");
						}
					}
					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				platformDao.releaseConnection();
			}
			
			
			codeGen.append("}\r\n");
		}
		// Closes the generated onChange function.
		codeGen.append("}\r\n");
		
		// Runs the handler once, right after it is defined, so the sub-fields of the initial
		// selection are shown.
		codeGen.append("onChange" + fieldName + "();");
		codeGen.append("\r\n</script>");
		return codeGen.toString();
	}
	
	public static String getSub2(String tglnkd, String mttagx, String mttgnm, String mtfild, String mtstat) {
		return getSub2Base("sub2", tglnkd, mttagx, mttgnm, mtfild, mtstat);
	}
	
	public static String getMtSub2(String tglnkd, String mttagx, String mttgnm, String mtfild, String mtstat) {
		return getSub2Base("mtSub2", tglnkd, mttagx, mttgnm, mtfild, mtstat);
	}
	
	/**
	 * Works like getSub, but uses tglnkd directly as the key and stores htmlTagName under "mttgnm"
	 * as well. After an error it returns whatever was built before it.
	 */
	public static String getSub2Base(String subname, String tglnkd, String mttagx, String mttgnm, String mtfild, String mtstat) {
		StringBuffer codeGen = new StringBuffer();

		PlatformDao platformDao = new PlatformDao();
		try {
			platformDao.setSql("select * from lttagx where tgtagx = '" + escapeSql(tglnkd) + "'");
			List subfields = platformDao.executeQuerySql(-1, -1).getChildren("Record");
			DataFields dfs = new DataFields();
			for (int i = 0; i < subfields.size(); i++) {
				Element e = (Element)subfields.get(i);
				Map fieldData = new HashMap();
				List children = e.getChildren();
				for (int j = 0; j < children.size(); j++) {
					Element child = (Element)children.get(j);
					fieldData.put(child.getName(), child.getText());
				}
				if (mtfild == null || "".equals(mtfild)) {
					mtfild = mttgnm;
				}
				String htmlTagName = (mtfild + "_" + fieldData.get("tgtagx") + "_" + fieldData.get("tgsequ")).toLowerCase();
				fieldData.put("htmlTagName", htmlTagName);
				fieldData.put("mttgnm", htmlTagName);
				fieldData.put("mtstat", mtstat);
				fieldData.put("mttagx", mttagx);
				fieldData.put("mtname", htmlTagName);
				fieldData.put("tgfrmt", fieldData.get("tgfrmt").toString());
				dfs.addFieldData(fieldData);
			}
			
			for (int i = 0; i < subfields.size(); i++) {
				codeGen.append(dfs.getContent(i, subname));
			}
			
			return codeGen.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			platformDao.releaseConnection();
		}
		return codeGen.toString();
	}

	
	public static String getInitPageScript() {
		PlatformDao platformDao = new PlatformDao();
		String returnStr = "";
		// String.valueOf turns a null mttype into the text "null".
		String sql="select * from JC_JH_YMDY where ymclm = 'edu' and xxbm = '" + escapeSql(String.valueOf(SessionFactory.getSession().get("mttype"))) + "'";
		platformDao.setSql(sql);
		try {
			Element root = platformDao.executeQuerySql(-1, -1);
			// Takes ymjb from the first matching row. With no row the result is "", and a query
			// failure also returns "".
			if(root!=null && root.getChild("Record")!=null)
				returnStr = root.getChild("Record").getChildTextTrim("ymjb");
			
		} catch (Exception e) {
			return "";
		} finally {
			platformDao.releaseConnection();
		}
		return returnStr;
	}
}
