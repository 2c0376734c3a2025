/*
 * Compresses responses with gzip for clients whose Accept-Encoding allows it. The chain gets a
 * wrapped response whose output stream buffers data up to a configured threshold. Output that fits
 * the buffer is sent uncompressed when the stream closes. Once a write cannot fit, the stream adds
 * a Content-Encoding header and opens a GZIPOutputStream over the real output stream, and
 * everything after that goes through it. doFilter marks the request so a nested pass does no
 * second wrapping, and it calls finishResponse after the chain to finish the compressor and close
 * the real stream.
 */
package cn.welnetor.jraf.web;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipOutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public final class GZipEncodeFilter implements Filter {

    private FilterConfig filterConfig = null;

    /**
     * The lowest non-zero threshold init accepts; smaller non-zero values are raised to it.
     */
    private int minimumThreshold = 128;

    /**
     * 采用GZip压缩的阈值，即响应内容超过此值时采用压缩，默认为0
     */
    protected int compressionThreshold;

    public void init(FilterConfig filterConfig) {

        this.filterConfig = filterConfig;

        if (filterConfig != null) {
            String str = filterConfig.getInitParameter("compressionThreshold");

            if (str != null) {
                // A non-numeric value makes parseInt throw and init fail. For example, 50 becomes
                // 128, 0 stays 0 and 4096 is kept.
                compressionThreshold = Integer.parseInt(str);

                if ((compressionThreshold != 0) && (compressionThreshold < minimumThreshold)) {
                    compressionThreshold = minimumThreshold;
                }
            } else {
                compressionThreshold = 0;
            }
        } else {
            compressionThreshold = 0;
        }
    }

    /**
     * Re-runs init, so the threshold is recomputed from the new configuration.
     */
    public void setFilterConfig(FilterConfig filterConfig) {
        init(filterConfig);
    }

    public FilterConfig getFilterConfig() {
        return filterConfig;
    }

    public void destroy() {
        this.filterConfig = null;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;

        HttpServletResponse httpServletResponse = (HttpServletResponse) response;

        // The attribute marks that this filter already wrapped the response. When the same request
        // passes through again, e.g. on a forward or include the filter is mapped for, the chain
        // runs on the given response without a second compression layer.
        String filterSign = (String) httpServletRequest.getAttribute("GZipEncodeFilter.zip");

        if ("true".equals(filterSign)) {
            chain.doFilter(request, response);
            return;
        } else {
            httpServletRequest.setAttribute("GZipEncodeFilter.zip", "true");
        }

        int gzipFlag = 0;
        String zipType = null;

        String acceptEncoding = httpServletRequest.getHeader("Accept-Encoding");

        if (null != acceptEncoding) {
            acceptEncoding = acceptEncoding.toLowerCase();

            // A substring test on the lower-cased header; e.g. "gzip, deflate" selects gzip.
            if (acceptEncoding.indexOf("gzip") != -1) {
                zipType = "gzip";
                gzipFlag = 1;
            } else if (acceptEncoding.indexOf("x-gzip") != -1) {
                zipType = "x-gzip";
                gzipFlag = 1;
            }
        }

        // Clients that sent no Accept-Encoding, or sent neither token, get the response unchanged.
        if (gzipFlag == 0) {
            chain.doFilter(request, response);
        } else {
            GZipEncodableResponse encodableResponse = new GZipEncodableResponse(
                    httpServletResponse, zipType);
            encodableResponse.setCompressionThreshold(this.compressionThreshold);

            // 出错时不结束压缩输出，由容器回答错误
            chain.doFilter(request, encodableResponse);
            // Runs only when the chain returns normally; it closes the writer or the stream, which
            // writes the gzip trailer and closes the real output stream.
            encodableResponse.finishResponse();
        }
    }

    /**
     * 压缩HttpServletReponse，用来替换服务器缺省的ServletOutputStream类型流
     */
    static final class GZipEncodableResponse extends HttpServletResponseWrapper {
         /**
          * Created in the constructor, which calls getOutputStream on the wrapped response at
          * once, so the real response's own writer can no longer be used.
          */
         private GZipServletStream servletStream;

         protected HttpServletResponse response = null;

         protected static final String className = "GZipEncodableResponse";

         protected PrintWriter writer = null;

         protected int compressionThreshold = 0;

         /**
          * Stored and passed to the real response; it has no effect on whether output is
          * compressed.
          */
         protected String contentType = null;

        public GZipEncodableResponse(HttpServletResponse response, String zipType) throws IOException {
            super(response);

            this.servletStream = new GZipServletStream(response, zipType);
            this.response = response;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;

            response.setContentType(contentType);
        }

        /**
         * Replaces the stream's buffer, so it must be called before any output; doFilter calls it
         * right after construction.
         */
        public void setCompressionThreshold(int threshold) {
            this.compressionThreshold = threshold;

            this.servletStream.setBuffer(this.compressionThreshold);
        }

        /**
         * Closing the writer flushes its encoder into servletStream and closes that too; without a
         * writer the stream is closed directly. An IOException, such as one from a stream that is
         * already closed, is printed.
         */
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

        /**
         * Only the gzip stream is flushed; bytes still held in the threshold buffer stay there
         * until a later write or close.
         */
        public void flushBuffer() throws IOException {
        	if (servletStream!=null) {
    			servletStream.flush();
    		} 
        }

        public void setContentLength(int sourceLength) {
            // 内容经压缩后长度会变化，忽略原始长度
        }

        /**
         * Once getWriter has been called, the stream is refused; the reverse order is not checked.
         */
        public ServletOutputStream getOutputStream() throws IOException {
            if (this.writer != null) {
                throw new IllegalStateException("getWriter() has already been called");
            }

            return this.servletStream;
        }

        /**
         * Repeated calls return the same writer. It encodes with the response's character
         * encoding, or with the platform default when there is none.
         */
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

    /**
     * The stream behind the wrapper: it buffers bytes until a write overflows the threshold, then
     * switches to a compressor over sink for the rest of the response.
     */
    static final class GZipServletStream extends ServletOutputStream {
    	     /**
    	      * The container's real output stream; all bytes end here, compressed or not.
    	      */
    	     protected ServletOutputStream sink = null;

    	     protected int bufferThreshold = 0;

    	     protected byte[] buffer = null;

    	     protected int bufferCount = 0;

    	     /**
    	      * Null until the first writeToGZip; whether it is null at close decides between
    	      * compressed and plain output.
    	      */
    	     protected OutputStream gzipStream = null;

    	     protected boolean closed = false;

    	     protected int contentLength = -1;

    	     protected HttpServletResponse response = null;

    	     protected String zipType = null;

        public GZipServletStream(HttpServletResponse response, String zipType) throws IOException {
    		super();

            this.closed = false;
            this.response = response;
            this.sink = response.getOutputStream();
            this.zipType = zipType;
        }

        /**
         * A threshold of 0 still gets a one-byte buffer, so write(int) and the array copies have
         * room; threshold 128 gives a 128-byte buffer.
         */
        protected void setBuffer(int threshold) {
            this.bufferThreshold = threshold;

            buffer = new byte[Math.max(1, this.bufferThreshold)];
        }

        public void close() throws IOException {
            if (closed) {
                throw new IOException("This output stream has already been closed");
            }

            // If compression has started, the remaining buffered bytes go into the compressor, and
            // closing it writes the gzip trailer to sink.
            if (gzipStream != null) {
                flushToGZip();
                gzipStream.close();
                gzipStream = null;
            } else {
                // No write ever overflowed the buffer, so the whole body, e.g. 100 bytes with a
                // 128-byte threshold, goes out raw with no Content-Encoding header.
                if (this.bufferCount > 0) {
                    // 未启用压缩时直接输出缓冲数据
                    sink.write(buffer, 0, this.bufferCount);

                    bufferCount = 0;
                }
            }

            // Closing sink ends the response body; a second close throws because of the closed
            // flag.
            sink.close();

            closed = true;
        }

        /**
         * Does nothing before compression starts, so a flush does not push out buffered bytes.
         */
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

            // A full buffer is emptied into the compressor first, which starts compression; with a
            // 128-byte threshold, the 129th single byte switches the response to gzip.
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

            // Data that fits the remaining space is only buffered, e.g. 100 bytes into an empty
            // 128-byte buffer.
            if (len <= (this.buffer.length - this.bufferCount)) {
    			System.arraycopy(b, off, this.buffer, this.bufferCount, len);

    			this.bufferCount += len;

    			return;
            }

    		// 将缓冲数据写入压缩输出流
            flushToGZip();

    		// After the buffer is emptied into the compressor, a chunk no larger than the buffer
    		// is buffered again; a larger one, e.g. 200 bytes with a 128-byte buffer, goes
    		// straight to the compressor.
    		if (len <= (this.buffer.length - this.bufferCount)) {
    			System.arraycopy(b, off, this.buffer, this.bufferCount, len);

    			this.bufferCount += len;

    			return;
    		}

    		writeToGZip (b, off, len);
        }

        /**
         * Opens the compressor on first use. The header is added at that moment, before any byte
         * has reached sink, so it can still go into the response headers.
         */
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

        /**
         * Always reports ready, and setWriteListener registers nothing, so this stream supports
         * only blocking writes.
         */
        public boolean isReady() {
            return true;
        }

        public void setWriteListener(javax.servlet.WriteListener writeListener) {
        }
    }
}
