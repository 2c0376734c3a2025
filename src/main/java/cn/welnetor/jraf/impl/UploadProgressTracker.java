/*
 * Tracks upload progress for one HTTP request. The constructor reads the content length and begins
 * an upload session on the request's HTTP session. onTick adds byte counts and writes a progress
 * model to that session when a new chunk boundary is crossed. markStart sets the reported start
 * time, and release ends the session once.
 */
package cn.welnetor.jraf.impl;

import javax.servlet.http.HttpServletRequest;

public final class UploadProgressTracker implements TickListener {
	private long startTime = 0;

	private int chunkSize = 10240;

	private String fieldName = null;

	private long bytesRead = 0;

	private long contentLength = 0;

	private long lastReportedChunk = 0;

	private DocumentBinder uploadSession = null;

	public UploadProgressTracker(HttpServletRequest request) {
		contentLength = request.getContentLength();
		uploadSession = new HttpUploadSession(request.getSession());
		uploadSession.begin();
	}

	public void markStart() {
		startTime = System.currentTimeMillis();
	}

	public void release() {
		if (uploadSession != null) {
			uploadSession.end();
			uploadSession = null;
		}
	}

	// Publishes progress only once per completed chunk
	@Override
	public void onTick(long tick) {
		// A tick of -1 is ignored and adds nothing.
		if (tick != -1) {
			bytesRead = bytesRead + tick;
			// With the default 10240, a total of 25000 gives chunk 2; the next report waits until
			// 30720 bytes.
			long currentChunk = (int) (bytesRead / chunkSize);
			if (currentChunk >= (lastReportedChunk + 1)) {
				lastReportedChunk = currentChunk;
				ValueMetrics txofs = uploadSession.getModel();
				if (txofs == null) {
					txofs = new ElementSpecImpl(fieldName, startTime,
							contentLength, bytesRead, System.currentTimeMillis());
				} else {
					((ElementSpecImpl) txofs).reset();
					((ElementSpecImpl) txofs).setFieldName(fieldName);
					((ElementSpecImpl) txofs).setStartTime(startTime);
					((ElementSpecImpl) txofs).setContentLength(contentLength);
					((ElementSpecImpl) txofs).setBytesRead(bytesRead);
					((ElementSpecImpl) txofs).setCurrentTime(System.currentTimeMillis());
				}
				uploadSession.setModel(txofs);
			}
		}
	}

	public int getChunkSize() {
		return chunkSize;
	}

	public void setChunkSize(int chunkSize) {
		// Smaller sizes are raised to 10240, which also limits how often progress is written.
		if (chunkSize < 10240) {
			this.chunkSize = 10240;
		} else {
			this.chunkSize = chunkSize;
		}
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

}
