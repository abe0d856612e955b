package com.ixtetor.wifi.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper classes/methods to accomplish a variety of file-related tasks.
 */
public final class FileHelper {
    
    /** Size of the internal buffer used to copy streams */
    private static int BUF_SIZE = 50 * 1000;
    /** The buffer for directly copying Streams to other Streams */
    private static byte[] BUF = new byte[BUF_SIZE];
    
    /**
     * Copies <b>all</b> the data from one file to another.
     * @param src
     * @param target
     * @return the number of bytes copied
     * @throws IOException upon any error
     */
    public static long copy(File src, File target) throws IOException{
        InputStream in = null;
        try {
            in = new FileInputStream(src);
            return copy(in, target);

        } finally {
            if (in != null) try { in.close(); } catch (IOException e) {}
        }
    }

    /**
     * Copies <b>all</b> the data from one file to another.
     * @param src
     * @param target
     * @param buf temporary buffer used to copy the files
     * @return the number of bytes copied
     * @throws IOException upon any error
     */
    public static long copy(File src, File target, byte[] buf) throws IOException{
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(target);
            return copy(in, out, buf);

        } finally {
            if (in != null) try { in.close(); } catch (IOException e) {}
            if (out != null) try { out.close(); } catch (IOException e) {}
        }
    }
    
    /**
     * Copies <b>all</b> the data from an InputStream to target file.
     * @param in - The <code>InputStream</code> to read from
     * @param target - the <code>File</code> to be written to.
     * @return The number of bytes copied
     * @throws IOException upon any error
     */
    public static long copy(InputStream in, File target) throws IOException{
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);

            return copy(in, out);
        } finally {

            if (out != null) try { out.close(); } catch (IOException e) {}
        }
    }

    /**
     * Copies <b>all</b> the data from an InputStream to an OutputStream.
     * @param in - The <code>InputStream</code> to read from
     * @param out - The <code>OutputStream</code> to write to
     * @return The number of bytes copied
     * @throws IOException upon any error
     */
    public static long copy(InputStream in, OutputStream out) throws IOException{
        return copy(in, out, new byte[BUF_SIZE]);
    }
    
    /**
     * Copies <b>all</b> the data from an InputStream to an OutputStream.
     * @param in - The <code>InputStream</code> to read from
     * @param out - The <code>OutputStream</code> to write to
     * @param buf - The temporary buffer for copying
     * @return The number of bytes copied
     * @throws IOException upon any error
     */
    public static long copy(InputStream in, OutputStream out, byte[] buf) throws IOException{
        int len;
        long totalBytes = 0;
        while ((len = in.read(buf, 0, buf.length)) != -1) {
            out.write(buf, 0, len);
            totalBytes += len;
        }
        return totalBytes;
    }
    
    /**
     * Recursively copy the files from the src to target
     * @param src
     * @param target
     * @throws IOException
     */
    public static void copyRec(File src, File target) throws IOException{
        copyRec(src, target, new byte[BUF_SIZE]);
    }
    
    /**
     * Recursively copy the files from the src to target using the given buffer
     * @param src
     * @param target
     * @param buf
     * @throws IOException
     */
    static void copyRec(File src, File target, byte[] buf) throws IOException{
        if (src.isDirectory()){ 
            // Src is a directory
            if (!target.exists())
                target.mkdirs();
            // Target is ready for copy 
            if (target.isDirectory()){
                File[] files = src.listFiles(); 
                for (int i=0; i<files.length; i++){ 
                    File f = files[i]; 
                    File t = new File(target, f.getName()); 
                    if (f.isFile()){
                        if (t.exists())
                            t.delete();
                        copy(f, t, buf);
                    } else { 
                        t.mkdirs();
                        copyRec(f, t);
                    } 
                } 
            }
        } else { 
            // Src points to a file 
            if (!target.isDirectory()){
                // Target != directory (an existing files or nothing)
                if (!target.exists()){
                    // Target doesn't exist, create it
                    File parent = target.getParentFile();
                    if(parent != null && !parent.exists() && !parent.mkdirs())
                        throw new IOException("Could not create target directory: " + parent);
                    if(!target.createNewFile())
                        throw new IOException("Could not create target file: " + target);
                }
                // now copy the content
                copy(src, target, buf);
            }
        }
    }
    
    public static boolean createFile(String path) throws IOException{
        boolean result = false;
        File f = new File(path);
        if (f.isDirectory()){
            result = f.mkdirs();
        } else {
            if (f.getParentFile() != null) f.getParentFile().mkdirs();
            result = f.createNewFile();
        }
        return result;
    }
    
    /**
     * Remove the given file from the system
     * @param path
     * @return
     */
    public static boolean deleteFile(String path){
        File f = new File(path);
        return f.delete();
    }
    
    /**
     * Test if the given file exists
     * @param path
     * @return
     */
    public static boolean fileExists(String path){
        File f = new File(path);
        return f.exists();
    }
    
    /**
     * Copies using the shared global buffer; access to the buffer is synchronized
     * @param in
     * @param out
     * @return
     * @throws IOException
     */
    public static long globalBufferCopy(InputStream in, OutputStream out) throws IOException{
        synchronized (BUF) {
            return copy(in, out, BUF);
        }
    }
    
	public static void moveRec(File src, File target) throws IOException {
		moveRec(src, target, new byte[BUF_SIZE]);
	}

	/**
	 * Recursively move the given file
	 * 
	 * @param src
	 * @param target
	 * @param buf
	 * @throws IOException
	 */
	static void moveRec(File src, File target, byte[] buf)	throws IOException {
		if (src.isDirectory()) {
			// Source is a directory
			if (!target.exists())
				target.mkdirs();

			// Target is ready for move
			if (target.isDirectory()) {
				File[] files = src.listFiles();
				File f;
				File t;
				for (int i = 0; i < files.length; i++) {
					f = files[i];
					t = new File(target, f.getName());
					if (f.isFile()) {
						if (t.exists())
							t.delete();
						// try to move, if it fails, perform a copy & delete
						if (!f.renameTo(t)) {
							copy(f, t, buf);
							f.delete();
						}
					} else {
						if (!t.exists()) {
							if (!t.mkdirs())
								throw new IOException(
										"Could not create target directory: " + t);
						}
						moveRec(f, t);
					}
				}
				src.delete();
			}
		} else {
			// Source is a file
			if (!target.isDirectory()) {
				// an existing target is overwritten
				copy(src, target, buf);
				src.delete(); //delete the original file
			}
		}
	}
    
	/**
	 * Recursively remove the given file
	 * @param f
	 */
    public static void removeRec(File f){
        if (f.isDirectory()){
            File[] files = f.listFiles();
            for (int i=0; i<files.length; i++)
                removeRec(files[i]);
        }
        f.delete();
    }
}
