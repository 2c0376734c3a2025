/*
 * Contract for a request handler: receives parameters, processes an XML document, returns response
 * parameters.
 */
package cn.welnetor.jraf.ejb.action;

import java.util.HashMap;

import org.jdom.Document;

public interface EJBAction {

    public void setParams(HashMap params);

    public Document doPost(Document xmlDoc);

    public HashMap getResponseParams();
}
