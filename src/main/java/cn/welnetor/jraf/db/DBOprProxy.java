/*
 * Hands out identifiers from generators cached per table, creating each generator on first use
 * under a lock on the cache and running calls to one generator one at a time by locking on it. The
 * plain table-name key is shared by the table-type path and both TableGenerator shortcuts, so they
 * use the same instance; other types are cached as type-table.
 */
package cn.welnetor.jraf.db;

import cn.welnetor.jraf.id.IdentifierGenerator;
import cn.welnetor.jraf.id.SequenceGenerator;
import cn.welnetor.jraf.id.TableGenerator;
import cn.welnetor.jraf.id.UUIDHexGenerator;

import java.util.Hashtable;

public final class DBOprProxy {
	
	private static Hashtable generators = new Hashtable();
	
	/**
	 * Short names for the built-in generators; any other type string is taken as a class name.
	 */
	private static Hashtable generatorClasses = new Hashtable();
    
	static{
		generatorClasses.put("table",   TableGenerator.class.getName());
		generatorClasses.put("uuid",    UUIDHexGenerator.class.getName());
		generatorClasses.put("autoinc", SequenceGenerator.class.getName());
	}

	public static long getNextSequenceNumber(String physicalTableName){

		TableGenerator tableGenerator = (TableGenerator) generators.get(physicalTableName);

		if (null == tableGenerator){

			synchronized(generators){

				tableGenerator = (TableGenerator) generators.get(physicalTableName);

				if (null == tableGenerator){
					tableGenerator = new TableGenerator();
					generators.put(physicalTableName, tableGenerator);
				}

			}

		}

		// Stays -1 when generation fails; the error is only printed.
		long returnNumber = -1;
		
		try{

			synchronized(tableGenerator){
				returnNumber = ((Long)tableGenerator.generate(physicalTableName)).longValue();
			}

		}catch(Exception e){
			System.out.println("获得“" + physicalTableName +"”表的Sequence失败！");
		}
        
		return returnNumber;
	}

	public static long getNextSequenceToday(String physicalTableName){

		TableGenerator tableGenerator = (TableGenerator) generators.get(physicalTableName);

		if (null == tableGenerator){

			synchronized(generators){

				tableGenerator = (TableGenerator) generators.get(physicalTableName);

				if (null == tableGenerator){
					tableGenerator = new TableGenerator();
					generators.put(physicalTableName, tableGenerator);
				}

			}

		}

		long returnNumber = -1;
		try{
			synchronized(tableGenerator){
				// Same cached TableGenerator as getNextSequenceNumber, but asks it for genToday
				// instead.
				returnNumber = ((Long)tableGenerator.genToday(physicalTableName)).longValue();
			}

		}catch(Exception e){
			System.out.println("获得“" + physicalTableName + "”表的Sequence失败！");
		}

		return returnNumber;

	}


	public static Object getNextSequence(String generatorType,
			                             String physicalTableName){

		// A null or empty type defaults to the table generator.
		if ((null == generatorType) || "".equals(generatorType)){
			generatorType = "table";
		}

        final StringBuffer sbLookupKey = new StringBuffer();

		// Example: type uuid and table ORDERS give key uuid-ORDERS, while type table gives just
		// ORDERS, the key the two methods above use.
		if ("table".equals(generatorType))
			sbLookupKey.append(physicalTableName);
		else
			sbLookupKey.append(generatorType).append("-").append(physicalTableName);

        
		IdentifierGenerator idGenerator = (IdentifierGenerator)generators.
		                   get(sbLookupKey.toString());

        
        try{
            
    		if (null == idGenerator){
    				
    					synchronized (generators){
    						
    							idGenerator = (IdentifierGenerator)generators.
    										  get(sbLookupKey.toString());				
    								
    							if (null == idGenerator){
                                    
    									String className = (String)generatorClasses.get(generatorType);
    									
    									if (null == className){
    										className = generatorType;
    									}
    									
    									// An unknown type, such as a full class name, is loaded
    									// and built with its no-argument constructor; it must
    									// implement IdentifierGenerator or the cast fails and null
    									// is returned.
    									Class generatorClass = Class.forName(className);
    									
    									idGenerator = (IdentifierGenerator)generatorClass.newInstance();
    									
                                        generators.put(sbLookupKey.toString(), idGenerator);
    							}
    					}
        	}

            Object returnNumber = null;
    				
    				// Locking on the generator makes calls for one key run one at a time within
    				// this JVM.
    				synchronized (idGenerator){
    					returnNumber = idGenerator.generate(physicalTableName);		
    				}

            return returnNumber;

        }catch(Exception e){
            System.out.println("获得“" + generatorType +"”的Sequence失败！");
            return null;
        }

	}

}
