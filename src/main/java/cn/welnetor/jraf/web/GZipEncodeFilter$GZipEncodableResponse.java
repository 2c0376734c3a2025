package cn.welnetor.jraf.web;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * 压缩HttpServletReponse，用来替换服务器缺省的ServletOutputStream类型流
 */
final class GZipEncodeFilter$GZipEncodableResponse extends HttpServletResponseWrapper {
     private GZipEncodeFilter$GZipServletStream servletStream;

     protected HttpServletResponse response = null;

     protected static final String className = "GZipEncodableResponse";

     protected PrintWriter writer = null;

     protected int compressionThreshold = 0;

     protected String contentType = null;

     final GZipEncodeFilter filter;


    public GZipEncodeFilter$GZipEncodableResponse(final GZipEncodeFilter filter, HttpServletResponse response, String zipType) throws IOException {
        super(response);

		this.filter = filter;
        this.servletStream = new GZipEncodeFilter$GZipServletStream(filter, response, zipType);
        this.response = response;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;

        response.setContentType(contentType);
    }

    public void setCompressionThreshold(int threshold) {
        this.compressionThreshold = threshold;

        this.servletStream.setBuffer(this.compressionThreshold);
    }

    public void finishResponse() {
        try {
            if (writer != null) {
            	writer.close();
            } else {
            	if (servletStream!=null) {
            		servletStream.close();
            	} 
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void flushBuffer() throws IOException {
    	if (servletStream!=null) {
			servletStream.flush();
		} 
    }
    
    public void setContentLength(int sourceLength) {
        // 内容经压缩后长度会变化，忽略原始长度
    }

    public ServletOutputStream getOutputStream() throws IOException {
        if (this.writer != null) {
            throw new IllegalStateException("getWriter() has already been called");
        }

        return this.servletStream;
    }
    
    public PrintWriter getWriter() throws IOException {
        if (this.writer != null) {
            return (this.writer);
        }

        String enc = response.getCharacterEncoding();
        
        if (enc != null) {
            this.writer = new PrintWriter(new OutputStreamWriter (servletStream, enc));
        } else {
            this.writer = new PrintWriter(servletStream);
        }

        return this.writer;
    }
}
