package cn.welnetor.jraf.web;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

final class GZipEncodeFilter$GZipServletStream extends ServletOutputStream {
	     protected ServletOutputStream sink = null;

	     protected int bufferThreshold = 0;

	     protected byte[] buffer = null;

	     protected int bufferCount = 0;

	     protected OutputStream gzipStream = null;

	     protected boolean closed = false;

	     protected int contentLength = -1;

	     protected HttpServletResponse response = null;

	     protected String zipType = null;

	     final GZipEncodeFilter filter;


    public GZipEncodeFilter$GZipServletStream(final GZipEncodeFilter filter, HttpServletResponse response, String zipType) throws IOException {
		super();
		
		this.filter = filter;
        this.closed = false;
        this.response = response;
        this.sink = response.getOutputStream();
        this.zipType = zipType;
    }

    protected void setBuffer(int threshold) {
        this.bufferThreshold = threshold;

        buffer = new byte[Math.max(1, this.bufferThreshold)];
    }

    public void close() throws IOException {
        if (closed) {
            throw new IOException("This output stream has already been closed");
        }

        if (gzipStream != null) {
            flushToGZip();
            gzipStream.close();
            gzipStream = null;
        } else {
            if (this.bufferCount > 0) {
                // 未启用压缩时直接输出缓冲数据
                sink.write(buffer, 0, this.bufferCount);

                bufferCount = 0;
            }
        }

        sink.close();

        closed = true;
    }

    public void flush() throws IOException {
        if (gzipStream != null) {
        	gzipStream.flush();
        }
	}

    /**
     * 将缓冲区的数据写入压缩输出流
     * 
     * @throws IOException
     */
	public void flushToGZip() throws IOException {
		if (bufferCount > 0) {
			writeToGZip(buffer, 0, bufferCount);
			
			bufferCount = 0;
        }
    }

    public void write(int b) throws IOException {
        if (closed) {
            throw new IOException("Cannot write to a closed output stream");
        }

        if (this.bufferCount >= this.buffer.length) {
			flushToGZip();
		}

        buffer[this.bufferCount++] = (byte) b;
    }

    public void write(byte[] b) throws IOException {
    	write(b, 0, b.length);
    }
    
    /**
     * 实现响应数据的压缩输出 
     */
    public void write(byte[] b, int off, int len) throws IOException {
        if (closed) {
            throw new IOException("Cannot write to a closed output stream");
        }

        if (len == 0) {
        	return;
        }
        
        if (len <= (this.buffer.length - this.bufferCount)) {
			System.arraycopy(b, off, this.buffer, this.bufferCount, len);
			
			this.bufferCount += len;
			
			return;
        }

		// 将缓冲数据写入压缩输出流
        flushToGZip();

		if (len <= (this.buffer.length - this.bufferCount)) {
			System.arraycopy(b, off, this.buffer, this.bufferCount, len);
			
			this.bufferCount += len;
			
			return;
		}
		
		writeToGZip (b, off, len);
    }
    
    public void writeToGZip (byte[] b, int off, int len) throws IOException {
		if (gzipStream == null) {
			if ("gzip".equals(zipType)) {
				this.response.addHeader("Content-Encoding", "gzip");
				gzipStream = new GZIPOutputStream(sink);
			} else if ("x-gzip".equals(zipType)) {
				this.response.addHeader("Content-Encoding", "x-gzip");
				gzipStream = new GZIPOutputStream(sink);
			} else if ("compress".equals(zipType)) {
				this.response.setHeader("Content-Encoding", "compress");
				gzipStream = new ZipOutputStream(sink);
			}
        }

		gzipStream.write(b, off, len);
    }

    public boolean closed() {
        return (this.closed);
    }

    public boolean isReady() {
        return true;
    }

    public void setWriteListener(javax.servlet.WriteListener writeListener) {
    }
}
