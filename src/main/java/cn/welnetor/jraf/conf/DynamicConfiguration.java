/*
 * Layers a per-session parameter configuration over a fixed base one: each lookup asks the
 * session's settings first and falls back to the wrapped delegate only when that gives null.
 */
package cn.welnetor.jraf.conf;

import cn.welnetor.jraf.util.ConfigDocument;


public final class DynamicConfiguration implements Configuration {

	private Configuration delegate = null;
	
	public DynamicConfiguration(Configuration cfg){
		delegate = cfg;
	}
	public void addProperty(String key, Object value) {

	}

	public Object getConfig() {
		return null;
	}

	public Object getProperty(String key) {
		
		Object o = null;
		// Resolved again on every call, so a key found in the current session's settings hides the
		// same key in the delegate.
		final Configuration sessionCfg = getSessionCfg();
		if (null != sessionCfg){
			o = sessionCfg.getProperty(key);
		}
		if (null == o){
			o = delegate.getProperty(key);
		}
		return o;
		
	}

	public String getString(String key, String defaultVal) {
		final Object property = getProperty(key);
		
        return ((null == property) || "".equals(property))
               ? defaultVal: (String) property;
	}

	public String getString(String key) {
		return (String) getProperty(key);
	}
	
	public Configuration getSessionCfg(){
		final SystemConfig sysCfg = ConfigDocument.getSysCfgBySession();
		return (null == sysCfg)? null: sysCfg.getParamConfiguration();
	}

}
