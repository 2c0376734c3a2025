/*
 * Read and write contract for keyed settings, with string getters and access to the underlying
 * source object.
 */
package cn.welnetor.jraf.conf;


public interface Configuration {

	public void addProperty(String key,Object value);
	
	public Object getProperty(String key);
	
	public String getString(String key);
	
	public String getString(String key,String defaultVal);
	
	public Object getConfig();
	
}
