/*
 * Entry points for XML-driven writes: doPost hands a whole request document to an
 * XmlOperationHandler and returns its reply, while insert and update forward a table's request
 * element to the handler's static methods for the given database alias.
 */
package cn.welnetor.jraf.db;

import cn.welnetor.jraf.impl.XmlOperationHandler;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public final class BasicOperation {

	public Document doPost(Document xmlDoc){
		XmlOperationHandler xmlHandler = new XmlOperationHandler();
		return xmlHandler.process(xmlDoc);
	}
	
	public static final List insert(String dbAlias, String physicalTableName, Element xmlRequestData)throws Exception{
		new XmlOperationHandler();
		return XmlOperationHandler.insertRecords(dbAlias, physicalTableName, xmlRequestData);
	}

	public static final int[] update(String dbAlias, String physicalTableName, Element xmlRequestData)throws Exception{
		new XmlOperationHandler();
		return XmlOperationHandler.updateRecords(dbAlias, physicalTableName, xmlRequestData);
	}
	
}
