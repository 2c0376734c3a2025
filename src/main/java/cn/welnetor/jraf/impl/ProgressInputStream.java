package cn.welnetor.jraf.impl;

import java.io.IOException;
import java.io.InputStream;

/**
 * A InputStream implementation that is tied to a {@link TickListener}.
 */
public final class ProgressInputStream extends InputStream{
	
	private InputStream wrapped = null;
	private TickListener progress = null;
	
	public ProgressInputStream(InputStream wrapped, TickListener progress){
		this.wrapped = wrapped;
		this.progress = progress;
	}
	
	@Override
	public int read() throws IOException{
		byte[] basket = new byte[1];
		int read = -1;
		byte ret = -1;
		if(wrapped != null){
			read = wrapped.read(basket);
		}
		if(read != -1){
			ret = basket[0];
			progress.onTick(1L);
		} else {
			progress.onTick(-1L);
		}
		return read == -1 ? -1 : (basket[0] & 0xFF);
	}
	
	@Override
	public int read(byte[] basket, int offset, int elements) throws IOException{
		int read = -1;
		if(wrapped != null){
			read = wrapped.read(basket, offset, elements);
		}
		progress.onTick(read);
		return read;
	}
	
	@Override
	public void close() throws IOException{
		super.close();
		if(wrapped!=null){
			wrapped.close();
		}		
	}

}
