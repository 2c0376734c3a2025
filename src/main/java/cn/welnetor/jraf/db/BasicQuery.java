/*
 * Runs an XML query request through a new QueryExecutor and returns its result document.
 */
package cn.welnetor.jraf.db;

import cn.welnetor.jraf.impl.QueryExecutor;

import org.jdom.Document;

public final class BasicQuery {

	public Document doPost(Document xmlDoc){
		final QueryExecutor exe = new QueryExecutor();
        
		return exe.handle(xmlDoc);
	}
	
}
