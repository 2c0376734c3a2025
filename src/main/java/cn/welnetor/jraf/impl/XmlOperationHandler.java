/*
 * Runs insert, update, delete and master/detail insert requests against database tables, based on
 * an XML request document and the table definitions held by ConfigDocument. process reads the base
 * attribute of the request's Action element and sends the request to one handler. Before that it
 * stores its XmlDocPkgUtil in the Jraf session, so that resolveValue can read the client IP while
 * SQL is being built, and it removes the entry again afterwards. Each handler builds parameterized
 * SQL from the configured Field elements and binds values taken from Request/Data, where repeated
 * children with the same name stand for several records. The handlers run the SQL through
 * PlatformDao, pass the key values to LogBean for logging, and write a result code and a message
 * into the same document, which process then returns.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.context.ApplicationContext;
import cn.welnetor.jraf.db.DBOprProxy;
import cn.welnetor.jraf.db.PlatformDao;
import cn.welnetor.jraf.db.SqlTypes;
import cn.welnetor.jraf.dialect.Dialect;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.DatetimeUtil;
import cn.welnetor.jraf.util.StringUtil;
import cn.welnetor.jraf.util.XmlDocPkgUtil;
import cn.welnetor.system.pcmc.sm.LogBean;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>操作事件类</p>
 * <p>执行标准XML请求文档对数据的<strong>增、删、改</strong>等操作</p>
 * <p>具体要执行的操作由XML请求文档的<strong>Request/Action</strong>元素的<strong>base</strong>属性定义。</p>
 */
public final class XmlOperationHandler
{
	
	//XML请求文档工具
	private XmlDocPkgUtil xmlDocUtil = null;

	/**
	 * <p>根据XML请求文档Action元素的base属性执行对应的数据操作</p>
	 */
	public Document process(Document xmlRequestDoc)
	{
		//创建实现类的XML请求文档工具
		xmlDocUtil = new XmlDocPkgUtil(xmlRequestDoc);
		
		//将XML请求文档工具交Session保存
		ApplicationContext.getJrafSession().put("OperationImplXmlDocUtil", xmlDocUtil);
		
		//取得要执行的操作类型
		String oprAction = xmlDocUtil.getActionEle().getAttributeValue("base");
		
		//执行指定的操作
		//新增
		if("Insert".equals(oprAction))
		{//执行新增数据操作
			// Insert goes to insertData, which also writes the key values of the new records into
			// the Response as a Data element.
			this.insertData();
		}
		//修改
		if("Update".equals(oprAction))
		{//执行修改数据操作
			// Update is handled inline. On success the result is "0" with hint code 00105; if
			// updateRecords throws, the result is "-1" with error code 00106.
			String sysName = this.xmlDocUtil.getSysName();
			String tableName = ConfigDocument.getSingleTableName(this.xmlDocUtil.getXmlDoc());
				Element dataEle = this.xmlDocUtil.getRequestData();
				try
				{	
					updateRecords(sysName, tableName, dataEle);
					this.xmlDocUtil.setResult("0");
					this.xmlDocUtil.writeHintMsg("00105", "\u66f4\u65b0\u6570\u636e\u6210\u529f");
				}
				catch(Exception e)
				{
					e.printStackTrace();
					this.xmlDocUtil.setResult("-1");
					this.xmlDocUtil.writeErrorMsg("00106", "\u66f4\u65b0\u6570\u636e\u5931\u8d25");
				}
		}
		//删除
		if("Delete".equals(oprAction))
		{//执行删除数据操作
			// deleteData handles Delete; it writes its own result and message.
			this.deleteData();
		}
		
		// MDInsert takes its tables from the action's Master/Detail configuration instead of a
		// single table, and writes its result straight into xmlRequestDoc.
		if("MDInsert".equals(oprAction)){//主从表新增.
			this.masterDetailInsert(xmlRequestDoc);
		}
		//将XML请求文档工具从Session中删除
		ApplicationContext.getJrafSession().remove("OperationImplXmlDocUtil");
		
		// The document returned is the same instance that was passed in; the handlers have written
		// their results into it in place.
		return xmlRequestDoc;
	}

	/**
	 * 执行新增数据操作
	 *
	 */
	private final void insertData()
	{
		//系统名称
		String sysName = this.xmlDocUtil.getSysName();
		// Request/Data holds one child element per field per record, so several same-named
		// children mean several records.
		Element dataEle = this.xmlDocUtil.getRequestData();
		String tableName = ConfigDocument.getSingleTableName(this.xmlDocUtil.getXmlDoc());
		
			try
			{	
				// insertRecords returns one list per inserted record, and each entry in it is an
				// Object[]{keyFieldName, value}.
				List insertResult = insertRecords(sysName, tableName, dataEle);
				//将新增记录的主键信息写入响应
				Element rsltEle = new Element("Data");
				Element metaEle = new Element("Metadata");
				Element fieldsEle = new Element("Fields");
				rsltEle.addContent(metaEle);
				metaEle.addContent(fieldsEle);
				
				// The field names under Metadata/Fields come from the first record only.
				if(0 < insertResult.size())
				{
					List idList = (List)insertResult.get(0);
					for(int i = 0; i < idList.size(); i++)
					{
						Object[] idInf = (Object[])idList.get(i);
						Element fieldEle = new Element("Field");
						fieldEle.setAttribute("fieldname", (String)idInf[0]);
						fieldsEle.addContent(fieldEle);
					}
				}
				// Each record becomes a Record element with one child per key field. For example,
				// two inserts that receive keys 11 and 12 give two Record elements, each holding
				// its own key value; String.valueOf turns a null key into the text "null".
				for(int i = 0; i < insertResult.size(); i++)
				{
					Element recordEle = new Element("Record");
					List idList = (List)insertResult.get(i);
					for(int j = 0; j < idList.size(); j++)
					{
						Object[] idInf = (Object[])idList.get(j);
						XmlDocPkgUtil.setChildText(recordEle, (String)idInf[0], String.valueOf(idInf[1]));
					}
					rsltEle.addContent(recordEle);
				}
				this.xmlDocUtil.getResponse().addContent(rsltEle);
				this.xmlDocUtil.setResult("0");
				this.xmlDocUtil.writeHintMsg("00103", "\u65b0\u589e\u6570\u636e\u6210\u529f");
			}
			catch(Exception e)
			{
				// Errors are caught here, so the caller only sees result "-1" and error code
				// 00104; insertRecords has already rolled back its transaction before rethrowing.
				e.printStackTrace();
				this.xmlDocUtil.setResult("-1");
				this.xmlDocUtil.writeErrorMsg("00104", "\u65b0\u589e\u6570\u636e\u5931\u8d25");
			}

	}
	
	/**
	 * 执行修改数据操作
	 *
	 */
	private final void updateData()
	{
		// Wraps updateRecords and maps success to result "0" with hint 00105, and any exception to
		// "-1" with error 00106.
		String sysName = this.xmlDocUtil.getSysName();
		String tableName = ConfigDocument.getSingleTableName(this.xmlDocUtil.getXmlDoc());
			Element dataEle = this.xmlDocUtil.getRequestData();
			try
			{	
				updateRecords(sysName, tableName, dataEle);
				this.xmlDocUtil.setResult("0");
				this.xmlDocUtil.writeHintMsg("00105", "\u66f4\u65b0\u6570\u636e\u6210\u529f");
			}
			catch(Exception e)
			{
				e.printStackTrace();
				this.xmlDocUtil.setResult("-1");
				this.xmlDocUtil.writeErrorMsg("00106", "\u66f4\u65b0\u6570\u636e\u5931\u8d25");
			}
	}
	
	/**
	 * <p>执行删除数据操作</p>
	 * <p>在Request/Data元素中,提取要主键Field的value值</p>
	 *      Request/Data元素中将有保存主键的元素
	 */
	private final void deleteData()
	{
		String sysName = this.xmlDocUtil.getSysName();
		String tableName = ConfigDocument.getSingleTableName(this.xmlDocUtil.getXmlDoc());
		// The table definition supplies the pk attribute (a single key column) and its type, which
		// getPkType maps to a converter type name.
		Element tableEle = ConfigDocument.getTableElement(sysName, tableName);
		Element dataEle = this.xmlDocUtil.getRequestData();

		//根据tableName取出主键值
		String pkName = tableEle.getAttributeValue("pk");
		String pkDataType = ConfigDocument.getPkType(tableEle.getAttributeValue("type"));			
		Hashtable pkHt = new Hashtable();
		ArrayList pkNameList = new ArrayList();
		ArrayList pkTypeList = new ArrayList();
		// An absent or empty pk attribute means a composite key. Every Field marked pk="true" adds
		// its name and type, and the Data children with that name are its values. Nothing is
		// collected when Data has no children.
		if(null == pkName || "".equals(pkName))//联合主键
		{
			//请求数据中存在子节点时，收集所有标记为主键的字段
			if(dataEle.getChildren().size() > 0)
			{
				List fieldEle = tableEle.getChildren("Field");
				for(int i = 0; i < fieldEle.size(); i++)
				{
					Element tmpEle = (Element)fieldEle.get(i);
					String iPkName = tmpEle.getAttributeValue("name");
					if("true".equals(tmpEle.getAttributeValue("pk")))
					{//只对联合主键而言
						pkHt.put(iPkName, dataEle.getChildren(iPkName));
						pkNameList.add(iPkName);
						pkTypeList.add(tmpEle.getAttributeValue("type"));
					}
				}
			}
		}
		else 
		{
			// Single key: every Data child named after the key is one value, which means one row
			// to delete.
			pkHt.put(pkName, dataEle.getChildren(pkName));//取出主键的所有数据元素
			pkNameList.add(pkName);
			pkTypeList.add(pkDataType);
		}
		
		PlatformDao dao = null;
		
		try
		{
			dao = new PlatformDao();
			StringBuffer pkFields = new StringBuffer();
			// Builds "DELETE FROM t where a=? and b=? and " and then drops the last four
			// characters ("and "), leaving "a=? and b=? ". With no key names the buffer is empty,
			// so the negative start index throws and the request ends as a failure.
			StringBuffer pkField = new StringBuffer("DELETE FROM ");
			String fieldName = null;
			for(int i = 0; i < pkNameList.size(); i ++){
				fieldName = (String)pkNameList.get(i);
				pkFields.append(fieldName).append("=? and ");
			}
			pkFields.delete(pkFields.length() - 4, pkFields.length());
			pkField.append(tableName).append(" where ").append(pkFields);
			dao.setSql(pkField.toString());
			//存在多条需要删除
			ArrayList logPkInf = new ArrayList();//保存删除的数据信息
			// The row count comes from the values of the last key name, which fieldName still
			// holds after the loop. Row i reads the i-th value of every key, so each key needs at
			// least that many values.
			List pkList = (List)pkHt.get(fieldName);
			for(int i = 0; i < pkList.size(); i++){
				ArrayList values = new ArrayList();
				Object deleteValue = null;
				for(int j = 0; j < pkNameList.size(); j++){
					String pkName2 = (String)pkNameList.get(j);
					String pkType = (String)pkTypeList.get(j);
					String value = ((Element)((List)pkHt.get(pkName2)).get(i)).getText();
					// Each text value is converted to the key's SQL type before it is bound;
					// logPkInf keeps the raw text.
					deleteValue = SqlTypes.getConvertor(pkType).convert(value, null);
					values.add(deleteValue);
					logPkInf.add(new Object[]{pkName2, value});
				}
				// Each row adds one batch entry, and executeBatch then sends all the deletes
				// together.
				dao.addBatch(values);
			}
			dao.executeBatch();
			//保存这次交易删除的数据信息，供日志记录使用
			LogBean.setLogPkInf(dataEle, tableName, logPkInf);
			
			this.xmlDocUtil.setResult("0");
			this.xmlDocUtil.writeHintMsg("00107", "\u5220\u9664\u6570\u636e\u6210\u529f");
		}
		catch(Exception e)
		{
			e.printStackTrace();
			this.xmlDocUtil.setResult("-1");
			this.xmlDocUtil.writeErrorMsg("00108", "\u5220\u9664\u6570\u636e\u5931\u8d25");
		}
		finally
		{
			// The connection is released whether the delete succeeded or failed.
			if (null != dao) dao.releaseConnection();
		}
	}
	
	/**
	 * 主从表的联合插入交易
	 * @param xmlData XML请求文档
	 * @return 写入了处理结果的XML请求文档
	 */
	private final Document masterDetailInsert(Document xmlData){
		// SysName, OprID and Action text pick the configured action element. Its Table child names
		// one Master table and zero or more Detail tables.
		String sysName = xmlData.getRootElement().getChildTextTrim("SysName");
		String oprId = xmlData.getRootElement().getChild("OprID").getText();
		
		String actionName = xmlData.getRootElement().getChild("Action").getText();
		Element actionEle = ConfigDocument.getActionElement(sysName, oprId, actionName);
		String masterTable = actionEle.getChild("Table").getChild("Master").getAttributeValue("name").trim();
		List detailTabList = actionEle.getChild("Table").getChildren("Detail");
		String detailTab = new String();
		Element msgEle = new Element("Msg");
		
		// Every insert below runs in one transaction on this dao, so a failing detail row also
		// rolls back the master row.
		PlatformDao dao = new PlatformDao();
		try{
			dao.beginTransaction();
			//主表插入
			//主表主键id.
			long malePK = DBOprProxy.getNextSequenceNumber(masterTable);
			ArrayList bindValue = new ArrayList();
			String masterSql = this.buildMasterInsertSql(masterTable, malePK, xmlData, bindValue);
			dao.setSql(masterSql);
			dao.setBindValues(bindValue);
			
			// The statement runs inside the transaction; nothing is committed until every detail
			// row has been inserted.
			dao.executeTransactionSql();
			//从表插入.
			for(int j = 0; j < detailTabList.size(); j ++){
				// Detail values come from the same Request/Data element as the master values and
				// are told apart only by field name.
				Element dataElement = xmlData.getRootElement().getChild("Request").getChild("Data");
				detailTab = ((Element)detailTabList.get(j)).getAttributeValue("name").trim();
				Element tableEle = ConfigDocument.getTableElement(sysName, detailTab);
				List fieldListLstTable = tableEle.getChildren("Field");
				// The number of detail rows equals the number of Data children named after the
				// first Field that is neither fk nor the table's pk. For example, with fields
				// id(pk), mid(fk) and qty, three qty elements give three rows.
				String fkField = new String("");//用于计数的非外键、非主键字段名.
				for(int i=0; i < fieldListLstTable.size(); i++){
					Element fieldEle = (Element)fieldListLstTable.get(i);
					if(!"true".equals(fieldEle.getAttributeValue("fk"))
							&& !fieldEle.getAttributeValue("name").trim().equals(tableEle.getAttributeValue("pk"))){//非外键、非主键字段.
						fkField = fieldEle.getAttributeValue("name").trim();
						break;
					}
				}
				int count = dataElement.getChildren(fkField).size();//用该字段的count值来校验.
				for(int k = 0; k < count; k ++){
					// Each detail row gets its own sequence number. bindValue is reused, so it
					// must be cleared before each build.
					long nextPk = DBOprProxy.getNextSequenceNumber(detailTab);
					bindValue.clear();
					String sql = buildDetailInsertSql(malePK, nextPk, dataElement, tableEle, k, bindValue);
					dao.setSql(sql);
					dao.setBindValues(bindValue);
					dao.executeTransactionSql();
				}				
			}
			
			// The success result and the Hint message are set before the commit. If the commit
			// throws, the catch block replaces them.
			xmlData.getRootElement().getChild("Response").getAttribute("result").setValue("0");
			msgEle.setText("\u65b0\u589e\u6570\u636e\u6210\u529f\uff01");
			xmlData.getRootElement().getChild("Response").getChild("Hint").addContent(msgEle);
			dao.commitTransaction();
		}
		catch(Exception e){
			e.printStackTrace();
			dao.rollBack();
			// Failure here uses result "-2", unlike the "-1" used by the other operations.
			xmlData.getRootElement().getChild("Response").getAttribute("result").setValue("-2");
			// A JDOM element can have only one parent. detach removes the message from Hint, if it
			// was already added, so that it can be re-added under Error.
			msgEle.detach();
			msgEle.setText("\u65b0\u589e\u6570\u636e\u5931\u8d25\uff01");
			xmlData.getRootElement().getChild("Response").getChild("Error").addContent(msgEle);
			return xmlData;
		}
		finally{
			// Runs after either the commit or the rollback.
			dao.releaseConnection();
		}
		
		return xmlData;
	}
	
	/**
	 * 生成从表的插入sql语句及绑定变量值.
	 * @param malePK 主表主键值
	 * @param dealePK 从表主键值
	 * @param dataElement 请求数据元素
	 * @param detailTabEle 从表的表结构元素
	 * @param seq 当前记录在请求数据中的序号
	 * @param bindValue 存放绑定变量值
	 * @return 从表插入语句
	 */
	private final String buildDetailInsertSql(long malePK, long dealePK, Element dataElement, Element detailTabEle, int seq, ArrayList bindValue){
		// The key column comes first and is bound to dealePK; every other configured Field follows
		// in configuration order.
		String pk = detailTabEle.getAttribute("pk").getValue();
		StringBuffer fieldSb = new StringBuffer(pk);
		fieldSb.append(",");
		StringBuffer valueSb = new StringBuffer("?").append(",");
		//存放预处理值.
		bindValue.add(new Long(dealePK));//主键.
		List fieldEleList = detailTabEle.getChildren("Field");
		
		for(int i=0; i < fieldEleList.size(); i++){
			Element fieldEle = (Element)fieldEleList.get(i);
			String fieldType = fieldEle.getAttribute("type").getValue();
			String fieldName = fieldEle.getAttribute("name").getValue();
			if(!pk.equals(fieldName)){//非主键字段
				String value = null;
				// A non-fk field takes the seq-th Data child with its name, so it needs at least
				// seq+1 values. An fk field receives the master key as text, which is then
				// converted by the field's type.
				if(!"true".equals(fieldEle.getAttributeValue("fk"))){//从传入数据里取得.
					value = ((Element)dataElement.getChildren(fieldName).get(seq)).getTextTrim();
					
				}else{
					value = String.valueOf(malePK);//主表主键.
				}				
				fieldSb.append(fieldName).append(",");
				valueSb.append("?").append(",");
				
				Object objValue = SqlTypes.getConvertor(fieldType).convert(value,null);
				bindValue.add(objValue);//设置预处理值.
			}
		}
		//去掉末尾的逗号,
		StringBuffer fieldSb2 = fieldSb.deleteCharAt(fieldSb.length()-1);
		StringBuffer valueSb2 = valueSb.deleteCharAt(valueSb.length()-1);
		//生成从表插入语句.
		StringBuffer sqlSb = new StringBuffer("INSERT INTO ");
		
		sqlSb.append(detailTabEle.getAttributeValue("name").trim()).append("(").append(fieldSb2).append(")")
					.append(" values(").append(valueSb2).append(")");
		
		return sqlSb.toString();
	}	
	
	/**
	 * 生成主表的插入sql语句及绑定变量值.
	 * @param masterTab 主表名称
	 * @param malePK 主表主键值
	 * @param xmlData XML请求文档
	 * @param bindValue 存放绑定变量值
	 * @return 主表插入语句
	 */
	private final String buildMasterInsertSql(String masterTab, long malePK, Document xmlData, 
				ArrayList bindValue){
		// The column list covers every child of the master table element, not only Field children,
		// so every child needs type and name attributes.
		String sysName = xmlData.getRootElement().getChildTextTrim("SysName");
		Element masterTabEle = ConfigDocument.getTableElement(sysName, masterTab);
		Element dataElement = xmlData.getRootElement().getChild("Request").getChild("Data");	
		String pk = masterTabEle.getAttribute("pk").getValue();
		StringBuffer fieldSb = new StringBuffer(pk);
		fieldSb.append(",");
		StringBuffer valueSb = new StringBuffer("?").append(",");
		bindValue.add(new Long(malePK));//主键.
		
		List fieldEleList = masterTabEle.getChildren();
		for(int i=0; i < fieldEleList.size(); i++){
			Element fieldEle = (Element)fieldEleList.get(i);
			String fieldType = fieldEle.getAttribute("type").getValue();
			String fieldName = fieldEle.getAttribute("name").getValue();
			if(!pk.equals(fieldName)){//非主键字段				
				String value = null;
				// createuser is bound from Session/userid parsed as an Integer, whatever type the
				// field has. A missing or non-numeric userid throws NumberFormatException.
				if("createuser".equals(fieldName)){					
					value = xmlData.getRootElement().getChild("Session").getChildTextTrim("userid");
					fieldSb.append(fieldName).append(",");
					valueSb.append("?").append(",");					
					bindValue.add(new Integer(value));					
				}else if("createtime".equals(fieldName)){//创建时间默认取系统时间.
					fieldSb.append(fieldName).append(",");
					valueSb.append("?").append(",");					
					bindValue.add(new Timestamp(System.currentTimeMillis()));				
				}else{
					// Other fields read only the first Data child with that name (null if absent),
					// so the master table receives exactly one row per request.
					value = dataElement.getChildTextTrim(fieldName);
					//生成语句用.
					fieldSb.append(fieldName).append(",");
					valueSb.append("?").append(",");
					
					Object objValue = SqlTypes.getConvertor(fieldType).convert(value, null);
					bindValue.add(objValue);//设置预处理值.
				}				
			}			
		}
		//去掉末尾的逗号,
		StringBuffer fieldSb2 = fieldSb.deleteCharAt(fieldSb.length() - 1);
		StringBuffer valueSb2 = valueSb.deleteCharAt(valueSb.length() - 1);
		//生成主表插入语句.
		StringBuffer sqlSb = new StringBuffer("INSERT INTO ");
		// The column order matches the order of bindValue, because both were appended in the same
		// loop step.
		sqlSb.append(masterTab).append("(").append(fieldSb2).append(")")
					.append(" values(").append(valueSb2).append(")");
		return sqlSb.toString();	
	}
	
	
	/**
	 * <p>提供平台给其它模块使用的新增操作。</p>
	 * 
	 * @param sysName 系统名称
	 * @param tableName 操作的表名称
	 * @param dataList 包含要插入的数据的元素，其子元素以字段名命名
	 * @return 每条新增记录的主键信息，每一项为一个由{字段名, 值}数组组成的列表
	 * @throws Exception 如果操作发成异常，将放出相应的异常栈
	 */
	public static final List insertRecords(String sysName, String tableName, Element dataList) throws Exception
	{
		// Opens its own transaction: it commits on success, and on any exception it rolls back and
		// rethrows.
		PlatformDao dao = null;
		try
		{
			dao = new PlatformDao();
			dao.beginTransaction();
			Dialect dialect = dao.getDialect();
			List resultValues = new ArrayList(); 			
			
			//获取要插入数据的表结构信息
			Element tableEle = ConfigDocument.getTableElement(sysName, tableName);
			// The table-level pk attribute names a single key column with its own type and gen.
			// Fields marked pk="true" are further key columns.
			String tpk = tableEle.getAttributeValue("pk");//主键名称
			String dataType = tableEle.getAttributeValue("type");			
			String tpkDataType = ConfigDocument.getPkType(dataType);
			String tpkGen = tableEle.getAttributeValue("gen");//主键生成方式
			
			ArrayList pkFieldEles = new ArrayList();			
			ArrayList fieldEles = new ArrayList();//保存非主键的field标签
			StringBuffer tFields = new StringBuffer();
			StringBuffer insertValFields = new StringBuffer();
			int insertCount = 0;
			List fieldList = tableEle.getChildren("Field");			
			for(int i = 0; i < fieldList.size(); i++)
			{				
				Element ele = (Element)fieldList.get(i);
				String iDataType = ele.getAttributeValue("type");
				String iFieldName = ele.getAttributeValue("name");
				String iFieldGen = ele.getAttributeValue("gen");
				if("true".equals(ele.getAttributeValue("pk")))
				{//主键字段			
					pkFieldEles.add(ele);
					
				}
				else//非主键
				{
					// insertCount is the largest number of values among non-generated, non-key
					// fields. A field with no data and no gen is left out of the statement; a
					// generated field stays in even without data. For example, name with 3 values
					// and memo with 1 value give 3 records, and memo's single value is reused for
					// each.
					int idataCount = dataList.getChildren(iFieldName).size();
					//非主键字段可以在列表中无任何数据元素(或者值)
					if(0 == idataCount && StringUtil.isEmpty(iFieldGen))
					{	
						continue;						
					}			
					if(StringUtil.isEmpty(iFieldGen))//非生成字段
					{
						if(idataCount > insertCount)
						{
							insertCount = idataCount;
						}
					}
					fieldEles.add(ele);//非主键
					tFields.append(iFieldName).append(",");//通用field
					insertValFields.append("?").append(",");//通用values
				}
			}
			
			Element pkEle = null;
			//主健信息封装.
			if(StringUtil.isNotEmpty(tpk)){
				pkEle = new Element("Field");				
				pkEle.setAttribute("name", tpk);
				pkEle.setAttribute("type", tpkDataType);
				pkEle.setAttribute("gen", tpkGen == null ? "" : tpkGen);
				pkFieldEles.add(pkEle);				
			}
			
			ArrayList logPkInf = new ArrayList();
			StringBuffer tFields2 = null;//新增语句的所有字段.
			StringBuffer insertValFields2 = null;//新增语句的所有字段的值.
			
			//找出采用自动递增方式生成的主键字段
			long curSeq = 0;
			String pkFieldName2 = null;
			// Non-autoinc keys join the shared column list. The autoinc key's name is kept in
			// pkFieldName2 (the last one wins) and is added per record.
			for(int i = 0; i < pkFieldEles.size(); i++){
				Element pkFieldEle = (Element)pkFieldEles.get(i);
				String pkFieldGen = pkFieldEle.getAttributeValue("gen");//主键生成方式
				String pkFieldName = pkFieldEle.getAttributeValue("name");//主键字段名
				if("autoinc".equals(pkFieldGen)){				
					pkFieldName2 = pkFieldName;
				}else{
					tFields.append(pkFieldName).append(",");
					insertValFields.append("?").append(",");
				}
			}
				//不存在自动递增字段时，所有记录共用同一条语句
				if(null == pkFieldName2){
					tFields = tFields.deleteCharAt(tFields.length() - 1);
					insertValFields = insertValFields.deleteCharAt(insertValFields.length() - 1);
					StringBuffer insertStr = new StringBuffer("INSERT INTO ");
					insertStr.append(tableName).append(" (").append(tFields).append(")")
							.append(" VALUES (").append(insertValFields).append(")");
					dao.setSql(insertStr.toString());
				}
			
			// When insertCount is 0, no record is bound and the result list stays empty.
			for(int n = 0; n < insertCount; n ++)
			{
				
				//通用信息(所有非主键字段的值)
				ArrayList bindValue = new ArrayList();//预处理值			
				
				for(int i = 0; i < fieldEles.size(); i++)
				{
					Element fieldEle = (Element)fieldEles.get(i);
					String uDataType = fieldEle.getAttributeValue("type");
					String uFieldName = fieldEle.getAttributeValue("name");
					String uFieldGen = fieldEle.getAttributeValue("gen");//字段生成方式
					
					List value = dataList.getChildren(uFieldName);
					//当只有一条数据时所有的对象对应同名的数据
					int childIndx = 0;
					// A single value is shared by all records, while several values are indexed by
					// the record number n. A field with 2 values and an insertCount of 3 fails on
					// the third record.
					if(value != null && value.size() > 1)
					{
						childIndx = n;
					}
					String text = null;
					if(null != value && 0 < value.size())
					{
		    			Element valueEle = (Element)value.get(childIndx);
		    			text = valueEle.getTextTrim();			
					}
					// resolveValue replaces only empty text. The result is then passed through
					// String.valueOf and the type converter.
					Object objValue = resolveValue(uFieldGen, text);
					bindValue.add(SqlTypes.getConvertor(uDataType).convert(objValue == null ? null : String.valueOf(objValue), null));//设置预处理值.		
				}
				//先插入非主键信息.
				ArrayList fieldValuesLog = new ArrayList();		
				// The shared buffers are copied so that the per-record autoinc column does not
				// pile up across records.
				tFields2 = new StringBuffer().append(tFields.toString());//主键field
				insertValFields2 = new StringBuffer().append(insertValFields.toString());//主键value
				
				for(int i = 0; i < pkFieldEles.size(); i++)
				{				
					Element pkFieldEle = (Element)pkFieldEles.get(i);
					String pkFieldGen2 = pkFieldEle.getAttributeValue("gen");//主键生成方式
					String pkFieldName2_2 = pkFieldEle.getAttributeValue("name");//主键字段名
					String pkDataType2 = pkFieldEle.getAttributeValue("type");//主键数据类型
					String sequenceName2 = pkFieldEle.getAttributeValue("sequenceName");					
					if("autoinc".equals(pkFieldGen2))//主键采用自动生成方式.
					{					
						// With identity columns, when generated keys are off, the dialect's
						// identity insert string is written literally into VALUES; when they are
						// on, the column is left out. With sequences, the next value is fetched
						// and written as a number into the SQL text instead of being bound.
						if(dialect.supportsIdentityColumns()){
							if(!dialect.getGeneratedKeysEnabled()){
								String idSqlStr = dialect.getIdentityInsertString();
								if(StringUtil.isNotEmpty(idSqlStr)){
									tFields2.append(pkFieldName2_2).append(",");
									insertValFields2.append(idSqlStr).append(",");
								}
							}
						}
						else if(dialect.supportsSequences()){
							curSeq = ((Long)resolveValue("autoinc", null, true, sequenceName2)).longValue();
							tFields2.append(pkFieldName2_2).append(",");
							insertValFields2.append(curSeq).append(",");
						}						
					}
					else//以手动方式生成主键。
					{
						//预处理值信息
						List values = dataList.getChildren(pkFieldName2_2);//取得主键数据
						Object iPkValue = null;
							// A manual key uses the n-th Data value when it is present and
							// non-empty, so each record needs its own value. Otherwise
							// resolveValue with useSequence generates one for this table.
							if(null == values
									|| values.size() <= 0)
							{
								values = null;
							}
							else
							{								
								String pkValue = ((Element)values.get(n)).getTextTrim();//取得对应主键的值
						
								if(StringUtil.isNotEmpty(pkValue))
								{
									iPkValue = SqlTypes.getConvertor(pkDataType2).convert(pkValue, null);
								}
							}
						if(null == iPkValue)
						{					
							iPkValue = resolveValue(pkFieldGen2, null, true, tableName);
						}
						// Manual key values are appended after the non-key values, which matches
						// the column order built above.
						bindValue.add(iPkValue);
						fieldValuesLog.add(new Object[]{pkFieldName2_2, iPkValue});					
					}
				}
				//存在自动递增字段.
				if(null != pkFieldName2){
					tFields2 = tFields2.deleteCharAt(tFields2.length() - 1);
					insertValFields2 = insertValFields2.deleteCharAt(insertValFields2.length() - 1);
					StringBuffer insertStr = new StringBuffer("INSERT INTO ");
					insertStr.append(tableName).append(" (").append(tFields2).append(")")
							.append(" VALUES (").append(insertValFields2).append(")");
					dao.setSql(insertStr.toString());
					dao.setBindValues(bindValue);
					// With identity columns, the returned value is the new key. With sequences,
					// curSeq already holds the value written into the SQL.
					long curSeq2 = dao.executeInsertSql(true, tableName, pkFieldName2, Types.BIGINT);
					if(dialect.supportsIdentityColumns()){
						curSeq = curSeq2;
					}
					fieldValuesLog.add(new Object[]{pkFieldName2, new Long(curSeq)});
				}else{
					dao.addBatch(bindValue);
				}	
				//新增记录的主键信息存放.
				if(0 < fieldValuesLog.size())
				{
					resultValues.add(fieldValuesLog);			
		    		logPkInf.addAll(fieldValuesLog);
				}
			}			
			if(null == pkFieldName2){
				dao.executeBatch();
			}			
			//保存本次交易插入的数据信息，供日志记录使用
			LogBean.setLogPkInf(dataList, tableName, logPkInf);			
			dao.commitTransaction();
			return resultValues;
		}
		catch (Exception e) { if (null != dao) dao.rollBack(); throw e; }
		finally
		{
			if (null != dao) dao.releaseConnection();
		}
		
		
	}
	
	/**
	 * <p>提供平台给其它模块使用的修改操作，按主键批量更新请求数据中出现的字段。</p>
	 */
	public static final int[] updateRecords(String sysName, String tableName, Element dataList) throws Exception
	{
		// No transaction or catch here: exceptions reach the caller, and only the connection is
		// released in finally.
		PlatformDao dao = null;
		try
		{
			dao = new PlatformDao();
			Element tableEle = ConfigDocument.getTableElement(sysName, tableName);
			String tpk = tableEle.getAttributeValue("pk");//主键名称
			String dataType = tableEle.getAttributeValue("type");
			String tpkDataType = ConfigDocument.getPkType(dataType);
			

			StringBuffer uFields = new StringBuffer("");
			ArrayList fieldEles = new ArrayList();//非主键字段标签
			ArrayList pkNameList = new ArrayList();
			ArrayList pkTypeList = new ArrayList();
			List fieldList = tableEle.getChildren("Field");
			for(int i = 0; i < fieldList.size(); i++)
			{
				Element ele = (Element)fieldList.get(i);
				String iDataType = ele.getAttributeValue("type");
				String iFieldName = ele.getAttributeValue("name");
				String iFieldGen = ele.getAttributeValue("gen");
				
				if("true".equals(ele.getAttributeValue("pk")))//主健字段
				{
					pkNameList.add(iFieldName);
					pkTypeList.add(iDataType);
					
				}//非主键
				else
				{
					// Only non-key fields present in Data go into SET. If none are present,
					// uFields is empty and deleteCharAt(-1) throws.
					if(0 == dataList.getChildren(iFieldName).size())
					{//字段值不存在，不处理
						continue;
					}
					fieldEles.add(ele);//保存非主键字段
					uFields.append(iFieldName).append("=?").append(",");//通用UPDATE set	
				}
			}

			//主健信息封装.
			if(StringUtil.isNotEmpty(tpk)){
				// The table pk is appended after the pk="true" fields, so the WHERE columns and
				// the key bind values follow the same order.
				pkNameList.add(tpk);
				pkTypeList.add(tpkDataType);
			}
			
			uFields = uFields.deleteCharAt(uFields.length() -1);
			String name = null;
			ArrayList bindValue = new ArrayList();//预处理值
			ArrayList logPkInf = new ArrayList();
			//按主键更新的条件语句.
			StringBuffer whereStr = new StringBuffer("");

			for(int k = 0; k < pkNameList.size(); k++){
				name = (String)pkNameList.get(k);
				whereStr.append(name).append("=? and ");
			}
			// Same trimming as in delete: "id=? and " minus "and " leaves "id=? ".
			whereStr.delete(whereStr.length() - 4, whereStr.length());						
			
			StringBuffer uptSql = new StringBuffer("UPDATE ");
			uptSql.append(tableName).append(" SET ").append(uFields).append(" WHERE ").append(whereStr);
						
			dao.setSql(uptSql.toString());

			// The number of rows updated equals the number of values of the last key column, which
			// name still holds.
			List pkList = dataList.getChildren(name);
			int listPk2 = pkList.size();//记录数以最后一个主键字段的数据数量为准.
			for(int j = 0; j < listPk2;j ++){

			bindValue = new ArrayList();

			for(int i = 0; i < fieldEles.size(); i++)
			{//取得普通字段的值.
				Element fieldEle = (Element)fieldEles.get(i);
				String fuDataType = fieldEle.getAttributeValue("type");
				String fuFieldName = fieldEle.getAttributeValue("name");
				String fuFieldGen = fieldEle.getAttributeValue("gen");
				
				List value = dataList.getChildren(fuFieldName);
				//当只有一条数据时所有的对象对应同名的数据
				int childIndx = 0;
				// Several values are indexed per row, while a single value is applied to every
				// row.
				if(value.size() > 1)
				{
					childIndx = j;
				}
				String text = null;
				if(null != value && 0 < value.size())
				{
	    			Element valueEle = (Element)value.get(childIndx);
	    			text = valueEle.getTextTrim();			
				}
				Object objValue = text;
				// Empty text is replaced according to gen; for example, gen="datetime" fills in
				// the current date and time.
				if(StringUtil.isEmpty(text)){//空值.(通用字段的生成).
					objValue = resolveValue(fuFieldGen, text);	
				}				
				bindValue.add(SqlTypes.getConvertor(fuDataType).convert(objValue == null ? null : String.valueOf(objValue), null));//设置值
			}
			//主键字段的值
			for(int k = 0; k < pkNameList.size(); k++){
				name = (String)pkNameList.get(k);
				dataType = (String)pkTypeList.get(k);
				List value = dataList.getChildren(name);
				// Every key column needs a value for each row j.
				Element valueEle = (Element)value.get(j);
				String text = valueEle.getTextTrim();
								
				bindValue.add(SqlTypes.getConvertor(dataType).convert(text, null));//设置预处理值.
				logPkInf.add(new Object[]{name, text});//日志拼装.
			}
			
			dao.addBatch(bindValue);
			}
			// Returns the per-statement update counts from the batch.
			int[] rsult = dao.executeBatch();
			//保存本次交易更新的数据信息，供日志记录使用
			LogBean.setLogPkInf(dataList, tableName, logPkInf);
			
			return rsult;
		}
		finally
		{
			if (null != dao) dao.releaseConnection();
		}
	}
	
	/**
	 * 将动态数据转成实际值
	 * @param fieldGen 数据模版
	 * @param dataValue 数据原值
	 * @return 转换后的实际数据
	 * @throws Exception 可能会抛出的异常
	 */
	private static final Object resolveValue(String fieldGen, String dataValue) throws Exception
	{
		return resolveValue(fieldGen, dataValue, false, null);
	}
	
	/**
	 * 将动态数据转成实际值
	 * @param fieldGen 数据模版
	 * @param dataValue 数据原值
	 * @param useSequence 是否从数据库顺序生成值
	 * @param tableName 要生成数据的表名或序列名
	 * @return 转换后的实际数据
	 * @throws Exception 可能会抛出的异常
	 */
	private static final Object resolveValue(String fieldGen, String dataValue, boolean useSequence, String tableName) throws Exception
	{
		// A non-empty dataValue is returned unchanged; only null or empty values are generated
		// according to fieldGen.
		Object complexValue = dataValue;
		if(StringUtil.isEmpty(dataValue))
		{
			if("sysdate".equals(fieldGen))//系统日期
    		{
    			complexValue = DatetimeUtil.getCurrentDate();
    		}
    		else if("systime".equals(fieldGen))//系统时间
    		{
    			complexValue = DatetimeUtil.getCurrentTime();
    		}
    		else if("datetime".equals(fieldGen))//系统日期时间
    		{
    			complexValue = DatetimeUtil.getNow(null);
    		}//取session中相应的字段值
    		else if(null != fieldGen && fieldGen.startsWith("session."))
    		{
    			// The prefix "session." is 8 characters long, so "session.userid" reads the userid
    			// child of the session node.
    			String sessionKey = fieldGen.substring(8);
    			Element sessionNode = ApplicationContext.getSessionNode();
    			complexValue = sessionNode.getChildTextTrim(sessionKey);
    		}//取客户端IP地址
    		else if("ip".equals(fieldGen))
    		{
    			// Reads the XmlDocPkgUtil that process stores under this key. If nothing is stored
    			// there, the value stays as given.
    			XmlDocPkgUtil xmlDocUtil = (XmlDocPkgUtil)ApplicationContext.getJrafSession().get("OperationImplXmlDocUtil");
    			if(null != xmlDocUtil)
    			{
    				complexValue = xmlDocUtil.getIP();
    			}
    		}
			else if(useSequence)//使用主键生成规则
			{
				// Sequences are used only when useSequence is set, as on the key paths; otherwise
				// an unknown fieldGen returns the empty value as it came in.
				complexValue = DBOprProxy.getNextSequence(fieldGen, tableName);
			}
		}
		return complexValue;
	}
}
