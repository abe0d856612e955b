/*
 * Provides DataInput and DataOutput over one KSL.Handle by stacking a DataInputStream on a
 * KSLInputStream and a DataOutputStream on a KSLOutputStream, both built on that same handle.
 * Reads and writes therefore move the handle's single position, while seek, getFilePointer and
 * length call the handle directly. Any status other than KSL_OK becomes a KSLException.
 * getCryptoRandomAccessFile and getPlainRandomAccessFile build new objects over a CryptoHandle or
 * PlainHandle that wraps this handle.
 */
package com.lanretix.android.au_wifi_connect;

import java.io.Closeable;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Objects;

public class KSLRandomAccessFile implements Closeable, DataInput, DataOutput {

	protected KSL.Handle handle;
	protected DataInputStream dataInputStream;
	protected DataOutputStream dataOutputStream;
	
	public KSLRandomAccessFile( KSL.Handle handle_ ) {
		handle = handle_;
		
		// Neither layer buffers, and the InputStream and OutputStream defaults move an array one
		// byte at a time, so reading 8 bytes makes 8 handle reads; seeking between reads and
		// writes stays consistent.
		dataInputStream = new DataInputStream( new KSLInputStream( handle ) );
		dataOutputStream = new DataOutputStream( new KSLOutputStream( handle ) );
	}

	@Override
	public void close() {
		// Closes the handle directly rather than through either stream, since both streams would
		// close the same handle.
		int r = handle.close();
		if( r != KSLJava.KSL_OK )
			throw new KSLException( r );
		// Later calls on this object throw NullPointerException instead of reaching the handle.
		handle = null;
	}
	
	public KSLRandomAccessFile getCryptoRandomAccessFile() {
		return new KSLRandomAccessFile( Objects.requireNonNull( getKSL() ).new CryptoHandle( handle ) );
	}
	
	public long getFilePointer() {
		long[] p = new long[1];
		
		// getPos writes the position into p[0].
		int r = handle.getPos( p );
		if( r != KSLJava.KSL_OK )
			throw new KSLException( r );
		return( p[0] );
	}
	
	protected KSL getKSL() {
		return handle.getKSL();
	}
	
	public KSLRandomAccessFile getPlainRandomAccessFile() {
		return new KSLRandomAccessFile( Objects.requireNonNull( getKSL() ).new PlainHandle( handle ) );
	}
    
    /**
     * Saves the position, seeks to the end, reads that position as the length, and restores the
     * saved position; at position 10 in a 100-byte file, it returns 100 and leaves the pointer at
     * 10.
     */
    public long length() {
    	long p = getFilePointer();
    	
		int r = handle.setPos( 0, KSLJava.KSL_SEEK_END );
		if( r != KSLJava.KSL_OK )
			throw new KSLException( r );
   	
		long l = getFilePointer();
		seek( p );
		
    	return( l );
	}
	
	public int read()
		throws
			IOException
	{
	    // Returns -1 at end of data, because KSLInputStream.read does so whenever a read reports a
	    // count other than 1.
	    return( dataInputStream.read() );
	}
	
	public int read( byte[] buffer )
		throws
			IOException
	{
	    return( dataInputStream.read( buffer ) );
	}
	
	public int read( byte[] buffer, final int offset, final int length )
		throws
			IOException
	{
	    return( dataInputStream.read( buffer, offset, length ) );
	}
	
	@Override
	public boolean readBoolean()
		throws
			IOException
	{
	    return( dataInputStream.readBoolean() );
	}
	
	@Override
	public byte readByte()
		throws
			IOException
	{
	    return( dataInputStream.readByte() );
	}
	
	@Override
	public char readChar()
		throws
			IOException
	{
	    return( dataInputStream.readChar() );
	}
	
	@Override
	public double readDouble()
		throws
			IOException
	{
	    return( dataInputStream.readDouble() );
	}
	
	@Override
	public float readFloat()
		throws
			IOException
	{
	    return( dataInputStream.readFloat() );
	}
	
	@Override
	public void readFully( byte[] buffer )
		throws
			IOException
	{
	    // DataInputStream throws EOFException if the data ends before the buffer is filled.
	    dataInputStream.readFully( buffer );
	}

	@Override
	public void readFully( byte[] buffer, final int offset, final int length )
		throws
			IOException
	{
		dataInputStream.readFully( buffer, offset, length );
	}

	@Override
	public int readInt()
		throws
			IOException
	{
	    // Reads four bytes, most significant first, through four separate handle reads.
	    return( dataInputStream.readInt() );
	}

	@SuppressWarnings("deprecation")
	@Override
	public String readLine()
		throws
			IOException
	{
	    return( dataInputStream.readLine() );
	}

	@Override
	public long readLong()
		throws
			IOException
	{
	    return( dataInputStream.readLong() );
	}

	@Override
	public short readShort()
		throws
			IOException
	{
	    return( dataInputStream.readShort() );
	}
	
	@Override
	public String readUTF()
		throws
			IOException
	{
	    // Reads a two-byte length, then that many bytes of modified UTF-8.
	    return( dataInputStream.readUTF() );
	}
	
	@Override
	public int readUnsignedByte()
		throws
			IOException
	{
	    return( dataInputStream.readUnsignedByte() );
	}
	
	@Override
	public int readUnsignedShort()
		throws
			IOException
	{
	    return( dataInputStream.readUnsignedShort() );
	}
	
	public void seek( long pos ) {
		// seek positions are absolute, counted from the start via KSL_SEEK_SET.
		int r = handle.setPos( pos, KSLJava.KSL_SEEK_SET );
		if( r != KSLJava.KSL_OK )
			throw new KSLException( r );
	}

	public void setLength( long newLength ) {
		long p = getFilePointer();
		seek( newLength );
		seek( p );
	}

	@Override
	public int skipBytes( int n )
		throws
			IOException
	{
	    // Returns the number of bytes actually skipped, which is smaller than n when the data ends
	    // first.
	    return( dataInputStream.skipBytes( n ) );
	}
	
	@Override
	public void write( int oneByte )
		throws
			IOException
	{
		dataOutputStream.write( oneByte );
	}
	
	@Override
    public void write( byte[] buffer )
    	throws
    		IOException
    {
    	dataOutputStream.write( buffer );
    }
	
	@Override
	public void write( byte[] buffer, final int offset, final int length )
		throws
			IOException
	{
		dataOutputStream.write( buffer, offset, length );
	}
	
	@Override
	public void writeBoolean( boolean val )
		throws
			IOException
	{
		dataOutputStream.writeBoolean( val );
	}
	
	@Override
	public void writeByte( int val )
		throws
			IOException
	{
		dataOutputStream.writeByte( val );
	}
	
	@Override
	public void writeBytes( String str )
		throws
			IOException
	{
		// Writes only the low byte of each char, so one byte per character.
		dataOutputStream.writeBytes( str );
	}
	
	@Override
	public void writeChar( int val )
		throws
			IOException
	{
		dataOutputStream.writeChar( val );
	}
	
	@Override
	public void writeChars( String str )
		throws
			IOException
	{
		// Writes two bytes per char, most significant first.
		dataOutputStream.writeChars( str );
	}
    
    @Override
	public void writeDouble( double val )
    	throws
    		IOException
    {
    	dataOutputStream.writeDouble( val );
    }
    
    @Override
	public void writeFloat( float val )
    	throws
    		IOException
    {
    	dataOutputStream.writeFloat( val );
    }
    
    @Override
	public void writeInt( int val )
		throws
			IOException
	{
    	dataOutputStream.writeInt( val );
	}
    
    @Override
	public void writeLong( long val )
   		throws
   			IOException
   	{
    	dataOutputStream.writeLong( val );
   	}
    
    @Override
	public void writeShort( int val )
   		throws
   			IOException
   	{
    	dataOutputStream.writeShort( val );
   	}
    
    @Override
	public void writeUTF( String str )
		throws
			IOException
	{
    	// Throws UTFDataFormatException if the encoded form exceeds 65535 bytes, because the
    	// length prefix is two bytes.
    	dataOutputStream.writeUTF( str );
	}
}
