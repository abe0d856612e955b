/*
 * Wraps the KSLJava calls behind a process-wide singleton: get initializes the library once with
 * an Android context, and each method of KSL itself turns a nonzero status code into a
 * KSLException. In-memory encrypt and decrypt size their output buffers from a fixed 128-byte
 * overhead and then trim to the length reported back. The open methods take the int handle written
 * into a one-element array, wrap it in a CryptoHandle, and return a stream or random-access file
 * built on it. finish releases the library and clears the singleton, so a later get initializes it
 * again.
 */
package com.lanretix.android.au_wifi_connect;

public class KSL {

	/**
	 * Passed as cipherFlag to encrypt, openFile and openRandomAccessFile; the read-only opens pass
	 * 0, the same value as CIPHER_DEFAULT.
	 */
	public static final int CIPHER_DEFAULT = 0;
	public static final int CIPHER_AES = 1;
	public static final int CIPHER_KC2 = 2;

	/**
	 * Passed as flag to openFile and openRandomAccessFile; the read-only opens pass 0, which none
	 * of these constants use.
	 */
	public static final int FLAG_OPEN_EXISTING = 1;
	public static final int FLAG_OPEN_ALWAYS = 2;
	public static final int FLAG_CREATE_NEW = 3;
	public static final int FLAG_TRUNCATE_ALWAYS = 4;

	// 128 bytes in same encryption algorithm
	private static final int memoryEncryptOverheadInByte = 128;
	/**
	 * volatile is what lets the unlocked first null check in get see a fully built instance.
	 */
	private static volatile KSL theInstance = null;

	/**
	 * Kept only so finish can hand the same context back to KSLFinish.
	 */
	private Object context;

	private KSL() {
	};

	public static KSL get(Object androidContext) {
		if (theInstance == null) {
			synchronized (KSL.class) {
				// Checked again under the lock so two threads racing past the first check do not
				// both run KSLInit.
				if (theInstance == null) {
					/* -- Library Initialize -- */
					int ret = KSLJava.KSLInit(androidContext);
					// A failed init throws before theInstance is set, so the next get call tries
					// again.
					if (ret != 0) {
						throw new KSLException(ret);
					}

					KSL ksl = new KSL();
					ksl.context = androidContext;
					// Published only after context is set, so other threads never see an instance
					// without its context.
					theInstance = ksl;
				}
			}
		}

		return theInstance;
	}

	/**
	 * Uses a two-call pattern: the first call passes a null buffer only to learn the required
	 * length in outLen[0], and the second fills a buffer of exactly that size.
	 */
	public byte[] createGeneCard(byte[] seed) {
		int[] outLen = new int[1];
		int ret = KSLJava.KSLCreateGeneCard(null, seed, outLen);
		if (ret != 0) {
			throw new KSLException(ret);
		}
		byte[] out = new byte[outLen[0]];
		ret = KSLJava.KSLCreateGeneCard(out, seed, outLen);
		if (ret != 0) {
			throw new KSLException(ret);
		}

		return out;
	}

	/**
	 * The buffer is the input length minus the 128-byte overhead. For example, 300 encrypted bytes
	 * give a 172-byte buffer, which is cut down if fewer bytes are reported. Input shorter than
	 * 128 bytes makes the size negative, and the allocation throws NegativeArraySizeException
	 * before KSLJava is called.
	 */
	public byte[] decrypt(byte[] encrypted) {
		// allocate enough buffer
		byte[] out = new byte[encrypted.length - memoryEncryptOverheadInByte];
		int[] outLen = new int[1];
		int ret = KSLJava.KSLMemoryDecrypt(out, encrypted, outLen);
		if (ret != 0) {
			throw new KSLException(ret);
		}

		// output should be smaller than encrypted text
		if (out.length != outLen[0]) {
			// Copies only the reported outLen[0] bytes, so the caller gets no trailing zero
			// padding.
			byte[] resizedOut = new byte[outLen[0]];
			System.arraycopy(out, 0, resizedOut, 0, outLen[0]);
			out = resizedOut;
		}
		return out;
	}

	/**
	 * The buffer is the input length plus 128. For example, 100 bytes of input give a 228-byte
	 * buffer, which is trimmed to outLen[0] afterwards.
	 */
	public byte[] encrypt(byte[] original, int cipherFlag) {
		// allocate enough buffer
		byte[] out = new byte[original.length + memoryEncryptOverheadInByte];
		int[] outLen = new int[1];
		int ret = KSLJava.KSLMemoryEncrypt(out, original, outLen, cipherFlag);
		if (ret != 0) {
			throw new KSLException(ret);
		}

		// output may be smaller than the allocated buffer
		if (out.length != outLen[0]) {
			byte[] resizedOut = new byte[outLen[0]];
			System.arraycopy(out, 0, resizedOut, 0, outLen[0]);
			out = resizedOut;
		}
		return out;
	}

	/**
	 * If KSLFinish fails, this throws and leaves the singleton and context in place.
	 */
	public void finish() {
		int ret = KSLJava.KSLFinish(context);
		if (ret != 0) {
			throw new KSLException(ret);
		}
		context = null;
		theInstance = null;
	}

	public KSLLibInfo getLibInfo() {
		KSLLibInfo info = new KSLLibInfo();
		int ret = KSLJava.KSLGetLibInfo(info);
		if (ret != 0) {
			throw new KSLException(ret);
		}
		return info;
	}

	/**
	 * The returned stream owns the new handle through its CryptoHandle.
	 */
	public KSLOutputStream openFile(String path, int flag, int cipherFlag) {
		int[] handleArray = new int[1];
		int ret = KSLJava.KSLOpenFile(path, flag, handleArray, cipherFlag);
		if (ret != 0) {
			throw new KSLException(ret);
		}

		CryptoHandle cryptoHandle = new CryptoHandle(handleArray[0]);
		KSLOutputStream out = new KSLOutputStream(cryptoHandle);
		return out;
	}

	/**
	 * Opens with flag 0 and cipher 0 and wraps the handle for reading only.
	 */
	public KSLInputStream openFileReadOnly(String path) {
		int[] handleArray = new int[1];
		int ret = KSLJava.KSLOpenFile(path, 0, handleArray, 0);
		if (ret != 0) {
			throw new KSLException(ret);
		}

		CryptoHandle cryptoHandle = new CryptoHandle(handleArray[0]);
		KSLInputStream in = new KSLInputStream(cryptoHandle);
		return in;
	}

	public KSLRandomAccessFile openRandomAccessFile(String path, int flag, int cipherFlag) {
		int[] handleArray = new int[1];
		int ret = KSLJava.KSLOpenFile(path, flag, handleArray, cipherFlag);
		if (ret != 0) {
			throw new KSLException(ret);
		}

		CryptoHandle cryptoHandle = new CryptoHandle(handleArray[0]);
		KSLRandomAccessFile file = new KSLRandomAccessFile(cryptoHandle);
		return file;
	}

	public KSLRandomAccessFile openRandomAccessFileReadOnly(String path) {
		int[] handleArray = new int[1];
		int ret = KSLJava.KSLOpenFile(path, 0, handleArray, 0);
		if (ret != 0) {
			throw new KSLException(ret);
		}

		CryptoHandle cryptoHandle = new CryptoHandle(handleArray[0]);
		KSLRandomAccessFile file = new KSLRandomAccessFile(cryptoHandle);
		return file;
	}

	// Native file handle bound to this library instance
	public abstract class Handle {

		/**
		 * Raw handle number from KSLOpenFile; it is shared by any wrapper built with a copy
		 * constructor.
		 */
		int handle;

		public Handle(int handle) {
			this.handle = handle;
		}

		/**
		 * Unlike the KSL methods, the Handle methods return the raw status code instead of
		 * throwing.
		 */
		public int close() {
			return KSLJava.KSLClose(handle);
		}

		public int getHandle() {
			return handle;
		}

		/**
		 * Inner, non-static class, so each handle keeps a reference to the KSL instance that
		 * opened it.
		 */
		public KSL getKSL() {
			return KSL.this;
		}

		public int getPos(long[] pos) {
			return KSLJava.KSLGetPos(handle, pos);
		}

		public abstract int posRead(byte[] buf, long pos, int[] len);

		public abstract int posWrite(byte[] buf, long pos, int[] len);

		public abstract int read(byte[] buf, int[] len);

		public int setPos(long pos, int whence) {
			return KSLJava.KSLSetPos(handle, pos, whence);
		}

		public int sync() {
			return KSLJava.KSLFsync(handle);
		}

		public abstract int write(byte[] buf, int[] len);

	}

	/**
	 * Routes reads and writes to the KSLJava calls without the Plain suffix.
	 */
	public class CryptoHandle extends Handle {

		public CryptoHandle(int handle) {
			super(handle);
		}

		/**
		 * Wraps the same handle number as h, so both objects refer to one open file.
		 */
		public CryptoHandle(Handle h) {
			super(h.handle);
		}

		@Override
		public int posRead(byte[] buf, long pos, int[] len) {
			return KSLJava.KSLPosRead(getHandle(), buf, pos, len);
		}

		@Override
		public int posWrite(byte[] buf, long pos, int[] len) {
			return KSLJava.KSLPosWrite(getHandle(), buf, pos, len);
		}

		@Override
		public int read(byte[] buf, int[] len) {
			return KSLJava.KSLRead(getHandle(), buf, len);
		}

		@Override
		public int write(byte[] buf, int[] len) {
			return KSLJava.KSLWrite(getHandle(), buf, len);
		}

	}

	/**
	 * Same as CryptoHandle, except that each read and write goes to the matching KSLJava Plain
	 * call.
	 */
	public class PlainHandle extends Handle {

		public PlainHandle(int handle) {
			super(handle);
		}

		public PlainHandle(Handle h) {
			super(h.handle);
		}

		@Override
		public int posRead(byte[] buf, long pos, int[] len) {
			return KSLJava.KSLPosReadPlain(getHandle(), buf, pos, len);
		}

		@Override
		public int posWrite(byte[] buf, long pos, int[] len) {
			return KSLJava.KSLPosWritePlain(getHandle(), buf, pos, len);
		}

		@Override
		public int read(byte[] buf, int[] len) {
			return KSLJava.KSLReadPlain(getHandle(), buf, len);
		}

		@Override
		public int write(byte[] buf, int[] len) {
			return KSLJava.KSLWritePlain(getHandle(), buf, len);
		}

	}

}
