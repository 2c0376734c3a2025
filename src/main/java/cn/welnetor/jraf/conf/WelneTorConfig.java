/*
 * Lazily loads welnetor.xml from the home path once, exposing it both as a plain XML configuration
 * and wrapped in a DynamicConfiguration so session settings can take precedence over it.
 */
package cn.welnetor.jraf.conf;

import cn.welnetor.jraf.util.FileUtil;

public final class WelneTorConfig {
    
	private static final String CONFIG_FILE_NAME = "welnetor.xml";
    
	private static volatile Configuration configuration = null;
	
	private static Configuration sysConfiguration = null;
	
	public static Configuration getConfiguration() {
		loadConfiguration();
        
        return configuration;
	}
	
	public static Configuration getSysConfiguration() {
		loadConfiguration();
        
        return sysConfiguration;
	}

	private static void loadConfiguration() {
		if (null == configuration){
            // Locks on the interned string literal; the volatile configuration is written last, so
            // a thread that sees it non-null also sees sysConfiguration set. If loading throws,
            // both stay null and the next call tries again.
            synchronized(CONFIG_FILE_NAME){
				if (null == configuration){
					try{
                        final String strPathName = FileUtil.getHomePath();
						System.out.println("strPathName" +strPathName);
						final String filePath = strPathName +CONFIG_FILE_NAME;
						final Configuration loaded = new XMLConfiguration(filePath);
						sysConfiguration = new DynamicConfiguration(loaded);
						configuration = loaded;	// 两者都就绪后才公布
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
		} 
		
	}
    
}
