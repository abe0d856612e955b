/*
 * Writes text files line by line in a chosen encoding, creating missing parent directories first.
 * An instance must be opened before writing, and it flushes after every write so output reaches
 * the file even if close is never reached. The static onceWrite helpers wrap open, write and close
 * for one-shot use, closing in a finally block even when a write fails.
 */
package jp.nortara.lib.textWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Collection;

import jp.nortara.lib.text.EncodingType;
import jp.nortara.lib.text.EncodingTypeInterface;

public class TextWriter implements Writer {
	// ワークファイル
	private File               file;
	// 書き込み状態
	private boolean            writeFlag;

	private BufferedWriter     writer;

	/**
	 * Set at construction and used by every later open: true appends to an existing file, false
	 * truncates it.
	 */
	private boolean            append;
	private EncodingTypeInterface encoding;

	public static void onceWriteLine(File file, Object content, boolean append) throws IOException {
		onceWriteLine(file, content, append, EncodingType.UTF_8);
	}

	public static void onceWriteLine(File file, Object content, boolean append, EncodingType encoding) throws IOException {
		TextWriter textWriter = new TextWriter(append, encoding);
		try {
			textWriter.open     (file);
			textWriter.writeLine(content);
		} finally {
			textWriter.close    ();
		}
	}

	public static void onceWriteLineList(File file, Collection contents, boolean append) throws IOException {
		onceWriteLineList(file, contents, append, EncodingType.UTF_8);
	}

	public static void onceWriteLineList(File file, Collection contents, boolean append, EncodingTypeInterface encoding) throws IOException {
		TextWriter textWriter = new TextWriter(append, encoding);
		try {
			textWriter.open     (file);
			for (Object content : contents) {
				textWriter.writeLine(content);
			}
		} finally {
			textWriter.close    ();
		}
	}

	public static void onceWriteLineList(File file, Object[] contents, boolean append) throws IOException {
		onceWriteLineList(file, contents, append, EncodingType.UTF_8);
	}

	public static void onceWriteLineList(File file, Object[] contents, boolean append, EncodingTypeInterface encoding) throws IOException {
		TextWriter textWriter = new TextWriter(append, encoding);
		try {
			textWriter.open     (file);
			for (Object content : contents) {
				textWriter.writeLine(content);
			}
		} finally {
			textWriter.close    ();
		}
	}

	public TextWriter(boolean append) {
		this(append, EncodingType.UTF_8);
	}

	public TextWriter(boolean append, EncodingTypeInterface encoding) {
		this.append   = append;
		this.encoding = encoding;
	}

	/**
	 * Does nothing when no writer is open, and an IOException from closing is swallowed so it
	 * cannot mask an earlier exception inside the helpers' finally blocks.
	 */
	public void close() {
		if (writer    != null) {
			try {
				writer.close();
				writer = null;
			} catch (IOException ex) {}
		}
	}

	public File getFile() {
		return file;
	} 

	public boolean isWriteFlag() {
		return writeFlag;
	}

	public void open(File file) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (!parent.exists()) {
			if (!parent.mkdirs()) {
				throw new IOException("failed to make directory (" + parent.toString() + ")");
			}
		} else if (!parent.isDirectory()) {
			throw new IOException("already exists and is not a directory (" + parent.toString() + ")");
		}

		// Any previously open file is closed before switching, so one instance writes to one file
		// at a time. An unknown charset name makes the stream constructor throw
		// UnsupportedEncodingException, which is an IOException.
		close();
		this.file = file;
		writer    = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, append), encoding.toString()));
	}

	/**
	 * Requires a prior open. writeFlag records that anything has been written since construction
	 * and is never reset.
	 */
	public void write(Object contents) throws IOException {
		writer.write(contents.toString());
		writer.flush();
		writeFlag = true;
	}

	public void writeLine(Object contents) throws IOException {
		write        (contents);
		writeNewLine ();
	}

	public void writeNewLine() throws IOException {
		writer.newLine();
		writer.flush  ();
		writeFlag = true;
	}
}
