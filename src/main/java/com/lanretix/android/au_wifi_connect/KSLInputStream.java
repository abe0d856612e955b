/*
 * Adapts a KSL.Handle to java.io.InputStream, one byte per handle read, turning any status other
 * than KSL_OK into a KSLException.
 */
package com.lanretix.android.au_wifi_connect;

import java.io.InputStream;
import java.util.Objects;

public class KSLInputStream extends InputStream {

	protected KSL.Handle handle;
	
	public KSLInputStream( KSL.Handle handle_ ) {
		handle = handle_;
	}

	@Override
	public void close() throws java.io.IOException {
		int r = handle.close();
		if( r != KSLJava.KSL_OK )
			throw new KSLException( r );
	}
	
	public KSLInputStream getCryptoInputStream() {
		// Builds a second stream over a CryptoHandle that wraps this stream's handle;
		// requireNonNull throws NullPointerException if the handle has no KSL.
		return new KSLInputStream( Objects.requireNonNull( getKSL() ).new CryptoHandle( handle ) );
	}
	
	protected KSL getKSL() {
		return handle.getKSL();
	}
	
	public KSLInputStream getPlainInputStream() {
		return new KSLInputStream( Objects.requireNonNull( getKSL() ).new PlainHandle( handle ) );
	}
	
	@Override
	public int read() {
		byte[] b = new byte[1];
		int[] c = new int[1];
		
		int r = handle.read( b, c );
		if( r != KSLJava.KSL_OK )
			throw new KSLException( r );
		// The count written back must be exactly 1, or -1 (end of stream) is returned; & 0xFF
		// turns byte -1 into 255, as InputStream.read requires.
		return( c[0] != 1 ? -1 : b[0] & 0xFF );
	}
}
