/*
 * Puts an uploaded file's content into the cache under a freshly generated identifier and later
 * reads it back as a stream by that identifier. init must run before store, because store reads
 * the content of the file captured there.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.cache.CacheFactory;
import cn.welnetor.jraf.id.IdentifierGenerator;
import cn.welnetor.jraf.id.UUIDHexGenerator;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * <b>以Cache的方式存储上传文件流</b> 
 *
 */
public final class CacheSessionStore implements SessionStore{
	
	private UploadedFile context=null;
	
	/**
	 * Shared by all instances; the id it generates is the only key under which the stored content
	 * can be found again.
	 */
	private static IdentifierGenerator idGenerator=new UUIDHexGenerator();
	
	public void init(HttpServletRequest request, UploadedFile ufile) {		
		this.context=ufile;	
	}
	
	/**
	 * 按照流的缓存方式存储上传流
	 * @throws Exception 
	 */
	public String store() throws Exception{
      String ids=(String)idGenerator.generate(null);
      CacheFactory.put(ids.toString(),this.context.getContent());
	  return ids.toString();
	}
	
	/**
	 * 返回指定ID的上传流
	 */
	public InputStream load(String id) throws Exception{
		// A null or empty id yields an empty stream without touching the cache.
		if (null !=id && !"".equals(id))
	    return new ByteArrayInputStream((byte[])CacheFactory.get(id));
		return new ByteArrayInputStream(new byte[0]);
	}

}
