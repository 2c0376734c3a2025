/*
 * Answers query requests carried in an XML document. It reads the action's "base" attribute,
 * builds a parameterised SELECT from table and action configuration plus the request data, runs it
 * through a DAO, and attaches the result element to the response of that same document. Detail and
 * list helpers read the docUtil field, which handle sets first, so they must only run after handle
 * has wrapped the document. Master-detail queries fetch a master record, then each configured
 * detail table by the master's primary key value. When the session flag for loading fields is
 * "true", the detail and list builders add a false condition so no rows match.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.db.PlatformDao;
import cn.welnetor.jraf.db.SqlTypes;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.SessionFactory;
import cn.welnetor.jraf.util.StringUtil;
import cn.welnetor.jraf.util.XmlDocPkgUtil;
import cn.welnetor.system.pcmc.sm.SmPermissionBean;

import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <code>QueryExecutor</code> answers the query requests passed to
 * <b>handle(Document doc)</b>.<br>
 * 
 * query fields match rule:
 * <li>&nbsp;1. field.value=request.data.field</li>
 * <li>&nbsp;2. gen=session.XXX</li>
 * <li>&nbsp;3. gen=ip</li>
 */
public final class QueryExecutor {
	/**
	 * Wrapper around the document being handled; each handle call replaces it, and the detail and
	 * list helpers read and write through it.
	 */
	private XmlDocPkgUtil docUtil = null;
	
	/**
	 * Each base value is tested separately; an unknown base or "MDList" leaves the document
	 * untouched, and the same, now modified, instance is returned.
	 */
	public Document handle(Document doc) {
		docUtil = new XmlDocPkgUtil(doc);
		String base = docUtil.getActionEle().getAttributeValue("base");
		
		if("Detail".equals(base))
			runDetailQuery(doc);
		
		if("ListAll".equals(base))
			runListQuery(true);
		
		if("List".equals(base))
			runListQuery(false);

		if("MDDetail".equals(base))
			runMasterDetailQuery(doc);

		if("MDList".equals(base)) {
			// 暂未实现
		}

		return doc;
	}
	
	/**
	 * On success writes result "0" and appends the DAO result; on any exception writes "-1" with
	 * error code 00102.
	 */
	private final void runDetailQuery(Document doc) {
		Element result = null;
		PlatformDao dao = null;
		
		try {
			dao = new PlatformDao();
			ArrayList binds = new ArrayList();
			dao.setSql(buildDetailSql(doc, binds));
			dao.setBindValues(binds);
			
			// Page size -1 with page 1 is the same pair the master-detail queries use; list
			// queries pass the request's paging instead.
			result = dao.executeQuerySql(-1, 1);
			
			docUtil.setResult(ConstantsHolder.RST_SUCCESS);
			docUtil.getResponse().addContent(result);
		}catch(Exception e) {
			e.printStackTrace();
			
			docUtil.setResult(ConstantsHolder.RST_ERROR);
			docUtil.writeErrorMsg("00102", "查询数据明细异常");
		}finally {
			// Runs whether the query succeeded or failed, so the connection is released on both
			// paths.
			dao.releaseConnection();
		}
	}
	
	/**
	 * Builds "SELECT * FROM table WHERE ..." from primary-key columns. For example, table ORDERS
	 * with pk="ID" and a child LINE marked pk="true" gives "SELECT * FROM ORDERS WHERE LINE=? AND
	 * ID=?", with binds [line value, id value] in the same order.
	 */
	private final String buildDetailSql(Document doc, ArrayList binds) {
		String tbln = ConfigDocument.getSingleTableName(doc);
		Element tbE = ConfigDocument.getTableElement(docUtil.getSysName(), tbln);
		Element data = docUtil.getRequestData();
		String pk = tbE.getAttributeValue("pk"),
			   pkType = ConfigDocument.getPkType(tbE.getAttributeValue("type")),
			   pkv = data.getChildTextTrim(pk);
		
		StringBuffer sb = new StringBuffer(ConstantsHolder.SQL_SELECT);
		sb.append("* FROM ");
		sb.append(tbln);
		
		// In load-fields mode no key values are read and " WHERE 1=0" is appended.
		if("true".equals(SessionFactory.getSession().get(ConstantsHolder.SESS_LOADFIELDSRES))) {
			sb.append(ConstantsHolder.SQL_WHERE1EQ0);
		}else {
			StringBuffer where = new StringBuffer("");
			List fields = tbE.getChildren();
			
			for(int i = 0; i < fields.size(); i++) {
				Element cur = (Element)fields.get(i);
				// Every child of the table element must carry a type attribute: getAttribute
				// returns null otherwise, and getValue would throw.
				String type = cur.getAttribute("type").getValue();
				String name = cur.getAttributeValue("name");
				String v = data.getChildTextTrim(name);
				//复合主键 
				if("true".equals(cur.getAttributeValue("pk"))) {
					where.append(name).append("=? AND ");
					binds.add(SqlTypes.getConvertor(type).convert(v, null));
				}
			}
			
			/* 如果主健为空,去掉末尾的 AND */
			if(pk != null && !"".equals(pk)) {
				where.append(pk).append("=?");
				// The key value is read from the request data child named after the pk, converted
				// with the type derived from the table's type attribute.
				binds.add(SqlTypes.getConvertor(pkType).convert(pkv, null));
			}else 
				where.delete(where.length()-4, where.length());
			
			sb.append(ConstantsHolder.SQL_WHERE);
			sb.append(where);
		}
		return sb.toString();
	}
	
	/** 
	 * Query execution will build the list sql and execute query, return the list to
	 * response content.
	 * 
	 * <Query></Query> will be the query filter if exist.
	 */
	private final void runListQuery(boolean all) {
		Element result = null;
		PlatformDao dao = null;
		
		try {
			dao = new PlatformDao();
			ArrayList binds = new ArrayList();
			dao.setSql(buildListSql(all, binds));
			// For ListAll the builder leaves the field conditions out of the SQL, so the binds it
			// collected are not passed.
			if(!all) dao.setBindValues(binds);
					 
			result = dao.executeQuerySql(docUtil.getPageSize(), docUtil.getPageNo());
			
			docUtil.setResult(ConstantsHolder.RST_SUCCESS);
			docUtil.getResponse().addContent(result);
			
		}catch(Exception e) {
			e.printStackTrace();
			
			docUtil.setResult(ConstantsHolder.RST_ERROR);
			docUtil.writeErrorMsg("00101", "查询数据列表异常");
		}finally {
			dao.releaseConnection();
		}
	}

	/**
	 * Assembles the list SELECT. The action's Query element may supply the column list, a whole
	 * base SQL that replaces SELECT ... FROM, a group-by and a default order-by. Conditions come
	 * from the Query's Field children or, if it has none, from the table's Field children plus its
	 * primary key. Only fields with a non-empty value add a condition and a bind, in matching
	 * order.
	 */
	private final String buildListSql(boolean all, ArrayList binds) throws Exception {
		String sysName = docUtil.getSysName(), 
			   opID = docUtil.getOprID(), 
			   action = docUtil.getAction();

		Element data =  docUtil.getRequestData();

		String tbln = ConfigDocument.getSingleTableName(docUtil.getXmlDoc());
		Element tbE = ConfigDocument.getTableElement(sysName, tbln);
		Element actE =  ConfigDocument.getActionElement(sysName, opID, action);
		
		// 查询字段嵌入，排序字段嵌入，基础查询SQL嵌入，GroupBy嵌入
		boolean isInjectField = false;
		String queryFields = null,orderbyName=null,basesql = null,groupby = null;
		Element qryE = actE.getChild(ConstantsHolder.TAG_QUERY);
		if (null != qryE) {
			queryFields = qryE.getAttributeValue("fields");
			orderbyName = qryE.getAttributeValue("orderby");
			basesql = qryE.getAttributeValue("basesql");
			groupby = qryE.getAttributeValue("groupby");
		}
		
		StringBuffer sb = new StringBuffer();
		if (StringUtil.isEmpty(basesql)) {
			sb.append(ConstantsHolder.SQL_SELECT)
			.append(StringUtil.isEmpty(queryFields)? "*":queryFields)
			.append(" FROM ").append(tbln);
		} else {
			sb.append(basesql);
		}
		
		// Load-fields mode appends WHERE or AND, depending on what the SQL already holds, followed
		// by 1=0; no conditions, grouping or ordering are added.
		if (ConstantsHolder.TRUE.equals(SessionFactory.getSession().get(ConstantsHolder.SESS_LOADFIELDSRES))) {
			String upFrom = sb.toString().toUpperCase();
			appendWhereOrAnd(sb);
			sb.append(ConstantsHolder.SQL_1EQ0);
		} else {
			List fields = new ArrayList();
			// Only Query-defined fields set isInjectField, so only they may fall back to a gen
			// value below.
			if (null != qryE && 0 < qryE.getChildren(ConstantsHolder.TAG_FIELD).size()) {
				fields.addAll(qryE.getChildren(ConstantsHolder.TAG_FIELD));
				isInjectField = true;
			}else if (null != tbE) {
				fields.addAll(tbE.getChildren(ConstantsHolder.TAG_FIELD));
				String pk = tbE.getAttributeValue("pk"), 
					   pktype = ConfigDocument.getPkType(tbE.getAttributeValue("type"));

				/* add pk information to fields */
				if (null != pk && !"".equals(pk)) {
					Element pkfield = new Element(ConstantsHolder.TAG_FIELD);
					pkfield.setAttribute("name", pk);
					pkfield.setAttribute("type", pktype);
					fields.add(pkfield);
				}
			}
			
			StringBuffer where = new StringBuffer();
			for (int i=0; i < fields.size(); i++) {
				 Element cur =  (Element)fields.get(i);
				 String name = cur.getAttributeValue("name"), 
				 		type = cur.getAttributeValue("type"),
				 				refname = cur.getAttributeValue("refname"),
				 				op =  cur.getAttributeValue("op"),
				 				gen = cur.getAttributeValue("gen");
				 // The SQL column is refname, falling back to name, while the request value is
				 // always read by name.
				 if (StringUtil.isEmpty(refname)) refname = name;
				 String v = data.getChildTextTrim(name);
				 if (StringUtil.isEmpty(v) && isInjectField && StringUtil.isNotEmpty(gen)) {
					 // resolveValue is given an empty default, so an unrecognised gen leaves v
					 // empty and the field adds no condition.
					 v = resolveValue(gen, ConstantsHolder.EMPTY);
				 }
				 
				 /* build where elements */
				 if (!StringUtil.isEmpty(v)) {
					 // With value "abc": "%*" gives "%abc", "*%" gives "abc%", and "%%" gives
					 // "%abc%"; each is then rendered as "col like ? AND ".
					 if (ConstantsHolder.OP_LIKE.equals(op)) { v = "%" + v; } 
					 else if (ConstantsHolder.OP_RLIKE.equals(op)) { v = v + "%"; } 
					 else if (ConstantsHolder.OP_LIKES.equals(op)) { v = "%" + v + "%";}
					 // Comparison operators are copied between column and placeholder, so op "<="
					 // yields "refname<=? AND "; a missing or unknown op yields equality.
					 if (ConstantsHolder.OP_LS.equals(op) || ConstantsHolder.OP_LSEQ.equals(op) 
					    || ConstantsHolder.OP_GT.equals(op) || ConstantsHolder.OP_GTEQ.equals(op) 
					    || ConstantsHolder.OP_NOTEQ.equals(op)) {
						 where.append(refname).append(op).append("? AND ");
					 } else if (ConstantsHolder.OP_LIKE.equals(op) || ConstantsHolder.OP_RLIKE.equals(op)
					    	|| ConstantsHolder.OP_LIKES.equals(op)) {
						 where.append(refname).append(" like").append(" ? AND ");
					 } else {
						 where.append(refname).append("=? AND ");
					 }
					 
					 binds.add(SqlTypes.getConvertor(type).convert(v, null));
				 }
			}

			// Cutting the last four characters removes "AND " and leaves a trailing space. The
			// clause is joined with WHERE or AND, so a base SQL that already filters is extended
			// rather than broken.
			if (!all && where.length() > 0) {
				where.delete(where.length()-4, where.length());
				appendWhereOrAnd(sb);
				sb.append(where);
			}
			if (ConstantsHolder.TRUE.equals(actE.getAttributeValue(ConstantsHolder.ATR_ROWACC))) {
				String userID = docUtil.getSession().getChildText("userid");
				// A non-empty row-permission string is appended verbatim as an extra condition,
				// with no bind values.
				String pmsStr = SmPermissionBean.checkRowPms(userID, sysName, opID, action);
				if (StringUtil.isNotEmpty(pmsStr)) {
					appendWhereOrAnd(sb);	
					sb.append(pmsStr);
				}
			}
			
			/* build group by */
			if (StringUtil.isNotEmpty(groupby)) 
				sb.append(ConstantsHolder.SQL_GROUPBY).append(groupby);
			
			/* build ORDER BY, if not user defined order-by */
			String orderby = docUtil.getOrderBy();
			// The request's order-by is appended exactly as returned, with no ORDER BY keyword
			// added here; the configured orderby is used only when the request gives none.
			if (StringUtil.isNotEmpty(orderby)) {
				sb.append(orderby);
			} else if (StringUtil.isNotEmpty(orderbyName)) {
				sb.append(ConstantsHolder.SQL_ORDERBY);
				sb.append(orderbyName);
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Reads the identifiers straight from the root's children. The action's Table element names
	 * one Master and any number of Detail tables. Each detail table is queried with the master's
	 * pk column name, so each must have a column of that name. Detail results are nested inside
	 * the master result element. Failures write result "-2" and a message under Error.
	 */
	private final void runMasterDetailQuery(Document doc) {
		String opID = doc.getRootElement().getChild(ConstantsHolder.TAG_OPRID).getText();
		String action = doc.getRootElement().getChild(ConstantsHolder.TAG_ACTION).getText();
		String sysName = doc.getRootElement().getChild(ConstantsHolder.TAG_SYSNAME).getTextTrim();
		Element req = doc.getRootElement().getChild(ConstantsHolder.TAG_REQUEST);
		Element data = req.getChild(ConstantsHolder.TAG_DATA);
		Element actE =  ConfigDocument.getActionElement(sysName, opID, action);
		Element masterE = actE.getChild("Table").getChild("Master");
		String masterName = masterE.getAttributeValue("name").trim();
		Element masterTE =  ConfigDocument.getTableElement(sysName, masterName);
		String pk = masterTE.getAttributeValue("pk").trim();		
		List details = actE.getChild("Table").getChildren("Detail");
		StringBuffer sb = new StringBuffer("");
		Element msg = new Element("Msg");
		Element result = null;
		// One DAO serves the master query and every detail query; its connection is released once,
		// in finally.
		PlatformDao dao = new PlatformDao();
		try	{
			ArrayList masterBinds = new ArrayList();
			String masterSql = buildMasterDetailSql(sysName, masterName, data, masterBinds);
			dao.setSql(masterSql);
			dao.setBindValues(masterBinds);
			result = dao.executeQuerySql(-1, 1);
			Element info = result.getChild("PageInfo");
			String recordCount = info.getChildTextTrim("RecordCount");
			// The count is compared as text, so details are fetched only when the master query
			// found a record; only the first Record's key is used.
			if( !"0".equals(recordCount)) {
				Element re = result.getChild("Record");
				String pkValue = re.getChildTextTrim(pk);
				for( int i =0; i < details.size() ; i ++ )	{
					Element cur = (Element)details.get(i);
					String tableName = cur.getAttributeValue("name").trim();
					sb.setLength(0);
					sb.append("select * from ");
					sb.append(tableName);
					sb.append(" where ");
					sb.append(pk);
					sb.append(" = ?");
					dao.setSql(sb.toString());
					ArrayList binds = new ArrayList();
					// The key value is bound as read text, without the type conversion applied to
					// master binds.
					binds.add(pkValue);
					dao.setBindValues(binds);
					Element tmprs = dao.executeQuerySql(-1, 1);
					result.addContent(tmprs);
				}
			}
			doc.getRootElement().getChild(ConstantsHolder.TAG_RESPONSE).addContent(result);
			doc.getRootElement().getChild(ConstantsHolder.TAG_RESPONSE).getAttribute(ConstantsHolder.ATR_RESULT).setValue(ConstantsHolder.RST_SUCCESS);
			msg.setText("查询数据成功！");
			doc.getRootElement().getChild(ConstantsHolder.TAG_RESPONSE).getChild(ConstantsHolder.TAG_HINT).addContent(msg);
		} catch(Exception e) {
			e.printStackTrace();
			doc.getRootElement().getChild(ConstantsHolder.TAG_RESPONSE).getAttribute(ConstantsHolder.ATR_RESULT).setValue(ConstantsHolder.RST_ERROR2);
			msg.setText("查询数据失败！");
			doc.getRootElement().getChild(ConstantsHolder.TAG_RESPONSE).getChild(ConstantsHolder.TAG_ERROR).addContent(msg);
		} finally {
			dao.releaseConnection();
		}
	}
	
	/**
	 * Every child of the request data becomes an equality condition. Its type comes from the
	 * table's pk type when the name is the pk, and is overridden by a matching field definition. A
	 * name with neither type throws IllegalArgumentException. For example, ID=5 and STATUS=A give
	 * "select * from T where ID=? and STATUS=? ".
	 */
	private final String buildMasterDetailSql(String sysName, String tableName, Element data, ArrayList binds) {
		Element tbE = ConfigDocument.getTableElement(sysName, tableName);
		StringBuffer where = new StringBuffer("");
		List fields = data.getChildren();		
		for(int i = 0; i < fields.size(); i++ ) {
			Element cur = (Element)fields.get(i);
			String value = cur.getText().trim();
			String name = cur.getName();
			// 主键和表定义中的字段才可作为条件，值用绑定变量
			String type = name.equals(tbE.getAttributeValue("pk")) ? ConfigDocument.getPkType(tbE.getAttributeValue("type")) : new String("");
			List dbFields = tbE.getChildren();
			for (int k=0; k < dbFields.size(); k++) {
				Element fld = (Element)dbFields.get(k);
				// Every child of the table element must carry a name attribute for this lookup to
				// succeed.
				if ( fld.getAttribute("name").getValue().equals(name)) {
					type = fld.getAttribute("type").getValue();
				}
			}
			if ("".equals(type)) {
				throw new IllegalArgumentException("No field " + name + " in table " + tableName);
			}
			where.append(name);
			where.append("=?");
			binds.add(SqlTypes.getConvertor(type).convert(value, null));
			where.append(" and ");
		}
		StringBuffer masterSql = new StringBuffer("select * from ");
		masterSql.append(tableName);
		where.delete(where.length()-4, where.length());
		masterSql.append(" where ").append(where);
		return masterSql.toString();
	}

	private final void reserved(Document doc) {}

	/**
	 * "session.userid" reads the child "userid" from the session element (the prefix is eight
	 * characters), "ip" returns the client IP, and any other gen returns defaultV.
	 */
	private final String resolveValue(String gen, String defaultV) {
		String v = defaultV;
		if (null != gen && gen.startsWith("session."))	{
			String key = gen.substring(8);
			v = docUtil.getSession().getChildTextTrim(key);
		}
		if ("ip".equals(gen)) v = docUtil.getIP();
		
		return v;
	}
	
	/**
	 * Case-insensitive: AND is chosen only when the last " WHERE " comes after the last " FROM ".
	 * So "SELECT * FROM T WHERE A=1" gets " AND ", while "SELECT A FROM T" gets " WHERE ".
	 */
	private final void appendWhereOrAnd(StringBuffer sb) {
		String upFrom = sb.toString().toUpperCase();
		int idw = upFrom.lastIndexOf(ConstantsHolder.SQL_WHERE);
		int idf = upFrom.lastIndexOf(ConstantsHolder.SQL_FROM);
		if (-1 != idw && idw > idf)
			sb.append(ConstantsHolder.SQL_AND);
		else sb.append(ConstantsHolder.SQL_WHERE);
	}
}
