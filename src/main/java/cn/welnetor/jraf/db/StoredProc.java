/*
 * Builds a JDOM description of a stored procedure call: a "StoredProc" root with InParam, OutParam
 * and Result children. Callers add Param elements and a name attribute to it, and the executing
 * code reads it through getSelfElement.
 */
package cn.welnetor.jraf.db;

import org.jdom.Element;

/**
 * <p>Description: 存贮过程(包含方法、入参、出参和返回值)</p>
 */

public final class StoredProc {

  private Element root = null;

  public StoredProc(){

    root = new Element("StoredProc");
    root.addContent(new Element("InParam"));
    root.addContent(new Element("OutParam"));
    root.addContent(new Element("Result"));
  }

  public void addInParam(int type,String value, int id){
      Element elmt = new Element("Param");
      elmt.setAttribute("type",String.valueOf(type));
      elmt.setAttribute("value", value);
      elmt.setAttribute("id", String.valueOf(id));
      root.getChild("InParam").addContent(elmt);
  }

  public void addOutParam(int type, int id){
      Element elmt = new Element("Param");
      elmt.setAttribute("type",String.valueOf(type));
      elmt.setAttribute("id", String.valueOf(id));
      root.getChild("OutParam").addContent(elmt);
  }

  public void Clear(){

    // The name is blanked rather than removed and all three child lists are emptied, so one
    // instance can be reused for another call.
    if (null != root.getAttribute("name")) {
      root.getAttribute("name").setValue("");
    }
    root.getChild("InParam").getChildren().clear();
    root.getChild("OutParam").getChildren().clear();
    root.getChild("Result").getChildren().clear();

  }

  public String getName() {
  	return root.getAttributeValue("name");
  }

  public void setName(String name) {
  	root.setAttribute("name", name);
  }

  public Element getSelfElement() {
	// Returns the live root, so changes made through it show up in this object.
	return root;
  }

}
