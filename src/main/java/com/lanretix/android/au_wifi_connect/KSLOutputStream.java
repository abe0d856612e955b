/*
 * Adapts a KSL.Handle to java.io.OutputStream, sending each byte as its own handle write. A
 * non-KSL_OK status becomes a KSLException, and a write that reports any count other than one byte
 * becomes an IOException.
 */
package com.lanretix.android.au_wifi_connect;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Objects;

public class KSLOutputStream extends OutputStream {

	protected KSL.Handle handle;
	
	public KSLOutputStream( KSL.Handle handle_ ) {
		handle = handle_;
	}

	@Override
	public void close() throws IOException {
		int r = handle.close();
		if( r != KSLJava.KSL_OK )
			throw new KSLException( r );
	}
	
	public KSLOutputStream getCryptoInputStream() {
		// The new stream wraps this stream's handle in a CryptoHandle, so both streams act on the
		// same underlying handle.
		return new KSLOutputStream( Objects.requireNonNull( getKSL() ).new CryptoHandle( handle ) );
	}
	
	protected KSL getKSL() {
		return handle.getKSL();
	}
	
	public KSLOutputStream getPlainInputStream() {
		return new KSLOutputStream( Objects.requireNonNull( getKSL() ).new PlainHandle( handle ) );
	}
	
	@Override
	public void write( int b )
		throws
			IOException
	{
		byte[] a = new byte[1];
		int[] c = new int[1];
		
		// The cast keeps only the low 8 bits, as OutputStream.write(int) specifies; for example,
		// 0x1FF is written as 0xFF.
		a[0] = (byte) b;
		int r = handle.write( a, c );

		if( r != KSLJava.KSL_OK )
			throw new KSLException( r );
		// Even with status KSL_OK, a count other than 1 means the byte was not written.
		if( c[0] != 1 )
			throw new IOException( "Invalid byte count" );
	}
}
