/*
 * Flattens an XML file into a table of dotted keys and serves the values through
 * java.text.MessageFormat, so stored text can embed {n} placeholders. load parses the file and
 * walks the tree; elements carrying a varidx attribute contribute positional variables; the first
 * getProperty then fixes the argument array from the home path, the web path and those variables.
 * Keys leave out the root element's name.
 */
package cn.welnetor.jraf.conf;

import cn.welnetor.jraf.util.FileUtil;
import cn.welnetor.jraf.util.JDomUtil;

import java.io.File;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import org.jdom.Attribute;
import org.jdom.Document;
import org.jdom.Element;


public final class XMLConfiguration implements Configuration {

	private static final char ATTRIBUTE_MARK = '@';
    

	/**
	 * Flattened key to raw, unformatted value; values must be Strings, since getProperty casts
	 * them.
	 */
	private Hashtable properties = new Hashtable();
	
	/**
	 * Index string to element text from varidx attributes; sorted as strings, so "10" comes before
	 * "2".
	 */
	private TreeMap variables = new TreeMap();
	
	/**
	 * Built once on first lookup; later setVar calls do not change it.
	 */
	private volatile String varArgs[] = null;
    
    private static final String PATH_SEPARATOR = ".";
    
    private String fileName;
    
    private Document document;
    
    public XMLConfiguration() {}
    
    public XMLConfiguration(String fileName) throws Exception{
    	setFileName(fileName);
    	load();
    }
    
    public XMLConfiguration(File file) throws Exception{
    	setFile(file);
    	load();
	}
    
	public void load() throws Exception{
		document = JDomUtil.getDocumentByFile(FileUtil.getPhysicalPath(getFileName()));
        
        final StringBuffer sbKeyName = new StringBuffer();
        loadElements(document.getRootElement(), sbKeyName);		
	}
    
    private final void loadElements(final Element element,
								final StringBuffer dotPathKey){
        final List children = element.getChildren();
		
        for (int i = 0; i < children.size(); i++){
            StringBuffer childDotKey = new StringBuffer(dotPathKey.toString());
            final Element child = (Element) children.get(i);
            final String childName = child.getName();
            final String childValue = child.getTextTrim();
            childDotKey.append(childName);

            if (childValue.length() > 0)
              addProperty(childDotKey.toString(), childValue);
		    
            final List attributes = child.getAttributes();
            final int attrCount = attributes.size();

            for (int singlePosition = 0; singlePosition < attrCount; 
								++singlePosition){
                final Attribute attr = (Attribute) attributes.get(singlePosition);
                final String attrName = attr.getName();				 
				 // A varidx attribute is not stored as a key; its value becomes the index under
				 // which the element's trimmed text is kept as a format argument.
				 if ("varidx".equals(attrName)){
					 setVar(attr.getValue(), childValue);
				 }else{
					 final String attrValue = attr.getValue();
                	
					 final String attributeMarker = "[" + ATTRIBUTE_MARK + attrName + "]";
                	
					 final StringBuilder sbNewChildDotKey = new StringBuilder(childDotKey.toString()).
                     				  append(attributeMarker);
					 
					 addProperty(sbNewChildDotKey.toString(), attrValue);
				 }
            }
		    
            loadElements(child,
                         new StringBuffer(childDotKey.toString()).
                         append(PATH_SEPARATOR));
        }		
	}
	
	@SuppressWarnings("unchecked")
	public void setVar(String varIdx, String val){
		try{
			// Parses only to reject non-numeric indexes; the key kept is still the original
			// string, and a bad index is printed and dropped.
			Integer.valueOf(varIdx);
			variables.put(varIdx, val);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
    public void addProperty(String key, Object value){
        this.properties.put(key, value);
    }


	protected void initVarArgs(){
		if (null == varArgs) {
			synchronized (variables) {
				if (null == varArgs) {
					
					// Slots 0 and 1 are fixed, so {0} is the home path and {1} the web path, and
					// variables fill {2} onward in key order whatever their numeric value: indexes
					// 5 and 7 land at {2} and {3}.
					final String[] args = new String[variables.size() + 2];
                    
					args[0] = FileUtil.getHomePath();
                    
					args[1] = FileUtil.getWebPath();
                    
					final Iterator variableKeys = variables.keySet().iterator();
					int arrIdx = 2;
					
					while (variableKeys.hasNext()) {
						Object key = variableKeys.next();
						Object val = variables.get(key);
						args[arrIdx] = (String) val;
						++arrIdx;
					}
					varArgs = args;	// 填好后才公布
				}
			}
		}
	}
	
    public Object getProperty(String key){
        initVarArgs();
		
        Object o = properties.get(key);

        if (o == null){
            return null;
        }
        // MessageFormat treats a single quote as a quoting mark, so doubling keeps apostrophes
        // literal: "it's {0}" becomes "it''s {0}" and formats to "it's " followed by the home
        // path.
        String str = ((String) o).replaceAll("'", "''");
		return (null == str)? null: (Object) MessageFormat.format(str, varArgs);
    }

    public String getString(String key){
        return (String) getProperty(key);
    }

    public String getString(String key, String defaultVal){
        final Object property = getProperty(key);
		
        return ((null == property) || "".equals(property))
               ? defaultVal: (String) property;
    }
	
	public void setFile(File file){
		fileName = file.getAbsolutePath();
	}
	
	public void setFileName(String fileName){
		this.fileName = fileName;
	}
    
    public String getFileName(){
        return fileName;
    }
    
    public Object getConfig(){
    	return document;
    }

}
