/*
 * Holds one shared XML configuration read from menuviewcfg.xml under the home path, and rereads
 * the file whenever a caller asks for it and the file's modification time has moved past the
 * recorded one.
 */
package cn.welnetor.jraf.conf;

import cn.welnetor.jraf.util.FileUtil;

import java.io.File;

public final class MenuViewConfiguration {

	private static String fileName =  FileUtil.getHomePath() + "menuviewcfg.xml";
    
	private static Configuration configuration = null;
    
	private static long lastModified = 0L;
	
	public static Configuration getXMLConfiguration(){
		reloadConfiguration();
        
        return configuration;
	}
    
    private static synchronized void reloadConfiguration(){
        try{
        	if (null == configuration){
        		configuration = new XMLConfiguration(fileName);
        	} else {	
	            // This local variable shadows the static field, so the field is read and written
	            // through the class name.
	            final long lastModified = new File(fileName).lastModified();
	        	if (lastModified > MenuViewConfiguration.lastModified){	     
		            MenuViewConfiguration.lastModified = lastModified;
		        	configuration = new XMLConfiguration(fileName);
		        }
        	}
        } catch (Exception e){
			// On any load failure the configuration held before (null before any success) stays in
			// place.
			e.printStackTrace();
		}
    }
    
}
