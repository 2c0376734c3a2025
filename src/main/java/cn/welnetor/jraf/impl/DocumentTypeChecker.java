package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.StringUtil;
import cn.welnetor.jraf.util.TipsUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.jdom.Document;
import org.jdom.Element;

public final class DocumentTypeChecker {

	public static boolean validateRequest(Document inputDoc) {
		
		final String sysName = inputDoc.getRootElement().getChildText("SysName");
		final String oprId = inputDoc.getRootElement().getChildText("OprID");
		final String action = inputDoc.getRootElement().getChildText("Action");
		final Element actionElement = ConfigDocument.getActionElement(sysName, oprId, action);
		
		String baseType = actionElement.getAttributeValue("base");
		//先调用应用子系统的处理,出错则直接返回错误信息
		try {
			(new SubSystemLoader()).invokeDynamic(0, sysName);
		}catch(Exception e) {
			Element msgElement = new Element("Msg");
			msgElement.setText(e.getMessage());
			inputDoc.getRootElement().getChild("Response").getChild("Error").addContent(msgElement);
			return false;
		}
		
		//清报文操作,不做服务端请求合法性检查
	    //List的Query上有field时需要检查
		if( "Delete".equals(baseType)||
			"Detail".equals(baseType) ||
			"List".equals(baseType) ||
	    	"ListAll".equals(baseType)|| 
	    	"MDDetail".equals(baseType)||
	    	"MDDelete".equals(baseType)){
			Element query = actionElement.getChild("Query");
			if("List".equals(baseType) && query != null && 0 != query.getChildren("Field").size()){
					//ok process it
			 }else{
				return true;
			 }	
		}

		List fields = null;
		//还是判断应用名
		if(action != null){
			StringTokenizer st = new StringTokenizer(action, ".");
			if(st.countTokens() > 1){
				//应用名.操作名
				fields = findFields(sysName, st.nextToken(), st.nextToken());
			}else{
				fields = findFields(sysName, oprId, action);
			}
		}	
		
		Element dataEle = inputDoc.getRootElement().getChild("Request").getChild("Data");
		String value = new String();
		boolean result = true;
		 
		for (int i = 0; i < fields.size(); i++) {
			Element field = (Element) fields.get(i);
			List fieldvalues = dataEle.getChildren(field.getAttributeValue("name"));
			
			if(0 == fieldvalues.size()){
				//请求中没有该字段 则做为空值处理
				value = fieldError(null, field);
				result = result && validateField(null, field, inputDoc);
				continue;
			}
			
			for(int k = 0;k<fieldvalues.size();k++){
				//检查该字段的每一个值
				Element fieldvalue = (Element)fieldvalues.get(k);
				 result = result && validateField(fieldvalue, field, inputDoc);
			}
		}

		return result;
	}
	
	private static boolean validateField(Element fieldvalue, Element field, Document inputDoc){
 	
		String value = fieldError(fieldvalue, field);
		if(StringUtil.isNotEmpty(value)){
			Element msgElement = new Element("Msg");
			msgElement.setText(value);
			inputDoc.getRootElement().getChild("Response").getChild("Error").addContent(msgElement);
			return false;
		}else{
			return true;
		}
	}
	

	
	private static List findFields(String sysName, String oprId, String action) {
		Element table = null;
		Element query = null;
		Element request = null;
		List fields = null;

		Element actionElement = ConfigDocument.getActionElement(sysName, oprId, action);
		String baseType = actionElement.getAttributeValue("base");
		if (null == baseType || baseType.length() < 1)
			//没有请求元素时返回空列表
			{	
				 request = actionElement.getChild("Request");
				 if (null == request){
					 return new ArrayList();
				}else{
					return request.getChildren("Field");
				}
	           
			}
			
			//query元素用于处理where
			 query = actionElement.getChild("Query");
			 table = actionElement.getChild("Table");
			
			 if (null != query &&0 < query.getChildren("Field").size()){
		            return query.getChildren("Field");
			 }

		//用request
			 request = actionElement.getChild("Request");
			 if ("Insert".equals(baseType)||
					null == request ||
					0 >= request.getChildren("Field").size()){
				//tip get all fields of table
			
			}else{
				return request.getChildren("Field");
			}
			

		//get table element
		if(null != table){
			String tableName = table.getAttributeValue("name");
			if(StringUtil.isEmpty(tableName)){
				//多值返回
				List columns = table.getChildren();
				if(columns != null){
					for(int i = 0;i<columns.size();i++){
						Element tableColumn = (Element)columns.get(i);
						//更替table
						tableName = tableColumn.getAttributeValue("name");
						Element table2 = (Element)ConfigDocument.getTableElement(sysName, tableName).clone();
						//合并columns	
						
						List columns2 = table2.getChildren();
						if(fields == null) {
							fields = columns2;
						}else{
							if(columns2 != null){
								for(int k = 0;k<columns2.size();k++){
									Element tableColumn2 = (Element)columns2.get(k);
									fields.add(((Element)tableColumn2.clone()));
								}
							}
						}
					}
				}
			}else{
				table = ConfigDocument.getTableElement(sysName, tableName);
				fields = table.getChildren("Field");
			}	
		}

		return fields;

	}

	private static String fieldError(Element fieldvalue, Element field) {
		String value = null;
		if(null != fieldvalue ){
			 value = fieldvalue.getTextTrim();
		}
		
		//跳过主键的检查
	
		String pk = field.getAttributeValue("pk");
		if("true".equals(pk)){
			return "";
		}
		//suppurt field type
		String type = field.getAttributeValue("type");

		String title = field.getAttributeValue("title");
		String fieldName = field.getAttributeValue("name");
		if( StringUtil.isEmpty(title)){
			title = fieldName;
		}
		
		String notnull = field.getAttributeValue("notnull");
		//minlen
		String minlen = field.getAttributeValue("minlen");
		//maxlen
		String maxlen = field.getAttributeValue("maxlen");
		//param 
		String param= field.getAttributeValue("param");
		//param double
		String precision= field.getAttributeValue("precision");
		//parem Timestamp format
		String format= field.getAttributeValue("format");
		

		StringBuffer msg =new StringBuffer();
		msg.append("[").append( title).append("]");
		
		
		int len = 0;
		if(null != value){
			len = value.getBytes().length;
		}

		//not null
		if(len == 0){
			if("true".equals(notnull)){
			   //is null
			  
				msg.append(TipsUtil.getSysMsgByCode("00055"));
				return msg.toString();
			}else{
				//null is ok
				return "";
			}
		}
		
		//String
		if("String".equals(type)){
	
			//beetween
			if(StringUtil.isNotEmpty(minlen) && StringUtil.isNotEmpty(maxlen)){
				if(minlen.equals(maxlen)){
					if(len == Integer.parseInt(minlen)){
						//ok!
					}else{
						//length not equal
						msg.append(TipsUtil.getSysMsgByCode("00056")).append("等于").append(minlen);
						return msg.toString() ;
					}
					
				}else{
					//min and max
					if(!(len >= Integer.parseInt(minlen) && len <= Integer.parseInt(maxlen))){
					//not in range
					msg.append(TipsUtil.getSysMsgByCode("00056")).append("在").append(minlen+"至").append(maxlen+"之间!");
								
					return msg.toString();
					}
				}
			}
			
			if(StringUtil.isNotEmpty(minlen)){
				if(len >= Integer.parseInt(minlen)){
					//large then minlen
				}else{
					//small then limit
					msg.append(TipsUtil.getSysMsgByCode("00056")).append("大于").append(minlen);
					return msg.toString();
				}
			}
			if(StringUtil.isNotEmpty(maxlen)){
			 if(len <= Integer.parseInt(maxlen)){
				//small then maxlen
				}else{
					System.out.println("value="+value+",len="+len+",maxlen="+maxlen);
					//large then limit
					msg.append(TipsUtil.getSysMsgByCode("00056")).append("小于").append(maxlen);
					return msg.toString();
				}
			}
						
		}else if("long".equals(type)){
			try{
				long lgvalue = Long.parseLong(value);
				
		
			
			 if(null != maxlen){
					if(len <= Integer.parseInt(maxlen)){
						
					}else{
						msg.append(TipsUtil.getSysMsgByCode("00056")).append("小于").append(maxlen);
						return msg.toString();
					}
				}
			}catch(NumberFormatException nfe){
				//errror not number
				msg.append(TipsUtil.getSysMsgByCode("00057"));
				return msg.toString();
			}
			
			
		}else if("double".equals(type)){
			
			if(null != maxlen && len > Integer.parseInt(maxlen)){
					
					msg.append(TipsUtil.getSysMsgByCode("00056")).append("小于").append(maxlen);
					return msg.toString();
				}
			
			 try{
				 double ddvalue = Double.parseDouble(value);
			
		
				 DecimalFormat df = new DecimalFormat();
				 
				 
				
				 if( StringUtil.isNotEmpty(precision)){
					
					 int index = value.indexOf(".");
					 if(index != -1){
						 if(index<value.length()-(Double.parseDouble(precision)+1)){
							 //精度太大了
							 msg.append(TipsUtil.getSysMsgByCode("00058")).append(precision);
							 return msg.toString();
						 }
					 }
				 }
				
				
			}catch(NumberFormatException nfe){
				//errror not number
				msg.append(TipsUtil.getSysMsgByCode("00059"));
				return msg.toString();
			}
			
		}else if("Timestamp".equals(type)){
			if(StringUtil.isNotEmpty(value)){
			//do date time format
				if(-1 < value.indexOf('T')){
					value = value.replace('T', ' ');
				}
				
				value = value.trim();
			
				
				SimpleDateFormat dateFormat = null;
				SimpleDateFormat timeFormat = null;
				String timestampValue = null;//返回空值为出错
				
				if(0 < value.indexOf(' ')){
					//datetime
					dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				}else{
					//date
					dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				}
				//if setting format
				if(StringUtil.isEmpty(format)){
					//default format
					timeFormat = dateFormat;
				}else{
					timeFormat = new SimpleDateFormat(format);
				}
				
				try{
					timestampValue = timeFormat.format(timeFormat.parse(value));
				}catch(Exception e){
				}
			
			//we need exactly formated date value
				if(!value.equals(timestampValue)){
					//not patern date value
					msg.append(TipsUtil.getSysMsgByCode("00060"));
					return msg.toString();
				}
			} 
	
		}else if("file".equals(type) || "reqcustom".equals(type)){
			//fileupload or custom do

		}else{
			//unknow column type
			msg.append(TipsUtil.getSysMsgByCode("00054"));
			return msg.toString();
		}
		return "";
	}
}
